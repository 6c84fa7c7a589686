package uk.co.cyvemex.BSII;

import android.content.Intent;
import android.widget.ImageView;

import uk.co.cyvemex.DownloaderActivity;

public class BSIIDownloaderActivity extends DownloaderActivity
{
	@Override
	protected final void setupLayout()
	{
		super.setupLayout();
		
		// Resources are looked up by name so the shared layout can carry this game's logo
		ImageView gameTitle = findViewById(getResources().getIdentifier("gameTitle", "id", getPackageName()));
		// If either name is absent, getIdentifier returns 0, and findViewById then yields null, so
		// this line throws.
		gameTitle.setImageResource(getResources().getIdentifier("logo", "drawable", getPackageName()));
	}
	
	@Override
	protected final void startGame()
	{
		// Launch the native activity once the downloader has finished its own work.
		Intent intent = new Intent(this, BSIINativeActivity.class);
		startActivity(intent);
	}
}
