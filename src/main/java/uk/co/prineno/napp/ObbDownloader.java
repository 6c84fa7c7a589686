/*
 * Shows a modal dialog that downloads one expansion file through the system DownloadManager and
 * reports its progress. initialise must run first: it stores the activity, source URL, destination
 * and expected size in static fields, and it looks for a matching pending, running or paused
 * download to resume tracking. It returns false when the file is already present at full size. The
 * dialog's button calls StartDownload, which enqueues the request. A Runnable on the main looper
 * then calls refresh every 500 ms to read the download's row and update the bar, totals, percent
 * and status text. Because the download state is static, a dialog created later reattaches to a
 * download an earlier one started; terminate clears that state, both from close and when
 * initialise finds the file complete.
 */
package uk.co.prineno.napp;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class ObbDownloader extends ModalDialog
{
  // =======================
  // Overridden from Dialog
  // =======================

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.obb_downloader);
    m_actionButton = findViewById(R.id.OBBActionButton);
    m_progressBar = findViewById(R.id.OBBProgressBar);
    m_progressTotals = findViewById(R.id.OBBProgressTotals);
    m_statusMessage = findViewById(R.id.OBBStatusMessage);
    m_progressPercent = findViewById(R.id.OBBProgressPercent);

    m_actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StartDownload();
      }
    });

    m_handler = new Handler(Looper.getMainLooper());
    // When initialise found a matching download, or an earlier dialog started one, the button
    // stays hidden and polling resumes at once instead of showing the idle state.
    if (s_downloadActive)
    {
      Log.i(TAG, "Reattach download of " + s_downloadFileName);

      m_actionButton.setVisibility(View.INVISIBLE);
      // Calling run directly refreshes now and, while the download is active, schedules the next
      // poll 500 ms later.
      m_downloaderStatusChecker.run();
    }
    else
    {
      refresh();
    }
  }

  @Override
  public void onDetachedFromWindow()
  {
    // Polling belongs to the dialog on screen: it ends when this one is dismissed or its activity
    // goes, and a dialog created later reattaches.
    m_handler.removeCallbacks(m_downloaderStatusChecker);
  }

  // ===========
  // Constructor
  // ===========

  public ObbDownloader()
  {
    // The constructor takes the activity stored by initialise, so initialise has to be called
    // before any dialog is built.
    super(s_activity);
  }

  // ==============
  // Static Methods
  // ==============

  public static boolean initialise(Activity activity, String expansionURL, String expansionPath, String title, long expansionFileSize)
  {
    File destinationFile = new File(expansionPath);

    s_activity = activity;
    s_downloadSourceURL = expansionURL;
    s_downloadDestinationURI = Uri.fromFile(destinationFile);
    s_downloadFileName = title;
    s_downloadFileSize = expansionFileSize;

    s_downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    // Only unfinished downloads are searched, so a successful or failed earlier download of the
    // same URL is not picked up here.
    DownloadManager.Query query = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);

    Cursor downloads = s_downloadManager.query(query);
    while (downloads.moveToNext())
    {
      String downloadURL = downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_URI));
      Uri    downloadPath = Uri.parse(downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
      // A match needs both the same source URL and the same local file URI, so a download of the
      // same URL to another path is ignored.
      if (downloadURL.equals(s_downloadSourceURL) && (downloadPath.compareTo(s_downloadDestinationURI) == 0))
      {
        // Storing the ID lets refresh query exactly this download, and the loop stops at the first
        // match.
        s_downloadID = downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_ID));
        s_downloadActive = true;
        break;
      }
    }
    downloads.close();

    // With no download in flight, a file whose length equals the expected size counts as complete:
    // static state is cleared and false tells the caller no dialog is needed. A file of any other
    // length takes the dialog path, and StartDownload deletes it before enqueueing.
    if (!s_downloadActive && destinationFile.exists() && (destinationFile.length() == s_downloadFileSize))
    {
      terminate();
      return false;
    }
    return true;
  }

  // ===============
  // Private Methods
  // ===============

  private void refresh()
  {
    // The expected size from initialise, not the total the download reports, is the denominator
    // for the bar, the totals and the percent.
    long totalBytes = s_downloadFileSize;
    long downloadedBytes = 0;

    if (s_downloadActive)
    {
      // Poll for status changes and update message area

      DownloadManager.Query query = new DownloadManager.Query().setFilterById(s_downloadID);

      Cursor cursor = s_downloadManager.query(query);
      if (cursor.moveToFirst())
      {
        int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int downloadMessage = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

        switch (downloadStatus)
        {
          case DownloadManager.STATUS_FAILED:
            Log.e(TAG, "Download failed for reason: " + downloadMessage);
            // Insufficient space gets its own message, and any other failure reason is shown as a
            // numeric code through a format string.
            if (downloadMessage != DownloadManager.ERROR_INSUFFICIENT_SPACE)
            {
              m_statusMessage.setText(getContext().getString(R.string.napp_error_code, downloadMessage));
            }
            else
            {
              m_statusMessage.setText(R.string.napp_insufficient_storage);
            }
            // Stopping ends polling and shows the button again so the user can retry.
            StopDownload(true);
            break;

          case DownloadManager.STATUS_PAUSED:
            // Other pause reasons leave the previous message in place.
            switch (downloadMessage)
            {
            case DownloadManager.PAUSED_WAITING_TO_RETRY:
            case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
            case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
              m_statusMessage.setText(R.string.napp_waiting_for_wifi);
              break;
            }
            break;

          case DownloadManager.STATUS_PENDING:
            break;

          case DownloadManager.STATUS_RUNNING:
            m_statusMessage.setText(R.string.napp_downloading);
            break;

          case DownloadManager.STATUS_SUCCESSFUL:
            // Success forces the bar to full before close dismisses the dialog and clears the
            // static state; the view updates below still run on this dialog.
            downloadedBytes = totalBytes;
            close();
            break;
        }
      }
      else
      {
        // When no row exists for the stored ID, tracking stops and the button returns.
        m_statusMessage.setText("");
        StopDownload(true);
      }
      cursor.close();
    }
    else
    {
      m_statusMessage.setText("");
    }

    // Update progress bar (scaled down by 256 to fit an int)
    m_progressBar.setMax((int)(totalBytes >> 8));
    // Shifting both values right by 8 keeps them in int range for files up to 512 GiB; for example
    // 300,000,000 bytes becomes 1,171,875.
    m_progressBar.setProgress((int)(downloadedBytes >> 8));

    // Update progress text (message area)
    double oneMB = 1024 * 1024;
    // Sizes are shown in MiB to two decimals, using the default locale; for example 5,242,880 of
    // 104,857,600 bytes gives "5.00MB / 100.00MB".
    String progressText = String.format("%.2f", downloadedBytes / oneMB) + "MB / " + String.format("%.2f", totalBytes / oneMB) + "MB";
    m_progressTotals.setText(progressText);
    // Multiplying before dividing keeps the whole-number percent accurate; for example 100 *
    // 5,242,880 / 104,857,600 = 5.
    m_progressPercent.setText(Long.toString(100 * downloadedBytes / totalBytes) + "%");
  }

  // =========================
  // Polling Method for State
  // =========================

  Runnable m_downloaderStatusChecker = new Runnable() {
    @Override
    public void run()
    {
      try
      {
        refresh();
      }
      finally
      {
        // Always reschedule while active, even if refresh throws
        if (s_downloadActive)
        {
          // The finally block keeps the half-second poll going while the download is active.
          // StopDownload and close clear the flag and remove pending callbacks, which ends the
          // loop.
          m_handler.postDelayed(m_downloaderStatusChecker, 500);
        }
      }
    }
  };

  private void StartDownload()
  {
    if (!s_downloadActive)
    {
      // Setting the flag first makes repeated clicks do nothing and makes the first poll
      // reschedule itself.
      s_downloadActive = true;
      m_actionButton.setVisibility(View.INVISIBLE);

      Log.i(TAG, "Start download of " + s_downloadFileName);

      // Metered networks are excluded, so on mobile data the download waits and refresh shows the
      // wifi message; roaming is allowed.
      DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(s_downloadSourceURL))
                                                .setDestinationUri(s_downloadDestinationURI)
                                                .setTitle(getContext().getString(R.string.app_name))
                                                .setDescription(s_downloadFileName)
                                                .setAllowedOverMetered(false)
                                                .setAllowedOverRoaming(true);

      // A file left at the destination is incomplete; it goes first so the download lands there.
      new File(s_downloadDestinationURI.getPath()).delete();

      // Start the download
      s_downloadID = s_downloadManager.enqueue(downloadRequest);

      // Start our polling method to show progress
      m_downloaderStatusChecker.run();
    }
  }

  private void StopDownload(boolean showButton)
  {
    Log.i(TAG, "Stop download of " + s_downloadFileName);

    s_downloadActive = false;
    // The ID is reset so a later refresh never reads a stale download; the DownloadManager entry
    // itself is not removed here.
    s_downloadID = 0;
    m_handler.removeCallbacks(m_downloaderStatusChecker);
    if (showButton)
    {
      m_actionButton.setVisibility(View.VISIBLE);
    }
  }

  private static void terminate()
  {
    // Resets all eight static fields, so initialise must be called again before another dialog is
    // created.
    s_activity               = null;
    s_downloadManager        = null;
    s_downloadID             = 0;
    s_downloadActive         = false;
    s_downloadSourceURL      = null;
    s_downloadDestinationURI = null;
    s_downloadFileName       = null;
    s_downloadFileSize       = 0;
  }

  public void close()
  {
    // Polling is stopped before terminate clears the statics the poll reads, and the button stays
    // hidden because the dialog is being dismissed.
    StopDownload(false);
    terminate();
    this.dismiss();
  }

  // ==============
  // Data Members
  // ==============

  private static Activity        s_activity;

  private static DownloadManager s_downloadManager;
  private static long            s_downloadID;
  private static boolean         s_downloadActive;
  private static String          s_downloadSourceURL;
  private static Uri             s_downloadDestinationURI;
  private static String          s_downloadFileName;
  private static long            s_downloadFileSize;

  private Handler                m_handler;
  private Button                 m_actionButton;
  private ProgressBar            m_progressBar;
  private TextView               m_progressTotals;
  private TextView               m_progressPercent;
  private TextView               m_statusMessage;
}
