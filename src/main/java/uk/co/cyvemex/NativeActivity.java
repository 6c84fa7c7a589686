package uk.co.cyvemex;

/**
 * The game's NativeActivity: the platform's, which loads the native library that the manifest's
 * android.app.lib_name names and hands it the activity's window and input.
 */
public class NativeActivity extends android.app.NativeActivity
{
}
