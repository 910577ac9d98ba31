/*
 * Tests of the rules behind sheets, names and defaults: how many photos PhotoSheetCalculator fits
 * on a sheet, how file names encode a country or custom size that the list and model parse back,
 * how Countries falls back, how Preferences seeds first-run values, and what Utils.isValidInput
 * accepts. Each test edits the shared preferences and then calls static helpers with context(), so
 * the order of the edits inside a test decides the result.
 */
package com.dalrador.passportphoto;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrador.passportphoto.adapters.PhotoListAdapter;
import com.dalrador.passportphoto.image.PhotoProcessor;
import com.dalrador.passportphoto.models.Countries;
import com.dalrador.passportphoto.models.Flag;
import com.dalrador.passportphoto.models.Photo;
import com.dalrador.passportphoto.models.PhotoSelectionModel;
import com.dalrador.passportphoto.models.Size;
import com.dalrador.passportphoto.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static com.dalrador.passportphoto.TestSupport.context;
import static com.dalrador.passportphoto.TestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void photosPerSheetCountsTheCountrysPhotosThatFitTheChosenSheet() {
        // 7 x 5 in: boxes of 413 x 531 px plus 59 px borders, three to a row, two rows
        assertEquals(6, PhotoSheetCalculator.photosForCountry(context(), "GB"));
    }

    @Test
    public void sheetChoiceBordersAndCustomPaperChangeHowManyFit() {
        // With borders on the default sheet, 602 px US boxes fit two; going borderless fits six.
        assertEquals(2, PhotoSheetCalculator.photosForCountry(context(), "US"));
        preferences().edit().putBoolean("prefs_borderless", true).commit();
        assertEquals(6, PhotoSheetCalculator.photosForCountry(context(), "US"));
        // Borderless has to be turned off again, or it would change the GB count that follows for
        // sheet choice "1".
        preferences().edit().putBoolean("prefs_borderless", false).putString("prefs_photo_size", "1").commit();
        assertEquals(3, PhotoSheetCalculator.photosForCountry(context(), "GB"));
        // 190 mm is 2244 px: a fourth column of 531 px would end at 2154, inside the label's margin
        preferences().edit().putBoolean("prefs_use_custom_paper", true).putFloat("prefs_custom_paper_width", 190)
                .putFloat("prefs_custom_paper_height", 127).commit();
        // Custom paper of 190 x 127 mm fits six GB photos in three columns, where the default
        // sheet's choice "1" above fits three.
        assertEquals(6, PhotoSheetCalculator.photosForCountry(context(), "GB"));
        // A 350 mm width reads back as a 3500 px sheet; with the height key removed the sheet
        // comes out at 944 px tall.
        preferences().edit().putFloat("prefs_custom_paper_width", 350).remove("prefs_custom_paper_height").commit();
        assertEquals(3500, PhotoSheetCalculator.getPhotoSheet(context()).getWidth());
        assertEquals(944, PhotoSheetCalculator.getPhotoSheet(context()).getHeight());

        preferences().edit().putBoolean("prefs_use_custom_paper", false).putString("prefs_photo_size", "2").commit();
        // calc is true when every listed code fits on sheet choice "2", including a custom "CU"
        // code that gives width and height; it is false for seven GB photos and for a custom code
        // with no height part.
        assertTrue(PhotoSheetCalculator.calc(context(), new ArrayList<>(Arrays.asList("GB", "US", "CU35.0-45.0"))));
        assertFalse(PhotoSheetCalculator.calc(context(), new ArrayList<>(Collections.nCopies(7, "GB"))));
        assertFalse(PhotoSheetCalculator.calc(context(), new ArrayList<>(Collections.singletonList("CU35.0"))));
    }

    @Test
    public void photoNamesCarryTheCountryOrCustomSizeThatTheListsParse() throws Exception {
        preferences().edit().putString("prefs_country", "US").commit();
        // A country name has the form code, "_single_", 14 timestamp digits, ".jpg".
        String known = Utils.getSinglePhotoFilename(context());
        assertTrue(known, new File(known).getName().matches("US_single_\\d{14}\\.jpg"));
        // Reading the name back gives the US pixel size, 602 px wide.
        assertEquals(602, PhotoProcessor.getSizeFromFilename(context(), known).getWidth());
        PhotoSelectionModel model = new PhotoSelectionModel(known, context());
        assertEquals("51mm x 51mm", model.getDescription());
        assertTrue(model.getDate().contains("/"));

        // With a custom size on, the code becomes "CU" and the millimetre sizes are added to the
        // name with one decimal.
        preferences().edit().putBoolean("prefs_use_custom", true).putFloat("prefs_custom_width", 40).putFloat("prefs_custom_height", 50).commit();
        String custom = Utils.getSinglePhotoFilename(context());
        assertTrue(custom, new File(custom).getName().matches("CU_single_\\d{14}_40\\.0_50\\.0\\.jpg"));
        Size size = PhotoProcessor.getSizeFromFilename(context(), custom);
        // The millimetres become pixels at about 11.81 px/mm, truncated: 40 mm gives 472.4, kept
        // as 472, and 50 mm gives 590.5, kept as 590.
        assertEquals(472, size.getWidth());
        assertEquals(590, size.getHeight());
        model = new PhotoSelectionModel(custom, context());
        assertEquals("40.0mm x 50.0mm", model.getDescription());
        assertTrue(model.getDate().contains("/"));

        // The adapter loads the file itself, so the file has to exist before its row is built.
        TestSupport.photo(new File(custom).getName(), 472, 590, Color.GRAY);
        ListView list = new ListView(context());
        PhotoListAdapter adapter = new PhotoListAdapter(context(), new ArrayList<>(Collections.singletonList(custom)));
        assertEquals("40.0mm x 50.0mm", ((TextView) adapter.getView(0, null, list).findViewById(R.id.description)).getText().toString());

        // A custom name without its size still lists, dated
        String unsized = TestSupport.photo("CU_single_20260101120000.jpg", 413, 531, Color.GRAY);
        adapter = new PhotoListAdapter(context(), new ArrayList<>(Collections.singletonList(unsized)));
        assertTrue(((TextView) adapter.getView(0, null, list).findViewById(R.id.date)).getText().toString().contains("26"));
        assertTrue(new PhotoSelectionModel(unsized, context()).getDate().contains("/"));
        // Null comes back both for a CU path that has no size parts and for a bare GB file name
        // with no directory, even though GB is a known code.
        assertNull(PhotoProcessor.getSizeFromFilename(context(), "/files/CU_single_20260101120000.jpg"));
        assertNull(PhotoProcessor.getSizeFromFilename(context(), "GB_single_20260101120000.jpg"));
    }

    @Test
    public void countryPhotoGivesTheChosenCountrysCodeAndPixelSize() {
        preferences().edit().putString("prefs_country", "US").commit();
        Photo photo = Countries.getCountryPhoto(context());
        assertEquals("US", photo.getCountryCode());
        assertEquals(602, photo.getWidth());
        assertEquals(602, photo.getHeight());
        // getFlag maps a country code to its flag drawable id.
        assertEquals(R.drawable.il, (int) Flag.getFlag("IL"));
    }

    @Test
    public void anUnknownCountryFallsBackToBritainAndResetsTheChoice() {
        // An unknown stored code gives GB and also overwrites the stored choice with GB.
        preferences().edit().putString("prefs_country", "ZZ").commit();
        assertEquals("GB", Countries.getCountry(context()).getCode());
        assertEquals("GB", preferences().getString("prefs_country", null));
        preferences().edit().putString("prefs_country", "US").commit();
        // The two-argument form falls back to GB for an unknown code as well, and overwrites the
        // stored US with GB.
        assertEquals("GB", Countries.getCountry(context(), "XX").getCode());
        assertEquals("GB", preferences().getString("prefs_country", null));
        assertEquals(413, Countries.getCountry(context(), "GB").getSize().getPixelWidth());
    }

    @Test
    public void firstRunSeedsTheMatchingDevicesCameraDefaultsOnce() {
        // This maker and model pair selects a table of camera defaults that readPreferences writes
        // on first run.
        ShadowBuild.setManufacturer("LGE");
        ShadowBuild.setModel("nexus 5x");
        Preferences.readPreferences(context());
        assertEquals("270", preferences().getString("pref_rear_rotation", null));
        assertTrue(preferences().getBoolean("pref_forward_flip", false));
        assertFalse(preferences().getBoolean("pref_default_preferences_first_time", true));

        // After the first run has cleared the first-time flag, reading again writes nothing, so
        // the removed key stays absent.
        preferences().edit().remove("pref_rear_rotation").commit();
        Preferences.readPreferences(context());
        assertNull(preferences().getString("pref_rear_rotation", null));
    }

    @Test
    public void firstRunOnAnUnlistedDeviceSetsOnlyTheOutlineColour() {
        // The default shadow Build values match no listed device, so only the outline colour is
        // seeded.
        Preferences.readPreferences(context());
        assertFalse(preferences().contains("pref_rear_rotation"));
        assertEquals("1", preferences().getString("prefs_camera_face_outline_colour", null));
    }

    @Test
    public void sizeDialogsAcceptWholeNumbersInRangeOnly() {
        // Both ends of the range are accepted, while values outside it, decimals and empty text
        // are refused.
        assertTrue(Utils.isValidInput(25, 100, "25"));
        assertTrue(Utils.isValidInput(25, 100, "100"));
        assertFalse(Utils.isValidInput(25, 100, "24"));
        assertFalse(Utils.isValidInput(25, 100, "101"));
        assertFalse(Utils.isValidInput(25, 100, "35.5"));
        assertFalse(Utils.isValidInput(25, 100, ""));
    }
}
