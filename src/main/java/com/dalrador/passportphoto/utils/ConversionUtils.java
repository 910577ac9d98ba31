package com.dalrador.passportphoto.utils;

import android.content.res.Resources;

public class ConversionUtils {

    /**
     * Density-independent pixels to pixels for the system display.
     */
    public static float dpToPixels(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
