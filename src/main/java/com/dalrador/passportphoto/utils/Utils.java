package com.dalrador.passportphoto.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.dalrador.passportphoto.PassportPhotoApplication;
import com.dalrador.passportphoto.PhotoSheetCalculator;
import com.dalrador.passportphoto.R;
import com.dalrador.passportphoto.image.PhotoProcessor;
import com.dalrador.passportphoto.models.Countries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";

    public static String getAppFilename(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    /**
     * Names a new photo in the files folder: characters 0-1 the country code (or the custom code),
     * 2-9 "_single_", 10-23 the time as yyyyMMddHHmmss, and for a custom size "_width_height" in
     * mm, e.g. "CU_single_20260101120000_35.0_45.0.jpg".
     */
    public static String getSinglePhotoFilename(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String name;
        if (preferences.getBoolean(PassportPhotoApplication.PREFERENCE_USE_CUSTOM, false)) {
            // The same stored size, with the same defaults, that CameraPreviewActivity crops to
            name = PassportPhotoApplication.CUSTOM_COUNTRY + "_single_" + getDate() + "_"
                    + preferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH, PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH_DEFAULT) + "_"
                    + preferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT, PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT_DEFAULT);
        } else {
            name = Countries.getCountry(context).getCode() + "_single_" + getDate();
        }
        return getAppFilename(context, name + ".jpg");
    }

    public static String getCacheDateFilename(Context context, String prefix) {
        return new File(context.getCacheDir(), prefix + getDate() + ".jpg").getAbsolutePath();
    }

    public static void clearCacheFolder(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static String getDcimDateFilename(String prefix) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        folder.mkdirs();
        return new File(folder, prefix + getDate() + ".jpg").getAbsolutePath();
    }

    private static String getDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    public static Bitmap loadBitmap(String filename, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filename, options);
    }

    public static void savePng(Bitmap bitmap, String filename) {
        try (FileOutputStream out = new FileOutputStream(filename)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "savePng " + e.getMessage());
        }
    }

    public static void purgeFile(String filename) {
        if (filename != null) {
            new File(filename).delete();
        }
    }

    public static int constrain(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * True for a whole number from min to max, both included.
     */
    public static boolean isValidInput(int min, int max, CharSequence text) {
        try {
            int value = Integer.parseInt(text.toString());
            return value >= min && value <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void addImageToGallery(Context context, Bitmap bitmap, String title, String description) {
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
    }

    /**
     * Which sheet to print the saved photos on, in inches and mm as the sheet's label shows it.
     */
    public static String getPhotoPaperInformation(Context context) {
        String size = PhotoProcessor.getSheetSizeText(context, PhotoSheetCalculator.getPhotoSheet(context));
        return context.getString(R.string.print_photo_information, size);
    }
}
