package uk.co.prineno.napp;

import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.annotation.NonNull;
import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import java.util.HashMap;
import java.util.Locale;

import uk.co.prineno.napp.VideoPlayer.VideoListener;

public class MainActivity extends NativeActivity
{
  private ObbDownloader m_ObbDownloader;
  private SurfaceHolder m_surfaceHolder = null;
  private float m_frameRate = 60.0f;
  private VideoPlayer m_videoPlayer = null; // Initialized to null so we know when playback has finished.
  private boolean m_videoActive = false;    // Whether a video should be playing.
  private String m_videoName;
  private int m_videoFD;
  private long m_videoOffset;
  private long m_videoLength;
  private int m_videoAudioTrack;
  private float m_videoAudioVolume;
  private int m_videoLayerWidth;
  private int m_videoLayerHeight;
  private int m_videoImageLayers;
  private boolean m_videoSubtitles;
  private int m_videoPosition = 0;       // Position in movie.
  private Handler m_videoHandler;        // Used to ensure serialised VideoPlayer calls.
  private HashMap<Integer, TextFont> m_textFonts = new HashMap<>();
  private TextPaint m_textPaint = new TextPaint();
  private Paint m_textBackgroundPaint = new Paint();
  private Bitmap m_textBitmap = null;
  private Canvas m_textCanvas = new Canvas();
  private StaticLayout m_textLayout = null;
  private String m_textLayoutText = "";
  private int m_textLayoutMaxWidth = 0;
  private Alignment m_textLayoutAlignment = Alignment.ALIGN_CENTER;
  private float m_textLayoutX = 0;
  private int m_textLayoutWidth = 0;
  private DisplayMetrics m_displayMetrics;
  private VideoListener m_videoListener = new VideoListener()
  {
    @Override
    public boolean onError(int what, int extra)
    {
      Log.e(getLogTag(), String.format("video error: %s (%d, %d)", m_videoName, what, extra));
      // Returning true treats the error as handled. m_videoActive stays set, and the player is not
      // dismissed here.
      return true;
    }

    @Override
    public void onException(Exception e)
    {
      Log.e(getLogTag(), "video exception: " + m_videoName);
      e.printStackTrace();
      // An exception ends the video for good: clearing the flag stops onStart from recreating the
      // player.
      m_videoActive = false;
      if (m_videoPlayer != null)
      {
        m_videoPlayer.dismiss();
        m_videoPlayer = null;
      }
    }

    @Override
    public void onFinish(boolean waiting)
    {
      Log.v(getLogTag(), "video finished: " + m_videoName);
      // Clearing the player reference makes videoIsPaused report false and makes the overlay calls
      // no-ops until the next videoPlay.
      m_videoActive = false;
      m_videoPlayer = null;
    }
  };

  private AudioManager m_audioManager;
  private AudioFocusRequestCompat m_audioFocus;


  public MainActivity()
  {
    super();
  }

  private void hideSystemUI()
  {
    // For Android R and above.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getWindow().getInsetsController() != null)
    {
      getWindow().setDecorFitsSystemWindows(false);
      getWindow().getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
      getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
    // For earlier versions.
    else
    {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  private void obtainDisplayMetrics()
  {
    // From R onward, resource display metrics are used, and getDefaultDisplay is avoided on newer
    // platforms.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
      m_displayMetrics = getResources().getDisplayMetrics();
    else
    {
      m_displayMetrics = new DisplayMetrics();
      Display display = getWindowManager().getDefaultDisplay();
      display.getMetrics(m_displayMetrics);
    }
  }

  /**
   * Callback from platform save game read.
   *
   * @param slot     The save game slot to read from.
   * @param contents Save game data, or null for failure.
   */
  public native static void platformSaveGameReadComplete(String slot, byte[] contents);

  /**
   * Callback from platform save game write.
   *
   * @param slot    The save game slot to write to.
   * @param success True if the write succeeded.
   */
  public native static void platformSaveGameWriteComplete(String slot, boolean success);

  /**
   * Callback from platform sign in process.
   *
   * @param successful True if the sign in succeeded.
   * @param showMessage True if the result should be displayed to the user.
   */
  public static native void platformSignInChange(boolean successful, boolean showMessage);

  private Alignment textLayoutAlignment(String alignment)
  {
    Alignment textAlignment;
    // Anything other than CENTRE or RIGHT, including null and LEFT, gives normal (left in
    // left-to-right text) alignment. RIGHT maps to ALIGN_OPPOSITE, which is right only in
    // left-to-right text.
    if ("CENTRE".equalsIgnoreCase(alignment))
    {
      textAlignment = Alignment.ALIGN_CENTER;
    }
    else if ("RIGHT".equalsIgnoreCase(alignment))
    {
      textAlignment = Alignment.ALIGN_OPPOSITE;
    }
    else
    {
      textAlignment = Alignment.ALIGN_NORMAL;
    }
    return textAlignment;
  }

  private boolean textSetFont(int textFont)
  {
    // The paint is changed only when the registry exists. On failure the previous font stays on
    // the paint. A different font makes the cached layout stale, so it is rebuilt on next use.
    TextFont font = m_textFonts.get(textFont);
    if (font == null)
      return false;
    if (font.size != m_textPaint.getTextSize() || font.typeface != m_textPaint.getTypeface())
      m_textLayoutText = null;
    m_textPaint.setTextSize(font.size);
    m_textPaint.setTypeface(font.typeface);
    return true;
  }

  private void textSetLayout(String text, int maxWidth, Alignment alignment)
  {
    m_textLayoutText = text;
    m_textLayoutMaxWidth = maxWidth;
    m_textLayoutAlignment = alignment;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    {
      m_textLayout = StaticLayout.Builder.obtain(m_textLayoutText, 0, m_textLayoutText.length(), m_textPaint, m_textLayoutMaxWidth)
          .setAlignment(m_textLayoutAlignment)
          .setLineSpacing(0.0f, 1.0f)
          .setIncludePad(false)
          .build();
    }
    else
    {
      m_textLayout = new StaticLayout(m_textLayoutText, m_textPaint, m_textLayoutMaxWidth,
          m_textLayoutAlignment, 1.0f, 0.0f, false);
    }

    // Calculate precise maximum line widths.
    m_textLayoutX = m_textLayoutMaxWidth;
    float left;
    float maxRightX = 0;
    float right;
    for (int l = 0, lineCount = m_textLayout.getLineCount(); l < lineCount; ++l)
    {
      left = m_textLayout.getLineLeft(l);
      right = m_textLayout.getLineRight(l);
      if (left < m_textLayoutX)
        m_textLayoutX = left;
      if (right > maxRightX)
        maxRightX = right;
    }
    // Lines may be positioned anywhere inside the max width, so the width spans from the leftmost
    // line start to the rightmost line end, plus one pixel for rounding. For example, left 12.4
    // and right 87.9 give ceil(75.5) + 1 = 77.
    m_textLayoutWidth = (int)Math.ceil(maxRightX - m_textLayoutX) + 1;
    Log.v(getLogTag(),
        String.format("textSetLayout(%d, %s) = %dx%d %d ln [l=%.2f r=%.2f]",
            maxWidth, alignment.name(), m_textLayoutWidth, m_textLayout.getHeight(),
            m_textLayout.getLineCount(), m_textLayoutX, maxRightX));
  }

  private int textTypefaceStyle(String fontStyle)
  {
    int typeFaceStyle;
    // Unknown styles and null, including REGULAR, give NORMAL.
    if ("BOLD".equalsIgnoreCase(fontStyle))
    {
      typeFaceStyle = Typeface.BOLD;
    }
    else if ("ITALIC".equalsIgnoreCase(fontStyle))
    {
      typeFaceStyle = Typeface.ITALIC;
    }
    else if ("BOLD_ITALIC".equalsIgnoreCase(fontStyle))
    {
      typeFaceStyle = Typeface.BOLD_ITALIC;
    }
    else
    {
      typeFaceStyle = Typeface.NORMAL;
    }
    return typeFaceStyle;
  }

  public int GetDeviceCPUCores()
  {
    return Runtime.getRuntime().availableProcessors();
  }

  public String GetDeviceCPUInfo()
  {
    String cpu = Build.BOARD;
    String abi = Build.CPU_ABI;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      boolean firstAbi = true;
      StringBuilder abis = new StringBuilder();
      for (String abiName : Build.SUPPORTED_ABIS)
      {
        if (firstAbi)
          firstAbi = false;
        else
          abis.append(", ");
        abis.append(abiName);
      }
      abi = abis.toString();

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
      {
        String manufacturer = Build.SOC_MANUFACTURER;
        String model = Build.SOC_MODEL;
        // Sometimes the model already includes the manufacturer.
        if (model.startsWith(manufacturer))
          cpu = model;
        else
          cpu = manufacturer + " " + model;
      }
    }
    return cpu + " (" + abi + ")";
  }

  public String GetDeviceModelName()
  {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // Sometimes the model already includes the manufacturer.
    if (model.startsWith(manufacturer))
      return model;
    return manufacturer + " " + model;
  }

  public String GetVersionName()
  {
    try
    {
      // Any failure, including a null version name path, gives an empty string, so the support
      // email subject always formats.
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
    catch (Exception e)
    {
      return "";
    }
  }

  /**
   * Initiates a background OBB fetch.  The native method {@code OBBFetchComplete}
   * is called when complete.
   */
  public void OBBFetch()
  {
    String obb_filename = getMetaDataString("obb_filename");
    int obb_filesize = getMetaDataInt("obb_filesize");
    String obb_fileurl = getMetaDataString("obb_fileURL");

    if (obb_filename != null && !obb_filename.isEmpty()
        && obb_filesize > 0 && obb_fileurl != null
        && !obb_fileurl.isEmpty())
    {
      // Get the path at run time.
      final String obb_filepath = getObbDir().toString() + "/" + obb_filename;
      // The downloader dialog must be created and shown on the UI thread. Native code is told the
      // result only when the dialog is dismissed.
      if (ObbDownloader.initialise(this, obb_fileurl, obb_filepath, obb_filename, obb_filesize))
      {
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            m_ObbDownloader = new ObbDownloader();
            m_ObbDownloader.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
              @Override
              public void onDismiss(DialogInterface dialog)
              {
                // Notify native code that fetch is complete.
                OBBFetchComplete(obb_filepath);
                m_ObbDownloader = null;
              }
            });
            m_ObbDownloader.show();
          }
        });
      }
      else
      {
        // When initialise returns false, no download is run and the expected path is reported
        // straight away. When the metadata is missing or invalid, null is reported instead.
        OBBFetchComplete(obb_filepath);
      }
    }
    else
    {
      OBBFetchComplete(null);
    }
  }

  public native static void OBBFetchComplete(String filepath);

  /**
   * Asset packs are not supported here; reports completion to native code with no packs.
   *
   * @param pack_names Names of the requested asset packs.
   */
  public void assetPackFetch(String pack_names)
  {
    assetPackFetchComplete(null);
  }

  public native static void assetPackFetchComplete(String[] asset_pack_names);

  /**
   * Brings up the email composer with a pre-populated "to" address and subject.
   */
  public void composeSupportEmail()
  {
    // The "to" address should have been set in a meta data attribute.
    String toAddress = getMetaDataString("support_email");
    // getMetaDataString returns "" instead of null when the key or the metadata bundle is missing,
    // so checking for empty is enough.
    if(toAddress.isEmpty())
      return;

    String subject = String.format(Locale.UK, "Message from %s (Android %s) about %s (%s)",
        GetDeviceModelName(), Build.VERSION.RELEASE, getPackageName(), GetVersionName());
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    // The subject is added without URL encoding, so the spaces and brackets in the subject go into
    // the URI as they are.
    intent.setData(Uri.parse("mailto:" + toAddress + "?subject=" + subject));
    startActivity(Intent.createChooser(intent, null));
  }

  /**
   * Gets available memory limit.
   *
   * @return The number of megabytes of available memory.
   */
  public int getAvailableMemory()
  {
    Runtime runtime = Runtime.getRuntime();
    // This converts to megabytes before subtracting. The result is roughly the heap headroom left:
    // max heap minus used heap, each truncated to whole MB.
    long used = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
    return (int)(runtime.maxMemory() / (1024 * 1024) - used);
  }

  public String getLocaleCountry()
  {
    // This is the three-letter ISO country code and may be empty if the locale has no country.
    return Locale.getDefault().getISO3Country();
  }

  public String getLocaleLanguage()
  {
    return Locale.getDefault().getLanguage();
  }

  public String getLogTag()
  {
    return "NAPP";
  }

  public int getMetaDataInt(String name)
  {
    try
    {
      ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      // A missing key returns 0. A missing metadata bundle throws NullPointerException and also
      // gives 0, so 0 cannot be told apart from a real zero.
      return appInfo.metaData.getInt(name);
    }
    catch (PackageManager.NameNotFoundException | NullPointerException e)
    {
      return 0;
    }
  }

  public String getMetaDataString(String name)
  {
    try
    {
      ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      String data = appInfo.metaData.getString(name);
      if(data != null)
        return data;
    }
    catch (PackageManager.NameNotFoundException | NullPointerException ignored)
    {
    }
    return "";
  }

  public float getScreenSize()
  {
    // Calculate actual screen size.
    float height = m_displayMetrics.heightPixels / m_displayMetrics.ydpi;
    float width = m_displayMetrics.widthPixels / m_displayMetrics.xdpi;
    return (float)Math.sqrt(height * height + width * width);
  }

  public boolean isPackageInstalled(String packageName)
  {
    try
    {
      getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      return true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return false;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    hideSystemUI();
    // To ensure audio playback level is correctly adjusted.
    m_audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    m_audioFocus = new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setAudioAttributes(new AudioAttributesCompat.Builder()
            .setUsage(AudioAttributesCompat.USAGE_GAME)
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
            .build())
        .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener()
        {
          @Override
          public void onAudioFocusChange(int focusChange)
          {
            // For now we don't need to do anything.  But this is here because it's required.
          }
        })
        .setWillPauseWhenDucked(false)
        .build();
    // Prepare handler for videos.
    // The main Looper is initialised in NativeActivity, so call it after.
    m_videoHandler = new Handler(Looper.myLooper());
    // getScreenSize relies on this running first, because m_displayMetrics is null until then.
    obtainDisplayMetrics();
  }

  @Override
  public void onDestroy()
  {
    if(m_ObbDownloader != null)
    {
      m_ObbDownloader.close();
      m_ObbDownloader = null;
    }
    // After this, any videoPlay or overlay call that reaches a post would throw, so no video calls
    // may come after destroy.
    m_videoHandler = null;
    super.onDestroy();
  }

  @Override
  public void onPause()
  {
    // Focus is abandoned on every pause and requested again in onResume, so audio focus is held
    // only while the Activity is in the foreground.
    AudioManagerCompat.abandonAudioFocusRequest(m_audioManager, m_audioFocus);
    if (m_videoPlayer != null)
    {
      // The position is read before pausing because videoGetPosition only samples a player that is
      // not paused.
      m_videoPosition = videoGetPosition();
      m_videoPlayer.pause();
      Log.v(getLogTag(), "Active video paused: " + m_videoName + " @" + m_videoPosition);
    }
    super.onPause();
  }

  @Override
  public void onResume()
  {
    AudioManagerCompat.requestAudioFocus(m_audioManager, m_audioFocus);
    super.onResume();
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // Android stops all movie playback when Activity stops.
    if (m_videoActive)
    {
      // Recreate m_videoPlayer.
      m_videoPlayer = new VideoPlayer(this, m_videoLayerWidth, m_videoLayerHeight, m_videoImageLayers, m_videoSubtitles, m_videoListener);
      // The last argument is true here and false in videoPlay. A restarted video comes back paused
      // at the saved position and is not played on at once.
      m_videoPlayer.play(m_videoFD, m_videoOffset, m_videoLength, m_videoAudioTrack, m_videoAudioVolume, m_videoPosition, true);
      Log.i(getLogTag(), "Active video restarted and paused: " + m_videoName + " @" + m_videoPosition);
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Dismissing the player leaves m_videoActive set. onStart then rebuilds the player at
    // m_videoPosition, which was saved in onPause.
    if (m_videoPlayer != null)
    {
      m_videoPlayer.dismiss();
      m_videoPlayer = null;
      // Set up to restart video exactly where it left off whenever the Activity starts again.
      Log.i(getLogTag(), "Active video stopped for restart: " + m_videoName + " @" + m_videoPosition);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus)
    {
      hideSystemUI();
    }
  }

  public void openURL(String url)
  {
    Uri webpage = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
    try
    {
      startActivity(intent);
    }
    catch (Exception e)
    {
      // Ignore exceptions.
    }
  }

  protected void platformCallNativeSignInChange(boolean successful, boolean showMessage)
  {
    // Immediate callback might be defined.
    try
    {
      // This throws UnsatisfiedLinkError when the native library has no implementation of the
      // callback. That case is logged and ignored.
      platformSignInChange(successful, showMessage);
    }
    catch (UnsatisfiedLinkError e)
    {
      Log.d(getLogTag(), "platformCallNativeSignInChange(): " +
          "no native notification implementation, ignoring");
    }
  }

  /**
   * Sets the displayed frame rate that the system attempts to match.  In the most general case,
   * use {@code FRAME_RATE_COMPATIBILITY_DEFAULT}.  But if you are hosting video for example
   * with a specific frame rate, use {@code FRAME_RATE_COMPATIBILITY_FIXED_SOURCE}.
   *
   * <p>Availability: API level 30.</p>
   *
   * @param fps The frame rate to match.
   */
  public void setFrameRate(float fps)
  {
    m_frameRate = fps;
    // Only for API level 30 and above.
    if(m_surfaceHolder != null)
    {
      Surface surface = m_surfaceHolder.getSurface();
      // setFrameRate needs API 30. Below that, the rate is only stored. surfaceCreated applies the
      // stored rate once a surface exists.
      if (surface != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
      {
        surface.setFrameRate(
            m_frameRate,
            Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
      }
    }
  }

  @Override
  public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
    super.surfaceCreated(surfaceHolder);
    m_surfaceHolder = surfaceHolder;
    // Only for API level 30 and above.
    setFrameRate(m_frameRate);
  }

  @Override
  public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
    super.surfaceDestroyed(surfaceHolder);
    m_surfaceHolder = null;
  }

  /**
   * Displays the overlay when signing in.
   *
   * @param x      X position of panel centre.
   * @param y      Y position of panel centre.
   * @param width  Width of panel.
   * @param height Height of panel.
   */
  public void platformShowSignInOverlay(int x, int y, int width, int height)
  {
  }

  /**
   * Hides the overlay that is shown when signing in.
   */
  public void platformHideSignInOverlay()
  {
  }

  /**
   * Returns whether a platform supports saving games.
   *
   * @return True if this platform supports saving games.
   */
  public boolean platformSaveGamesAvailable()
  {
    return false;
  }

  /**
   * Returns whether the player is signed in.
   *
   * @return True if signed in to the leaderboard system.
   */
  public boolean platformIsSignedIn()
  {
    return false;
  }

  /**
   * Returns whether the player is signing in.
   *
   * @return True if the player may wait until the sign-in attempt completes.
   */
  public boolean platformIsSigningIn()
  {
    return false;
  }

  /**
   * Displays the achievements panel.
   */
  public void platformShowAchievements()
  {
  }

  /**
   * Signs in and potentially displays a screen asking the user to log in.
   */
  public void platformSignIn()
  {
  }

  /**
   * Signs out from the leaderboard system.
   */
  public void platformSignOut()
  {
  }

  /**
   * Reads a saved game.  When the game is retrieved, the listener is called with the data (which
   * may be null if the game doesn't exist or it couldn't be loaded).
   *
   * @param slot The save game slot to read from.
   */
  public void platformSaveGameRead(String slot)
  {
    // Return null.
    platformSaveGameReadComplete(slot, null);
  }

  /**
   * Writes a saved game.
   *
   * @param slot          The save game slot to write to.
   * @param data          The data to write.
   * @param description   The game's description.
   * @param totalPlaytime Total playtime in milliseconds.
   * @param lastPlaytime  Playtime in this session, in milliseconds.
   */
  public void platformSaveGameWrite(String slot, byte[] data,
      String description,
      long totalPlaytime,
      long lastPlaytime)
  {
    // Return false.
    platformSaveGameWriteComplete(slot, false);
  }

  /**
   * Displays an overlay showing the current synchronisation status of the save game system.
   *
   * The activity should take care of hiding the overlay after an appropriate time, or the method
   * {@code platformHideSaveGameSyncOverlay} may be called to remove it.
   *
   * @param status >0 if the synchroniser was actually invoked, 0 if it did nothing, or <0 for an
   *               error.
   */
  public void platformShowSaveGameSyncOverlay(int status)
  {
  }

  /**
   * Hides the save game synchronised overlay immediately, if it's being displayed.
   */
  public void platformHideSaveGameSyncOverlay()
  {
  }

  /**
   * Sets the progress towards an achievement.
   *
   * @param id         The identifier of the achievement.
   * @param percentage Percentage towards completing the achievement (0-100).
   */
  public void platformSetAchievement(String id, int percentage)
  {
  }

  /**
   * Unlocks an achievement.  It does nothing if the achievement is already unlocked.
   *
   * @param id The identifier of the achievement.
   */
  public void platformUnlockAchievement(String id)
  {
  }

  public int videoGetPosition()
  {
    // Keep the last valid position reported while playing.
    if(m_videoPlayer != null && !m_videoPlayer.isPaused())
    {
      int pos = m_videoPlayer.getCurrentPosition();
      if(pos >= 0)
        m_videoPosition = pos;
    }
    return m_videoPosition;
  }

  /**
   * Determines Whether a video is active.
   *
   * @return True if a video is either playing or paused.
   */
  public boolean videoIsActive()
  {
    return m_videoActive;
  }

  /**
   * Determines whether playback is paused.
   *
   * @return True if playback is paused.
   */
  public boolean videoIsPaused()
  {
    if(m_videoPlayer == null)
      return false;
    return m_videoPlayer.isPaused();
  }

  /**
   * Plays a video asset
   *
   * @param name            Name of the video (filename without extension) for logging purposes.
   * @param fileDescriptor  Identifier of an already opened file.
   * @param startOffset     Offset in bytes from the start of the file where the asset begins.
   * @param assetLength     Length of the asset in bytes.
   * @param audioTrack      Android movie player audio track index.
   * @param audioVolume     Audio playback volume (0.f..1.f).
   * @param imageWidth      Width of images to be displayed over the video.
   * @param imageHeight     Height of images to be displayed over the video.
   * @param imageLayers     Number of layers of images to be displayed over the video.
   * @param useSubtitles    True to use internal subtitle manager.
   */
  public void videoPlay(String name, int fileDescriptor, long startOffset, long assetLength,
      int audioTrack, float audioVolume,
      int imageWidth, int imageHeight, int imageLayers, boolean useSubtitles)
  {
    Log.v(getLogTag(), "videoPlay " + name + " offset: " +
        startOffset + " length: " + assetLength);
    // The request is recorded before the player exists. This lets onStart recreate playback if the
    // Activity stops before the post runs.
    m_videoActive = true;
    m_videoName = name;
    m_videoFD = fileDescriptor;
    m_videoOffset = startOffset;
    m_videoLength = assetLength;
    m_videoAudioTrack = audioTrack;
    m_videoAudioVolume = audioVolume;
    m_videoLayerWidth = imageWidth;
    m_videoLayerHeight = imageHeight;
    m_videoImageLayers = imageLayers;
    m_videoSubtitles = useSubtitles;
    // A new video always starts from zero. The saved position is used only when the Activity
    // restarts in onStart.
    m_videoPosition = 0;
    final Context context = this;
    // VideoPlayer is created and driven only through this handler, so calls to it are serialised
    // in posting order.
    m_videoHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        // This re-checks the flag on the handler thread, because an error or finish callback may
        // have cleared it after the request was queued.
        if (m_videoActive)
        {
          m_videoPlayer = new VideoPlayer(context,
              m_videoLayerWidth, m_videoLayerHeight, m_videoImageLayers, m_videoSubtitles, m_videoListener);
          m_videoPlayer.play(m_videoFD, m_videoOffset, m_videoLength, m_videoAudioTrack,
              m_videoAudioVolume, m_videoPosition, false);
        }
      }
    });
  }

  /**
   * Sets an image to display over the video.
   *
   * @param layer     The layer to display over the video.
   * @param drawable  Drawable to display, or empty string for no image.
   * @param padTop    Top padding of the image.
   * @param padLeft   Left padding of the image.
   * @param padBottom Bottom padding of the image.
   * @param padRight  Right padding of the image.
   * @param alpha     Amount of alpha (opacity)
   */
  public void videoSetImage(final int layer, final String drawable, final int padTop, final int padLeft,
      final int padBottom, final int padRight, final int alpha)
  {
    // These early returns drop overlay requests made before the posted videoPlay has created the
    // player. The inner null check covers a player that was dismissed while the request was
    // queued.
    if (m_videoPlayer == null)
      return;
    m_videoHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (m_videoPlayer != null)
          m_videoPlayer.setImageOverlay(layer, drawable, padTop, padLeft, padBottom, padRight, alpha);
      }
    });
  }

  /**
   * Clears any image from the specified layer.
   *
   * @param layer The layer to clear, 0 based.
   */
  public void videoClearImage(final int layer)
  {
    if (m_videoPlayer == null)
      return;
    m_videoHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (m_videoPlayer != null)
          m_videoPlayer.setImageOverlay(layer, "", 0, 0, 0, 0, 0);
      }
    });
  }

  /**
   * Sets a text message to display.
   *
   * @param text The text to display.
   */
  public void videoSetSubtitle(final String text)
  {
    if (m_videoPlayer == null)
      return;
    m_videoHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (m_videoPlayer != null)
          m_videoPlayer.setSubtitle(text);
      }
    });
  }

  /**
   * Clears any text from the subtitle manager.
   */
  public void videoClearSubtitle()
  {
    if (m_videoPlayer == null)
      return;
    m_videoHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (m_videoPlayer != null)
          m_videoPlayer.clearSubtitle();
      }
    });
  }

  /**
   * Passes a back button press to the video player.
   */
  public void videoBack()
  {
    if (m_videoPlayer == null)
      return;
    m_videoHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (m_videoPlayer != null)
          m_videoPlayer.OnBackButton();
      }
    });
  }


  /**
   * Registers a font to use for rendering text.  The combination of name and style must uniquely
   * identify an Android font resource.
   *
   * @param fontName  Name of font.  Common values include {@code "sans-serif"},
   *                  {@code "sans-serif-light"}, {@code "serif"} and {@code "monospace"}.
   * @param fontStyle Font styling, one of: REGULAR, BOLD, ITALIC, BOLD_ITALIC.
   * @param fontSize  Font height in pixels.
   * @param registry  Numeric identifier with which to refer to the font.
   */
  public void textRegisterFont(String fontName, String fontStyle, int fontSize, int registry)
  {
    TextFont font = new TextFont();
    font.typeface = Typeface.create(fontName,
        textTypefaceStyle(fontStyle));
    font.size = fontSize;
    // Registering an id that is already used replaces the earlier font.
    m_textFonts.put(registry, font);
  }

  /**
   * Unregisters a font.
   *
   * @param registry Numeric identifier with which to refer to the font.
   */
  public void textUnregisterFont(int registry)
  {
    m_textFonts.remove(registry);
  }

  /**
   * Returns the height in pixels required to display the font.
   *
   * @param registry Numeric identifier with which to refer to the font.
   */
  public int textGetFontHeight(int registry)
  {
    if (!textSetFont(registry))
      return 0;
    // Font spacing includes the recommended line gap and is rounded up to whole pixels.
    return (int)Math.ceil(m_textPaint.getFontSpacing());
  }

  /**
   * Sets the text locale used for rendering.
   *
   * @param localeSetting The string value identifying the locale: "JAPANESE" uses Japanese glyphs,
   *                      anything else uses the default locale.
   */
  public void textSetLocale(String localeSetting)
  {
    if ("JAPANESE".equalsIgnoreCase(localeSetting))
      m_textPaint.setTextLocale(Locale.JAPANESE);
    else
      m_textPaint.setTextLocale(Locale.getDefault());
  }

  /**
   * Renders the bitmap for a string of text.
   *
   * @param text            String to render.
   * @param fontRegistry    Numeric identifier with which to refer to the font.
   * @param wrapSize        Maximum text width in pixels.
   * @param lineAlignment   Alignment of the text lines using strings LEFT, CENTRE, RIGHT.
   * @param textColour      Colour of the text in ARGB format.
   * @param backgroundColour Colour of the background in ARGB format, or zero for transparent.
   * @return a Bitmap with the text, or null if the font isn't registered.
   */
  public Bitmap textRenderBitmap(String text, int fontRegistry, int wrapSize, String lineAlignment,
      int textColour, int backgroundColour)
  {
    if (!textSetFont(fontRegistry))
      return null;
    // Set paint characteristics.
    m_textPaint.setStyle(Paint.Style.FILL);
    m_textPaint.setAntiAlias(true);
    m_textPaint.setColor(textColour);
    // bgColor is set on the paint in addition to the explicit background rectangle drawn below.
    m_textPaint.bgColor = backgroundColour;
    // Create a layout with the text in it.
    Alignment alignment = textLayoutAlignment(lineAlignment);

    // Only recreate the layout if parameters have changed.
    if (!text.equals(m_textLayoutText) ||
        alignment != m_textLayoutAlignment ||
        wrapSize != m_textLayoutMaxWidth)
      textSetLayout(text, wrapSize, alignment);

    // Draw the image onto the Bitmap backing the canvas.
    int width = m_textLayoutWidth;
    int height = m_textLayout.getHeight();
    // Only one text bitmap is kept, and it is recycled on the next render. A caller must finish
    // with the returned bitmap before rendering again.
    if (m_textBitmap != null)
      m_textBitmap.recycle();
    m_textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    m_textCanvas.setBitmap(m_textBitmap);
    // A background colour of zero means transparent, so nothing is filled and the new ARGB bitmap
    // stays clear.
    if (backgroundColour != 0)
    {
      m_textBackgroundPaint.setStyle(Paint.Style.FILL);
      m_textBackgroundPaint.setColor(backgroundColour);
      m_textCanvas.drawRect(0, 0, width, height, m_textBackgroundPaint);
    }
    // Shift the text so its leftmost line starts at the bitmap's left edge.
    m_textCanvas.save();
    // Negating the leftmost line start moves that line to x = 0. This matches the width computed
    // in textSetLayout, so centred or right-aligned text is not clipped.
    m_textCanvas.translate(-m_textLayoutX, 0);
    m_textLayout.draw(m_textCanvas);
    m_textCanvas.restore();
    return m_textBitmap;
  }

  /**
   * Returns how many lines of text would be displayed when wrapping a string to a certain length.
   *
   * @param text         String to measure.
   * @param fontRegistry Numeric identifier with which to refer to the font.
   * @param wrapSize     Maximum text width in pixels.
   * @return Line count, or 0 if the font isn't registered.
   */
  public int textGetStringLines(String text, int fontRegistry, int wrapSize)
  {
    if (!textSetFont(fontRegistry))
      return 0;
    // Only recreate the layout if parameters have changed.
    if (!text.equals(m_textLayoutText) || wrapSize != m_textLayoutMaxWidth)
      textSetLayout(text, wrapSize, Alignment.ALIGN_CENTER);
    return m_textLayout.getLineCount();
  }

  /**
   * Returns the number of pixels wide that a string of text would be if it were rendered.  For
   * strings with multiple lines, the return value is the width of the widest line.
   *
   * @param text         String to measure.
   * @param fontRegistry Numeric identifier with which to refer to the font.
   * @param wrapSize     Maximum text width in pixels.
   * @return Width in pixels, or 0 if the font isn't registered.
   */
  public int textGetStringWidth(String text, int fontRegistry, int wrapSize)
  {
    if (!textSetFont(fontRegistry))
      return 0;
    // Only recreate the layout if parameters have changed.
    if (!text.equals(m_textLayoutText) || wrapSize != m_textLayoutMaxWidth)
      textSetLayout(text, wrapSize, Alignment.ALIGN_CENTER);
    return m_textLayoutWidth;
  }


  // Contains font info.
  private static class TextFont
  {
    public Typeface typeface = null;
    public float size = 0;
  }
}
