/*
 * Drives the older build's application and download screen under Robolectric, checking crash
 * reporting and how the expansion file decides between downloading and starting the native game
 * activity. The @Before method registers shared storage and removes the expansion file, so each
 * test starts with nothing downloaded unless it writes the file itself. The download tests click
 * the action button on the download dialog, find the enqueued request through
 * TestSupport.downloadRequest, mark it successful by hand, then run the main looper for 500 ms so
 * the screen can notice the finished download and start the game. The crash test clears ACRA's
 * static state by reflection before calling the application's onCreate, so the app's own setup
 * configures ACRA afresh.
 */
package apptest;

import static apptest.TestSupport.downloadRequest;
import static apptest.TestSupport.field;
import static apptest.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.widget.ImageView;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.acra.ReportingInteractionMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;

import uk.co.cyvemex.BSII.BSIIApplication;
import uk.co.cyvemex.BSII.BSIIDownloaderActivity;
import uk.co.cyvemex.BSII.BSIINativeActivity;

/** J16 and J17: the older version's crash reports and screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionTest
{
  /**
   * Name under the obb directory that start() deletes and the last test creates; whether it exists
   * decides if the downloader asks to download.
   */
  private static final String FILE = "main.1.uk.co.cyvemex.bs2.obb";

  @Before
  public void start()
  {
    // Registered before any activity is built, so the download has a shared storage volume to
    // target.
    ShadowEnvironment.addExternalDir("storage");
    // Deleting a file that is not there just returns false, so this line is harmless when nothing
    // was written.
    new File(RuntimeEnvironment.getApplication().getObbDir(), FILE).delete();
  }

  @Test
  public void crashSavesAReportAndOpensTheCrashDialog() throws Exception
  {
    Application application = RuntimeEnvironment.getApplication();
    // Robolectric builds the manifest's application class, so the onCreate call below runs
    // BSIIApplication's setup.
    assertTrue(application instanceof BSIIApplication);
    // ACRA keeps the first app it was set up for: set it up again for this one, as a new process.
    for (String name : new String[] {"mApplication", "mReportsCrashes", "errorReporterSingleton", "configProxy"})
    {
      // getDeclaredField throws NoSuchFieldException if ACRA lacks any of these names, which fails
      // the test rather than leaving old state behind.
      Field field = ACRA.class.getDeclaredField(name);
      field.setAccessible(true);
      // A null owner works here because these are static fields.
      field.set(null, null);
    }
    application.onCreate();
    // The later steps rely on dialog mode: only then does a crash start CrashReportDialog.
    assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());

    ACRA.getErrorReporter().handleException(new IllegalStateException("crash"));
    // The report is written to the app's files directory before any dialog is shown, so exactly
    // one file is expected here.
    String[] reports = application.getFilesDir().list((dir, name) -> name.endsWith(".stacktrace"));
    assertEquals(1, reports.length);
    // ACRA opens the dialog from a thread of its own.
    Intent intent = null;
    // At most 100 polls of 20 ms, about two seconds; if no activity starts, intent stays null and
    // the next assertion fails with a NullPointerException.
    for (int i = 0; i < 100 && intent == null; i++)
    {
      Thread.sleep(20);
      intent = shadowOf(application).getNextStartedActivity();
    }
    assertEquals(CrashReportDialog.class.getName(), intent.getComponent().getClassName());

    // setup runs create, start and resume, which is when the dialog activity builds and shows its
    // AlertDialog.
    CrashReportDialog screen = Robolectric.buildActivity(CrashReportDialog.class, intent).setup().get();
    AlertDialog dialog = field(screen, "mDialog");
    assertTrue(dialog.isShowing());
    assertEquals("The game has stopped", shadowOf(dialog).getTitle().toString());
    ArrayList<View> texts = new ArrayList<>();
    // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, so the check is
    // that the message appears in one view.
    dialog.getWindow().getDecorView().findViewsWithText(texts,
        "Sorry, the game has crashed. Send a report to help us fix it?", View.FIND_VIEWS_WITH_TEXT);
    assertEquals(1, texts.size());
  }

  @Test
  public void downloaderFetchesTheExpansionFileThenStartsTheGame() throws Exception
  {
    BSIIDownloaderActivity downloader = Robolectric.buildActivity(BSIIDownloaderActivity.class).setup().get();
    // The id is looked up by name at run time, and a missing id gives 0, which findViewById then
    // fails to match.
    ImageView title = downloader.findViewById(downloader.getResources().getIdentifier("gameTitle", "id", downloader.getPackageName()));
    assertNotNull(title.getDrawable());
    // Nothing has started yet, showing the screen waits for the download instead of going straight
    // to the game.
    assertNull(shadowOf(downloader).getNextStartedActivity());

    // The button lives in the dialog, not the activity's content view; clicking it enqueues the
    // download whose id the dialog keeps.
    ShadowDialog.getLatestDialog().findViewById(uk.co.prineno.napp.R.id.OBBActionButton).performClick();
    // The shadow download manager never completes a request by itself, so the test sets the final
    // status directly.
    downloadRequest(downloader).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    idle(500);
    Intent game = shadowOf(downloader).getNextStartedActivity();
    assertEquals(BSIINativeActivity.class.getName(), game.getComponent().getClassName());
    BSIINativeActivity nativeActivity = Robolectric.buildActivity(BSIINativeActivity.class, game).setup().get();
    assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(nativeActivity));
  }

  @Test
  public void turningTheScreenKeepsTheDownloadGoing() throws Exception
  {
    ActivityController<BSIIDownloaderActivity> controller = Robolectric.buildActivity(BSIIDownloaderActivity.class).setup();
    BSIIDownloaderActivity downloader = controller.get();
    Dialog dialog = ShadowDialog.getLatestDialog();
    dialog.findViewById(uk.co.prineno.napp.R.id.OBBActionButton).performClick();
    RuntimeEnvironment.setQualifiers("+land");
    // configurationChange keeps the same instance only when the activity handles the change
    // itself; otherwise it recreates, and the assertSame below would fail.
    controller.configurationChange();
    assertSame(downloader, controller.get());
    // The same dialog survives, so the download id it holds is still the one enqueued by the
    // click.
    assertSame(dialog, ShadowDialog.getLatestDialog());

    downloadRequest(downloader).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    idle(500);
    assertEquals(BSIINativeActivity.class.getName(), shadowOf(downloader).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aRecreatedScreenTakesTheDownloadOver() throws Exception
  {
    ActivityController<BSIIDownloaderActivity> controller = Robolectric.buildActivity(BSIIDownloaderActivity.class).setup();
    Dialog old = ShadowDialog.getLatestDialog();
    old.findViewById(uk.co.prineno.napp.R.id.OBBActionButton).performClick();
    // recreate destroys the first instance and builds a new one, which must go on following the
    // download already enqueued.
    BSIIDownloaderActivity downloader = controller.recreate().get();
    // The system removes a destroyed activity's dialog windows; Robolectric leaves them.
    old.getWindow().getWindowManager().removeViewImmediate(old.getWindow().getDecorView());
    // downloadRequest reads the id from the newest dialog, so the request found is the one the
    // recreated screen tracks.
    downloadRequest(downloader).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    idle(500);
    assertEquals(BSIINativeActivity.class.getName(), shadowOf(downloader).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void presentExpansionFileStartsTheGameAtOnce() throws Exception
  {
    File obb = new File(RuntimeEnvironment.getApplication().getObbDir(), FILE);
    try (RandomAccessFile file = new RandomAccessFile(obb, "rw"))
    {
      // Extends the empty file to 1 MiB without writing any content.
      file.setLength(1048576);
    }
    BSIIDownloaderActivity downloader = Robolectric.buildActivity(BSIIDownloaderActivity.class).setup().get();
    // No dialog at all: with the file present the download step is skipped entirely.
    assertNull(ShadowDialog.getLatestDialog());
    assertEquals(BSIINativeActivity.class.getName(), shadowOf(downloader).getNextStartedActivity().getComponent().getClassName());
  }
}
