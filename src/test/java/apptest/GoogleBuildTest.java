/*
 * Robolectric tests of the Google Play build's MainActivity, with the test in the engine's place:
 * calls go in through the platform* methods, callbacks come out through ShadowNativeEngine's
 * record, and log lines under the BS2 tag show what the activity did. Sign-in is answered by
 * feeding a result to the sign-in intent the activity starts; a silent sign-in is tried on each
 * resume. The tests follow the sign-in state through achievements, cloud save reads and writes,
 * and the two overlays, whose work runs on the looper, hence the idle calls after each step.
 */
package apptest;

import static apptest.TestSupport.field;
import static apptest.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.games.AchievementsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import engine.ShadowNativeEngine;
import uk.co.cyvemex.bs2.google.MainActivity;
import uk.co.prineno.napp.google.SaveGamesSyncOverlay;
import uk.co.prineno.napp.google.SignInOverlay;

/** P2, the Google Play build: J1, J10 to J14, the engine's part played by the test. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBuildTest
{
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void start()
  {
    // idle lets the silent sign-in tried on the first resume finish.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    idle(10);
  }

  /** Answers the sign-in intent as the account picker would. */
  private void answerSignIn(boolean chooseAccount)
  {
    // Takes the next started activity for result; the test fails if it is not the sign-in intent.
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
    Intent data = new Intent();
    // Without an account the result is RESULT_CANCELED, as when the player backs out of the
    // picker.
    if (chooseAccount)
      data.putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount.createDefault());
    shadowOf(activity).receiveResult(request.intent, chooseAccount ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    idle(10);
  }

  private void signIn()
  {
    activity.platformSignIn();
    answerSignIn(true);
  }

  private static long logCount(String message)
  {
    // Counts log lines under the BS2 tag that begin with the message.
    return ShadowLog.getLogsForTag("BS2").stream().filter(log -> log.msg.startsWith(message)).count();
  }

  private static String calls(String name)
  {
    return ShadowNativeEngine.calls(name).toString();
  }

  @Test
  public void startsResumedAndTriesSilentSignInOnEachResume()
  {
    assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
    // Startup counts as the first resume, so there is one silent attempt; the next resume adds a
    // second.
    assertEquals(1, logCount("platformSignInSilently(): failure"));
    controller.pause().resume();
    idle(10);
    assertEquals(2, logCount("platformSignInSilently(): failure"));
    assertFalse(activity.platformIsSignedIn());
    // A failed silent sign-in with no change of state reaches the engine not at all.
    assertEquals("[]", calls("platformSignInChange"));
  }

  @Test
  public void signInAndOutReachTheEngineOncePerChange()
  {
    activity.platformSignIn();
    // True between the request and its answer.
    assertTrue(activity.platformIsSigningIn());
    // A cancelled answer leaves the player signed out and no longer signing in.
    answerSignIn(false);
    assertFalse(activity.platformIsSignedIn());
    assertFalse(activity.platformIsSigningIn());

    signIn();
    assertTrue(activity.platformIsSignedIn());
    controller.pause().resume();
    idle(10);
    assertEquals(1, logCount("platformSignInSilently(): success"));
    // The silent sign-in on resume succeeds but reports no second change, as the state is already
    // signed in.
    assertEquals("[platformSignInChange[true, true]]", calls("platformSignInChange"));

    activity.platformSignOut();
    idle(10);
    // The second sign-out changes nothing, so only one change to false is reported.
    activity.platformSignOut();
    idle(10);
    assertFalse(activity.platformIsSignedIn());
    assertEquals("[platformSignInChange[true, true], platformSignInChange[false, false]]", calls("platformSignInChange"));
  }

  @Test
  public void signInOverlayShowsTheButtonOnlyWhileSignedOut() throws Exception
  {
    // Anchors bottom and right become gravity bottom and right, with 10 and 20 as the window's x
    // and y offsets.
    activity.platformShowSignInOverlay(SignInOverlay.ANCHOR_BOTTOM | SignInOverlay.ANCHOR_RIGHT, 10, 20, 0);
    idle(10);
    SignInOverlay overlay = field(activity, "m_signInOverlay");
    assertTrue(overlay.isShowing());
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getContentView().getRootView().getLayoutParams();
    assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params.gravity & (Gravity.VERTICAL_GRAVITY_MASK | Gravity.HORIZONTAL_GRAVITY_MASK));
    assertEquals(10, params.x);
    assertEquals(20, params.y);

    SignInButton button = (SignInButton) overlay.getContentView();
    assertEquals(View.VISIBLE, button.getVisibility());
    // The button's first child takes the click, which starts the sign-in intent.
    button.getChildAt(0).performClick();
    answerSignIn(true);
    assertTrue(activity.platformIsSignedIn());
    // Once signed in, the button is hidden but the overlay window stays up.
    assertEquals(View.INVISIBLE, button.getVisibility());

    activity.platformHideSignInOverlay();
    idle(10);
    assertFalse(overlay.isShowing());
    // Hiding also drops the activity's reference to the overlay.
    assertNull(field(activity, "m_signInOverlay"));
  }

  @Test
  public void achievementsReachTheServiceOnlyWhenSignedIn()
  {
    activity.platformUnlockAchievement("first");
    activity.platformSetAchievement("half", 50);
    activity.platformShowAchievements();
    // Signed out, each of the three calls is logged and dropped.
    assertEquals(3, ShadowLog.getLogsForTag("BS2").stream().filter(log -> log.msg.endsWith("but was not signed in!")).count());
    assertFalse(AchievementsClient.isUnlocked("first"));

    signIn();
    activity.platformUnlockAchievement("first");
    activity.platformSetAchievement("half", 50);
    activity.platformShowAchievements();
    idle(10);
    assertTrue(AchievementsClient.isUnlocked("first"));
    assertEquals(50, AchievementsClient.getSteps("half"));
    // Showing achievements starts an activity for result with the achievements intent.
    assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
  }

  @Test
  public void cloudSaveWriteThenReadReturnsTheBytes()
  {
    activity.platformSaveGameRead("slot1");
    activity.platformSaveGameWrite("slot1", new byte[] {1}, "d", 1, 2);
    assertFalse(activity.platformSaveGamesAvailable());
    // Signed out, read and write complete at once with null and false.
    assertEquals("[platformSaveGameReadComplete[slot1, null], platformSaveGameWriteComplete[slot1, false]]",
        ShadowNativeEngine.calls().toString());
    ShadowNativeEngine.reset();

    signIn();
    assertTrue(activity.platformSaveGamesAvailable());
    activity.platformSaveGameRead("missing");
    idle(10);
    activity.platformSaveGameWrite("slot1", new byte[] {4, 2}, "Chapter 2", 60000, 40);
    idle(10);
    activity.platformSaveGameRead("slot1");
    idle(10);
    List<ShadowNativeEngine.Call> reads = ShadowNativeEngine.calls("platformSaveGameReadComplete");
    // A slot never written reads null; a written slot reads back its bytes.
    assertEquals("[platformSaveGameReadComplete[missing, null], platformSaveGameReadComplete[slot1, [4, 2]]]", reads.toString());
    assertEquals("[platformSaveGameWriteComplete[slot1, true]]", calls("platformSaveGameWriteComplete"));
  }

  @Test
  public void oneReadAndOneWriteInFlight()
  {
    signIn();
    ShadowNativeEngine.reset();
    // While a read of a is in flight, a second read of a adds no completion and a read of b is
    // refused at once with null; writes behave the same, so one read and one write run together.
    activity.platformSaveGameRead("a");
    activity.platformSaveGameRead("a");
    activity.platformSaveGameRead("b");
    activity.platformSaveGameWrite("a", new byte[] {1}, "d", 1, 1);
    activity.platformSaveGameWrite("a", new byte[] {2}, "d", 1, 1);
    activity.platformSaveGameWrite("b", new byte[] {3}, "d", 1, 1);
    // Before idling, only the two refused b requests have completed.
    assertEquals("[platformSaveGameReadComplete[b, null], platformSaveGameWriteComplete[b, false]]",
        ShadowNativeEngine.calls().toString());
    idle(10);
    assertEquals("[platformSaveGameReadComplete[b, null], platformSaveGameReadComplete[a, null]]", calls("platformSaveGameReadComplete"));
    assertEquals("[platformSaveGameWriteComplete[b, false], platformSaveGameWriteComplete[a, true]]", calls("platformSaveGameWriteComplete"));
  }

  @Test
  public void signInRequiredSignsOutUntilInteractiveSignIn()
  {
    signIn();
    // The session ends behind the app's back, as when the player signs out elsewhere.
    GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    // The read fails because the session ended, and the activity signs out and tells the engine.
    activity.platformSaveGameRead("slot1");
    idle(10);
    assertEquals("[platformSaveGameReadComplete[slot1, null]]", calls("platformSaveGameReadComplete"));
    assertFalse(activity.platformIsSignedIn());
    assertFalse(activity.platformSaveGamesAvailable());
    assertEquals("[platformSignInChange[true, true], platformSignInChange[false, false]]", calls("platformSignInChange"));

    controller.pause().resume();
    idle(10);
    // After that failure, resumes skip silent sign-in until the player signs in interactively.
    assertEquals(1, logCount("platformSignInSilently(): skipping due to previous error"));

    signIn();
    assertTrue(activity.platformIsSignedIn());
    // The third change report reads true, false, unlike the first sign-in's true, true.
    assertEquals("platformSignInChange[true, false]", ShadowNativeEngine.calls("platformSignInChange").get(2).toString());
  }

  @Test
  public void operationInFlightIsStartedAgainAfterSilentSignIn()
  {
    signIn();
    activity.platformSaveGameWrite("slot1", new byte[] {7}, "d", 1, 1);
    idle(10);
    ShadowNativeEngine.reset();
    // The read is still in flight when the activity pauses and resumes.
    activity.platformSaveGameRead("slot1");
    controller.pause().resume();
    idle(10);
    assertEquals(1, logCount("Attempt to restart active save game read operation: slot1"));
    // After the silent sign-in the read is started again and returns the byte written above.
    assertEquals("platformSaveGameReadComplete[slot1, [7]]", ShadowNativeEngine.calls().get(0).toString());
  }

  @Test
  public void syncOverlayAdvancesWithEachFinishedOperation() throws Exception
  {
    activity.platformShowSaveGameSyncOverlay(2);
    idle(10);
    // Signed out, the sync overlay is not shown.
    assertNull(field(activity, "m_saveGamesSyncOverlay"));

    signIn();
    // With 2 operations expected, each finished read or write moves the bar one step: 1 of 2 is
    // 50%, 2 of 2 is 100%.
    activity.platformShowSaveGameSyncOverlay(2);
    idle(10);
    SaveGamesSyncOverlay overlay = field(activity, "m_saveGamesSyncOverlay");
    assertTrue(overlay.isShowing());
    activity.platformSaveGameWrite("slot1", new byte[] {1}, "d", 1, 1);
    idle(10);
    ProgressBar bar = overlay.findViewById(uk.co.prineno.napp.R.id.saveGameSyncProgressBar);
    TextView percent = overlay.findViewById(uk.co.prineno.napp.R.id.saveGameSyncProgressPercent);
    assertEquals(1, bar.getProgress());
    assertEquals("50%", percent.getText().toString());
    // A read of a slot with no data still counts as a finished operation.
    activity.platformSaveGameRead("missing");
    idle(10);
    assertEquals(2, bar.getProgress());
    assertEquals("100%", percent.getText().toString());

    activity.platformHideSaveGameSyncOverlay();
    idle(10);
    assertFalse(overlay.isShowing());
  }
}
