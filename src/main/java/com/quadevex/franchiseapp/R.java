package com.quadevex.franchiseapp;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131034145;

        public static int ic_launcher_background = 2131034219;

        public static int white = 2131035084;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_btn_outline = 2131165305;

        public static int bg_btn_primary = 2131165306;

        public static int bg_card_white = 2131165307;

        public static int bg_loading_gradient = 2131165308;

        public static int ic_launcher_background = 2131165355;

        public static int ic_launcher_foreground = 2131165356;
    }

    public static final class id {
        private id() {}

        public static int btnCloseDialog = 2131230827;

        public static int btnExitError = 2131230828;

        public static int btnExitPerm = 2131230829;

        public static int btnGrantPerm = 2131230830;

        public static int btnOpenSettings = 2131230831;

        public static int btnRetryPrint = 2131230832;

        public static int errorLayout = 2131230917;

        public static int iconDialog = 2131230958;

        public static int main = 2131230988;

        public static int permDesc = 2131231109;

        public static int permIcon = 2131231110;

        public static int permTitle = 2131231111;

        public static int permissionLayout = 2131231112;

        public static int progressBar = 2131231117;

        public static int retryButton = 2131231126;

        public static int splashLoadingLayout = 2131231174;

        public static int splashLogo = 2131231175;

        public static int splashProgress = 2131231176;

        public static int swipeRefreshLayout = 2131231199;

        public static int tvDialogMessage = 2131231252;

        public static int tvDialogTitle = 2131231253;

        public static int webView = 2131231271;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;

        public static int dialog_printer_error = 2131427373;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;

        public static int ic_launcher_foreground = 2131558401;

        public static int ic_launcher_round = 2131558402;
    }

    public static final class raw {
        private raw() {}

        public static int alert_sound = 2131689472;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755036;

        public static int berikan_izin = 2131755038;

        public static int coba_lagi = 2131755061;

        public static int gcm_defaultSenderId = 2131755086;

        public static int google_api_key = 2131755087;

        public static int google_app_id = 2131755088;

        public static int google_crash_reporting_api_key = 2131755089;

        public static int google_storage_bucket = 2131755090;

        public static int izin_sistem_desc = 2131755094;

        public static int izin_sistem_title = 2131755095;

        public static int keluar = 2131755096;

        public static int keluar_aplikasi = 2131755097;

        public static int koneksi_terputus = 2131755098;

        public static int periksa_internet = 2131755224;

        public static int project_id = 2131755225;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_FranchiseApp = 2131820632;

        public static int Theme_FranchiseApp = 2131821230;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131951616;

        public static int data_extraction_rules = 2131951617;

        public static int network_security_config = 2131951623;
    }
}
