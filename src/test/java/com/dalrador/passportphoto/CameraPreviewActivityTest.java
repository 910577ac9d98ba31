package com.dalrador.passportphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dalrador.passportphoto.activities.CameraPreview;
import com.dalrador.passportphoto.activities.CameraPreviewActivity;
import com.dalrador.passportphoto.activities.MainActivity;
import com.dalrador.passportphoto.activities.PassportPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static com.dalrador.passportphoto.TestSupport.context;
import static com.dalrador.passportphoto.TestSupport.idle;
import static com.dalrador.passportphoto.TestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.JpegCamera.class, TestSupport.NV21Jpeg.class})
public class CameraPreviewActivityTest {
    private MainActivity main;
    private Intent cameraIntent;

    @Before
    public void openFromLauncher() {
        TestSupport.addCameras();
        preferences().edit().putBoolean("prefs_tour", false).commit();
        main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.take_photo).performClick();
        cameraIntent = shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @After
    public void removeCameras() {
        ShadowCamera.clearCameraInfo();
    }

    private File[] photos() {
        return context().getFilesDir().listFiles((dir, name) -> name.endsWith(".jpg"));
    }

    @Test
    public void aShotIsCroppedScaledSavedPreviewedAndReturnedToTheList() {
        // Custom size on with none saved: the country's 35 x 45 mm outline, and a shot of that shape
        preferences().edit().putBoolean("prefs_use_custom", true).commit();
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, cameraIntent).setup().get();
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) hint.findViewById(R.id.skip)).setChecked(true);
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(preferences().getBoolean("prefs_take_photo_dont_ask_again", false));

        TestSupport.JpegCamera.picture = TestSupport.jpeg(TestSupport.quarters(640, 480, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE));
        camera.findViewById(R.id.controls_shoot).performClick();
        idle();
        File[] saved = photos();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("CU_single_\\d{14}_35\\.0_45\\.0\\.jpg"));
        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(413, photo.getWidth());
        assertEquals(531, photo.getHeight());
        assertEquals(413f / 531, shownShape(camera.findViewById(R.id.head)), 0.01f);

        ShadowActivity.IntentForResult preview = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(PassportPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(saved[0].getPath(), preview.intent.getStringExtra(Constants.EXTRA_SINGLE_FILENAME));

        // Cancel in the preview deletes the shot; OK hands it back to the launcher's list.
        shadowOf(camera).receiveResult(preview.intent, Activity.RESULT_CANCELED, new Intent(preview.intent));
        assertEquals(0, photos().length);
        camera.findViewById(R.id.controls_shoot).performClick();
        idle();
        preview = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(preview.intent, Activity.RESULT_OK, new Intent(preview.intent));
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals(1, ((ListView) main.findViewById(R.id.photo_list_view)).getAdapter().getCount());

        ShadowDialog.reset();
        Robolectric.buildActivity(CameraPreviewActivity.class, cameraIntent).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void whitenessWarningShowsOverADarkBackgroundAndHidesOverAWhiteOne() {
        preferences().edit().putBoolean("prefs_whiteness_detection", true).commit();
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, cameraIntent).setup().get();
        ImageView warning = camera.findViewById(R.id.warning);
        ReflectionHelpers.setField(camera, "previewTime", 1L);
        camera.onPreviewFrame(TestSupport.frame(320, 240, 40), null);
        assertEquals(View.VISIBLE, warning.getVisibility());
        ReflectionHelpers.setField(camera, "previewTime", 1L);
        camera.onPreviewFrame(TestSupport.frame(320, 240, 250), null);
        assertEquals(View.INVISIBLE, warning.getVisibility());
    }

    /** Width over height of the image as the view shows it. */
    private static float shownShape(ImageView view) {
        RectF shown = new RectF(view.getDrawable().getBounds());
        view.getImageMatrix().mapRect(shown);
        return shown.width() / shown.height();
    }

    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theControlsCycleFlashTimerResizeAndCamera() {
        preferences().edit().putString("prefs_country", "US").commit();
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, cameraIntent).setup().get();
        ImageView head = camera.findViewById(R.id.head);
        int small = head.getLayoutParams().width;
        ImageView resize = camera.findViewById(R.id.resize);
        resize.performClick();
        idle();
        assertTrue(head.getLayoutParams().width > small);
        // A US photo is square, and so is its outline in the 9:7 box
        assertEquals(1f, shownShape(head), 0.01f);
        assertEquals(R.drawable.ic_zoom_in_map_white_24dp, shown(resize));

        ImageView timer = camera.findViewById(R.id.controls_timer);
        int[] steps = {R.drawable.ic_timer_3_white_24dp, R.drawable.ic_timer_10_white_24dp, R.drawable.ic_timer_off_white_24dp};
        for (int step : steps) {
            timer.performClick();
            assertEquals(step, shown(timer));
        }
        ImageView cameraSwitch = camera.findViewById(R.id.controls_switch);
        cameraSwitch.performClick();
        assertEquals(R.drawable.ic_camera_front_white_24dp, shown(cameraSwitch));
        assertFalse(timer.isClickable());
        ImageView flash = camera.findViewById(R.id.controls_flash);
        int[] modes = {R.drawable.ic_flash_auto_white_24dp, R.drawable.ic_flash_on_white_24dp, R.drawable.ic_flash_off_white_24dp};
        for (int mode : modes) {
            flash.performClick();
            assertEquals(mode, shown(flash));
        }
        camera.findViewById(R.id.back).performClick();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void theCameraTakesAPictureSizeAndTapToFocusStaysInRangeOnEverySurface() {
        CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class, cameraIntent).setup().get();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // 320x240 is the first of the picture sizes nearest the screen's shape
        assertEquals(320, camera.getParameters().getPictureSize().width);

        CameraPreview preview = ReflectionHelpers.getField(activity, "cameraPreview");
        ImageView head = activity.findViewById(R.id.head);
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceDestroyed(preview.getHolder());
        preview.surfaceCreated(preview.getHolder());
        assertNotNull(shadowOf(head).getOnTouchListener());

        long now = SystemClock.uptimeMillis();
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, head.getWidth() - 1, head.getHeight() - 1, 0));
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        assertTrue(area.toString(), area.left >= -1000 && area.top >= -1000 && area.right <= 1000 && area.bottom <= 1000);
    }

    @Test
    public void pausingKeepsOnePreviewAndAShotTimedAcrossThePauseFreesTheShutter() {
        ActivityController<CameraPreviewActivity> controller = Robolectric.buildActivity(CameraPreviewActivity.class, cameraIntent).setup();
        CameraPreviewActivity activity = controller.get();
        ViewGroup preview = activity.findViewById(R.id.camera_preview);
        int children = preview.getChildCount();

        activity.findViewById(R.id.controls_timer).performClick();
        activity.findViewById(R.id.controls_shoot).performClick();
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        controller.start().resume();
        assertEquals(children, preview.getChildCount());

        TestSupport.JpegCamera.picture = TestSupport.jpeg(TestSupport.quarters(640, 480, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE));
        activity.findViewById(R.id.controls_shoot).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
