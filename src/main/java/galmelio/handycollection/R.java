package galmelio.handycollection;

public final class R {
    public static final class dimen {
        public static final int margin_radiobtn_right = 2131296260;
        public static final int padding_checkbox_between = 2131296259;
        public static final int padding_imgbutton = 2131296261;
        public static final int padding_large = 2131296258;
        public static final int padding_medium = 2131296257;
        public static final int padding_small = 2131296256;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837533;
        public static final int icon_cancel = 2130837542;
        public static final int icon_ok = 2130837544;
    }

    public static final class id {
        public static final int button_diaRate_cancel = 2131427394;
        public static final int button_diaRate_goToPlayStore = 2131427396;
        public static final int checkBox_diaRate_neverAskAgain = 2131427393;
        public static final int imgview_diaRate_cancel = 2131427395;
        public static final int imgview_diaRate_goToPlayStore = 2131427397;
        public static final int rellay_diaRate_main = 2131427390;
        public static final int scrollView1 = 2131427358;
        public static final int textView_diaRate_header = 2131427391;
        public static final int textView_diaRate_text = 2131427392;
    }

    public static final class layout {
        public static final int dialog_rate = 2130903044;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int diaRate_btnGoToPS = 2131034164;
        public static final int diaRate_close = 2131034163;
        public static final int diaRate_neverAskAgain = 2131034162;
        public static final int diaRate_text = 2131034161;
        public static final int diaRate_title = 2131034160;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }
}
