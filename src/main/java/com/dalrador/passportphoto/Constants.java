package com.dalrador.passportphoto;

public class Constants {

    public static final int OFFSET_THRESHOLD = 16;

    /**
     * Background brightness threshold.
     */
    public static final int BRIGHTNESS_THRESHOLD = 150;

    /**
     * The largest aspect tolerance.
     */
    public static final double MAX_ASPECT_TOLERANCE = 0.5;

    /**
     * The smallest aspect tolerance.
     */
    public static final double MIN_ASPECT_TOLERANCE = 0.1;

    /**
     * The granularity that we test for aspect tolerance.
     */
    public static final double ASPECT_TOLERANCE_STEP = 0.05;

    /**
     * The megapixel number
     */
    public static final double MEGA_PIXEL = 1024000.0;

    /**
     * Request codes must stay distinct so each activity result can be matched to its request.
     */
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_PASSPORT_PREVIEW = 2;

    /**
     * Intent extra key; the sending and receiving screens must use this exact string.
     */
    public static final String EXTRA_SINGLE_FILENAME = "extra_single_filename";

    /**
     * This is the large percentage of the passport.
     */
    public static final float LARGE_PERCENTAGE = 0.95f;

    /**
     * This is the smaller limit, the minimum percentage for the face.
     */
    public static final float SMALL_PERCENTAGE = 0.7f;

    public static final long PREVIEW_SAMPLE_TIME = 1500L;
}
