/*
 * Shows a Google sign-in button inside a transparent popup over the activity. The constructor sets
 * the button's starting state from the activity's sign-in status, and OnSignIn and OnSignOut
 * switch it between hidden and visible later. Tapping the button hides it and launches the
 * client's sign-in intent under the given request code, so the result goes to the activity. show()
 * turns anchor flags into gravity, places the popup and fades the button in.
 */
package uk.co.prineno.napp.google;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.SignInButton;

/**
 * Popup window holding a Google sign-in button
 */
public class SignInOverlay extends PopupWindow
    {
    /**
     * Vertical flags and horizontal flags use separate bits so one of each can be ORed together;
     * within a group show() takes the first set flag in this order.
     */
    public static final int ANCHOR_TOP    = 1; // place popup at top
    public static final int ANCHOR_MIDDLE = 2; // place popup vertically centred
    public static final int ANCHOR_BOTTOM = 4; // place popup at bottom

    public static final int ANCHOR_LEFT   = 16; // place popup at left
    public static final int ANCHOR_CENTRE = 32; // place popup horizontally centred
    public static final int ANCHOR_RIGHT  = 64; // place popup at right

    private SignInButton    mSignInButton;
    private AlphaAnimation  mShowAnimation;
    private String          TAG = "NAPP";

    public SignInOverlay (final uk.co.prineno.napp.MainActivity activity, final GoogleSignInClient signInClient, int signInRequestCode)
        {
        super (activity);

        setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
        setWidth  (ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight (ViewGroup.LayoutParams.WRAP_CONTENT);
        // Lets the popup be placed partly beyond the screen edges instead of being pushed back
        // inside.
        setClippingEnabled (false);

        // sign-in button, hidden while signed in and shown while signed out
        mSignInButton = new SignInButton (activity);
        if (activity.platformIsSignedIn ())
            OnSignIn ();
        else
            OnSignOut ();

        mSignInButton.setOnClickListener (new View.OnClickListener ()
            {
            @Override
            public void onClick (View v)
                {
                // GONE hides the button at once so it cannot be tapped again while sign-in runs;
                // only OnSignOut makes it visible again.
                mSignInButton.setVisibility (View.GONE);
                activity.startActivityForResult (signInClient.getSignInIntent (), signInRequestCode);
                }
            });

        mShowAnimation = new AlphaAnimation (0.0f, 1.0f);
        // Once the fade ends, the button falls back to its own alpha set by OnSignIn or OnSignOut.
        mShowAnimation.setFillAfter (false);

        setContentView (mSignInButton);
        }

    public void OnSignIn ()
        {
        Log.d (TAG, "SignInOverlay: hide button");
        mSignInButton.clearAnimation ();
        // Alpha is zeroed as well as visibility, so the button still shows nothing if its
        // visibility is later changed without OnSignOut.
        mSignInButton.setAlpha (0.0f);
        mSignInButton.setVisibility (View.INVISIBLE);
        }

    public void OnSignOut ()
        {
        Log.d (TAG, "SignInOverlay: show button");
        mSignInButton.clearAnimation ();
        mSignInButton.setAlpha (1.0f);
        mSignInButton.setVisibility (View.VISIBLE);
        }

    public void show (View anchor, int where, int x, int y, int duration)
        {
        // select gravity for vertical position we want to display at
        int gravity = 0;

        // For example where = ANCHOR_BOTTOM | ANCHOR_RIGHT (68) gives Gravity.BOTTOM |
        // Gravity.RIGHT; with no vertical flag set, gravity carries no vertical part.
        if ((where & ANCHOR_TOP) == ANCHOR_TOP)
            gravity = Gravity.TOP;
        else if ((where & ANCHOR_MIDDLE) == ANCHOR_MIDDLE)
            gravity = Gravity.CENTER_VERTICAL;
        else if ((where & ANCHOR_BOTTOM) == ANCHOR_BOTTOM)
            gravity = Gravity.BOTTOM;

        // select gravity for horizontal position we want to display at
        if ((where & ANCHOR_LEFT) == ANCHOR_LEFT)
            gravity |= Gravity.LEFT;
        else if ((where & ANCHOR_CENTRE) == ANCHOR_CENTRE)
            gravity |= Gravity.CENTER_HORIZONTAL;
        else if ((where & ANCHOR_RIGHT) == ANCHOR_RIGHT)
            gravity |= Gravity.RIGHT;

        Log.d(TAG, "SignInOverlay: show at location gravity:" + gravity + " x:" + x + " y:" + y);

        // and position for display
        this.showAtLocation (anchor, gravity, x, y);

        // Duration is in milliseconds and is reset on every call, so each show can fade at its own
        // speed.
        mShowAnimation.setDuration (duration);
        mSignInButton.startAnimation (mShowAnimation);
        }

    }
