/*
 * Loads the native BS2 library on class load and reports BS2 as the log tag.
 */
package uk.co.cyvemex.bs2;

public class MainActivity extends uk.co.prineno.napp.MainActivity
    {
    static
        {
        System.loadLibrary("BS2");
        }

    @Override
    public String getLogTag ()
        {
        return "BS2";
        }
    }
