/*
 * Robolectric tests of OBBFetch and its ObbDownloader dialog, which fetches the expansion file
 * through DownloadManager. The test moves the enqueued request on by setting its status and byte
 * count on Robolectric's shadow, then idles the main looper so the dialog's polling reads the new
 * state; a custom shadow adds the reason column. Test meta-data gives a 1048576-byte file and the
 * URL it comes from, and the completion reaches the engine as OBBFetchComplete with the file's
 * path or null. Each test ends by destroying the activity, which closes the dialog.
 */
package apptest;

import static apptest.TestSupport.downloadRequest;
import static apptest.TestSupport.field;
import static apptest.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import engine.ShadowNativeEngine;
import uk.co.cyvemex.bs2.MainActivity;
import uk.co.prineno.napp.ObbDownloader;
import uk.co.prineno.napp.R;

/** J5: the expansion file fetched through DownloadManager, which the test moves on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExpansionFileTest.ShadowReasonDownloadManager.class)
public class ExpansionFileTest
{
  /**
   * The name looked for in the OBB directory and added to the download URL.
   */
  private static final String FILE = "main.1.uk.co.cyvemex.bs2.obb";

  /** Robolectric's download cursor always reads reason 0: this one reads the reason set here. */
  @Implements(DownloadManager.class)
  public static class ShadowReasonDownloadManager extends ShadowDownloadManager
  {
    /**
     * Static because Robolectric makes the shadow instances; start resets it.
     */
    static int reason;

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query)
    {
      return new CursorWrapper(super.query(query))
      {
        @Override
        public int getInt(int column)
        {
          // Only the reason column is replaced; every other column comes from Robolectric's
          // cursor.
          return column == getColumnIndex(DownloadManager.COLUMN_REASON) ? reason : super.getInt(column);
        }
      };
    }
  }

  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private String path;

  @Before
  public void start()
  {
    // Reset because a static value outlives each test.
    ShadowReasonDownloadManager.reason = 0;
    // The device's shared storage, where the OBB directory lies.
    ShadowEnvironment.addExternalDir("storage");
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    path = activity.getObbDir() + "/" + FILE;
  }

  @After
  public void finish()
  {
    // Closing the activity closes the dialog, which clears the downloader's static state.
    controller.pause().stop().destroy();
  }

  private String text(int id)
  {
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
  }

  /**
   * Moves the activity's download request to a state and lets the looper run so the dialog shows
   * it.
   */
  private void setStatus(int status, long bytes, int reason) throws ReflectiveOperationException
  {
    downloadRequest(activity).setStatus(status);
    downloadRequest(activity).setBytesSoFar(bytes);
    ShadowReasonDownloadManager.reason = reason;
    idle(500);
  }

  @Test
  public void missingFileIsDownloadedThenReported() throws Exception
  {
    // An incomplete file from an earlier try makes way for the download.
    new File(path).getParentFile().mkdirs();
    // A zero-length file does not match the 1048576 bytes in meta-data, so it counts as missing.
    new File(path).createNewFile();
    activity.OBBFetch();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof ObbDownloader);
    Button button = dialog.findViewById(R.id.OBBActionButton);
    assertEquals(View.VISIBLE, button.getVisibility());
    // Before any download the totals show nothing of the full size.
    assertEquals("0.00MB / 1.00MB", text(R.id.OBBProgressTotals));

    button.performClick();
    ShadowDownloadManager.ShadowRequest request = downloadRequest(activity);
    assertEquals(Uri.parse("http://127.0.0.1:8080/" + FILE), request.getUri());
    assertEquals(Uri.fromFile(new File(path)), request.getDestination());
    // The stale file is removed when the download starts.
    assertFalse(new File(path).exists());
    assertEquals("BS2", request.getTitle().toString());
    // The request does not allow metered networks.
    assertFalse(request.getAllowedOverMetered());
    assertEquals(View.INVISIBLE, button.getVisibility());

    // 524288 of 1048576 bytes is 50%, and the progress bar reads 2048, half its range.
    setStatus(DownloadManager.STATUS_RUNNING, 524288, 0);
    assertEquals("Downloading…", text(R.id.OBBStatusMessage));
    assertEquals("0.50MB / 1.00MB", text(R.id.OBBProgressTotals));
    assertEquals("50%", text(R.id.OBBProgressPercent));
    assertEquals(2048, ((ProgressBar) dialog.findViewById(R.id.OBBProgressBar)).getProgress());
    assertEquals("[]", ShadowNativeEngine.calls().toString());

    // Success closes the dialog and reports the file's path.
    setStatus(DownloadManager.STATUS_SUCCESSFUL, 1048576, 0);
    assertFalse(dialog.isShowing());
    assertEquals("[OBBFetchComplete[" + path + "]]", ShadowNativeEngine.calls().toString());
  }

  @Test
  public void pausedAndFailedDownloadsSayWhy() throws Exception
  {
    activity.OBBFetch();
    Button button = ShadowDialog.getLatestDialog().findViewById(R.id.OBBActionButton);
    button.performClick();
    setStatus(DownloadManager.STATUS_PAUSED, 1000, DownloadManager.PAUSED_QUEUED_FOR_WIFI);
    assertEquals("Waiting for a Wi-Fi connection", text(R.id.OBBStatusMessage));
    // A failure shows its reason and brings the button back so the download can be started again.
    setStatus(DownloadManager.STATUS_FAILED, 1000, DownloadManager.ERROR_INSUFFICIENT_SPACE);
    assertEquals("Not enough storage space for the download", text(R.id.OBBStatusMessage));
    assertEquals(View.VISIBLE, button.getVisibility());

    // Started again, a failure for another reason shows its code.
    button.performClick();
    // The second click enqueued a second request.
    assertEquals(2, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
    setStatus(DownloadManager.STATUS_FAILED, 1000, DownloadManager.ERROR_HTTP_DATA_ERROR);
    // A reason without its own text is shown by its number.
    assertEquals("Download failed (error 1004)", text(R.id.OBBStatusMessage));
    // Neither pause nor failure reaches the engine.
    assertEquals("[]", ShadowNativeEngine.calls().toString());
  }

  @Test
  public void presentFileIsReportedAtOnceAndNoMetaDataReportsNull() throws Exception
  {
    new File(path).getParentFile().mkdirs();
    // A file of the full size counts as present: reported at once with no dialog.
    try (RandomAccessFile file = new RandomAccessFile(path, "rw"))
    {
      file.setLength(1048576);
    }
    activity.OBBFetch();
    assertEquals("[OBBFetchComplete[" + path + "]]", ShadowNativeEngine.calls().toString());
    assertEquals(null, ShadowDialog.getLatestDialog());

    // With the URL gone the file's description is incomplete, so null is reported.
    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("uk.co.cyvemex.bs2")
        .applicationInfo.metaData.remove("obb_fileURL");
    ShadowNativeEngine.reset();
    activity.OBBFetch();
    assertEquals("[OBBFetchComplete[null]]", ShadowNativeEngine.calls().toString());
  }

  @Test
  public void closingTheActivityClosesTheDialog()
  {
    activity.OBBFetch();
    Dialog dialog = ShadowDialog.getLatestDialog();
    controller.pause().stop().destroy();
    assertFalse(dialog.isShowing());
    // A fresh activity gives the After method one to destroy.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
  }
}
