/*
 * Stand-in for the game's native engine (libBS2, not in this repository). It takes the native
 * callbacks that uk.co.prineno.napp.MainActivity declares and records each, with its arguments,
 * where a run or a test reads them (calls()). The record lasts as long as the app's process, which
 * under Robolectric is one Application. The engine's calls into Java are made by the run.
 */
package engine;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.prineno.napp.MainActivity;

@Implements(MainActivity.class)
public class ShadowNativeEngine extends ShadowNativeActivity
{
  /** One callback the engine received. */
  public static final class Call
  {
    public final String name;
    public final Object[] args;

    Call(String name, Object... args)
    {
      this.name = name;
      this.args = args;
    }

    @Override
    public String toString()
    {
      return name + Arrays.deepToString(args);
    }
  }

  private static final List<Call> CALLS = new ArrayList<>();
  private static Application recordedFor;

  /** The callbacks received by this app's process, oldest first. */
  public static List<Call> calls()
  {
    if (RuntimeEnvironment.getApplication() != recordedFor)
    {
      CALLS.clear();
      recordedFor = RuntimeEnvironment.getApplication();
    }
    return CALLS;
  }

  /** The callbacks received under that name, oldest first. */
  public static List<Call> calls(String name)
  {
    List<Call> found = new ArrayList<>();
    for (Call call : calls())
      if (call.name.equals(name))
        found.add(call);
    return found;
  }

  public static void reset()
  {
    calls().clear();
  }

  @Implementation
  public static void OBBFetchComplete(String filepath)
  {
    calls().add(new Call("OBBFetchComplete", filepath));
  }

  @Implementation
  public static void assetPackFetchComplete(String[] assetPackNames)
  {
    calls().add(new Call("assetPackFetchComplete", (Object) assetPackNames));
  }

  @Implementation
  public static void platformSaveGameReadComplete(String slot, byte[] contents)
  {
    calls().add(new Call("platformSaveGameReadComplete", slot, contents));
  }

  @Implementation
  public static void platformSaveGameWriteComplete(String slot, boolean success)
  {
    calls().add(new Call("platformSaveGameWriteComplete", slot, success));
  }

  @Implementation
  public static void platformSignInChange(boolean successful, boolean showMessage)
  {
    calls().add(new Call("platformSignInChange", successful, showMessage));
  }
}
