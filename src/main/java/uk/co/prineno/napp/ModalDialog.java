package uk.co.prineno.napp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the package's dialogs: modal (not cancelable by back or an outside touch) and with no
 * title.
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
    // Must come before any setContentView, so subclasses call super.onCreate before setting their
    // content.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }
}
