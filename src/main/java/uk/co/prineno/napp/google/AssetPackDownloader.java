/*
 * Runs a modal dialog that downloads a fixed list of Play asset packs and shows their combined
 * progress. onCreate, which runs on the first show, requests the initial pack states
 * asynchronously. When they arrive, it stores them, registers a state listener and wires the
 * action button. Each later update replaces one pack's entry in the shared state map and runs
 * refresh(). refresh() totals bytes and statuses across every pack, closes the dialog once all are
 * completed, and otherwise shows a status text and the action button. The button either asks for
 * permission to use cellular data or starts the fetch.
 */
package uk.co.prineno.napp.google;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.prineno.napp.ModalDialog;
import uk.co.prineno.napp.R;

public class AssetPackDownloader extends ModalDialog
{
	private Activity m_activity;
	private AssetPackManager m_assetPackManager;
	private ProgressBar m_progressBar;
	private TextView m_progressTotals;
	private TextView m_progressPercent;
	private TextView m_statusMessage;
	private Button m_actionButton;
	private List<String> m_assetPackNames;
	/**
	 * Null until the initial state request succeeds; refresh() and the update listener only run
	 * after that point.
	 */
	private Map<String, AssetPackState> m_assetPackStates;
	/**
	 * Recomputed by each refresh() and read by the button handler to decide between the cellular
	 * confirmation and a plain fetch.
	 */
	private boolean m_waitingForWIFI = false;

	/**
	 * The update listener is removed before dismissing so that later state updates do not call
	 * refresh() on a closed dialog.
	 */
	public void close()
	{
		m_assetPackManager.unregisterListener(m_assetPackUpdateListener);
		dismiss();
	}

    /**
     * Only packs that have a location are included, in the same order as the name list, so the
     * result is an empty array when none are installed.
     */
    public String[] getInstalledAssetPackLocations()
    {
		ArrayList<String> assetPackLocations = new ArrayList<String>();

		for(String packName : m_assetPackNames)
		{
			AssetPackLocation location = m_assetPackManager.getPackLocation(packName);

			if(location != null)
			{
				Log.i(TAG, "Installed pack location "+packName+": "+location.assetsPath());
				assetPackLocations.add(location.assetsPath());
			}
		}

		return assetPackLocations.toArray(new String[0]);
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.asset_pack_downloader);

		m_actionButton = findViewById(R.id.assetPackActionButton);
		m_progressBar = findViewById(R.id.assetPackProgressBar);
		m_progressTotals = findViewById(R.id.assetPackProgressTotals);
		m_statusMessage = findViewById(R.id.assetPackStatusMessage);
		m_progressPercent = findViewById(R.id.assetPackProgressPercent);
		
		// The button stays hidden until refresh() decides that user action is needed.
		m_actionButton.setVisibility(View.INVISIBLE);
		
		Log.i(TAG, "Getting initial pack states...");
		m_assetPackManager.getPackStates(m_assetPackNames).addOnCompleteListener(new OnCompleteListener<AssetPackStates>()
		{
			@Override
			public void onComplete(Task<AssetPackStates> task)
			{
				try 
				{
					m_assetPackStates = task.getResult().packStates();
					// The listener is registered only after the map has been assigned, because
					// each update writes into that map.
					m_assetPackManager.registerListener(m_assetPackUpdateListener);
					m_actionButton.setOnClickListener(m_actionClickListener);
					refresh();
				}
				catch(RuntimeExecutionException e)
				{
					Log.e(TAG, e.getMessage());
					m_statusMessage.setText(e.getMessage());
					m_statusMessage.setTextColor(0xFFFF0000);
					m_progressTotals.setVisibility(View.GONE);
					m_progressPercent.setVisibility(View.GONE);
				}
			}
		});
	}

	public AssetPackDownloader(Activity activity, AssetPackManager assetPackManager, List<String> assetPackNames)
	{
		super(activity);

		m_activity = activity;
		m_assetPackManager = assetPackManager;
		m_assetPackNames = assetPackNames;
	}

	private void refresh()
	{
		m_waitingForWIFI = false;
		int activeCount = 0;
		int transferringCount = 0;
		long totalSize = 0;
		long downloadedSize = 0;
		int completedCount = 0;
		// When several packs fail, this holds the error code of the last failing pack in list
		// order.
		int errorCode = 0;

		for(String packName : m_assetPackNames)
		{
			AssetPackState state = m_assetPackStates.get(packName);
			totalSize += state.totalBytesToDownload();
			downloadedSize += state.bytesDownloaded();

			switch(state.status())
			{
				case AssetPackStatus.COMPLETED:
					completedCount++;
					break;

				case AssetPackStatus.DOWNLOADING:
				case AssetPackStatus.PENDING:
					activeCount++;
					break;

				case AssetPackStatus.TRANSFERRING:
					transferringCount++;
					break;

				case AssetPackStatus.WAITING_FOR_WIFI:
					m_waitingForWIFI = true;
					break;

				case AssetPackStatus.FAILED:
					errorCode = state.errorCode();
					Log.e(TAG, "Asset Pack("+packName+"): error code = "+errorCode);
					break;

				case AssetPackStatus.UNKNOWN:
					Log.wtf(TAG, "Asset Pack("+packName+"): status unknown");
					break;
			}
		}

		// Show progress
		if((activeCount+transferringCount) == 0)
			downloadedSize = 0;
		
		// Dividing by 256 so casting as int does not overflow
		m_progressBar.setMax((int)(totalSize >> 8));
		// Shifting both values by the same 8 bits keeps their ratio: a 3 GiB total becomes
		// 12582912, which fits in an int where the raw 3221225472 bytes would not.
		m_progressBar.setProgress((int)(downloadedSize >> 8));
		
		// Guards the percentage division; with no known total, both labels are blanked.
		if(totalSize > 0)
		{
			String mbSize = String.format("%.2f", downloadedSize/(1024.0*1024.0))+"MB / ";
			mbSize += String.format("%.2f", totalSize/(1024.0*1024.0))+"MB";
			m_progressTotals.setText(mbSize);
			
			// For example, 52428800 bytes downloaded of 209715200 shows "50.00MB / 200.00MB" and
			// "25%".
			long percent = (downloadedSize*100)/totalSize;
			m_progressPercent.setText(Long.toString(percent)+"%");
		}
		else
		{
			m_progressTotals.setText("");
			m_progressPercent.setText("");
		}

		// An empty name list also matches here, so the dialog closes on the first refresh.
		if(completedCount == m_assetPackNames.size())
		{
			close();
		}
		else if(activeCount > 0)
		{
			m_statusMessage.setText(R.string.napp_downloading);
			m_actionButton.setVisibility(View.INVISIBLE);
		}
		else if(transferringCount > 0)
		{
			m_statusMessage.setText(R.string.napp_transferring);
			m_actionButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Nothing is downloading or transferring, so the button is offered, and waiting for
			// Wi-Fi takes priority over insufficient storage, which takes priority over any other
			// error code.
			if(m_waitingForWIFI)
				m_statusMessage.setText(R.string.napp_waiting_for_wifi);
			else if(errorCode == AssetPackErrorCode.INSUFFICIENT_STORAGE)
				m_statusMessage.setText(R.string.napp_insufficient_storage);
			else if(errorCode != 0)
			{
				String message = getContext().getString(R.string.napp_error_code, errorCode);
				m_statusMessage.setText(message);
			}
			else
				m_statusMessage.setText("");

			m_actionButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs for each pack update and overwrites that pack's entry by name before recomputing the
	 * whole display.
	 */
	private final AssetPackStateUpdateListener m_assetPackUpdateListener = new AssetPackStateUpdateListener()
	{
		@Override
		public void onStateUpdate(AssetPackState assetPackState)
		{
			m_assetPackStates.put(assetPackState.name(), assetPackState);
			refresh();
		}
	};
	
	private final View.OnClickListener m_actionClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Hidden at once so the request cannot be sent twice; it reappears only if the
			// confirmation fails or is declined, or when a later refresh() offers it again.
			m_actionButton.setVisibility(View.INVISIBLE);
			
			if(m_waitingForWIFI)
			{
				m_assetPackManager.showCellularDataConfirmation(m_activity).addOnFailureListener(new OnFailureListener(){
					@Override
					public void onFailure(Exception e) {
						Log.e(TAG, "Confirmation dialog error: "+e);
						m_actionButton.setVisibility(View.VISIBLE);
					}
				}).addOnSuccessListener(new OnSuccessListener<Integer>(){
					@Override
					public void onSuccess(Integer resultCode) {
						// Result codes other than OK and CANCELED leave the button hidden.
						if(resultCode == Activity.RESULT_OK)
						{
							Log.w(TAG, "Confirmation dialog has been accepted.");
							m_assetPackManager.fetch(m_assetPackNames);
						}
						else if(resultCode == Activity.RESULT_CANCELED)
						{
							Log.w(TAG, "Confirmation dialog has been denied by the user.");
							m_actionButton.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			else
			{
				m_assetPackManager.fetch(m_assetPackNames);
			}
		}
	};
}
