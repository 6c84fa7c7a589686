/*
 * A modal dialog with a progress bar whose maximum is the number of planned save-game operations.
 * incrementProgress advances the bar by one and shows the percentage. The views are bound in
 * onCreate, so the dialog must be created before incrementProgress is called.
 */
package uk.co.prineno.napp.google;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import uk.co.prineno.napp.ModalDialog;
import uk.co.prineno.napp.R;

public class SaveGamesSyncOverlay extends ModalDialog
{
	private int m_maxProgress;

	private ProgressBar m_progressBar;
	private TextView m_progressPercent;

	public SaveGamesSyncOverlay(Context context, int maxProgress)
	{
		super(context);

		m_maxProgress = maxProgress;
	}

	public void close()
	{
		dismiss();
	}

	public void incrementProgress()
	{
		int progressComplete = m_progressBar.getProgress() + 1;

		m_progressBar.setProgress(progressComplete);

		// Integer division rounds down: with a maximum of 4, the third step gives 3*100/4 = 75,
		// shown as "75%".
		long progressPercent = (progressComplete * 100) / m_maxProgress;

		m_progressPercent.setText(Long.toString(progressPercent) + '%');
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.save_games_sync_overlay);

		m_progressBar = findViewById(R.id.saveGameSyncProgressBar);
		m_progressPercent = findViewById(R.id.saveGameSyncProgressPercent);

		// The maximum is applied here because the bar only exists once the layout is inflated.
		m_progressBar.setMax(m_maxProgress);
	}
}
