/*
 * Drives the engine's video calls on the plain store build's activity and checks the player dialog
 * they open, with playback simulated by Robolectric's media player shadow. The @Before method
 * makes descriptor sources compare by validity and offset, answers every source with a 5000 ms
 * clip while recording it in sources, and records each created MediaPlayer in players, so tests
 * can see what was opened and fire player events. play() opens a range of a temporary 4096-byte
 * file and returns the newest dialog; tests reach its private controls and views by
 * TestSupport.field and advance the main looper with idle so playback, timeouts and posted UI
 * changes take effect.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static apptest.TestSupport.field;
import static apptest.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import uk.co.cyvemex.bs2.MainActivity;
import uk.co.prineno.napp.VideoControls;
import uk.co.prineno.napp.VideoPlayer;
import uk.co.prineno.napp.VideoView;

/** J4: video played by the engine through the plain store build's activity. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest
{
  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  /**
   * Raw descriptor number, as the engine call takes an int; it stays open for the whole test.
   */
  private int fd;
  private final List<DataSource> sources = new ArrayList<>();
  private final List<android.media.MediaPlayer> players = new ArrayList<>();

  @Before
  public void start() throws IOException
  {
    // Descriptor sources are keyed by the descriptor's validity and offset, so a play at offset
    // 100 gives the key "true@100" matched later.
    DataSource.setFileDescriptorTransform((descriptor, offset) -> descriptor.valid() + "@" + offset);
    ShadowMediaPlayer.setMediaInfoProvider(source -> {
      sources.add(source);
      // Every source plays for 5000 ms after a 50 ms preparation delay.
      return new ShadowMediaPlayer.MediaInfo(5000, 50);
    });
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    File file = File.createTempFile("video", ".pak");
    // The content is never decoded, as the shadow simulates playback; the file only needs to exist
    // and be readable.
    Files.write(file.toPath(), new byte[4096]);
    fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).getFd();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  private VideoPlayer play()
  {
    activity.videoPlay("intro", fd, 100, 2000, 0, 0.5f, 1280, 720, 2, true);
    // 100 ms covers building the dialog and the 50 ms preparation.
    idle(100);
    // The newest dialog, so a second play() in one test returns the new player.
    return (VideoPlayer) ShadowDialog.getLatestDialog();
  }

  @Test
  public void playsTheRangeUntilCompletionEndsIt()
  {
    VideoPlayer player = play();
    assertTrue(player.isShowing());
    assertEquals(List.of(DataSource.toDataSource("true@100")), sources);
    assertTrue(activity.videoIsActive());
    assertFalse(activity.videoIsPaused());
    idle(1000);
    assertTrue(activity.videoGetPosition() >= 1000);

    // 100 + 1000 + 4500 = 5600 ms since starting, past the 5000 ms clip, so completion has fired
    // and closed the player.
    idle(4500);
    assertFalse(player.isShowing());
    assertFalse(activity.videoIsActive());
  }

  @Test
  public void skipNeedsTwoPressesWithinTwoSeconds() throws Exception
  {
    VideoPlayer player = play();
    VideoControls controls = field(player, "mMediaController");
    ImageButton skip = field(controls, "mSkipButton");

    // A touch near the bottom centre of the controls shows them, so the skip button can be
    // clicked.
    controls.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
        controls.getWidth() / 2f, controls.getHeight() - 1f, 0));
    assertTrue(controls.isShowing());
    skip.performClick();
    // The first click armed skipping; after 2100 ms that has lapsed, so the next click only arms
    // it again.
    idle(2100);
    skip.performClick();
    assertTrue(activity.videoIsActive());
    // A second click within two seconds of arming skips.
    skip.performClick();
    idle(10);
    assertFalse(player.isShowing());
    assertFalse(activity.videoIsActive());

    // videoBack: the first press shows the controls, then arm and skip as the button does.
    player = play();
    activity.videoBack();
    activity.videoBack();
    idle(10);
    assertTrue(player.isShowing());
    activity.videoBack();
    idle(10);
    assertFalse(player.isShowing());
    assertFalse(activity.videoIsActive());
  }

  @Test
  public void pauseButtonPausesAndControlsStayWhilePaused() throws Exception
  {
    VideoPlayer player = play();
    VideoControls controls = field(player, "mMediaController");
    ImageButton pause = field(controls, "mPauseButton");

    // While paused the position stays fixed and the controls do not time out.
    pause.performClick();
    assertTrue(activity.videoIsPaused());
    int position = activity.videoGetPosition();
    idle(5000);
    assertTrue(controls.isShowing());
    assertEquals(position, activity.videoGetPosition());

    pause.performClick();
    assertFalse(activity.videoIsPaused());
    idle(1000);
    assertTrue(controls.isShowing());
    // Controls stay 1000 ms after resuming but are gone 2100 ms later, so they hide on a timeout
    // between those two points.
    idle(2100);
    assertFalse(controls.isShowing());
  }

  @Test
  public void imageLayersAreScaledPaddedAndCleared() throws Exception
  {
    VideoPlayer player = play();
    List<ImageView> layers = field(player, "mImageLayerViews");
    // Image positions are given against a 720-pixel-high frame and scaled to the screen height.
    float scale = activity.getResources().getDisplayMetrics().heightPixels / 720f;

    // From the assertions below the four numbers are top, left, bottom and right padding, then
    // alpha; with a scale of 1.5 the width is 480 + 30 + 60 = 570.
    activity.videoSetImage(0, "title_english", 10, 20, 30, 40, 200);
    idle(10);
    ImageView layer = layers.get(0);
    Drawable title = layer.getDrawable();
    assertNotNull(title);
    assertEquals(200, layer.getImageAlpha());
    assertEquals((int) (10 * scale), layer.getPaddingTop());
    assertEquals((int) (40 * scale), layer.getPaddingRight());
    // Each term is truncated separately, so the expected size can differ by a pixel from scaling
    // the sum.
    assertEquals((int) (scale * 320) + (int) (20 * scale) + (int) (40 * scale), layer.getLayoutParams().width);
    assertEquals((int) (scale * 120) + (int) (10 * scale) + (int) (30 * scale), layer.getLayoutParams().height);

    // An unknown image name leaves layer 1 empty, and layer 5 lies outside the list without
    // disturbing layer 0.
    activity.videoSetImage(1, "no_such_image", 0, 0, 0, 0, 255);
    activity.videoSetImage(5, "title_french", 0, 0, 0, 0, 255);
    idle(10);
    assertNull(layers.get(1).getDrawable());
    assertSame(title, layer.getDrawable());

    activity.videoClearImage(0);
    idle(10);
    assertNull(layer.getDrawable());
  }

  @Test
  public void subtitlesShowAndClear() throws Exception
  {
    VideoPlayer player = play();
    TextView subtitle = field(player, "mSubtitleTextView");
    activity.videoSetSubtitle("Hello");
    idle(10);
    assertEquals("Hello", subtitle.getText().toString());
    activity.videoClearSubtitle();
    idle(10);
    // Clearing leaves empty text, not null.
    assertEquals("", subtitle.getText().toString());
  }

  @Test
  public void playerErrorIsHandledAndOpeningFailureEndsTheVideo()
  {
    VideoPlayer player = play();
    // Error codes 1 and 2 are the ones that appear in the logged message.
    shadowOf(players.get(0)).invokeErrorListener(1, 2);
    // An error after playback has started is only logged; the player stays open and active.
    assertTrue(activity.videoIsActive());
    assertTrue(player.isShowing());
    assertTrue(ShadowLog.getLogsForTag("BS2").stream().anyMatch(log -> log.msg.equals("video error: intro (1, 2)")));

    // setDataSource throws for the source keyed "true@7", so opening at offset 7 fails.
    ShadowMediaPlayer.addException(DataSource.toDataSource("true@7"), new IOException("unreadable"));
    activity.videoPlay("broken", fd, 7, 10, 0, 1f, 1280, 720, 0, false);
    idle(100);
    assertFalse(activity.videoIsActive());
    assertFalse(activity.videoIsPaused());
    // The failing source never reached the media info provider, so only the first play's source is
    // recorded.
    assertEquals(1, sources.size());
  }

  @Test
  public void pausedWithActivityAndRebuiltPausedAtSamePositionAfterRestart() throws Exception
  {
    play();
    idle(1000);
    // Pausing the activity pauses the video with it.
    controller.pause();
    assertTrue(activity.videoIsPaused());
    int position = activity.videoGetPosition();
    assertTrue(position >= 1000);

    controller.stop();
    // restart runs onRestart and onStart, not onResume, so the rebuilt player must come back
    // paused on its own.
    controller.restart();
    idle(100);
    VideoPlayer player = (VideoPlayer) ShadowDialog.getLatestDialog();
    assertTrue(player.isShowing());
    assertTrue(activity.videoIsPaused());
    VideoView view = field(player, "mVideoView");
    assertFalse(view.isPlaying());
    // The rebuilt view is placed back at the position saved when the activity paused.
    assertEquals(position, view.getCurrentPosition());
    assertEquals(position, activity.videoGetPosition());
  }
}
