package uk.co.prineno.napp;

public final class R
{
  private R()
  {
  }

  public static final class drawable
  {
    private drawable()
    {
    }

    public static final int downloader_logo = 2131165337;
    public static final int video_pause_button_active = 2131165440;
    public static final int video_pause_button_selected = 2131165441;
    public static final int video_skip_button_active = 2131165442;
    public static final int video_skip_button_selected = 2131165443;
  }

  public static final class id
  {
    private id()
    {
    }

    public static final int assetPackActionButton;
    public static final int assetPackProgressBar;
    public static final int assetPackProgressPercent;
    public static final int assetPackProgressTotals;
    public static final int assetPackStatusMessage;
    public static final int assetPackTitleMessage = 2131230810;
    public static final int OBBActionButton;
    public static final int OBBProgressBar;
    public static final int OBBProgressPercent;
    public static final int OBBProgressTotals;
    public static final int OBBStatusMessage;
    public static final int OBBTitleMessage = 2131230732;
    public static final int saveGameSyncProgressBar;
    public static final int saveGameSyncProgressPercent;
    public static final int saveGameSyncTitleMessage = 2131231058;

    static
    {
      assetPackActionButton = 2131230805;
      assetPackProgressBar = 2131230806;
      assetPackProgressPercent = 2131230807;
      assetPackProgressTotals = 2131230808;
      assetPackStatusMessage = 2131230809;
      OBBActionButton = 2131230727;
      OBBProgressBar = 2131230728;
      OBBProgressPercent = 2131230729;
      OBBProgressTotals = 2131230730;
      OBBStatusMessage = 2131230731;
      saveGameSyncProgressBar = 2131231056;
      saveGameSyncProgressPercent = 2131231057;
    }
  }

  public static final class layout
  {
    private layout()
    {
    }

    public static final int asset_pack_downloader = 2131427356;
    public static final int obb_downloader = 2131427439;
    public static final int save_games_sync_overlay = 2131427440;
  }

  public static final class string
  {
    public static final int app_name = 2131689501;
    private string()
    {
    }

    public static final int napp_assets_required = 2131689638;
    public static final int napp_cancel = 2131689639;
    public static final int napp_cancel_download = 2131689640;
    public static final int napp_downloading = 2131689641;
    public static final int napp_error_code = 2131689642;
    public static final int napp_insufficient_storage = 2131689643;
    public static final int napp_pause_download = 2131689644;
    public static final int napp_resume_download = 2131689645;
    public static final int napp_start_download = 2131689646;
    public static final int napp_syncing_save_games = 2131689647;
    public static final int napp_transferring = 2131689648;
    public static final int napp_waiting_for_wifi = 2131689649;
  }
}
