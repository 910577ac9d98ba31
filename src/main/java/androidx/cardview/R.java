package androidx.cardview;

public final class R {

    private R() {}

    public static final class attr {
        public static final int cardBackgroundColor = 2130968706;
        public static final int cardCornerRadius = 2130968707;
        public static final int cardElevation = 2130968708;
        public static final int cardMaxElevation = 2130968710;
        public static final int cardPreventCornerOverlap = 2130968711;
        public static final int cardUseCompatPadding = 2130968712;
        public static final int cardViewStyle = 2130968713;
        public static final int contentPadding = 2130968806;
        public static final int contentPaddingBottom = 2130968807;
        public static final int contentPaddingLeft = 2130968809;
        public static final int contentPaddingRight = 2130968810;
        public static final int contentPaddingTop = 2130968812;

        private attr() {}
    }

    /**
     * CardView background and shadow colors.
     */
    public static final class color {
        public static final int cardview_dark_background = 2131099694;
        public static final int cardview_light_background = 2131099695;
        public static final int cardview_shadow_end_color = 2131099696;
        public static final int cardview_shadow_start_color = 2131099697;

        private color() {}
    }

    public static final class dimen {
        /**
         * CardView default elevation.
         */
        public static final int cardview_default_elevation = 2131165269;

        /**
         * CardView default radius.
         */
        public static final int cardview_default_radius = 2131165270;

        /**
         * CardView compat inset shadow.
         */
        public static final int cardview_compat_inset_shadow = 2131165268;

        private dimen() {}
    }

    public static final class style {
        public static final int Base_CardView = 2131820561;
        public static final int CardView_Dark = 2131820777;
        public static final int CardView_Light = 2131820778;
        /**
         * Default CardView style.
         */
        public static final int CardView = 2131820776;

        private style() {}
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

        /**
         * Attributes that can be used with a CardView.
         *
         * <p>Includes the following attributes:</p>
         *
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CardView_cardBackgroundColor androidx.cardview:cardBackgroundColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardCornerRadius androidx.cardview:cardCornerRadius}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardElevation androidx.cardview:cardElevation}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardMaxElevation androidx.cardview:cardMaxElevation}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardPreventCornerOverlap androidx.cardview:cardPreventCornerOverlap}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardUseCompatPadding androidx.cardview:cardUseCompatPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPadding androidx.cardview:contentPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingBottom androidx.cardview:contentPaddingBottom}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingLeft androidx.cardview:contentPaddingLeft}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingRight androidx.cardview:contentPaddingRight}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingTop androidx.cardview:contentPaddingTop}</code></td><td></td></tr>
         * </table>
         *
         * @see #CardView_android_minWidth
         * @see #CardView_android_minHeight
         * @see #CardView_cardBackgroundColor
         * @see #CardView_cardCornerRadius
         * @see #CardView_cardElevation
         * @see #CardView_cardMaxElevation
         * @see #CardView_cardPreventCornerOverlap
         * @see #CardView_cardUseCompatPadding
         * @see #CardView_contentPadding
         * @see #CardView_contentPaddingBottom
         * @see #CardView_contentPaddingLeft
         * @see #CardView_contentPaddingRight
         * @see #CardView_contentPaddingTop
         */
        public static final int[] CardView = {
                0x0101013f, 0x01010140, 0x7f040082, 0x7f040083, 0x7f040084,
                0x7f040086, 0x7f040087, 0x7f040088, 0x7f0400e6, 0x7f0400e7,
                0x7f0400e9, 0x7f0400ea, 0x7f0400ec
        };

        private styleable() {}
    }
}
