/*
 * Robolectric tests of the settings screens. They check that every preference key the code reads
 * is a list or check box in the fragment, that the custom choices disable the lists they replace,
 * what the summaries show, and how the custom photo and custom paper screens store typed and slid
 * values and what those values do to the outline image and the sheet size. The helpers open
 * settings from the launcher menu, click a preference, and type into the size dialog.
 */
package com.dalrador.passportphoto;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalrador.passportphoto.activities.CustomPaperSettingsActivity;
import com.dalrador.passportphoto.activities.CustomPhotoSettingsActivity;
import com.dalrador.passportphoto.activities.MainActivity;
import com.dalrador.passportphoto.activities.SettingsActivity;
import com.dalrador.passportphoto.models.PhotoSheet;
import com.dalrador.passportphoto.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.dalrador.passportphoto.TestSupport.context;
import static com.dalrador.passportphoto.TestSupport.idle;
import static com.dalrador.passportphoto.TestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Launches the main screen with the tour off, picks the menu item and returns the intent it
     * started.
     */
    private static Intent fromLauncherMenu(int item) {
        preferences().edit().putBoolean("prefs_tour", false).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(item);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Preference.performClick(PreferenceScreen) is not public, so it is called by reflection with
     * a null screen.
     */
    private static void click(Preference preference) {
        ReflectionHelpers.callInstanceMethod(preference, "performClick",
                ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, null));
    }

    /** Taps a value, types into the size dialog and presses OK; true when the dialog closed. */
    private static boolean type(TextView value, String text) {
        value.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mmSize)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A dialog that stays open means the typed value was refused.
        return !dialog.isShowing();
    }

    @Test
    public void everySettingTheCodeReadsCanBeSetAndCustomChoicesGreyTheLists() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                fromLauncherMenu(R.id.action_settings)).setup();
        // The preference fragment sits in the settings_frame container.
        PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager().findFragmentById(R.id.settings_frame);
        for (String key : new String[]{"prefs_country", "prefs_camera_face_outline_colour", "prefs_photo_size", "prefs_border_colour",
                "pref_camera_choice", "pref_forward_rotation", "pref_rear_rotation"}) {
            assertTrue(key, fragment.findPreference(key) instanceof ListPreference);
        }
        for (String key : new String[]{"prefs_use_custom", "prefs_use_custom_paper", "prefs_borderless", "prefs_whiteness_detection",
                "pref_forward_flip", "pref_forward_crop", "pref_forward_preview_flip", "pref_rear_flip", "pref_rear_crop", "pref_rear_preview_flip"}) {
            assertTrue(key, fragment.findPreference(key) instanceof CheckBoxPreference);
        }
        ((ListPreference) fragment.findPreference("prefs_country")).setValue("US");
        assertEquals("US", preferences().getString("prefs_country", null));

        // Turning on a custom photo size disables the country list, and custom paper disables the
        // photo-size list.
        click(fragment.findPreference("prefs_use_custom"));
        assertTrue(preferences().getBoolean("prefs_use_custom", false));
        assertFalse(fragment.findPreference("prefs_country").isEnabled());
        click(fragment.findPreference("prefs_use_custom_paper"));
        assertFalse(fragment.findPreference("prefs_photo_size").isEnabled());

        preferences().edit().putFloat("prefs_custom_width", 40).putFloat("prefs_custom_paper_height", 150).commit();
        // Pausing and resuming rebuilds the summaries from values written outside the fragment;
        // values never stored show their defaults, 45 mm for photo height and 80 mm for paper
        // width.
        controller.pause().resume();
        assertEquals("40mm x 45mm (25mm - 20mm)", fragment.findPreference("prefs_set_custom_size").getSummary());
        assertEquals("80mm x 150mm", fragment.findPreference("prefs_set_custom_paper_size").getSummary());

        click(fragment.findPreference("prefs_set_custom_size"));
        assertEquals(CustomPhotoSettingsActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customPhotoSizeSavesSlidersAndTypedValuesAndRedrawsTheOutline() {
        Intent intent = new Intent(context(), CustomPhotoSettingsActivity.class);
        CustomPhotoSettingsActivity activity = Robolectric.buildActivity(CustomPhotoSettingsActivity.class, intent).setup().get();
        ((SeekBar) activity.findViewById(R.id.width)).setProgress(15);
        assertEquals(40f, preferences().getFloat("prefs_custom_width", 0), 0);

        TextView height = activity.findViewById(R.id.height_text);
        // "101" is out of range and "4.5" is not a whole number, so both keep the dialog open and
        // the stored height stays 45.
        assertFalse(type(height, "101"));
        assertFalse(type(height, "4.5"));
        assertEquals(45f, preferences().getFloat("prefs_custom_height", 0), 0);
        assertTrue(type(height, "50"));
        assertEquals(50f, preferences().getFloat("prefs_custom_height", 0), 0);

        // The outline is redrawn to head_preview.png at 720 px high, with its width scaled from
        // 472 x 590 px: 472 × 720 / 590 = 576.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Utils.getAppFilename(context(), "head_preview.png"), options);
        assertEquals(720, options.outHeight);
        assertEquals((int) (472 * (720d / 590)), options.outWidth);
        assertTrue(((ImageView) activity.findViewById(R.id.preview)).getDrawable() != null);
    }

    @Test
    public void customPaperSizeSavesTypedAndSlidValuesAndChangesTheSheet() {
        CustomPaperSettingsActivity activity = Robolectric.buildActivity(CustomPaperSettingsActivity.class,
                new Intent(context(), CustomPaperSettingsActivity.class)).setup().get();
        TextView width = activity.findViewById(R.id.paper_width_text);
        // 351 is above and 79 below the allowed paper widths, while 200 is accepted.
        assertFalse(type(width, "351"));
        assertFalse(type(width, "79"));
        assertTrue(type(width, "200"));
        ((SeekBar) activity.findViewById(R.id.paper_height)).setProgress(70);
        assertEquals("150", ((TextView) activity.findViewById(R.id.paper_height_text)).getText().toString());

        // With custom paper on, the sheet size is millimetres times 300/25.4, truncated: 200 mm
        // gives 2362 px and 150 mm gives 1771 px.
        preferences().edit().putBoolean("prefs_use_custom_paper", true).commit();
        PhotoSheet sheet = PhotoSheetCalculator.getPhotoSheet(context());
        assertEquals((int) (200 * 11.81102362204724), sheet.getWidth());
        assertEquals((int) (150 * 11.81102362204724), sheet.getHeight());
    }
}
