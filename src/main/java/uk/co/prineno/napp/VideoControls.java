/*
 * A RelativeLayout overlay that drives any PlayerInterface, with a pause button at top-left and a
 * skip button at top-right. setMediaPlayer must come before any input or timer message, since
 * show, hide and the key handlers all call the player. Touches, trackball moves and most keys call
 * show, which fades the buttons in and, while playing, posts a FADE_OUT message that hides them
 * through an alpha animation after 3 seconds. Skipping takes two presses. The first press selects
 * the skip button and posts UNSELECT_SKIP to clear it after 2 seconds, and only a press while it
 * is still selected calls skip.
 */
package uk.co.prineno.napp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

public class VideoControls extends RelativeLayout
{
  // =================
  // Interface Methods
  // =================

  public interface PlayerInterface
  {
    void    start();
    void    pause();
    void    skip();
    int     getDuration();
    int     getCurrentPosition();
    void    seekTo(int pos);
    boolean isPlaying();
  }

  // Constructor

  // Note, unlike the generic MediaController we use a timeout for the 'unselect skip' button (prevents accidentally skipping)
  // But we keep the 3 sec timeout for the hiding of the buttons when playing same as the generic MediaController
  public VideoControls(Context context)
  {
    super(context);

    mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
    // The hide fade lasts 2 seconds, reusing the unselect-skip timeout, while showing takes 100
    // ms; fill-after keeps each animation's end alpha once it finishes.
    mHideAnimation.setDuration(sDefaultUnselectSkipTimeout);
    mHideAnimation.setFillAfter(true);

    mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
    mShowAnimation.setDuration(100);
    mShowAnimation.setFillAfter(true);
  }

  // Our methods

  public boolean isPaused()
  {
    return mPaused;
  }

  private void initControllerView()
  {
    Context myContext = getContext();
    Resources myResources = myContext.getResources();
    Drawable selectedPause = ResourcesCompat.getDrawable(myResources, myResources.getIdentifier("video_pause_button_selected", "drawable", myContext.getPackageName()), null);
    Drawable activePause = ResourcesCompat.getDrawable(myResources, myResources.getIdentifier("video_pause_button_active", "drawable", myContext.getPackageName()), null);
    // The active images are made fully transparent, so a button draws only in its selected state;
    // for example, the pause image shows only while updatePausePlay marks the player as not
    // playing.
    activePause.setAlpha(0);

    mPauseButton = new ImageButton(myContext);
    StateListDrawable pauseStates = new StateListDrawable();
    // StateListDrawable picks the first entry that matches, so the selected state wins and the
    // empty state set is the fallback for all others.
    pauseStates.addState(new int[]{android.R.attr.state_selected}, selectedPause);
    pauseStates.addState(new int[]{android.R.attr.state_active}, activePause);
    pauseStates.addState(new int[]{}, activePause);
    mPauseButton.setImageDrawable(pauseStates);
    mPauseButton.setBackgroundColor(0);

    mPauseButton.requestFocus();
    mPauseButton.setOnClickListener(mPauseListener);

    mSkipButton = new ImageButton(myContext);
    Drawable selectedSkip = ResourcesCompat.getDrawable(myResources, myResources.getIdentifier("video_skip_button_selected", "drawable", myContext.getPackageName()), null);
    Drawable activeSkip = ResourcesCompat.getDrawable(myResources, myResources.getIdentifier("video_skip_button_active", "drawable", myContext.getPackageName()), null);
    activeSkip.setAlpha(0);
    StateListDrawable skipStates = new StateListDrawable();
    skipStates.addState(new int[]{android.R.attr.state_selected}, selectedSkip);
    skipStates.addState(new int[]{android.R.attr.state_active}, activeSkip);
    skipStates.addState(new int[]{}, activeSkip);
    mSkipButton.setImageDrawable(skipStates);
    mSkipButton.setBackgroundColor(0);
    mSkipButton.setOnClickListener(mSkipListener);

    // Start with buttons hidden
    mPauseButton.setImageAlpha(0);
    // Image alpha applies to the whole drawable, so both buttons stay invisible until show raises
    // it to 255.
    mSkipButton.setImageAlpha(0);
  }

  /**
   * Create the view that holds the widgets that control playback.
   * Derived classes can override this to create their own.
   * @return The controller view.
   */
  protected View makeControllerView()
  {
    initControllerView();

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    addView(mPauseButton, lp);

    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Only the skip button gets a rule, which pins it to the right edge while the pause button
    // keeps the default top-left position.
    lp.addRule(ALIGN_PARENT_RIGHT);
    addView(mSkipButton, lp);
    // The layout itself is the controller view that setAnchorViewGroup adds to its parent.
    return this;
  }

  private void doPauseResume()
  {
    if (mPlayer.isPlaying())
    {
      mPaused = true;
      mPlayer.pause();
      // Dropping the pending fade keeps the controls on screen while paused, and hide also refuses
      // to act while not playing.
      mHandler.removeMessages(FADE_OUT);
    }
    else
    {
      mPaused = false;
      mPlayer.start();
    }
    updatePausePlay();
  }

  public void OnBackButton()
  {
    // Back while hidden only shows the controls. While shown, it follows the same two-press rule
    // as a skip click, but it does not restart the fade countdown.
    if (isShowing())
    {
      if (mSkipButton.isSelected())
      {
        mPlayer.skip();
      }
      else
      {
        mSkipButton.setSelected(true);
        Message msg = mHandler.obtainMessage(UNSELECT_SKIP);
        mHandler.sendMessageDelayed(msg, sDefaultUnselectSkipTimeout);
      }
    }
    else
    {
      show();
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    int keyCode = event.getKeyCode();
    // Only the first down event of a press counts, so key repeats and key-up events never toggle
    // twice, although these keys are still consumed.
    final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
    switch (keyCode)
    {
    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
    case KeyEvent.KEYCODE_SPACE:
    case KeyEvent.KEYCODE_HEADSETHOOK:
      if (uniqueDown)
      {
        doPauseResume();
        show(sDefaultTimeout);
        if (mPauseButton != null)
        {
          mPauseButton.requestFocus();
        }
      }
      return true;
    case KeyEvent.KEYCODE_MEDIA_PLAY:
      if (uniqueDown && !mPlayer.isPlaying())
      {
        mPlayer.start();
        mPaused = false;
        updatePausePlay();
        show(sDefaultTimeout);
      }
      return true;
    case KeyEvent.KEYCODE_MEDIA_STOP:
    case KeyEvent.KEYCODE_MEDIA_PAUSE:
      if (uniqueDown && mPlayer.isPlaying())
      {
        mPlayer.pause();
        mPaused = true;
        updatePausePlay();
        show(sDefaultTimeout);
      }
      return true;
    case KeyEvent.KEYCODE_VOLUME_DOWN:
    case KeyEvent.KEYCODE_VOLUME_UP:
    case KeyEvent.KEYCODE_VOLUME_MUTE:
    case KeyEvent.KEYCODE_CAMERA:
      // don't show the controls for volume adjustment
      return super.dispatchKeyEvent(event);
    case KeyEvent.KEYCODE_BACK:
    case KeyEvent.KEYCODE_MENU:
      if (uniqueDown)
      {
        hide();
      }
      return true;
    }
    // Any key not handled above reveals the controls and then gets normal dispatch.
    show(sDefaultTimeout);
    return super.dispatchKeyEvent(event);
  }

  public boolean isShowing()
  {
    return mShowing;
  }

  public void hide()
  {
    // Hiding is refused while the player is not playing, so a paused video keeps its controls, and
    // a FADE_OUT arriving after a pause does nothing.
    if (!mPlayer.isPlaying()) return;

    if (mShowing)
    {
      startAnimation(mHideAnimation);
      mShowing = false;
    }
  }

  public void show()
  {
    show(sDefaultTimeout);
  }

  public void show(int timeout)
  {
    if (!mShowing)
    {
      if (mPauseButton != null)
      {
        mPauseButton.setImageAlpha(255);
      }
      if (mSkipButton != null)
      {
        mSkipButton.setImageAlpha(255);
      }
      startAnimation(mShowAnimation);
      mShowing = true;
    }

    Message msg = mHandler.obtainMessage(FADE_OUT);
    // With a zero timeout or a player that is not playing, no fade is scheduled and any FADE_OUT
    // already queued is left as it is.
    if (timeout != 0 && mPlayer.isPlaying())
    {
      // Removing the pending fade before posting restarts the 3-second countdown on each
      // interaction.
      mHandler.removeMessages(FADE_OUT);
      mHandler.sendMessageDelayed(msg, timeout);
    }
  }

  @Override
  public boolean onTrackballEvent(MotionEvent ev)
  {
    show(sDefaultTimeout);
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    show(sDefaultTimeout);
    // Consuming every touch makes the whole overlay act as a target for showing the controls.
    return true;
  }

  @Override
  public void onInitializeAccessibilityEvent(AccessibilityEvent event)
  {
    super.onInitializeAccessibilityEvent(event);
    event.setClassName(VideoControls.class.getName());
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
  {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setClassName(VideoControls.class.getName());
  }

  /**
   * Attaches the controls to the given view group, filling it.
   */
  public void setAnchorViewGroup(ViewGroup view)
  {
    // Clearing children first means anchoring again does not stack a second pair of the fresh
    // buttons that makeControllerView builds.
    removeAllViews();

    // Allow us to use the entire view as a hit target for hiding / showing.
    view.addView(makeControllerView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  /**
   * Register a player implementation so that we can trigger playback operations.
   *
   * @param player the player to control
   */
  public void setMediaPlayer(PlayerInterface player)
  {
    mPlayer = player;
    // Syncs the pause button with the player's current state as soon as the player is set.
    updatePausePlay();
  }

  public void updatePausePlay()
  {
    if (mPauseButton != null)
    {
      // Selected, which draws the pause image, means the player is not playing.
      mPauseButton.setSelected(!mPlayer.isPlaying());
    }
  }

  public void updatePausePlayWithFlag()
  {
    // Unlike updatePausePlay, this also stores the player's state in mPaused, the value isPaused
    // reports.
    mPaused = !mPlayer.isPlaying();
    if (mPauseButton != null)
    {
      mPauseButton.setSelected(mPaused);
    }
  }

  // ==============
  // Data Members
  // ==============

  private static final int  FADE_OUT           = 1;
  private static final int  UNSELECT_SKIP      = 3;
  private static final int  sDefaultTimeout    = 3000;
  private static final int  sDefaultUnselectSkipTimeout = 2000;

  private boolean           mShowing;
  private PlayerInterface   mPlayer;
  private boolean           mPaused;
  private ImageButton       mPauseButton;
  private ImageButton       mSkipButton;
  private final AlphaAnimation mHideAnimation;
  private final AlphaAnimation mShowAnimation;

  /**
   * Runs on the looper of the thread that constructs the view. FADE_OUT hides the controls and
   * UNSELECT_SKIP drops the skip button's armed state.
   */
  private Handler mHandler = new Handler(Looper.myLooper())
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case FADE_OUT:
        hide();
        break;
      case UNSELECT_SKIP:
        mSkipButton.setSelected(false);
        break;
      }
    }
  };

  private final OnClickListener mPauseListener = new OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      doPauseResume();
      show(sDefaultTimeout);
    }
  };

  private final OnClickListener mSkipListener = new OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // A first click arms the skip and a second click within 2 seconds skips; for example, a
      // click at 0 s selects, a click at 1.5 s calls skip, and without it the button clears at 2
      // s.
      if (v.isSelected())
      {
        mPlayer.skip();
      }
      else
      {
        v.setSelected(true);
        Message msg = mHandler.obtainMessage(UNSELECT_SKIP);
        mHandler.sendMessageDelayed(msg, sDefaultUnselectSkipTimeout);
      }
      show(sDefaultTimeout);
    }
  };
}
