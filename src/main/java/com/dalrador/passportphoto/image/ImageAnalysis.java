/*
 * Tests whether a photo's background is near white by sampling four 8x8 patches, at the top and
 * vertical middle of the left and right edges. Each patch is averaged per channel. A patch passes
 * when every channel reaches a minimum and the channels differ from one another by no more than a
 * limit, so bright grey-white passes while bright tinted colours fail.
 */
package com.dalrador.passportphoto.image;

import android.graphics.Bitmap;

import com.dalrador.passportphoto.Rectangle;

public class ImageAnalysis {
    /**
     * Comparing every pair gives max minus min of the array, and an empty or one-element array
     * gives 0.
     */
    public static int getLargestDifference(int[] rgb) {
        int largestDiff = 0;
        for (int i = 0; i < rgb.length; i++) {
            for (int j = 0; j < rgb.length; j++) {
                if (i != j) {
                    int diff = Math.abs(rgb[i] - rgb[j]);
                    if (diff > largestDiff) {
                        largestDiff = diff;
                    }
                }
            }
        }

        return largestDiff;
    }

    public static boolean isWhiteEnough(int[] pixel, int minAmount, int maxDifference) {

        int largestDifference = getLargestDifference(pixel);

        return (pixel[0] >= minAmount &&
                pixel[1] >= minAmount &&
                pixel[2] >= minAmount &&
                largestDifference <= maxDifference);
    }


    public static int[] getSquareAverage(Bitmap bitmap, Rectangle bounds) {
        // The sums are longs so that large patches cannot overflow them before the division.
        long r = 0, g = 0, b = 0;
        int[] rgb;

        for (int i = bounds.getX(); i < bounds.getX() + bounds.getWidth(); i++) {
            for (int j = bounds.getY(); j < bounds.getY() + bounds.getHeight(); j++) {
                int pixel = bitmap.getPixel(i, j);
                rgb = getRGB(pixel);
                r += rgb[0];
                g += rgb[1];
                b += rgb[2];
            }
        }
        // Integer division truncates, and a rectangle of zero area makes it divide by zero; bounds
        // outside the bitmap already fail at getPixel.
        return new int[]{
                (int) (r / (bounds.getWidth() * bounds.getHeight())),
                (int) (g / (bounds.getWidth() * bounds.getHeight())),
                (int) (b / (bounds.getWidth() * bounds.getHeight()))
        };
    }

    public static boolean isWhiteEnough(Bitmap bitmap, int whiteness, int colorDiff) {
        boolean topLeft = isWhiteEnough(getSquareAverage(bitmap, new Rectangle(0, 0, 8, 8)), whiteness, colorDiff);
        boolean topRight = isWhiteEnough(getSquareAverage(bitmap, new Rectangle(bitmap.getWidth() - 8, 0, 8, 8)), whiteness, colorDiff);
        // Centres the patch vertically, so a height of 600 starts it at row 296; the bitmap must
        // be at least 8 pixels wide and tall.
        boolean midLeft = isWhiteEnough(getSquareAverage(bitmap, new Rectangle(0, (bitmap.getHeight() / 2) - 8 / 2, 8, 8)), whiteness, colorDiff);
        boolean midRight = isWhiteEnough(getSquareAverage(bitmap, new Rectangle(bitmap.getWidth() - 8, (bitmap.getHeight() / 2) - 8 / 2, 8, 8)), whiteness, colorDiff);

        return topLeft && topRight && midLeft && midRight;
    }

    public static int[] getRGB(int pixel) {
        // Extract the red, green and blue components of an ARGB pixel
        return new int[]{
                (pixel >> 16) & 0xFF,
                (pixel >> 8) & 0xFF,
                pixel & 0xFF
        };
    }
}
