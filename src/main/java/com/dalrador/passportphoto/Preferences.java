/*
 * Seeds the camera preferences once per installation with the defaults listed for this device in
 * an XML asset. readPreferences checks a first-run flag and setDefaultPreferences opens and parses
 * the asset. readDevices then walks the device entries and writes flip, crop and rotation values
 * for the first entry whose model and manufacturer match the phone's Build values.
 */
package com.dalrador.passportphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.dalrador.passportphoto.models.DefaultPreference;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Preferences {
    private static final String TAG = "Preferences";

    private Preferences() {

    }

    /**
     * Read the default preferences if already not read
     *
     * @param context application context
     */
    public static void readPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag defaults to true, so this runs on first launch. The flag is cleared even when
        // the asset cannot be read, because setDefaultPreferences only logs errors, so the asset
        // is tried just once. commit writes synchronously.
        boolean firstTime = preferences.getBoolean(PassportPhotoApplication.PREFERENCE_DEFAULT_PREFERENCE_FIRST_TIME, true);
        if (firstTime) {
            setDefaultPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PassportPhotoApplication.PREFERENCE_DEFAULT_PREFERENCE_FIRST_TIME, false);
            editor.putString(PassportPhotoApplication.PREFERENCE_CAMERA_FACE_OUTLINE_COLOUR, "1");
            editor.commit();
        }
    }

    /**
     * Read the default preferences from the xml asset
     *
     * @param context application context
     */
    private static void setDefaultPreferences(Context context) {
        XmlPullParser parser = Xml.newPullParser();
        InputStream inputStream = null;
        try {
            // A missing asset throws IOException, which is logged. The finally block closes the
            // stream whenever it was opened.
            inputStream = context.getAssets().open("device_default_preference.xml");
            parser.setInput(inputStream, "UTF-8");
            // Moves to the root element so that readDevices can require it to be devices.
            parser.nextTag();
            readDevices(parser, context);
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Store the default preferences of the device entry with the same model and manufacturer
     *
     * @param parser  xml parser
     * @param context application context
     * @throws IOException
     * @throws XmlPullParserException
     */
    private static void readDevices(XmlPullParser parser, Context context) throws IOException, XmlPullParserException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String currentModel = Build.MODEL;
        String currentManufacturer = Build.MANUFACTURER;

        // Handles a devices root whose device elements each hold one empty preference element. The
        // inner loop stops at the first end tag, which is the preference's, and after a mismatch
        // the skip loop moves on to the device's own end tag. The outer loop ends at the end tag
        // of devices.
        parser.require(XmlPullParser.START_TAG, null, "devices");
        while ((parser.next()) != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("device")) {
                DefaultPreference defaultPreference = new DefaultPreference();
                defaultPreference.setModel(parser.getAttributeValue(null, "model"));
                defaultPreference.setManufacturer(parser.getAttributeValue(null, "manufacturer"));

                while ((parser.next()) != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String childName = parser.getName();
                    if (childName.equalsIgnoreCase("preference")) {
                        defaultPreference.setPrefForwardFlip(parser.getAttributeValue(null, "pref_forward_flip"));
                        defaultPreference.setPrefForwardRotation(parser.getAttributeValue(null, "pref_forward_rotation"));
                        defaultPreference.setPrefForwardCrop(parser.getAttributeValue(null, "pref_forward_crop"));
                        defaultPreference.setPrefRearFlip(parser.getAttributeValue(null, "pref_rear_flip"));
                        defaultPreference.setPrefRearRotation(parser.getAttributeValue(null, "pref_rear_rotation"));
                        defaultPreference.setPrefRearCrop(parser.getAttributeValue(null, "pref_rear_crop"));
                    }
                }
                // Model and manufacturer are compared without case, and the first match wins and
                // ends the walk. Boolean.parseBoolean gives true only for the text true in any
                // case, so a missing or different flag value is stored as false. Rotations are
                // stored as the text given.
                if (defaultPreference.getModel().equalsIgnoreCase(currentModel) && defaultPreference.getManufacturer().equalsIgnoreCase(currentManufacturer)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(PassportPhotoApplication.PREFERENCE_FORWARD_FLIP, Boolean.parseBoolean(defaultPreference.getPrefForwardFlip()));
                    editor.putBoolean(PassportPhotoApplication.PREFERENCE_FORWARD_CROP, Boolean.parseBoolean(defaultPreference.getPrefForwardCrop()));
                    editor.putString(PassportPhotoApplication.PREFERENCE_FORWARD_ROTATION, defaultPreference.getPrefForwardRotation());
                    editor.putBoolean(PassportPhotoApplication.PREFERENCE_REAR_FLIP, Boolean.parseBoolean(defaultPreference.getPrefRearFlip()));
                    editor.putBoolean(PassportPhotoApplication.PREFERENCE_REAR_CROP, Boolean.parseBoolean(defaultPreference.getPrefRearCrop()));
                    editor.putString(PassportPhotoApplication.PREFERENCE_REAR_ROTATION, defaultPreference.getPrefRearRotation());
                    editor.commit();
                    return;
                }
                // Skip the rest of this device element
                while ((parser.next()) != XmlPullParser.END_TAG) {
                }
            }
        }
    }
}
