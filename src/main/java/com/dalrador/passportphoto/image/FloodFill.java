/*
 * Returns a mutable ARGB_8888 copy of a bitmap in which the region connected to a seed point,
 * through all eight neighbours, is painted one colour. The seed's brightness, taken as the mean of
 * its red, green and blue, is the reference. A pixel joins the region when its own brightness
 * differs from that reference by less than the threshold. The work happens in an int array read
 * from the copy and written back at the end, so the source bitmap keeps its pixels.
 */
package com.dalrador.passportphoto.image;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {

    public static Bitmap floodFill(final Bitmap source, FillOptions fillOptions) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The seed must lie inside the bitmap, because it is indexed here before the bounds check
        // that guards every queued point.
        float originalValue = calculateValue(pixels[fillOptions.center.x + (fillOptions.center.y * bitmap.getWidth())]);

        Queue<Point> pointQueue = new LinkedList<>();
        pointQueue.add(fillOptions.center);

        while (!pointQueue.isEmpty()) {
            Point point = pointQueue.remove();
            int x = point.x;
            int y = point.y;

            if ((x < 0 || y < 0) || (x >= bitmap.getWidth() || y >= bitmap.getHeight())) {
                continue;
            }

            // Skipping pixels that already have the fill colour is what stops painted pixels from
            // being expanded again; a pixel that had that colour from the start also blocks the
            // fill.
            if (pixels[x + (y * bitmap.getWidth())] != fillOptions.color) {
                if (Math.abs(originalValue - calculateValue(pixels[x + (y * bitmap.getWidth())])) < fillOptions.threshold) {

                    pixels[x + (y * bitmap.getWidth())] = fillOptions.color;

                    pointQueue.add(new Point(x - 1, y));
                    pointQueue.add(new Point(x - 1, y - 1));
                    pointQueue.add(new Point(x - 1, y + 1));

                    pointQueue.add(new Point(x + 1, y));
                    pointQueue.add(new Point(x + 1, y - 1));
                    pointQueue.add(new Point(x + 1, y + 1));

                    pointQueue.add(new Point(x, y - 1));
                    pointQueue.add(new Point(x, y + 1));
                }
            }
        }

        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        return bitmap;
    }

    private static float calculateValue(int pixel) {
        float redComp = ((pixel >> 16) & 0xff) / 255f;
        float greenComp = ((pixel >> 8) & 0xff) / 255f;
        float blueComp = (pixel & 0xff) / 255f;

        // Each channel has weight 0.333 and alpha is ignored, so pure red gives 0.333 and white
        // about 0.999.
        float value = 0.333f * redComp + 0.333f * greenComp + 0.333f * blueComp;
        return value;
    }

    public static class FillOptions {
        public Point center;
        /**
         * Compared against brightness on a 0-to-1 scale, so 0.1 allows a tenth of the full range.
         */
        public float threshold;
        public int color;

        public FillOptions(Point center, float threshold, int color) {
            this.center = center;
            this.threshold = threshold;
            this.color = color;
        }

    }
}
