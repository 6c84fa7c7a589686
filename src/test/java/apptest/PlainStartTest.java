/*
 * Builds the plain store build's main activity through create, start and resume, checks its
 * window's system bar behaviour, then pauses it through the controller to see audio focus given
 * up. ShadowAudioManager records the last focus request and the last abandoned request, so the
 * test reads that recorded state rather than waiting for callbacks.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.view.WindowInsetsController;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;

import uk.co.cyvemex.bs2.MainActivity;

/** J1 for P1: the plain store build starts, hides the bars and holds audio focus while resumed. */
@RunWith(RobolectricTestRunner.class)
public class PlainStartTest
{
  @Test
  public void startsResumedAndHoldsAudioFocusOnlyWhileResumed()
  {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
    // Swipe behaviour means hidden bars come back briefly when swiped in and then hide again.
    assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
        activity.getWindow().getInsetsController().getSystemBarsBehavior());

    ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
    assertNotNull(audio.getLastAudioFocusRequest());
    // Nothing is abandoned while resumed, so the non-null value after pause can only come from
    // pausing.
    assertNull(audio.getLastAbandonedAudioFocusRequest());
    // Runs onPause only; the activity is not stopped.
    controller.pause();
    assertNotNull(audio.getLastAbandonedAudioFocusRequest());
  }
}
