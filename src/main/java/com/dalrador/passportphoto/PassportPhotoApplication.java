/*
 * Application subclass that holds constant preference key strings and default size values, and
 * lazily creates two analytics trackers kept in static fields. getGlobalTracker builds its tracker
 * from an XML configuration resource and serves Analytics.trackEvent; getAppTracker builds its
 * tracker from a property ID string.
 */
package com.dalrador.passportphoto;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class PassportPhotoApplication extends Application {

    public static String CUSTOM_COUNTRY = "CU";
    public static final String PREFERENCE_PHOTO_SIZE = "prefs_photo_size";
    public static final String PREFERENCE_USE_CUSTOM = "prefs_use_custom";
    public static final String PREFERENCE_SET_CUSTOM_SIZE = "prefs_set_custom_size";
    public static final float PREFERENCE_CUSTOM_WIDTH_DEFAULT = 35f;
    public static final float PREFERENCE_CUSTOM_HEIGHT_DEFAULT = 45f;
    public static final float PREFERENCE_CUSTOM_OUTER_DEFAULT = 25f;
    public static final float PREFERENCE_CUSTOM_INNER_DEFAULT = 20f;
    public static final String PREFERENCE_COUNTRY = "prefs_country";
    public static final String PREFERENCE_SAVE_PHOTO_DONT_ASK_AGAIN = "prefs_save_photo_dont_ask_again";
    public static final String PREFERENCE_TAKE_PHOTO_DONT_ASK_AGAIN = "prefs_take_photo_dont_ask_again";
    public static final String PREFERENCE_CUSTOM_WIDTH = "prefs_custom_width";
    public static final String PREFERENCE_CUSTOM_HEIGHT = "prefs_custom_height";
    public static final String PREFERENCE_CUSTOM_OUTER = "prefs_custom_outer";
    public static final String PREFERENCE_CUSTOM_INNER = "prefs_custom_inner";
    public static final String PREFERENCE_DEFAULT_PREFERENCE_FIRST_TIME = "pref_default_preferences_first_time";
    public static final String PREFERENCE_REAR_CROP = "pref_rear_crop";
    public static final String PREFERENCE_REAR_FLIP = "pref_rear_flip";
    public static final String PREFERENCE_REAR_ROTATION = "pref_rear_rotation";
    public static final String PREFERENCE_FORWARD_CROP = "pref_forward_crop";
    public static final String PREFERENCE_FORWARD_FLIP = "pref_forward_flip";
    public static final String PREFERENCE_FORWARD_ROTATION = "pref_forward_rotation";
    public static final String PREFERENCE_DEFAULT_CAMERA = "pref_camera_choice";
    public static final String PREFERENCE_WHITENESS_DETECTION = "prefs_whiteness_detection";
    public static final String PREFERENCE_CUSTOM_EYES_OFFSET_CHECKED = "prefs_custom_eyes_offset_checked";
    public static final String PREFERENCE_CUSTOM_EYES_OFFSET = "prefs_custom_eyes_offset";
    public static final String PREFERENCE_CUSTOM_TOP_OFFSET_CHECKED = "prefs_custom_top_offset_checked";
    public static final String PREFERENCE_CUSTOM_TOP_OFFSET = "prefs_custom_top_offset";
    public static final String PREFERENCE_CUSTOM_PAPER_WIDTH = "prefs_custom_paper_width";
    public static final String PREFERENCE_CUSTOM_PAPER_HEIGHT = "prefs_custom_paper_height";
    /**
     * The paper size defaults are both 80 and pair by name with the custom paper width and height
     * keys above.
     */
    public static final float PREFERENCE_CUSTOM_PAPER_WIDTH_DEFAULT = 80f;
    public static final float PREFERENCE_CUSTOM_PAPER_HEIGHT_DEFAULT = 80f;
    public static final String PREFERENCE_USE_CUSTOM_PAPER = "prefs_use_custom_paper";
    public static final String PREFERENCE_SET_CUSTOM_PAPER_SIZE = "prefs_set_custom_paper_size";
    public static final String PREFERENCE_CAMERA_FACE_OUTLINE_COLOUR = "prefs_camera_face_outline_colour";
    public static final String PREFERENCE_RATE_SHOULD_ASK = "prefs_rate_should_ask";
    public static final String PREFERENCE_RATE_ALREADY_ASKED = "prefs_rate_already_asked";
    public static final String PREFERENCE_BORDER_COLOUR = "prefs_border_colour";
    public static final String PREFERENCE_FORWARD_PREVIEW_FLIP = "pref_forward_preview_flip";
    public static final String PREFERENCE_REAR_PREVIEW_FLIP = "pref_rear_preview_flip";
    public static final String PREFERENCE_TOUR = "prefs_tour";
    public static final String PREFERENCE_BORDERLESS = "prefs_borderless";

    /**
     * These fields are static, so each tracker is created on first request and then reused by
     * every caller for the life of the process.
     */
    private static Tracker globalTracker;
    private static Tracker appTracker;
    /**
     * Property ID passed to newTracker in getAppTracker; the global tracker does not use it.
     */
    private static final String PROPERTY_ID = "UA-00000000-0";

    /**
     * The tracker is created lazily under the instance lock, so two threads calling through this
     * application cannot both see null and each create one. GoogleAnalytics.getInstance is still
     * looked up on every call, even when the tracker already exists.
     */
    synchronized Tracker getAppTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        if (appTracker == null) {
            appTracker = analytics.newTracker(PROPERTY_ID);
        }
        return appTracker;
    }

    /**
     * Same lazy pattern as getAppTracker, but the tracker is configured from the R.xml.tracker
     * resource instead of a property ID; Analytics.trackEvent reaches it through this
     * package-private method.
     */
    synchronized Tracker getGlobalTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        if (globalTracker == null) {
            globalTracker = analytics.newTracker(R.xml.tracker);
        }
        return globalTracker;
    }

}
