package com.dalrador.passportphoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;

import com.dalrador.passportphoto.image.FloodFill;
import com.dalrador.passportphoto.image.ImageAnalysis;
import com.dalrador.passportphoto.image.PhotoProcessor;
import com.dalrador.passportphoto.models.Countries;
import com.dalrador.passportphoto.models.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalrador.passportphoto.TestSupport.context;
import static com.dalrador.passportphoto.TestSupport.preferences;
import static com.dalrador.passportphoto.TestSupport.quarters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {

    private static Bitmap solid(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** The colours at the centres of the four quarters of the 413 x 531 photo. */
    private static int[] shot(boolean forward) {
        Bitmap camera = quarters(400, 300, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE);
        Bitmap photo = PhotoProcessor.extractSinglePassportPhoto(context(), new Rectangle(0, 0, 300, 400), forward, 0.95,
                new Photo("GB", null, 413, 531), camera);
        assertEquals(413, photo.getWidth());
        assertEquals(531, photo.getHeight());
        return new int[]{photo.getPixel(100, 130), photo.getPixel(313, 130), photo.getPixel(100, 400), photo.getPixel(313, 400)};
    }

    @Test
    public void aShotIsRotatedFlippedCroppedAndScaledByTheCameraSettings() {
        // Rear: turned 90 degrees clockwise, not mirrored.
        assertQuarters(new int[]{Color.BLUE, Color.RED, Color.WHITE, Color.GREEN}, shot(false));
        // Front: turned 270 degrees and mirrored.
        assertQuarters(new int[]{Color.WHITE, Color.GREEN, Color.BLUE, Color.RED}, shot(true));
        preferences().edit().putString("pref_rear_rotation", "0").putBoolean("pref_rear_crop", false).putBoolean("pref_rear_flip", true).commit();
        assertQuarters(new int[]{Color.GREEN, Color.RED, Color.WHITE, Color.BLUE}, shot(false));
    }

    private static void assertQuarters(int[] expected, int[] actual) {
        for (int i = 0; i < expected.length; i++) {
            for (int shift = 0; shift <= 16; shift += 8) {
                assertEquals("quarter " + i, expected[i] >> shift & 0xff, actual[i] >> shift & 0xff, 3);
            }
        }
    }

    @Test
    public void brightnessContrastAndWhiteBalanceChangeKnownPixels() {
        Bitmap pixel = solid(1, 1, Color.rgb(200, 100, 50));
        assertEquals(Color.rgb(240, 120, 60), PhotoProcessor.adjustBrightness(pixel, 1.2).getPixel(0, 0));
        assertEquals(Color.rgb(255, 255, 255), PhotoProcessor.adjustBrightness(solid(1, 1, Color.rgb(230, 230, 230)), 1.2).getPixel(0, 0));
        assertEquals(Color.rgb(193, 128, 44), PhotoProcessor.adjustContrast(solid(1, 1, Color.rgb(150, 128, 100)), 128).getPixel(0, 0));
        assertEquals(Color.rgb(150, 128, 100), PhotoProcessor.adjustContrast(solid(1, 1, Color.rgb(150, 128, 100)), 0).getPixel(0, 0));

        Bitmap photo = solid(64, 64, Color.rgb(230, 220, 210));
        photo.setPixel(32, 40, Color.rgb(100, 100, 100));
        Bitmap full = PhotoProcessor.adjustWhiteBalance(photo.copy(Bitmap.Config.ARGB_8888, true), 8, 1.0);
        assertEquals(Color.WHITE, full.getPixel(0, 0));
        assertEquals(Color.rgb(125, 135, 145), full.getPixel(32, 40));
        Bitmap half = PhotoProcessor.adjustWhiteBalance(photo, 8, 0.5);
        assertEquals(Color.rgb(242, 237, 232), half.getPixel(0, 0));
    }

    @Test
    public void theOutlineLayersLieWhereTheCountrysHeadHeightsPutThem() {
        Countries.Country gb = Countries.getCountry(context(), "GB");
        String light = HeadOutlineCreator.createHeader(context(), gb, true);
        assertTrue(light.endsWith("head_560_720_34_29_0_0_0_0_true.png"));
        Bitmap icon = BitmapFactory.decodeFile(light);
        assertEquals(560, icon.getWidth());
        assertEquals(720, icon.getHeight());
        // outer: 401 px of head scaled by 720/531 is 543 high, placed two fifths down the free 177
        assertEquals(0xFFFFFF66, icon.getPixel(280, 76));
        assertEquals(0, Color.alpha(icon.getPixel(280, 66)));
        // inner: 342 px scaled to 463, top at (720 - 463) / 5 * 2 = 102
        assertEquals(0xFF66FFFF, icon.getPixel(280, 107));
        assertEquals(0xFFE0E0E0, icon.getPixel(2, 360));
        assertEquals(0, Color.alpha(icon.getPixel(280, 360)));

        Bitmap dark = BitmapFactory.decodeFile(HeadOutlineCreator.createHeader(context(), gb, false));
        assertEquals(0xFF806000, dark.getPixel(280, 76));

        // US fixes the eye line: 227 px scaled by 720/602 to 271, a 400 px bar centred
        Bitmap us = BitmapFactory.decodeFile(HeadOutlineCreator.createHeader(context(), Countries.getCountry(context(), "US"), true));
        assertEquals(0xFFFF66FF, us.getPixel(360, 273));
        assertEquals(0, Color.alpha(us.getPixel(150, 273)));

        // Japan differs from Australia only by its top offset, so it gets an outline of its own
        String australia = HeadOutlineCreator.createHeader(context(), Countries.getCountry(context(), "AU"), true);
        assertNotEquals(australia, HeadOutlineCreator.createHeader(context(), Countries.getCountry(context(), "JP"), true));
    }

    @Test
    public void whitenessNeedsEveryEdgeSampleBrightAndGrey() {
        assertTrue(ImageAnalysis.isWhiteEnough(new int[]{250, 240, 245}, 150, 16));
        assertFalse(ImageAnalysis.isWhiteEnough(new int[]{250, 200, 250}, 150, 16));
        assertFalse(ImageAnalysis.isWhiteEnough(new int[]{149, 149, 149}, 150, 16));

        Bitmap photo = solid(100, 100, Color.WHITE);
        for (int y = 20; y < 100; y++) {
            for (int x = 20; x < 80; x++) {
                photo.setPixel(x, y, Color.BLACK);
            }
        }
        assertTrue(ImageAnalysis.isWhiteEnough(photo, 150, 16));
        photo.setPixels(new int[64], 0, 8, 92, 46, 8, 8);
        assertFalse(ImageAnalysis.isWhiteEnough(photo, 150, 16));
    }

    @Test
    public void floodFillFillsTheConnectedAreaOfLikeBrightnessAroundTheCentre() {
        Bitmap picture = solid(20, 20, Color.WHITE);
        for (int i = 4; i < 16; i++) {
            picture.setPixel(i, 4, Color.BLACK);
            picture.setPixel(i, 15, Color.BLACK);
            picture.setPixel(4, i, Color.BLACK);
            picture.setPixel(15, i, Color.BLACK);
        }
        picture.setPixel(10, 10, Color.rgb(235, 235, 235));
        Bitmap filled = FloodFill.floodFill(picture, new FloodFill.FillOptions(new Point(8, 8), 0.1f, Color.RED));
        assertEquals(Color.RED, filled.getPixel(5, 5));
        assertEquals(Color.RED, filled.getPixel(10, 10));
        assertEquals(Color.BLACK, filled.getPixel(4, 9));
        assertEquals(Color.WHITE, filled.getPixel(2, 2));
        assertEquals(Color.WHITE, picture.getPixel(5, 5));
        assertEquals(Color.WHITE, FloodFill.floodFill(picture, new FloodFill.FillOptions(new Point(8, 8), 0f, Color.RED)).getPixel(8, 8));
    }
}
