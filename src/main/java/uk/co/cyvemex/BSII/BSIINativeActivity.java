/*
 * Game activity on the shared native activity; loads the BSII-android library when the class is
 * first loaded.
 */
package uk.co.cyvemex.BSII;

import android.os.Bundle;

import uk.co.cyvemex.NativeActivity;

public class BSIINativeActivity extends NativeActivity {
	public @Override void onCreate(Bundle savedState){
		super.onCreate(savedState);
	}
	
	static
	{
		System.loadLibrary("BSII-android");
	}
	
}
