/*
 * Sets up ACRA crash reporting for the app, so a crash brings up a dialog whose title, text,
 * comment prompt and confirmation toast come from string resources.
 */
package uk.co.cyvemex.BSII;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY", mode = ReportingInteractionMode.DIALOG, resDialogText = R.string.crash_dialog_text, resDialogTitle = R.string.crash_dialog_title, resDialogCommentPrompt = R.string.crash_dialog_comment_prompt, resDialogOkToast = R.string.crash_dialog_ok_toast)
public class BSIIApplication extends Application
{
	@Override
	public void onCreate()
	{
		// Runs before the base onCreate, so reporting is active from the earliest point of
		// start-up.
		ACRA.init(this);
		super.onCreate();
	}
}
