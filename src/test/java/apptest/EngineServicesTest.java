/*
 * Robolectric tests of the plain store build's MainActivity methods that the native engine calls:
 * device facts, manifest meta-data, the support e-mail, URL opening, the surface's frame rate, and
 * the platform services this build answers without doing anything. Each test starts from a newly
 * set-up activity; engine callbacks are read from ShadowNativeEngine's record. The test manifest
 * supplies obb_filesize and support_email meta-data used below.
 */
package apptest;

import static apptest.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import engine.ShadowNativeEngine;
import uk.co.cyvemex.bs2.MainActivity;

/** J2, J6, J7, J8 and J9: the engine's calls into the plain store build's activity. */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest
{
  private MainActivity activity;

  @Before
  public void start()
  {
    // setup takes the activity through create, start and resume.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void deviceAndAppFactsComeFromDeviceAndManifest()
  {
    assertEquals(Runtime.getRuntime().availableProcessors(), activity.GetDeviceCPUCores());
    // The CPU text ends with the device's supported ABIs in parentheses, comma-separated.
    assertTrue(activity.GetDeviceCPUInfo().endsWith("(" + String.join(", ", Build.SUPPORTED_ABIS) + ")"));
    assertEquals("1.0", activity.GetVersionName());
    assertTrue(activity.getAvailableMemory() > 0);
    assertTrue(activity.getScreenSize() > 0);
    assertTrue(activity.isPackageInstalled("uk.co.cyvemex.bs2"));
    assertFalse(activity.isPackageInstalled("no.such.app"));
    // Absent keys give 0 and an empty string, not null or an exception.
    assertEquals(1048576, activity.getMetaDataInt("obb_filesize"));
    assertEquals("support@example.com", activity.getMetaDataString("support_email"));
    assertEquals(0, activity.getMetaDataInt("absent"));
    assertEquals("", activity.getMetaDataString("absent"));

    // The default locale is process-wide; the country comes back as a three-letter code, GBR for
    // the UK.
    Locale.setDefault(Locale.UK);
    assertEquals("GBR", activity.getLocaleCountry());
    assertEquals("en", activity.getLocaleLanguage());
  }

  @Test
  public void modelNameAddsManufacturerOnlyWhenMissing()
  {
    ShadowBuild.setManufacturer("Acme");
    ShadowBuild.setModel("Acme Phone");
    // When the model already names the manufacturer it is returned unchanged; otherwise the
    // manufacturer is put in front with a space.
    assertEquals("Acme Phone", activity.GetDeviceModelName());
    ShadowBuild.setModel("X1");
    assertEquals("Acme X1", activity.GetDeviceModelName());
  }

  @Test
  public void supportEmailOpensChooserForMailtoWithSubject()
  {
    // The mail intent is wrapped in a chooser, so the chooser is the started activity and the
    // SENDTO intent is its extra.
    activity.composeSupportEmail();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    // The subject carries model name, Android release, package name and version name.
    assertEquals("mailto:support@example.com?subject=Message from " + activity.GetDeviceModelName()
        + " (Android " + Build.VERSION.RELEASE + ") about uk.co.cyvemex.bs2 (1.0)", mail.getDataString());
  }

  @Test
  public void supportEmailWithoutAddressDoesNothing()
  {
    // Removing the key from the installed package's meta-data makes getMetaDataString return an
    // empty string.
    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("uk.co.cyvemex.bs2")
        .applicationInfo.metaData.remove("support_email");
    activity.composeSupportEmail();
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void openUrlStartsViewIntentAndIgnoresFailure()
  {
    activity.openURL("https://example.com/help");
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("https://example.com/help", view.getDataString());

    // Nothing handles the intent: startActivity throws, openURL does not.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    // The test passes only if no exception escapes openURL.
    activity.openURL("https://example.com/other");
  }

  @Test
  public void frameRateIsKeptAndAppliedToTheSurface() throws Exception
  {
    List<Float> first = new ArrayList<>();
    List<Float> second = new ArrayList<>();
    // A rate set before any surface exists is kept and applied when one is created.
    activity.setFrameRate(30f);
    SurfaceHolder holder = holder(first);
    activity.surfaceCreated(holder);
    assertEquals(List.of(30f), first);
    // NativeActivity hands the surface to the native code and keeps it until it is destroyed.
    assertSame(holder, field(activity, "mCurSurfaceHolder"));
    // While a surface is held, each new rate reaches it at once.
    activity.setFrameRate(50f);
    assertEquals(List.of(30f, 50f), first);

    activity.surfaceDestroyed(holder);
    assertNull(field(activity, "mCurSurfaceHolder"));
    // After the surface is destroyed the new rate is only stored; the old surface gets nothing and
    // the next surface gets the latest value, 90.
    activity.setFrameRate(90f);
    assertEquals(List.of(30f, 50f), first);
    activity.surfaceCreated(holder(second));
    assertEquals(List.of(90f), second);
  }

  /** A holder whose surface records each frame rate set on it. */
  private static SurfaceHolder holder(List<Float> rates)
  {
    // The texture only gives the Surface something to wrap; the two-argument setFrameRate is the
    // call recorded.
    Surface surface = new Surface(new SurfaceTexture(0))
    {
      @Override
      public void setFrameRate(float frameRate, int compatibility)
      {
        rates.add(frameRate);
      }
    };
    // Robolectric's fake holder, made to return the recording surface.
    return new ShadowSurfaceView.FakeSurfaceHolder()
    {
      @Override
      public Surface getSurface()
      {
        return surface;
      }
    };
  }

  @Test
  public void plainBuildPlatformCallsCompleteEmptyOrDoNothing()
  {
    // Calls that have an engine callback complete at once with null or false; the rest do nothing
    // and start no activity.
    activity.assetPackFetch("a,b");
    activity.platformSaveGameRead("slot1");
    activity.platformSaveGameWrite("slot1", new byte[] {1}, "d", 1, 2);
    activity.platformSignIn();
    activity.platformSignOut();
    activity.platformUnlockAchievement("a");
    activity.platformSetAchievement("a", 50);
    activity.platformShowAchievements();
    activity.platformShowSignInOverlay(1, 2, 3, 4);
    activity.platformShowSaveGameSyncOverlay(2);
    assertFalse(activity.platformIsSignedIn());
    assertFalse(activity.platformIsSigningIn());
    assertFalse(activity.platformSaveGamesAvailable());
    assertEquals("[assetPackFetchComplete[null], platformSaveGameReadComplete[slot1, null], "
        + "platformSaveGameWriteComplete[slot1, false]]", ShadowNativeEngine.calls().toString());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }
}
