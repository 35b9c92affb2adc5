package com.galleza.common;

public final class R {

    public static final class dimen {
        public static final int pickerview_textsize = 2131165912;
        public static final int pickerview_topbar_btn_textsize = 2131165913;
        public static final int pickerview_topbar_height = 2131165914;
        public static final int pickerview_topbar_padding = 2131165915;
        public static final int pickerview_topbar_title_textsize = 2131165916;

        private dimen() {
        }
    }

    public static final class color {
        public static final int pickerview_bgColor_default = 2131100436;
        public static final int pickerview_bgColor_overlay = 2131100437;
        public static final int pickerview_bg_topbar = 2131100438;
        public static final int pickerview_timebtn_nor = 2131100439;
        public static final int pickerview_timebtn_pre = 2131100440;
        public static final int pickerview_topbar_title = 2131100441;
        public static final int pickerview_wheelview_textcolor_center = 2131100442;
        public static final int pickerview_wheelview_textcolor_divider = 2131100443;
        public static final int pickerview_wheelview_textcolor_out = 2131100444;

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820612;

        private string() {
        }
    }

    public static final class id {
        public static final int center = 2131362153;
        public static final int left = 2131362972;
        public static final int right = 2131363518;

        private id() {
        }
    }

    public static final class attr {
        public static final int enableLoop = 2130968963;
        public static final int item_dividerColor = 2130969175;
        public static final int item_dividerWidth = 2130969176;
        public static final int item_gravity = 2130969177;
        public static final int item_lineSpacingMultiplier = 2130969178;
        public static final int item_selectedTextColor = 2130969179;
        public static final int item_textColor = 2130969180;
        public static final int item_textSize = 2130969181;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] PickerView = {2130968963, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181};
        public static final int PickerView_enableLoop = 0;
        public static final int PickerView_item_dividerColor = 1;
        public static final int PickerView_item_dividerWidth = 2;
        public static final int PickerView_item_gravity = 3;
        public static final int PickerView_item_lineSpacingMultiplier = 4;
        public static final int PickerView_item_selectedTextColor = 5;
        public static final int PickerView_item_textColor = 6;
        public static final int PickerView_item_textSize = 7;

        private styleable() {
        }
    }
}
