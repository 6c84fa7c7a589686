/*
 * Plays a byte range of an open file on this SurfaceView through a single MediaPlayer, which each
 * setVideoFD replaces. Track, volume and seek position given at any time are kept in fields;
 * onPrepared applies them, and when a seek position is pending it holds back the prepared listener
 * until the seek has finished. The surface callbacks attach or detach the holder whether or not a
 * player exists, so the surface and the file may arrive in either order. The PlayerInterface
 * controls do nothing until the player is prepared, while skip is passed straight to the skip
 * listener.
 */
package uk.co.prineno.napp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Surface that plays a byte range of an open file through MediaPlayer, driven by VideoPlayer and
 * by VideoControls. Track, volume and seek given before the player is prepared are applied once
 * it is.
 */
public class VideoView extends SurfaceView implements VideoControls.PlayerInterface, SurfaceHolder.Callback
{
  /**
   * Told when a skip is asked for; the player passed is null if no file has been set or playback
   * was stopped.
   */
  public interface OnSkipListener
  {
    void onSkip(MediaPlayer player);
  }

  private static final String TAG = "NAPP";

  /**
   * Null before the first setVideoFD and after stopPlayback.
   */
  private MediaPlayer mPlayer;
  /**
   * True from onPrepared until stopPlayback; it gates every call MediaPlayer accepts only once
   * prepared.
   */
  private boolean mPrepared = false;
  /**
   * Lets setVideoFD attach a surface that already exists; a surface created later is attached in
   * surfaceCreated.
   */
  private boolean mSurfaceReady = false;
  /**
   * -1 keeps the file's default track; selectAudioTrack skips any negative value.
   */
  private int mAudioTrack = -1;
  private float mAudioVolume = 1.0f;
  /**
   * Position in ms to start from; 0 means no seek. stopPlayback leaves it as it is, so a later
   * file starts from the same position unless seekTo is called.
   */
  private int mSeekTo = 0;

  private MediaPlayer.OnPreparedListener mOnPreparedListener;
  private MediaPlayer.OnCompletionListener mOnCompletionListener;
  private MediaPlayer.OnErrorListener mOnErrorListener;
  private OnSkipListener mOnSkipListener;

  public VideoView(Context context)
  {
    super(context);
    getHolder().addCallback(this);
  }

  /**
   * Opens the range [offset, offset + length) of the file and prepares it asynchronously. The
   * descriptor is closed here: MediaPlayer keeps its own copy.
   */
  public void setVideoFD(ParcelFileDescriptor fd, long offset, long length) throws IOException
  {
    // Releases the previous player and clears mPrepared, so the controls do nothing until the new
    // file is ready.
    stopPlayback();
    mPlayer = new MediaPlayer();
    mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
    {
      @Override
      public void onPrepared(MediaPlayer player)
      {
        // Set first, so setters called from the client's prepared listener act on the player at
        // once.
        mPrepared = true;
        selectAudioTrack();
        player.setVolume(mAudioVolume, mAudioVolume);
        // With mSeekTo 0 the listener is told at once; with 5000 the player seeks to 5 s and the
        // listener is told in onSeekComplete.
        if (mSeekTo <= 0)
        {
          notifyPrepared(player);
          return;
        }
        // Prepared is reported once the player stands at the requested position, so that its
        // first frame is the one shown.
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
        {
          @Override
          public void onSeekComplete(MediaPlayer seeked)
          {
            // Removed so that later seeks from seekTo do not report prepared again.
            seeked.setOnSeekCompleteListener(null);
            notifyPrepared(seeked);
          }
        });
        player.seekTo(mSeekTo);
      }
    });
    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      @Override
      public void onCompletion(MediaPlayer player)
      {
        if (mOnCompletionListener != null)
          mOnCompletionListener.onCompletion(player);
      }
    });
    mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
    {
      @Override
      public boolean onError(MediaPlayer player, int what, int extra)
      {
        // With no listener, or one returning false, MediaPlayer treats the error as unhandled and
        // goes on to call the completion listener.
        return mOnErrorListener != null && mOnErrorListener.onError(player, what, extra);
      }
    });
    try
    {
      mPlayer.setDataSource(fd.getFileDescriptor(), offset, length);
    }
    finally
    {
      // Closed even when setDataSource throws; the exception then reaches the caller with mPlayer
      // set but never prepared.
      fd.close();
    }
    if (mSurfaceReady)
      mPlayer.setDisplay(getHolder());
    // Returns at once; the prepared listener above runs later.
    mPlayer.prepareAsync();
  }

  private void notifyPrepared(MediaPlayer player)
  {
    if (mOnPreparedListener != null)
      mOnPreparedListener.onPrepared(player);
  }

  private void selectAudioTrack()
  {
    if (mAudioTrack < 0)
      return;
    try
    {
      mPlayer.selectTrack(mAudioTrack);
    }
    catch (RuntimeException e)
    {
      // A track MediaPlayer refuses is logged and playback goes on with the track it already has.
      Log.w(TAG, "VideoView: audio track " + mAudioTrack + " not selected", e);
    }
  }

  public void setAudioTrack(int track)
  {
    // Kept while unprepared so onPrepared can apply it.
    mAudioTrack = track;
    if (mPrepared)
      selectAudioTrack();
  }

  public void setAudioVolume(float volume)
  {
    mAudioVolume = volume;
    if (mPrepared)
      mPlayer.setVolume(volume, volume);
  }

  /**
   * Lays the controls over the view's parent.
   */
  public void setMediaController(VideoControls controls)
  {
    // The view must already be inside a ViewGroup; before that getParent returns null.
    controls.setAnchorViewGroup((ViewGroup) getParent());
  }

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
  {
    mOnPreparedListener = listener;
  }

  public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
  {
    mOnCompletionListener = listener;
  }

  public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
  {
    mOnErrorListener = listener;
  }

  public void setOnSkipListener(OnSkipListener listener)
  {
    mOnSkipListener = listener;
  }

  public void stopPlayback()
  {
    if (mPlayer != null)
    {
      mPlayer.release();
      mPlayer = null;
    }
    mPrepared = false;
  }

  // =================
  // PlayerInterface
  // =================

  @Override
  public void start()
  {
    if (mPrepared)
      mPlayer.start();
  }

  @Override
  public void pause()
  {
    if (mPrepared)
      mPlayer.pause();
  }

  /**
   * Ends playback through the skip listener.
   */
  @Override
  public void skip()
  {
    // mPlayer is passed as it stands, null included.
    if (mOnSkipListener != null)
      mOnSkipListener.onSkip(mPlayer);
  }

  @Override
  public int getDuration()
  {
    return mPrepared ? mPlayer.getDuration() : -1;
  }

  /**
   * Before the player is prepared this is the position it will start from.
   */
  @Override
  public int getCurrentPosition()
  {
    return mPrepared ? mPlayer.getCurrentPosition() : mSeekTo;
  }

  @Override
  public void seekTo(int pos)
  {
    // Kept even while prepared, so getCurrentPosition before preparation and the next file both
    // use it.
    mSeekTo = pos;
    if (mPrepared)
      mPlayer.seekTo(pos);
  }

  @Override
  public boolean isPlaying()
  {
    return mPrepared && mPlayer.isPlaying();
  }

  // ======================
  // SurfaceHolder.Callback
  // ======================

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    mSurfaceReady = true;
    if (mPlayer != null)
      mPlayer.setDisplay(holder);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    // The player is detached so it no longer draws to a surface that is gone; it keeps its own
    // state.
    mSurfaceReady = false;
    if (mPlayer != null)
      mPlayer.setDisplay(null);
  }
}
