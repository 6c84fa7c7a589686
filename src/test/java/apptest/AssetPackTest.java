/*
 * Robolectric tests of asset pack fetching in the Google build: assetPackFetch takes
 * comma-separated pack names, shows an AssetPackDownloader dialog while packs are missing, and
 * reports the packs' asset paths to the engine through assetPackFetchComplete, recorded by
 * ShadowNativeEngine. Before each test a static Play Core field is cleared and a new activity is
 * built; localTesting then writes pack files where Play Core's local-testing mode reads them.
 * Because Play Core answers on its own threads, the tests poll with waitFor, which pumps the main
 * looper between short sleeps. Together they cover a full fetch, the status texts, failure without
 * packs, closing the game and empty names.
 */
package apptest;

import static apptest.TestSupport.field;
import static apptest.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import engine.ShadowNativeEngine;
import uk.co.cyvemex.bs2.google.MainActivity;
import uk.co.prineno.napp.R;
import uk.co.prineno.napp.google.AssetPackDownloader;

/** J15: asset packs fetched over Play Core, whose local-testing mode stands in for the store. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackTest
{
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void start() throws Exception
  {
    // Play Core keeps its manager for the process; each test is a new app.
    java.lang.reflect.Field manager = Class.forName("com.google.android.play.core.assetpacks.db").getDeclaredField("a");
    // Cleared before the activity is built, so that each test's first fetch makes a new manager
    // for this test's application.
    manager.setAccessible(true);
    manager.set(null, null);
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  /** Sets up a local-testing install, as bundletool does, with these packs to fetch. */
  private void localTesting(String... packs) throws Exception
  {
    // Meta-data local_testing_dir names the folder, under the app's external files directory as
    // built below, from which Play Core takes packs.
    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("uk.co.cyvemex.bs2")
        .applicationInfo.metaData.putString("local_testing_dir", "local_testing");
    File dir = new File(activity.getExternalFilesDir(null), "local_testing");
    dir.mkdirs();
    // Each pack is written as <pack>-master.apk, a zip with one asset, assets/<pack>.txt, holding
    // "data of <pack>".
    for (String pack : packs)
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, pack + "-master.apk"))))
      {
        byte[] data = ("data of " + pack).getBytes();
        ZipEntry entry = new ZipEntry("assets/" + pack + ".txt");
        // ZipOutputStream needs size and CRC of a STORED entry before putNextEntry, or it throws.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(data);
      }
  }

  private static String text(Dialog dialog, int id)
  {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  /** Runs the main looper until the condition holds, while Play Core works on its own threads. */
  private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
  {
    // At most 200 rounds, each idling the looper and sleeping 25 ms of real time, giving Play Core
    // about 5 s of sleep in all.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
    {
      idle(50);
      Thread.sleep(25);
    }
    // Fails the test if the condition never held.
    assertTrue(condition.getAsBoolean());
  }

  @Test
  public void missingPacksAreFetchedThroughTheDialog() throws Exception
  {
    localTesting("a", "b");
    activity.assetPackFetch("a,b");
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof AssetPackDownloader);
    View button = dialog.findViewById(R.id.assetPackActionButton);
    // The button shows once Play Core has reported the packs as needing a download.
    waitFor(() -> button.getVisibility() == View.VISIBLE);

    // The message is sampled on every poll, as "Installing…" shows only briefly before the dialog
    // closes.
    List<String> messages = new ArrayList<>();
    button.performClick();
    waitFor(() -> {
      messages.add(text(dialog, R.id.assetPackStatusMessage));
      return !dialog.isShowing();
    });
    assertTrue(messages.contains("Installing…"));
    List<ShadowNativeEngine.Call> calls = ShadowNativeEngine.calls();
    // One completion with one path per pack, in the order the names were given.
    assertEquals(1, calls.size());
    String[] paths = (String[]) calls.get(0).args[0];
    assertTrue(paths[0].endsWith("/assetpacks/a/1/1/assets"));
    assertTrue(paths[1].endsWith("/assetpacks/b/1/1/assets"));
    // The path points at the unpacked assets: b.txt from b's zip is there.
    assertTrue(new File(paths[1], "b.txt").exists());

    // Installed now: reported at once, without the dialog.
    activity.assetPackFetch("a,b");
    // A second fetch of installed packs completes at once with the same paths.
    assertEquals(2, ShadowNativeEngine.calls().size());
    assertEquals(List.of(paths), List.of((String[]) ShadowNativeEngine.calls().get(1).args[0]));
    // The latest dialog is still the first one, now closed, so no new dialog appeared.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void dialogFollowsThePackStates() throws Exception
  {
    localTesting("a", "b");
    activity.assetPackFetch("a,b");
    Dialog dialog = ShadowDialog.getLatestDialog();
    View button = dialog.findViewById(R.id.assetPackActionButton);
    waitFor(() -> button.getVisibility() == View.VISIBLE);
    // The private listener is read so the test can feed pack states straight to the dialog.
    AssetPackStateUpdateListener listener = field(dialog, "m_assetPackUpdateListener");

    // a has 1048576 of 2097152 bytes and b none of 2097152, so totals sum over both packs: 1.00MB
    // / 4.00MB, 25%.
    listener.onStateUpdate(AssetPackState.b("a", AssetPackStatus.DOWNLOADING, 0, 1048576, 2097152, 0, 0));
    listener.onStateUpdate(AssetPackState.b("b", AssetPackStatus.PENDING, 0, 0, 2097152, 0, 0));
    assertEquals("Downloading…", text(dialog, R.id.assetPackStatusMessage));
    assertEquals("1.00MB / 4.00MB", text(dialog, R.id.assetPackProgressTotals));
    assertEquals("25%", text(dialog, R.id.assetPackProgressPercent));
    // The button stays hidden while any pack downloads or waits.
    assertEquals(View.INVISIBLE, button.getVisibility());

    listener.onStateUpdate(AssetPackState.b("a", AssetPackStatus.FAILED, AssetPackErrorCode.NETWORK_ERROR, 0, 2097152, 0, 0));
    listener.onStateUpdate(AssetPackState.b("b", AssetPackStatus.FAILED, AssetPackErrorCode.INSUFFICIENT_STORAGE, 0, 2097152, 0, 0));
    // With both packs failed the message shown is b's storage error, not a's network error.
    assertEquals("Not enough storage space for the download", text(dialog, R.id.assetPackStatusMessage));
    listener.onStateUpdate(AssetPackState.b("b", AssetPackStatus.WAITING_FOR_WIFI, 0, 0, 2097152, 0, 0));
    assertEquals("Waiting for a Wi-Fi connection", text(dialog, R.id.assetPackStatusMessage));
    // Waiting for Wi-Fi brings the button back.
    assertEquals(View.VISIBLE, button.getVisibility());
    // The button asks for mobile data first; Play Core refuses (no pack of its own waits), and
    // the button comes back.
    button.performClick();
    waitFor(() -> button.getVisibility() == View.VISIBLE);
    // The refusal is logged under the NAPP tag.
    assertTrue(ShadowLog.getLogsForTag("NAPP").stream().anyMatch(log -> log.msg.startsWith("Confirmation dialog error")));
    listener.onStateUpdate(AssetPackState.b("b", AssetPackStatus.NOT_INSTALLED, 0, 0, 2097152, 0, 0));
    // Once b no longer waits, the message is the generic failure text with a code.
    assertEquals("Download failed (error -6)", text(dialog, R.id.assetPackStatusMessage));
  }

  @Test
  public void withoutTheStoreTheDialogShowsPlayCoresError() throws Exception
  {
    // No local-testing folder is set up, so Play Core has no source for the pack and its request
    // fails.
    activity.assetPackFetch("a");
    Dialog dialog = ShadowDialog.getLatestDialog();
    waitFor(() -> !text(dialog, R.id.assetPackStatusMessage).isEmpty());
    assertTrue(text(dialog, R.id.assetPackStatusMessage).contains("Error(-11)"));
    // On that error the totals are gone, the button is hidden and the engine hears nothing while
    // the dialog stays up.
    assertEquals(View.GONE, dialog.findViewById(R.id.assetPackProgressTotals).getVisibility());
    assertEquals(View.INVISIBLE, dialog.findViewById(R.id.assetPackActionButton).getVisibility());
    assertEquals("[]", ShadowNativeEngine.calls().toString());
  }

  @Test
  public void closingTheGameWithTheDialogUpStillReportsTheInstalledPacks() throws Exception
  {
    activity.assetPackFetch("a");
    Dialog dialog = ShadowDialog.getLatestDialog();
    waitFor(() -> !text(dialog, R.id.assetPackStatusMessage).isEmpty());
    // Destroying the activity closes the dialog and reports completion with an empty array, as no
    // pack was installed.
    controller.pause().stop().destroy();
    idle(0);
    assertFalse(dialog.isShowing());
    assertEquals("[assetPackFetchComplete[[]]]", ShadowNativeEngine.calls().toString());
  }

  @Test
  public void noNamesCompleteWithNull()
  {
    // Both null and an empty string complete at once with null rather than an empty array, and
    // show no dialog.
    activity.assetPackFetch(null);
    activity.assetPackFetch("");
    assertEquals("[assetPackFetchComplete[null], assetPackFetchComplete[null]]", ShadowNativeEngine.calls().toString());
  }
}
