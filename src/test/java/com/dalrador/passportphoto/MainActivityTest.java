/*
 * Robolectric tests that drive the launcher screen through first run, the camera button, the photo
 * list, the menu and the rate prompt, checking the outcome through the intents it starts, the
 * shared preferences it writes and the dialogs it shows. Every test but the first sets
 * "prefs_tour" to false before creating the activity, so the tour does not take the first started
 * intent. Photo files are written with TestSupport.photo before setupActivity, so the list is
 * built with them already on disk.
 */
package com.dalrador.passportphoto;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalrador.passportphoto.activities.CameraPreviewActivity;
import com.dalrador.passportphoto.activities.MainActivity;
import com.dalrador.passportphoto.activities.PassportPreviewActivity;
import com.dalrador.passportphoto.activities.PhotoSelectionActivity;
import com.dalrador.passportphoto.activities.SettingsActivity;
import com.dalrador.passportphoto.activities.TourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.dalrador.passportphoto.TestSupport.idle;
import static com.dalrador.passportphoto.TestSupport.photo;
import static com.dalrador.passportphoto.TestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunSeedsDefaultsAndShowsTourThenLaterRunsListPhotos() throws Exception {
        // With empty preferences the first launch seeds the defaults: the first-time flag turns
        // false, the outline colour becomes "1", and the tour is the activity it starts.
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        assertFalse(preferences().getBoolean("pref_default_preferences_first_time", true));
        assertEquals("1", preferences().getString("prefs_camera_face_outline_colour", null));
        assertEquals(TourActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        preferences().edit().putBoolean("prefs_tour", false).commit();
        // The name carries a country code and a 14-digit timestamp, and the row takes its size
        // text, flag and date from that name.
        photo("US_single_20260102030405.jpg", 602, 602, Color.GRAY);
        MainActivity later = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shadowOf(later).getNextStartedActivity() == null);
        ListView list = later.findViewById(R.id.photo_list_view);
        // Running AsyncTasks inline makes the row's image load finish during getView and idle();
        // it has to be set before getView is called.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        View row = list.getAdapter().getView(0, null, list);
        idle();
        // The row's image keeps the file's 602 px width.
        assertEquals(602, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.photo)).getDrawable()).getBitmap().getWidth());
        assertNotNull(((ImageView) row.findViewById(R.id.flag)).getDrawable());
        // The description is the US millimetre size looked up from the code in the name, not
        // worked out from the 602 px pixels.
        assertEquals("51mm x 51mm", ((TextView) row.findViewById(R.id.description)).getText().toString());
        // The date text holds the year digits taken from the timestamp in the name.
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString().contains("26"));
    }

    @Test
    public void cameraPermissionIsAskedThenThePhotoScreenOpens() {
        preferences().edit().putBoolean("prefs_tour", false).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Without the CAMERA permission a tap only asks for it and opens no screen.
        main.findViewById(R.id.take_photo).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the same tap starts the camera preview for a result,
        // using the request code kept in the resources.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraPreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(main.getResources().getInteger(R.integer.camera_preview_result), started.requestCode);
    }

    @Test
    public void aListedPhotoOpensInEditModeAndTheMenuOpensTheOtherScreens() throws Exception {
        preferences().edit().putBoolean("prefs_tour", false).commit();
        String filename = photo("GB_single_20260102030405.jpg", 413, 531, Color.GRAY);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.photo_list_view);
        // Tapping row 0 opens the editor for a result, passing the file path and EDIT_MODE set to
        // true.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PassportPreviewActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(filename, edit.getStringExtra(Constants.EXTRA_SINGLE_FILENAME));
        assertTrue(edit.getBooleanExtra(PassportPreviewActivity.EDIT_MODE, false));

        // getNextStartedActivity takes each intent off the queue, so each assertion sees only the
        // screen that its own menu item just started.
        shadowOf(main).clickMenuItem(R.id.action_print);
        assertEquals(PhotoSelectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_tour);
        assertEquals(TourActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateIsAskedOnceAfterASheetWasSaved() {
        // "prefs_rate_should_ask" being true is what makes a launch show the rate dialog.
        preferences().edit().putBoolean("prefs_tour", false).putBoolean("prefs_rate_should_ask", true).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button records that the question was asked and opens an ACTION_VIEW intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(preferences().getBoolean("prefs_rate_already_asked", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // Clearing the latest dialog means the null check below can only see a dialog from the
        // second launch; "prefs_rate_already_asked" keeps that launch from asking again.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }
}
