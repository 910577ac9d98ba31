/*
 * Builds a transparent PNG overlay of a head outline, sized to a passport photo, and saves it in
 * the app's files. Both public builders scale the photo's pixel size so its longer side becomes
 * 720. They then layer a stretched border image, a scaled outer outline, an optional inner outline
 * and an optional eye marker, each in a light or dark variant. The private rect helpers place each
 * layer in that 720-scale space: country sizes come from the overlay model, custom ones from raw
 * values multiplied by PhotoProcessor.ONE_MM. Every decoded and scaled bitmap is recycled right
 * after it is drawn.
 */
package com.dalrador.passportphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.dalrador.passportphoto.image.PhotoProcessor;
import com.dalrador.passportphoto.models.Countries;
import com.dalrador.passportphoto.utils.Utils;

import java.io.File;

public class HeadOutlineCreator {

    /**
     * Returns the path of the overlay PNG for a country, drawing and saving it only when no file
     * with the same derived name exists yet.
     */
    public static String createHeader(Context context, Countries.Country country, boolean assumeWhiteBackground) {
        double factor;
        int iconWidth;
        int iconHeight;
        // The longer side maps to 720: a 600x800 pixel photo gives factor 0.9 and a 540x720 icon,
        // while 1000x500 gives factor 0.72 and 720x360. The same factor scales every overlay
        // measurement below.
        if (country.getSize().getPixelWidth() > country.getSize().getPixelHeight()) {
            factor = 720f / country.getSize().getPixelWidth();
            iconWidth = (int) (country.getSize().getPixelWidth() * factor);
            iconHeight = (int) (country.getSize().getPixelHeight() * factor);
        } else {
            factor = 720f / country.getSize().getPixelHeight();
            iconWidth = (int) (country.getSize().getPixelWidth() * factor);
            iconHeight = (int) (country.getSize().getPixelHeight() * factor);
        }
        // The cache name holds the icon size, the outer and inner sizes truncated to int, the eye
        // position, top offset, outer and inner widths in pixels, and the background flag, so
        // countries that differ in any of those get files of their own.
        String filename = Utils.getAppFilename(context,
                String.format(context.getResources().getConfiguration().locale, "head_%d_%d_%d_%d_%d_%d_%d_%d_%b.png", iconWidth, iconHeight,
                        (int) country.getOverlay().getOuter(),
                        (int) country.getOverlay().getInner(),
                        country.getOverlay().getPixelEye(),
                        country.getOverlay().getPixelTop(),
                        country.getOverlay().getPixelOuterWidth(),
                        country.getOverlay().getPixelInnerWidth(),
                        assumeWhiteBackground));

        // On a cache hit the file is returned as is, so a saved outline is not redrawn even if the
        // drawable resources change.
        if (new File(filename).exists()) {
            return filename;
        }

        // ARGB_8888 keeps the alpha channel the PNG needs for the see-through areas around the
        // outline.
        Bitmap icon = Bitmap.createBitmap(iconWidth,
                iconHeight,
                Bitmap.Config.ARGB_8888);

        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Paint paint = new Paint();

        Canvas iconCanvas = new Canvas(icon);
        // CLEAR mode writes fully transparent pixels over the whole icon before any layer is
        // drawn.
        iconCanvas.drawRect(0, 0, iconWidth, iconHeight, clearPaint);

        Bitmap border;
        if (assumeWhiteBackground) {
            border = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_light_border);
        } else {
            border = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_dark_border);
        }

        // The border is stretched to the full icon size without keeping its own aspect ratio.
        Bitmap borderSmall = Bitmap.createScaledBitmap(border, iconWidth, iconHeight, true);

        iconCanvas.drawBitmap(borderSmall, 0, 0, paint);
        // Source and scaled copies are recycled at once, so they must not be used again after this
        // point.
        border.recycle();
        borderSmall.recycle();

        Bitmap outer;
        if (assumeWhiteBackground) {
            outer = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_light_outer);
        } else {
            outer = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_dark_outer);
        }
        // Layers are drawn in the order border, outer, inner, eye, each over the previous one, so
        // later layers cover earlier ones where they overlap.
        Rect outerRect = outerRect(outer, country, iconWidth, iconHeight, factor);
        Bitmap outerSmall = Bitmap.createScaledBitmap(outer,
                outerRect.width(),
                outerRect.height(), true);

        iconCanvas.drawBitmap(outerSmall, outerRect.left, outerRect.top, paint);
        outer.recycle();
        outerSmall.recycle();

        // The inner outline is drawn only for a positive inner size; zero or a negative size skips
        // it.
        if (country.getOverlay().getInner() > 0) {
            Bitmap inner;

            if (assumeWhiteBackground) {
                inner = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_light_inner);
            } else {
                inner = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_dark_inner);
            }
            Rect innerRect = innerRect(inner, country, iconWidth, iconHeight, factor);
            Bitmap innerSmall = Bitmap.createScaledBitmap(inner,
                    innerRect.width(),
                    innerRect.height(), true);

            iconCanvas.drawBitmap(innerSmall, innerRect.left, innerRect.top, paint);
            inner.recycle();
            innerSmall.recycle();
        }

        // A positive eye position adds the eye marker; zero skips it.
        if (country.getOverlay().getPixelEye() > 0) {
            Bitmap eye;
            if (assumeWhiteBackground) {
                eye = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_light_eye);
            } else {
                eye = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_dark_eye);
            }
            Rect eyeRect = eyeRect(eye, country, iconWidth, factor);
            Bitmap eyeSmall = Bitmap.createScaledBitmap(eye,
                    eyeRect.width(),
                    eyeRect.height(), true);

            iconCanvas.drawBitmap(eyeSmall, eyeRect.left, eyeRect.top, paint);
            eye.recycle();
            eyeSmall.recycle();
        }

        // Saving under the cache name lets the existence check above return this file on later
        // calls.
        Utils.savePng(icon, filename);
        icon.recycle();
        return filename;
    }

    /**
     * Builds an overlay from caller-supplied sizes. Unlike createHeader, it always redraws and
     * overwrites one fixed file, so each call replaces the previous preview.
     */
    public static String createCustomHeader(Context context, double photoWidth, double photoHeight, double outerSize, double innerSize, double topOffset, double eyeOffset, boolean assumeWhiteBackground) {
        String filename = Utils.getAppFilename(context, "head_preview.png");

        // Photo sizes are multiplied by PhotoProcessor.ONE_MM and truncated to int, then go
        // through the same 720 scaling as createHeader.
        int pixelWidth = (int) (photoWidth * PhotoProcessor.ONE_MM);
        int pixelHeight = (int) (PhotoProcessor.ONE_MM * photoHeight);

        double factor;
        int iconWidth;
        int iconHeight;
        if (pixelWidth > pixelHeight) {
            factor = 720d / pixelWidth;
            iconWidth = (int) (pixelWidth * factor);
            iconHeight = (int) (pixelHeight * factor);
        } else {
            factor = 720d / pixelHeight;
            iconWidth = (int) (pixelWidth * factor);
            iconHeight = (int) (pixelHeight * factor);
        }

        Bitmap icon = Bitmap.createBitmap(iconWidth,
                iconHeight,
                Bitmap.Config.ARGB_8888);

        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Paint paint = new Paint();

        Canvas iconCanvas = new Canvas(icon);
        iconCanvas.drawRect(0, 0, iconWidth, iconHeight, clearPaint);

        Bitmap border;
        if (assumeWhiteBackground) {
            border = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_light_border);
        } else {
            border = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_dark_border);
        }
        Bitmap borderSmall = Bitmap.createScaledBitmap(border, iconWidth, iconHeight, true);

        iconCanvas.drawBitmap(borderSmall, 0, 0, paint);
        border.recycle();
        borderSmall.recycle();

        Bitmap outer;
        if (assumeWhiteBackground) {
            outer = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_light_outer);
        } else {
            outer = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_dark_outer);
        }
        Rect outerRect = outerCustomRect(outer, topOffset, outerSize, iconWidth, iconHeight, factor);
        Bitmap outerSmall = Bitmap.createScaledBitmap(outer,
                outerRect.width(),
                outerRect.height(), true);

        iconCanvas.drawBitmap(outerSmall, outerRect.left, outerRect.top, paint);
        outer.recycle();
        outerSmall.recycle();

        // The inner and eye layers follow the same positive-value rule as createHeader, tested
        // here on the raw arguments.
        if (innerSize > 0) {
            Bitmap inner;

            if (assumeWhiteBackground) {
                inner = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_light_inner);
            } else {
                inner = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_dark_inner);
            }
            Rect innerRect = innerCustomRect(inner, topOffset, innerSize, outerSize, iconWidth, iconHeight, factor);
            Bitmap innerSmall = Bitmap.createScaledBitmap(inner,
                    innerRect.width(),
                    innerRect.height(), true);

            iconCanvas.drawBitmap(innerSmall, innerRect.left, innerRect.top, paint);
            inner.recycle();
            innerSmall.recycle();
        }

        if (eyeOffset > 0) {
            Bitmap eye;
            if (assumeWhiteBackground) {
                eye = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_light_eye);
            } else {
                eye = BitmapFactory.decodeResource(context.getResources(), R.drawable.head_dark_eye);
            }
            Rect eyeRect = eyeCustomRect(eye, eyeOffset, iconWidth, factor);
            Bitmap eyeSmall = Bitmap.createScaledBitmap(eye,
                    eyeRect.width(),
                    eyeRect.height(), true);

            iconCanvas.drawBitmap(eyeSmall, eyeRect.left, eyeRect.top, paint);
            eye.recycle();
            eyeSmall.recycle();
        }
        Utils.savePng(icon, filename);
        icon.recycle();
        return filename;
    }

    /**
     * The eye bitmap keeps the size it was decoded at, so the later scale call copies it
     * unchanged; only its top follows the photo. Example: pixelEye 300 with factor 0.9 gives top
     * 270, and a 400-wide eye on a 540-wide icon gives left 70.
     */
    private static Rect eyeRect(Bitmap eyesBitmap, Countries.Country country, int iconWidth, double factor) {
        int top = (int) (country.getOverlay().getPixelEye() * factor);
        int left = (iconWidth - eyesBitmap.getWidth()) / 2;
        return new Rect(left, top, left + eyesBitmap.getWidth(), top + eyesBitmap.getHeight());
    }

    /**
     * Places the eye as eyeRect does, with the eye offset multiplied by PhotoProcessor.ONE_MM
     * before scaling; the centring is done in double and then truncated.
     */
    private static Rect eyeCustomRect(Bitmap eyesBitmap, double eyeOffset, double iconWidth, double factor) {
        int top = (int) (eyeOffset * PhotoProcessor.ONE_MM * factor);
        int left = (int) ((iconWidth - eyesBitmap.getWidth()) / 2d);
        return new Rect(left, top, left + eyesBitmap.getWidth(), top + eyesBitmap.getHeight());
    }

    /**
     * The outer box takes its height from the pixel outer size and its width from the bitmap's own
     * aspect ratio. When getOuterWidth is positive, getPixelOuterWidth sets the width instead. The
     * box is centred horizontally.
     */
    private static Rect outerRect(Bitmap outer, Countries.Country country, int iconWidth, int iconHeight, double factor) {
        double ratio = outer.getWidth() / (double) outer.getHeight();
        int height = (int) (country.getOverlay().getPixelOuter() * factor);
        int width = (int) (height * ratio);
        if (country.getOverlay().getOuterWidth() > 0) {
            width = (int) (country.getOverlay().getPixelOuterWidth() * factor);
        }

        int left = (iconWidth - width) / 2;
        int top = (int) (country.getOverlay().getPixelTop() * factor);
        // With no top offset, the outline sits two fifths of the way down the free vertical space.
        // Integer division runs first: icon height 720 and outline height 503 give 217 / 5 = 43,
        // times 2 = 86.
        if (country.getOverlay().getPixelTop() == 0) {
            top = (iconHeight - height) / 5 * 2;
        }

        return new Rect(left, top, left + width, top + height);
    }

    /**
     * The custom outer box always takes its width from the bitmap's aspect ratio, since no width
     * override is passed in. A zero top offset uses the two-fifths rule, computed here in double
     * before truncation.
     */
    private static Rect outerCustomRect(Bitmap outer, double topOffset, double outerSize, double iconWidth, double iconHeight, double factor) {
        double ratio = outer.getWidth() / (double) outer.getHeight();
        int height = (int) (outerSize * PhotoProcessor.ONE_MM * factor);
        int width = (int) (height * ratio);

        int left = (int) ((iconWidth - width) / 2d);
        int top = (int) (PhotoProcessor.ONE_MM * topOffset * factor);
        if (topOffset == 0) {
            top = (int) ((iconHeight - height) / 5d * 2d);
        }

        return new Rect(left, top, left + width, top + height);
    }

    /**
     * The inner box is centred vertically inside the outer one by adding half of the
     * outer-minus-inner difference to the top. Example: outer 400 and inner 300 give gap 50, and
     * top 100 with factor 0.9 gives (100 + 50) * 0.9 = 135.
     */
    private static Rect innerRect(Bitmap inner, Countries.Country country, int iconWidth, int iconHeight, double factor) {
        double ratio = inner.getWidth() / (double) inner.getHeight();
        int height = (int) (country.getOverlay().getPixelInner() * factor);
        int width = (int) (height * ratio);
        if (country.getOverlay().getInnerWidth() > 0) {
            width = (int) (country.getOverlay().getPixelInnerWidth() * factor);
        }

        int left = (iconWidth - width) / 2;
        int gap = (country.getOverlay().getPixelOuter() - country.getOverlay().getPixelInner()) / 2;
        int top = (int) ((country.getOverlay().getPixelTop() + gap) * factor);
        // With no top offset, the gap is ignored and the inner box gets its own two-fifths
        // placement based on its own height.
        if (country.getOverlay().getPixelTop() == 0) {
            top = (iconHeight - height) / 5 * 2;
        }

        return new Rect(left, top, left + width, top + height);
    }

    /**
     * innerSize is reassigned to its converted value first, so the gap below subtracts two
     * converted sizes; the gap is truncated to int before the factor is applied.
     */
    private static Rect innerCustomRect(Bitmap inner, double topOffset, double innerSize, double outerSize, double iconWidth, double iconHeight, double factor) {
        innerSize = innerSize * PhotoProcessor.ONE_MM;
        double ratio = inner.getWidth() / (double) inner.getHeight();
        int height = (int) (innerSize * factor);
        int width = (int) (height * ratio);

        int left = (int) ((iconWidth - width) / 2d);
        int gap = (int) ((outerSize * PhotoProcessor.ONE_MM - innerSize) / 2d);
        int top = (int) (((PhotoProcessor.ONE_MM * topOffset) + gap) * factor);
        if (topOffset == 0) {
            top = (int) ((iconHeight - height) / 5d * 2d);
        }

        return new Rect(left, top, left + width, top + height);
    }
}
