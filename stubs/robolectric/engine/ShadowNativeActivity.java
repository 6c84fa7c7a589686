/*
 * Stand-in for the platform's native-code loader. Robolectric has no support for
 * android.app.NativeActivity, whose onCreate loads the game's native library (not in this
 * repository) through a dex class loader. This shadow does the same window set-up without the
 * loader, so that activities built on NativeActivity start under Robolectric.
 */
package engine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
  @RealObject
  private NativeActivity nativeActivity;

  /**
   * Unlike the platform, no native library is loaded and no layout listener reports the window's
   * size.
   */
  @Implementation
  protected void onCreate(Bundle savedInstanceState)
  {
    Window window = nativeActivity.getWindow();
    window.takeSurface(nativeActivity);
    window.takeInputQueue(nativeActivity);
    window.setFormat(PixelFormat.RGB_565);
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // The native activity draws on the window's surface; a plain view gives the window its decor.
    View content = new View(nativeActivity);
    nativeActivity.setContentView(content);
    content.requestFocus();
    reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
  }

  @ForType(Activity.class)
  interface ActivityReflector
  {
    @Direct
    void onCreate(Bundle savedInstanceState);
  }
}
