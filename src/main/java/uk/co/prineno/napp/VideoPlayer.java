/*
 * Shows a video in a modal dialog, with image layers and an optional subtitle line stacked over
 * it, and reports the end of playback to a VideoListener. The constructor builds the VideoView and
 * works out a scale from the display height, while onCreate, which runs on the first show(),
 * builds the container, the controls, the layers and the subtitle view. play() loads a file
 * descriptor and shows the dialog, and onPrepared starts playback, pausing again if asked.
 * Completion or skip reports to the listener and then dismisses the dialog, which stops playback.
 * setImageOverlay and setSubtitle are meant to be called repeatedly and only touch the views when
 * their inputs change.
 */
package uk.co.prineno.napp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class VideoPlayer extends ModalDialog implements
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		VideoView.OnSkipListener
{
	/**
	 * Callbacks from the player: onFinish gets true when the user skipped and false when the video
	 * played to its end, and the value returned from onError is passed back to the MediaPlayer as
	 * its own onError result.
	 */
	public interface VideoListener
	{
		void onFinish(boolean skipped);

		void onException(Exception e);

		boolean onError(int what, int extra);
	}

	private String TAG = "NAPP";

	protected VideoView mVideoView;
	protected RelativeLayout mContainer;
	/**
	 * Parallel lists indexed by layer: both are filled in onCreate, so they stay empty until the
	 * dialog is first shown, and a name of "" marks a layer that has no drawable.
	 */
	protected ArrayList<ImageView> mImageLayerViews = new ArrayList<>();
	protected ArrayList<String> mImageLayerNames = new ArrayList<>();
	protected TextView mSubtitleTextView;
    protected VideoControls mMediaController;

    private VideoListener mVideoListener;
	protected boolean mShowSubtitles;
	protected int mNumImageLayers;

	/**
	 * Ratio of the display height to the authored layer height, applied to drawable sizes and
	 * paddings so that overlays follow the video's scaling.
	 */
	private float mLayerScale = 1.0f; // Assets scale multiplier
	/**
	 * Set by play() and read once the video is prepared, because playback has to start before it
	 * can be paused.
	 */
	private boolean mStartPaused = false;
	
	public VideoPlayer(Context context, int layerWidth, int layerHeight, int numLayers, boolean overlaySubtitles, VideoListener videoListener)
	{
		super(context);
		mShowSubtitles = overlaySubtitles;
		mNumImageLayers = numLayers;
		mImageLayerViews.ensureCapacity(numLayers);
		mImageLayerNames.ensureCapacity(numLayers);
		mVideoListener = videoListener;

		mVideoView = new VideoView(getContext());
		mVideoView.setBackgroundColor(0x00000000);
		mVideoView.setKeepScreenOn(true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mVideoView.setLayoutParams(params);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnSkipListener(this);

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		
		// A layer height of zero or less keeps the scale at 1; otherwise, for example, a display
		// 1080 pixels high with layers 720 high gives a scale of 1.5.
		if(layerHeight > 0)
			mLayerScale = (float)displayMetrics.heightPixels / layerHeight;
			
		Log.d(TAG, "VideoPlayer display size: "+displayMetrics.widthPixels+"x"+displayMetrics.heightPixels);
		Log.d(TAG, "VideoPlayer layer size: "+layerWidth+"x"+layerHeight);
		Log.d(TAG, "VideoPlayer layer scale: "+mLayerScale);
	}

	/**
	 * Does nothing until onCreate has created the controls.
	 */
	public void OnBackButton()
	{
		if(mMediaController != null)
			mMediaController.OnBackButton();
	}

    public void clearSubtitle()
    {
        if(mSubtitleTextView != null)
        {
            mSubtitleTextView.setText("");
            mSubtitleTextView.setBackgroundColor(0x00000000);
            mSubtitleTextView.invalidate();
        }
    }

    /**
     * Playback is stopped before the window closes, so audio does not carry on after the dialog
     * has gone.
     */
    @Override
    public void dismiss()
    {
        if(mVideoView != null)
        {
            mVideoView.stopPlayback();
        }

        super.dismiss();
    }

	/**
	 * Returns -1 when there is no video view, rather than a position in milliseconds.
	 */
	public int getCurrentPosition() 
	{
		if(mVideoView != null)
			return mVideoView.getCurrentPosition();
		
		return -1;
	}

	public boolean isPaused()
	{
		if(mMediaController == null)
		    return false;

		return mMediaController.isPaused();
	}

	/**
	 * The listener is told before dismiss(), while the player still exists.
	 */
	public void onCompletion(MediaPlayer player)
	{
		if(mVideoListener != null)
		    mVideoListener.onFinish(false);

		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.1f;
        
        getWindow().setAttributes(params);
        // The window does not take input focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setWindowAnimations(0); // Use default animations

		mContainer = new RelativeLayout(getContext());
		mContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The video is added first, then the layers in index order, then the subtitle, so each
		// later child draws above the earlier ones and a higher layer index covers a lower one.
		mContainer.addView(mVideoView);

		mMediaController = new VideoControls(getContext());
		mVideoView.setMediaController(mMediaController);
		mMediaController.setMediaPlayer(mVideoView);

		for(int layerIndex = 0; layerIndex < mNumImageLayers; layerIndex++)
		{
			ImageView view = new ImageView(getContext());
			view.setCropToPadding(true);
			// Each layer starts fully transparent and stays hidden until setImageOverlay gives it
			// a non-zero alpha.
			view.setImageAlpha(0);
			
			RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			mContainer.addView(view, layerParams);
			mImageLayerViews.add(view);
			mImageLayerNames.add("");
		}

		if(mShowSubtitles)
		{
			mSubtitleTextView = new TextView(getContext());
			mSubtitleTextView.setGravity(Gravity.CENTER);
			mSubtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			mSubtitleTextView.setPadding(10, 0, 10, 0);
			RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mContainer.addView(mSubtitleTextView, subtitleParams);
		}
		
		setContentView(mContainer);
	}

	/**
	 * With no listener this returns false, which tells the MediaPlayer that the error was not
	 * handled.
	 */
	public boolean onError(MediaPlayer player, int what, int extra)
	{
		if(mVideoListener != null)
		    return mVideoListener.onError(what, extra);

		return false;
	}

	/**
	 * Pausing straight after start() lets a video open on its first frame, or on the seek
	 * position, with the controls showing.
	 */
	public void onPrepared(MediaPlayer player)
	{		
		mVideoView.start();

		if(mStartPaused)
			pause();
	}

	public void onSkip(MediaPlayer player) 
	{
		if(mVideoListener != null)
		    mVideoListener.onFinish(true);
		
		dismiss();
	}

	public void pause()
	{
		mVideoView.pause();

		if(mMediaController != null)
		{
			mMediaController.updatePausePlayWithFlag();
			mMediaController.show();
		}
	}
	
	/**
	 * Any failure while setting the source, track, volume or seek goes to the listener's
	 * onException, and mStartPaused is then left at its previous value. A seek of 0 or less means
	 * playback starts from the beginning.
	 */
	public void play(int fd, long startoffset, long length, int trackIndex, float volume, int seekto, boolean startPaused)
	{
		try
		{
			mVideoView.setVideoFD(ParcelFileDescriptor.fromFd(fd), startoffset, length);
			mVideoView.setAudioTrack(trackIndex);
			mVideoView.setAudioVolume(volume);

			if(seekto > 0)
				mVideoView.seekTo(seekto);

			mStartPaused = startPaused;
		}
		catch (Exception e) 
		{
			if(mVideoListener != null)
			    mVideoListener.onException(e);
		}

		// The dialog is shown even after an exception, and the first show() is what runs onCreate.
		show();
	}
	
	/**
	 * An index at or beyond the number of layers is ignored, so calls made before the first show()
	 * have no effect. The drawable is looked up only when the name differs from the one already
	 * stored, while the alpha is applied on every call.
	 */
	public void setImageOverlay(int layerIndex, String resName, int paddingTop, int paddingLeft, int paddingBottom, int paddingRight, int alpha)
	{
		if(layerIndex < mImageLayerViews.size())
		{
			ImageView view = mImageLayerViews.get(layerIndex);
			String imageLayerName = mImageLayerNames.get(layerIndex);
			
			if(!imageLayerName.equals(resName)) // Layer missing/updated?
			{
				Drawable d = null;
				// These start from the view's current layout size, so when no drawable is found
				// the view keeps the size it already had.
				int width = view.getLayoutParams().width;
			    int height = view.getLayoutParams().height;
			    
				if(resName != null && !resName.isEmpty())
				{
					int resID = getContext().getResources().getIdentifier(resName, "drawable", getContext().getPackageName());

					if(resID != 0)
					{
						d = ContextCompat.getDrawable(getContext(), resID);	

						// For example, with a scale of 1.5, a 100x40 drawable becomes 150x60, and
						// a padding of 10 on each side becomes 15, giving a final size of 180x90.
						width = (int)(mLayerScale * d.getIntrinsicWidth());
						height = (int)(mLayerScale * d.getIntrinsicHeight());
						// Compound assignment casts the scaled float back to int, which truncates,
						// so a padding of 5 at a scale of 1.5 becomes 7.
						paddingTop *= mLayerScale;
						paddingLeft *= mLayerScale;
						paddingBottom *= mLayerScale;
						paddingRight *= mLayerScale;

						Log.d(TAG, "VideoPlayer "+resName+" padding top:"+paddingTop+" left:"+paddingLeft+" bottom:"+paddingBottom+" right:"+paddingRight);
						view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
						
						width += paddingLeft + paddingRight;
						height += paddingTop + paddingBottom;
					}
				}

				view.setImageDrawable(d);
				view.getLayoutParams().width = width;
				view.getLayoutParams().height = height;

				// An unresolved name is stored as "", so the same name is looked up again on the
				// next call instead of being treated as unchanged.
				mImageLayerNames.set(layerIndex, d==null ? "" : resName);
			}
			
			if(view.getImageAlpha() != alpha) // Fade in/out
				view.setImageAlpha(alpha);
		}
	}

	public void setSubtitle(String subtitleText)
	{
		if(mSubtitleTextView != null)
		{
			// Reassigning the text and background only on a change avoids redrawing on every call,
			// and the semi-transparent black background appears only once text has been set.
			if(!mSubtitleTextView.getText().equals(subtitleText))
			{
				mSubtitleTextView.setText(subtitleText);
				mSubtitleTextView.setBackgroundColor(0xaa000000); // add opacity
				mSubtitleTextView.invalidate();
			}
		}
	}
}
