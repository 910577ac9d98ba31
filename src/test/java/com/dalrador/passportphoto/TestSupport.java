/*
 * Helpers the Robolectric tests share: the app context and default preferences, a way to run the
 * main looper's queued work, and builders for test bitmaps, JPEG bytes, photo files and NV21
 * preview frames. Two shadows stand in for device parts: JpegCamera hands back whatever JPEG a
 * test put in its static picture field, and NV21Jpeg decodes an NV21 frame and re-encodes it as a
 * JPEG. addCameras must run before code looks up cameras, and picture must be set before a
 * capture.
 */
package com.dalrador.passportphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the device's camera and preview frames, which Robolectric doesn't give,
 * and photo files as the app names them.
 */
public class TestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences preferences() {
        // The default shared preferences of the Robolectric application; TourActivityTest reads
        // the tour flag from here.
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, so posted work such as page changes or dialog
        // callbacks has happened before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A bitmap of four coloured quarters: top left, top right, bottom left, bottom right. */
    public static Bitmap quarters(int width, int height, int tl, int tr, int bl, int br) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Integer halves decide the split. With height 5, height / 2 is 2, so rows 0 and 1
                // take the top colours and rows 2 to 4 the bottom ones; an odd width likewise
                // gives its extra column to the right.
                bitmap.setPixel(x, y, y < height / 2 ? (x < width / 2 ? tl : tr) : (x < width / 2 ? bl : br));
            }
        }
        return bitmap;
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 is lossy, so decoding these bytes gives colours near to the bitmap's, not
        // always equal.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Writes a solid-colour JPEG photo into the app's files folder under the given name. */
    public static String photo(String name, int width, int height, int colour) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // An existing file of that name is overwritten, and the absolute path is returned for code
        // that takes a file path.
        File file = new File(context().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(bitmap));
        }
        return file.getAbsolutePath();
    }

    public static void addCameras() {
        // Registers camera ids 0 and 1 with facing equal to the id, which in the camera API means
        // back and front, mounted at 90 and 270 degrees.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** The device's camera: takePicture hands over the JPEG that a test sets. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so it is shared by every shadowed camera and stays set from one test to the next
         * until a test replaces it.
         */
        public static byte[] picture;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are never called; the jpeg callback runs at once on
            // the calling thread, with no Camera argument.
            jpeg.onPictureTaken(picture, null);
        }
    }

    /** The device's JPEG encoder for NV21 preview frames. */
    @Implements(YuvImage.class)
    public static class NV21Jpeg {
        @RealObject
        private YuvImage yuvImage;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            int width = yuvImage.getWidth();
            int height = yuvImage.getHeight();
            byte[] data = yuvImage.getYuvData();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int luma = data[y * width + x] & 0xff;
                    // NV21 stores the full luma plane first, then one row of interleaved V,U pairs
                    // for each two pixel rows, each pair shared by two side-by-side pixels. For
                    // width 4, height 4 and pixel (3, 2): chroma = 16 + 1 * 4 + 2 = 22, so V is
                    // byte 22 and U byte 23.
                    int chroma = width * height + (y / 2) * width + (x & ~1);
                    int v = (data[chroma] & 0xff) - 128;
                    int u = (data[chroma + 1] & 0xff) - 128;
                    // YUV to RGB with the usual coefficients; clamp keeps each channel within 0 to
                    // 255 before it is shifted into place, so a sum of 300 becomes 255.
                    bitmap.setPixel(x, y, 0xff000000 | clamp(luma + 1.402 * v) << 16
                            | clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u));
                }
            }
            // The rectangle is not used: the whole frame is encoded, at the quality the caller
            // asked for.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(double value) {
            return (int) Math.max(0, Math.min(255, value));
        }
    }

    /** An NV21 frame of one grey level. */
    public static byte[] frame(int width, int height, int luma) {
        // NV21 takes 3/2 bytes per pixel: 4 x 4 gives 24 bytes, 16 of luma then 8 of chroma.
        // Chroma 128 gives U and V of zero, so NV21Jpeg decodes every pixel to a grey of the given
        // luma.
        byte[] data = new byte[width * height * 3 / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i < width * height ? luma : 128);
        }
        return data;
    }
}
