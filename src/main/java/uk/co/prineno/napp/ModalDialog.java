package uk.co.prineno.napp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the package's dialogs: modal (not cancelable by back or an outside touch), with no
 * title, and a window that fills the screen so that the video container can cover it.
 */
public class ModalDialog extends Dialog
{
  protected static final String TAG = "NAPP";

  public ModalDialog(Context context)
  {
    super(context);
    setCancelable(false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }
}
