/*
 * Robolectric tests of the photo editor: brightness, contrast and white-balance seek bars change
 * the shown bitmap, reset brings back the original, save writes the file and finishes, and back
 * cancels without touching the file. Both helpers work on the shown ImageView and the SeekBars:
 * red samples the centre pixel, and slide moves a bar the way a finished drag would.
 */
package com.dalrador.passportphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dalrador.passportphoto.activities.MainActivity;
import com.dalrador.passportphoto.activities.PassportPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalrador.passportphoto.TestSupport.photo;
import static com.dalrador.passportphoto.TestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PassportPreviewActivityTest {

    /**
     * Returns the red channel of the centre pixel of the bitmap now shown, which the tests compare
     * before and after each adjustment.
     */
    private static int red(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    /**
     * setProgress does not act like a finger lifting, so the test calls the listener's
     * onStopTrackingTouch itself to fire the adjustment.
     */
    private static void slide(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void adjustmentsChangeThePictureResetRestoresItAndSaveWritesTheFile() throws Exception {
        preferences().edit().putBoolean("prefs_tour", false).commit();
        // A uniform grey of 160 leaves room for the red channel to move both down and up.
        String filename = photo("GB_single_20260102030405.jpg", 413, 531, Color.rgb(160, 160, 160));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ListView) main.findViewById(R.id.photo_list_view)).performItemClick(null, 0, 0);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        // The editor is built from the intent that the main screen produced, so it gets the same
        // extras, edit mode included, as the real flow.
        PassportPreviewActivity preview = Robolectric.buildActivity(PassportPreviewActivity.class, edit).setup().get();
        ImageView picture = preview.findViewById(R.id.preview_photo);
        Bitmap original = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        int before = red(picture);

        slide(preview.findViewById(R.id.brightness), 128);
        // Brightness 128 drops the centre red by more than 60 from the starting value.
        assertTrue(red(picture) < before - 60);
        shadowOf(preview).clickMenuItem(R.id.action_recycle);
        // Reset puts back the same original Bitmap object and sets brightness back to 255.
        assertSame(original, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals(255, ((SeekBar) preview.findViewById(R.id.brightness)).getProgress());

        // Contrast 250 raises the red by more than 20, and white balance 100 then pushes it to the
        // 255 maximum.
        slide(preview.findViewById(R.id.contrast), 250);
        int contrasted = red(picture);
        assertTrue(contrasted > before + 20);
        slide(preview.findViewById(R.id.white_balance), 100);
        assertTrue(red(picture) == 255);
        // Saving returns RESULT_OK, finishes the editor and writes the adjusted pixels over the
        // same file, so a pixel read from disk is near white.
        shadowOf(preview).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(filename);
        assertTrue(Color.red(saved.getPixel(200, 260)) > 240);
    }

    @Test
    public void backCancelsAndLeavesTheFile() throws Exception {
        String filename = photo("GB_single_20260102030405.jpg", 413, 531, Color.GRAY);
        // The editor is opened here with only the file name, without the edit-mode extra.
        PassportPreviewActivity preview = Robolectric.buildActivity(PassportPreviewActivity.class,
                new Intent().putExtra(Constants.EXTRA_SINGLE_FILENAME, filename)).setup().get();
        slide(preview.findViewById(R.id.brightness), 100);
        preview.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        assertEquals(filename, shadowOf(preview).getResultIntent().getStringExtra(Constants.EXTRA_SINGLE_FILENAME));
        // Color.GRAY has red 0x88; the tolerance of 3 allows for JPEG re-encoding, and shows the
        // brightness change was never written.
        assertEquals(0x88, Color.red(BitmapFactory.decodeFile(filename).getPixel(10, 10)), 3);
    }
}
