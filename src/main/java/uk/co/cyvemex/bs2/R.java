package uk.co.cyvemex.bs2;

public final class R
    {
    private R() {}

    public static final class color
        {
        private color() {}

        public static final int black = 2131034145;
        public static final int purple_200 = 2131034851;
        public static final int purple_500 = 2131034852;
        public static final int purple_700 = 2131034853;
        public static final int teal_200 = 2131034866;
        public static final int teal_700 = 2131034867;
        public static final int white = 2131034870;
        }

    public static final class drawable
        {
        private drawable() {}

        public static final int downloader_logo = 2131165337;
        public static final int production_brazilian = 2131165423;
        public static final int production_english = 2131165424;
        public static final int production_french = 2131165425;
        public static final int production_german = 2131165426;
        public static final int production_italian = 2131165427;
        public static final int production_russian = 2131165428;
        public static final int production_spanish = 2131165429;
        public static final int title_brazilian = 2131165431;
        public static final int title_english = 2131165432;
        public static final int title_french = 2131165433;
        public static final int title_german = 2131165434;
        public static final int title_italian = 2131165435;
        public static final int title_russian = 2131165436;
        public static final int title_spanish = 2131165437;
        }

    public static final class mipmap
        {
        private mipmap() {}

        public static final int launcher_icon = 2131558400;
        public static final int launcher_icon_background = 2131558401;
        public static final int launcher_icon_foreground = 2131558402;
        public static final int launcher_icon_round = 2131558403;
        }

    public static final class string
        {
        private string() {}

        public static final int app_id = 2131689500;
        public static final int app_name = 2131689501;
        }

    public static final class style
        {
        private style() {}

        public static final int Theme_BS2_Android = 2131755549;
        }

    }
