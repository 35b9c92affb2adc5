package com.quavatro.cyvozo.log.upload;

public final class R {
    public static final class color {
        private color() {}
        public static final int upload_color_1 = 2131100517;
    }
    public static final class drawable {
        private drawable() {}
        public static final int ik_log_upload_loading_1 = 2131231717;
        public static final int ik_log_upload_loading_10 = 2131231718;
        public static final int ik_log_upload_loading_11 = 2131231719;
        public static final int ik_log_upload_loading_12 = 2131231720;
        public static final int ik_log_upload_loading_13 = 2131231721;
        public static final int ik_log_upload_loading_14 = 2131231722;
        public static final int ik_log_upload_loading_15 = 2131231723;
        public static final int ik_log_upload_loading_16 = 2131231724;
        public static final int ik_log_upload_loading_17 = 2131231725;
        public static final int ik_log_upload_loading_18 = 2131231726;
        public static final int ik_log_upload_loading_19 = 2131231727;
        public static final int ik_log_upload_loading_2 = 2131231728;
        public static final int ik_log_upload_loading_20 = 2131231729;
        public static final int ik_log_upload_loading_21 = 2131231730;
        public static final int ik_log_upload_loading_22 = 2131231731;
        public static final int ik_log_upload_loading_23 = 2131231732;
        public static final int ik_log_upload_loading_24 = 2131231733;
        public static final int ik_log_upload_loading_25 = 2131231734;
        public static final int ik_log_upload_loading_26 = 2131231735;
        public static final int ik_log_upload_loading_27 = 2131231736;
        public static final int ik_log_upload_loading_28 = 2131231737;
        public static final int ik_log_upload_loading_29 = 2131231738;
        public static final int ik_log_upload_loading_3 = 2131231739;
        public static final int ik_log_upload_loading_30 = 2131231740;
        public static final int ik_log_upload_loading_31 = 2131231741;
        public static final int ik_log_upload_loading_32 = 2131231742;
        public static final int ik_log_upload_loading_33 = 2131231743;
        public static final int ik_log_upload_loading_34 = 2131231744;
        public static final int ik_log_upload_loading_35 = 2131231745;
        public static final int ik_log_upload_loading_4 = 2131231746;
        public static final int ik_log_upload_loading_5 = 2131231747;
        public static final int ik_log_upload_loading_6 = 2131231748;
        public static final int ik_log_upload_loading_7 = 2131231749;
        public static final int ik_log_upload_loading_8 = 2131231750;
        public static final int ik_log_upload_loading_9 = 2131231751;
        public static final int ik_upload_log_pull_refresh = 2131231756;
        public static final int ik_upload_log_shape_circle_white = 2131231757;
    }
    public static final class id {
        private id() {}
        public static final int dialog_log_upload_content = 2131362308;
        public static final int dialog_log_upload_iv = 2131362309;
        public static final int dialog_log_upload_progress = 2131362310;
    }
    public static final class layout {
        private layout() {}
        public static final int ik_log_upload_dialog = 2131558692;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 2131820612;
    }
    public static final class style {
        private style() {}
        public static final int UploadDialog = 2131886651;
    }
}
