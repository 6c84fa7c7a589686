package uk.co.cyvemex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import uk.co.prineno.napp.ObbDownloader;

/**
 * Screen shown before the game: sets up its layout, fetches the expansion file that the
 * manifest's obb_* meta-data names through ObbDownloader when it is missing, then starts the game.
 */
public abstract class DownloaderActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupLayout();
		// May call startGame before onCreate returns, when nothing needs fetching, so the layout
		// is set first.
		fetchExpansionFile();
	}

	/**
	 * Sets the shared downloader layout, found by name; it holds the ImageView gameTitle.
	 */
	protected void setupLayout()
	{
		// The layout is found by name in the app's own resources; getIdentifier returns 0 when
		// there is no layout called downloader.
		setContentView(getResources().getIdentifier("downloader", "layout", getPackageName()));
	}

	protected abstract void startGame();

	private void fetchExpansionFile()
	{
		Bundle metaData = null;
		try
		{
			metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}
		// metaData is null when the manifest has no meta-data. Bundle.EMPTY makes every key below
		// read as its default.
		if (metaData == null)
			metaData = Bundle.EMPTY;
		String fileName = metaData.getString("obb_filename", "");
		// A missing key reads as 0, which the check below treats as no file.
		int fileSize = metaData.getInt("obb_filesize");
		String fileURL = metaData.getString("obb_fileURL", "");

		// Without a complete description of the file, or with the file already there, there is
		// nothing to fetch.
		if (fileName.isEmpty() || fileSize <= 0 || fileURL.isEmpty()
				|| !ObbDownloader.initialise(this, fileURL, getObbDir() + "/" + fileName, fileName, fileSize))
		{
			startGame();
			return;
		}
		ObbDownloader downloader = new ObbDownloader();
		// startGame runs on any dismissal, whatever closed the dialog.
		downloader.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				startGame();
			}
		});
		downloader.show();
	}
}
