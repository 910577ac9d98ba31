/*
 * Robolectric tests of the print-selection screen, opened from the launcher menu with one blue GB
 * photo on disk. The @Before step keeps the screen and the view of its first row; count reads that
 * row's number, and the tests press its plus and minus buttons and then save or share the sheet.
 * Saving needs the storage permission granted and a name typed into a dialog; sharing starts a
 * chooser, and the file it shares is deleted when the result comes back.
 */
package com.dalrador.passportphoto;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrador.passportphoto.activities.MainActivity;
import com.dalrador.passportphoto.activities.PhotoSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.dalrador.passportphoto.TestSupport.idle;
import static com.dalrador.passportphoto.TestSupport.photo;
import static com.dalrador.passportphoto.TestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectionActivityTest {
    private PhotoSelectionActivity selection;
    /**
     * Built once in setup; the plus and minus clicks update the count shown in this same view.
     */
    private View row;

    @Before
    public void openFromLauncherMenu() throws Exception {
        preferences().edit().putBoolean("prefs_tour", false).commit();
        photo("GB_single_20260102030405.jpg", 413, 531, Color.BLUE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_print);
        selection = Robolectric.buildActivity(PhotoSelectionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = selection.findViewById(R.id.photo_list_view);
        row = list.getAdapter().getView(0, null, list);
    }

    /**
     * Parses the selected count that the row shows.
     */
    private int count() {
        return Integer.parseInt(((TextView) row.findViewById(R.id.photo_selected_count)).getText().toString());
    }

    @Test
    public void plusStopsWhenTheSheetIsFullAndSaveWritesTheSheetToDcimAndTheGallery() {
        // Seven presses stop at six, the number of GB photos the 7 x 5 inch sheet holds.
        for (int i = 0; i < 7; i++) {
            row.findViewById(R.id.photo_selected_right).performClick();
        }
        assertEquals(6, count());
        row.findViewById(R.id.photo_selected_left).performClick();
        assertEquals(5, count());
        row.findViewById(R.id.photo_selected_right).performClick();

        // The first save only asks for WRITE_EXTERNAL_STORAGE; after the grant, the second save
        // opens the name dialog.
        shadowOf(selection).clickMenuItem(R.id.action_save);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(selection).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(selection.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(selection).clickMenuItem(R.id.action_save);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("sheet");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The sheet is written to the public DCIM folder as the typed name plus ".jpg".
        File sheet = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "sheet.jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(sheet.getPath());
        // 2100 x 1500 px is 7 x 5 inches at 300 px per inch.
        assertEquals(2100, bitmap.getWidth());
        assertEquals(1500, bitmap.getHeight());
        // Stepping 30 px and then the 59 px border, plus half a photo, lands inside the first
        // photo, which has to come out blue.
        int photo = bitmap.getPixel(30 + 59 + 200, 30 + 59 + 250);
        assertTrue(Color.blue(photo) > 200 && Color.red(photo) < 50);
        // A sample 64 px in from the right edge, at half height, is not near-white.
        assertTrue(Color.red(bitmap.getPixel(2100 - 59 - 5, 750)) < 248);
        // Saving sets the flag that makes the next launch of the main screen ask for a rating.
        assertTrue(preferences().getBoolean("prefs_rate_should_ask", false));
        // The hint shown after saving names the sheet size in inches.
        androidx.appcompat.app.AlertDialog hint = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) hint.findViewById(android.R.id.message)).getText().toString().contains("7.0\" x 5.0\""));

        // A date typed as the name points into folders that don't exist: the sheet isn't written
        shadowOf(selection).clickMenuItem(R.id.action_save);
        name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("17/12/2026");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The failure shows up only as this toast.
        assertEquals(selection.getString(R.string.failed_to_create_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWritesTheSheetOpensAChooserAndDeletesTheFileAfterwards() {
        // One photo is selected so the shared sheet has something on it.
        row.findViewById(R.id.photo_selected_right).performClick();
        shadowOf(selection.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(selection).clickMenuItem(R.id.action_share);
        // The chooser wraps a send intent whose EXTRA_STREAM points at the written sheet, and the
        // file stays on disk until the result comes back.
        ShadowActivity.IntentForResult chooser = shadowOf(selection).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.exists());

        // The task waits 15 s before deleting; an interrupted wait deletes at once.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            Thread.currentThread().interrupt();
            command.run();
        });
        // The chooser's result starts the deletion task, which the overridden executor runs
        // inline.
        shadowOf(selection).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        idle();
        assertFalse(shared.exists());
    }
}
