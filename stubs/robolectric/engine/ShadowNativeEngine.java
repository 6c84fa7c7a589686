/*
 * Stand-in for the game's native engine (libBS2, not in this repository). It takes the native
 * callbacks that uk.co.prineno.napp.MainActivity declares and records each, with its arguments,
 * in CALLS, where a run or a test reads them. The engine's calls into Java are made by the run.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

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

  public static final List<Call> CALLS = new ArrayList<>();

  /** The callbacks received under that name, oldest first. */
  public static List<Call> calls(String name)
  {
    List<Call> found = new ArrayList<>();
    for (Call call : CALLS)
      if (call.name.equals(name))
        found.add(call);
    return found;
  }

  @Resetter
  public static void reset()
  {
    CALLS.clear();
  }

  @Implementation
  public static void OBBFetchComplete(String filepath)
  {
    CALLS.add(new Call("OBBFetchComplete", filepath));
  }

  @Implementation
  public static void assetPackFetchComplete(String[] assetPackNames)
  {
    CALLS.add(new Call("assetPackFetchComplete", (Object) assetPackNames));
  }

  @Implementation
  public static void platformSaveGameReadComplete(String slot, byte[] contents)
  {
    CALLS.add(new Call("platformSaveGameReadComplete", slot, contents));
  }

  @Implementation
  public static void platformSaveGameWriteComplete(String slot, boolean success)
  {
    CALLS.add(new Call("platformSaveGameWriteComplete", slot, success));
  }

  @Implementation
  public static void platformSignInChange(boolean successful, boolean showMessage)
  {
    CALLS.add(new Call("platformSignInChange", successful, showMessage));
  }
}
