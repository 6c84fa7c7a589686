package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import engine.ShadowNativeEngine;

/**
 * Starts a program under Robolectric, its host here: the activity named by -Dactivity (the plain
 * store build by default), brought to RESUMED, then each activity of the app that it starts.
 * Prints each activity's state, the app's log and what the engine received. Run by the README's
 * start command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
  @Test
  public void start() throws Exception
  {
    // The app's log goes to standard output alongside the printed states.
    ShadowLog.stream = System.out;
    // The device's shared storage, where the expansion file goes.
    ShadowEnvironment.addExternalDir("storage");
    // With no -Dactivity, the plain store build's MainActivity starts.
    String name = System.getProperty("activity", "uk.co.cyvemex.bs2.MainActivity");
    Intent next = new Intent().setClassName("uk.co.cyvemex.bs2", name);
    while (next != null)
    {
      // Each activity followed must be a class on the test classpath extending Activity. Otherwise
      // the run stops with an exception.
      Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, next).setup().get();
      // Runs posted work so any activity the new one starts has been requested before it is read.
      shadowOf(Looper.getMainLooper()).idle();
      System.out.println(type.getName() + ": "
          + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
      next = shadowOf(activity).getNextStartedActivity();
      // Implicit intents, and intents for another package, end the chain. Only the app's own
      // activities are followed.
      if (next != null && (next.getComponent() == null
          || !next.getComponent().getPackageName().equals(activity.getPackageName())))
        next = null;
    }
    // Printed after the last activity, so every call the engine received during the run is
    // included.
    System.out.println("Engine received: " + ShadowNativeEngine.calls());
  }
}
