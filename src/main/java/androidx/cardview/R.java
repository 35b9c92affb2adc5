package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130968766;
        public static final int cardCornerRadius = 2130968767;
        public static final int cardElevation = 2130968768;
        public static final int cardMaxElevation = 2130968770;
        public static final int cardPreventCornerOverlap = 2130968771;
        public static final int cardUseCompatPadding = 2130968772;
        public static final int cardViewStyle = 2130968773;
        public static final int contentPadding = 2130968849;
        public static final int contentPaddingBottom = 2130968850;
        public static final int contentPaddingLeft = 2130968851;
        public static final int contentPaddingRight = 2130968852;
        public static final int contentPaddingTop = 2130968853;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099736;
        public static final int cardview_light_background = 2131099737;
        public static final int cardview_shadow_end_color = 2131099738;
        public static final int cardview_shadow_start_color = 2131099739;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow;
        public static final int cardview_default_elevation = 2131165285;
        public static final int cardview_default_radius = 2131165286;

        private dimen() {
        }

        static {
            cardview_compat_inset_shadow = 2131165284;
        }
    }

    public static final class style {
        public static final int Base_CardView = 2131886101;
        public static final int CardView = 2131886310;
        public static final int CardView_Dark = 2131886311;
        public static final int CardView_Light = 2131886312;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView = new int[]{16843071, 16843072, 2130968766, 2130968767, 2130968768, 2130968770, 2130968771, 2130968772, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853};

        private styleable() {
        }
    }
}
