/*
 * Runs a full-screen camera preview with a head outline drawn from the country or custom size
 * preferences, then takes a photo, crops it and hands it to PassportPreviewActivity. onResume
 * opens the camera through capturePreview, getCamera and setCameraSettings, and onPause and
 * onDestroy release it through releaseCamera. The fields camera, cameraIndex, flashModes and
 * flashMode are shared by the control buttons and must be rebuilt whenever a camera is opened. The
 * resize field sets both the outline size and the crop factor used on the photo. When whiteness
 * detection is on, onPreviewFrame samples frames and shows or hides a warning icon.
 */
package com.dalrador.passportphoto.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalrador.passportphoto.Analytics;
import com.dalrador.passportphoto.Constants;
import com.dalrador.passportphoto.HeadOutlineCreator;
import com.dalrador.passportphoto.PassportPhotoApplication;
import com.dalrador.passportphoto.R;
import com.dalrador.passportphoto.Rectangle;
import com.dalrador.passportphoto.dialog.DialogHandler;
import com.dalrador.passportphoto.dialog.DialogMessage;
import com.dalrador.passportphoto.image.ImageAnalysis;
import com.dalrador.passportphoto.image.PhotoProcessor;
import com.dalrador.passportphoto.models.Countries;
import com.dalrador.passportphoto.models.Photo;
import com.dalrador.passportphoto.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements Camera.PreviewCallback because getCamera registers the activity, so every preview
 * frame of the open camera reaches onPreviewFrame.
 */
public class CameraPreviewActivity extends AppCompatActivity implements Camera.PreviewCallback {
  private static final String TAG = "CameraPreviewActivity";

  /**
   * Integer.MIN_VALUE means no camera has been chosen yet. Otherwise the value is passed to
   * Camera.open and also compared with the CAMERA_FACING_BACK and CAMERA_FACING_FRONT constants,
   * so the code treats the camera id and its facing as the same number.
   */
  private int cameraIndex = Integer.MIN_VALUE;
  private Camera camera;
  private CameraPreview cameraPreview;
  private RelativeLayout preview;

  /**
   * Stops a second shot while one is pending. takePhoto sets it. It is cleared only by
   * onActivityResult, by a failed save, or by storePhoto finding no camera, so it stays true
   * during the whole round trip to the preview screen.
   */
  private boolean takingPhoto = false;

  private ImageButton head;
  /**
   * Index into flashModes. getFlashModes resets it to 0 when a newly opened camera offers fewer
   * modes.
   */
  private int flashMode;
  private ImageView buttonResize;
  private ImageView buttonFlash;
  private ImageView buttonSwitch;
  private ImageView buttonTimer;
  /**
   * Supported flash modes in a fixed order: off, auto, on, red-eye, torch. onCreate starts it as
   * an empty list, and it is filled only once a camera is open.
   */
  private ArrayList<String> flashModes;
  private SharedPreferences sharedPreferences;

  /**
   * The timer button cycles ZERO to THREE to TEN and back to ZERO. takePhoto uses the delay only
   * when the front camera is active.
   */
  private enum Timer {
    ZERO_SECONDS,
    THREE_SECONDS,
    TEN_SECONDS;
  }

  private Timer timer = Timer.ZERO_SECONDS;
  private TextView timerTextView;

  public enum Resize {
    SMALL, LARGE
  }

  /**
   * Chooses SMALL_PERCENTAGE or LARGE_PERCENTAGE of the screen width. The same factor sizes the
   * outline and crops both the photo and the sampled preview frames.
   */
  private Resize resize = Resize.SMALL;

  /**
   * Time of the last analysed preview frame in milliseconds. Integer.MIN_VALUE means no frame has
   * been sampled yet.
   */
  private long previewTime = Integer.MIN_VALUE;
  private ImageView warning;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    sharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(getApplicationContext());
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.camera_preview);

    // cameraIndex still holds its MIN_VALUE sentinel at this point, so defaultCamera takes its
    // preference branch whenever the device has any camera.
    cameraIndex = defaultCamera();

    String outlinePath;
    Countries.Country country = Countries.getCountry(getApplicationContext());
    // The outline colour flag is true when the stored choice is "1", which is also the default.
    boolean overlayColourSelected = sharedPreferences.getString(PassportPhotoApplication.PREFERENCE_CAMERA_FACE_OUTLINE_COLOUR, "1").equals("1");
    // In custom mode, any stored dimension still at 0 falls back to the selected country's value.
    // For example, a custom width alone with no height keeps the country's height and overlay
    // sizes.
    if (sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_USE_CUSTOM, false)) {
      double width = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH, 0.0f);
      double height = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT, 0.0f);
      double outer = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_OUTER, 0.0f);
      double inner = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_INNER, 0.0f);

      if (width == 0.0d) {
        width = country.getSize().getWidth();
      }
      if (height == 0.0d) {
        height = country.getSize().getHeight();
      }
      if (inner == 0.0d) {
        inner = country.getOverlay().getInner();
      }
      if (outer == 0.0d) {
        outer = country.getOverlay().getOuter();
      }

      // The top and eye offsets apply only when their checkbox preferences are set; otherwise 0 is
      // passed.
      double topOffset = 0.0d;
      if (sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_CUSTOM_TOP_OFFSET_CHECKED, false)) {
        topOffset = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_TOP_OFFSET, 0.0f);
      }

      double eyesOffset = 0.0d;
      if (sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_CUSTOM_EYES_OFFSET_CHECKED, false)) {
        eyesOffset = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_EYES_OFFSET, 0.0f);
      }

      // Both creators return a file path, which is decoded into the head ImageView below.
      outlinePath = HeadOutlineCreator
          .createCustomHeader(getApplicationContext(), width, height, outer, inner, topOffset, eyesOffset, overlayColourSelected);
    } else {
      outlinePath = HeadOutlineCreator.createHeader(getApplicationContext(), country, overlayColourSelected);
    }

    String deviceManufacturer = Build.MANUFACTURER;
    String deviceModel = Build.MODEL;
    String screenName = "CameraPreviewActivity";
    String screenAction = String.format("Take Photo %s %s", deviceManufacturer, deviceModel);
    Analytics.trackEvent(getApplication(), "Application", screenName, screenAction);

    preview = findViewById(R.id.camera_preview);

    head = findViewById(R.id.head);
    final Bitmap bitmap = BitmapFactory.decodeFile(outlinePath);
    head.setImageBitmap(bitmap);

    FloatingActionButton photo = findViewById(R.id.controls_shoot);
    photo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        takePhoto();
      }
    });

    // No camera is open yet in onCreate, so this only leaves flashModes as an empty list. That
    // keeps the flash button handler from meeting a null list before onResume.
    getFlashModes();

    buttonFlash = findViewById(R.id.controls_flash);
    buttonFlash.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Nothing happens with an empty list. Otherwise the index wraps around, so with three
        // modes, index 2 moves to 3 and then back to 0.
        if (flashModes.size() > 0) {
          flashMode++;
          if (flashMode >= flashModes.size()) {
            flashMode = 0;
          }
          setFlashIcon();
          setFlashMode();
          setTimerIcon();
        }
      }
    });

    buttonSwitch = findViewById(R.id.controls_switch);
    buttonSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Moving to the front camera needs at least two cameras. The old camera is released first,
        // because capturePreview opens a new one and adds a fresh preview view.
        if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK && Camera.getNumberOfCameras() > 1) {
          releaseCamera();
          // The icon shows the camera that the next tap would switch to, not the one now in use.
          buttonSwitch.setImageResource(R.drawable.ic_camera_rear_white_24dp);
          cameraIndex = Camera.CameraInfo.CAMERA_FACING_FRONT;
          capturePreview();
        } else if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          releaseCamera();
          buttonSwitch.setImageResource(R.drawable.ic_camera_front_white_24dp);
          cameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
          capturePreview();
        }
      }
    });

    timerTextView = findViewById(R.id.timer_text);
    buttonTimer = findViewById(R.id.controls_timer);
    buttonTimer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (timer) {
        case ZERO_SECONDS:
          timer = Timer.THREE_SECONDS;
          buttonTimer.setImageResource(R.drawable.ic_timer_3_white_24dp);
          break;
        case TEN_SECONDS:
          timer = Timer.ZERO_SECONDS;
          buttonTimer.setImageResource(R.drawable.ic_timer_off_white_24dp);
          break;
        case THREE_SECONDS:
          timer = Timer.TEN_SECONDS;
          buttonTimer.setImageResource(R.drawable.ic_timer_10_white_24dp);
          break;
        default:
          break;
        }
      }
    });

    buttonResize = findViewById(R.id.resize);
    buttonResize.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (resize) {
        case LARGE:
          resize = Resize.SMALL;
          buttonResize.setImageResource(R.drawable.ic_zoom_out_map_white_24dp);
          break;
        case SMALL:
          resize = Resize.LARGE;
          buttonResize.setImageResource(R.drawable.ic_zoom_in_map_white_24dp);
          break;
        default:
          break;
        }
        // Applies the new size to the outline at once. Later photos and frame samples read the
        // same resize value.
        resizeHeadOverlay();
      }
    });

    ImageView buttonBack = findViewById(R.id.back);
    buttonBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    warning = findViewById(R.id.warning);
    // Sizes the outline for the initial SMALL setting before the first frame, then shows the
    // information dialog unless it was turned off.
    resizeHeadOverlay();
    showCameraPreviewMessage();
  }

  /**
   * Returns the stored default camera, parsed from a string preference that defaults to "1", when
   * no index is set and at least one camera exists. In every other case it writes "0" back to the
   * preference and returns the back camera.
   */
  private int defaultCamera() {
    int camera = Integer.parseInt(sharedPreferences.getString(PassportPhotoApplication.PREFERENCE_DEFAULT_CAMERA, "1"));
    if (cameraIndex == Integer.MIN_VALUE && Camera.getNumberOfCameras() > 0) {
      return camera;
    } else {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(PassportPhotoApplication.PREFERENCE_DEFAULT_CAMERA, "0");
      editor.apply();
    }
    return Camera.CameraInfo.CAMERA_FACING_BACK;
  }

  private void showCameraPreviewMessage() {
    final SharedPreferences sharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(getApplicationContext());
    boolean prefsCameraPreviewAsk = sharedPreferences
        .getBoolean(PassportPhotoApplication.PREFERENCE_TAKE_PHOTO_DONT_ASK_AGAIN, false);
    // The dialog shows on each visit until the user confirms it with the don't-ask-again box
    // checked. onPositive stores the box state either way, using a synchronous commit.
    if (!prefsCameraPreviewAsk) {
      DialogMessage dialog = DialogMessage.newInstance(getApplicationContext().getResources()
          .getString(R.string.take_photo), getResources()
          .getString(R.string.take_photo_information));
      dialog.setDialogHandler(new DialogHandler() {
        @Override
        public void onPositive(boolean isChecked) {
          SharedPreferences.Editor editor = sharedPreferences.edit();
          editor
              .putBoolean(
                  PassportPhotoApplication.PREFERENCE_TAKE_PHOTO_DONT_ASK_AGAIN,
                  isChecked);
          editor.commit();
        }
      });
      dialog.show(getSupportFragmentManager(), "yesNoDialog");
    }
  }

  /**
   * The outline width is a fraction of the screen width, and its height is width times 9/7 (1 +
   * 2/7). For example, a 700 px wide outline is 900 px tall.
   */
  private void resizeHeadOverlay() {
    float width, height;
    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    if (resize == Resize.SMALL) {
      width = size.x * Constants.SMALL_PERCENTAGE;
    } else {
      width = size.x * Constants.LARGE_PERCENTAGE;
    }
    height = (width * (1.0f + (2.0f / 7.0f)));

    ViewGroup.LayoutParams params = head.getLayoutParams();
    params.width = (int) width;
    params.height = (int) height;
    head.setLayoutParams(params);
  }

  private void changeImageView(final ImageView imageView, int id) {
    imageView.setImageResource(id);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releasing in both onPause and onDestroy is harmless because releaseCamera does nothing once
    // camera and cameraPreview are null.
    releaseCamera();
  }

  @Override
  public void onPause() {
    super.onPause();
    releaseCamera();
  }

  /**
   * The callback is cleared before release so that no further frames reach onPreviewFrame. Setting
   * camera to null is what storePhoto checks to detect a released camera.
   */
  private void releaseCamera() {
    if (camera != null) {
      camera.setPreviewCallback(null);
      camera.release();
      camera = null;
    }
    // The preview sits in the container that capturePreview added, so the container goes.
    if (cameraPreview != null) {
      preview.removeView((View) cameraPreview.getParent());
    }
    cameraPreview = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // From KitKat on, immersive sticky mode hides the navigation bar again after a swipe reveals
    // it. Older versions only hide it until the next touch.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      View v = this.getWindow().getDecorView();
      v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    } else {
      View decorView = getWindow().getDecorView();
      int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      decorView.setSystemUiVisibility(uiOptions);
    }
    // The camera is reopened on every resume because onPause released it. This also restores the
    // preview after a photo, since leaving for the preview screen pauses this activity.
    capturePreview();
  }

  /**
   * Nothing is added and the controls stay as they were when getCamera returns null, for example
   * when the camera cannot be opened.
   */
  private void capturePreview() {
    camera = getCamera();
    if (camera != null) {
      cameraPreview = new CameraPreview(CameraPreviewActivity.this, camera, head);

      // The preview size is in the camera's orientation, so its height is matched to the screen
      // width. For example, a 1080 px wide screen with a 1920x1080 preview gives ratio 1.0 and a
      // surface 1920 px tall, which keeps the rotated preview's proportions.
      int width = camera.getParameters().getPreviewSize().width;
      int height = camera.getParameters().getPreviewSize().height;

      Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

      Point size = new Point();
      int w;
      int h;
      // getRealSize on API 17 and later includes the area behind the hidden navigation bar. Older
      // versions fall back to the deprecated width and height calls.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        display.getRealSize(size);
        w = size.x;
        h = size.y;
      } else {
        w = display.getWidth();
        h = display.getHeight();
      }

      double ratio = w / (double) height;

      double newHeight = width * ratio;
      cameraPreview.getHolder().setFixedSize(w, (int) newHeight);

      // The surface is wrapped in a centred layout at least a screen tall. releaseCamera removes
      // this wrapper, not the surface itself.
      LinearLayout linearLayout = new LinearLayout(getApplicationContext());

      linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      linearLayout.setMinimumHeight(h);
      linearLayout.addView(cameraPreview);
      preview.addView(linearLayout);

      RelativeLayout layout = findViewById(R.id.preview_controls);
      // Views added later are drawn on top, so the control bar is raised again above the new
      // preview.
      layout.bringToFront();

      // Flash modes are read from the camera just opened and the current index is applied to it.
      // The switch and timer buttons are then enabled or disabled for that camera.
      getFlashModes();
      setFlashMode();
      setFlashIcon();
      getCameras();
    }
  }

  private Camera getCamera() {
    try {
      // Falls back to the front-facing id when no index was set and at least one camera exists.
      if (cameraIndex == Integer.MIN_VALUE && Camera.getNumberOfCameras() > 0) {
        cameraIndex = Camera.CameraInfo.CAMERA_FACING_FRONT;
      }
      // The field is assigned before setCameraSettings because that method reads the field. Any
      // failure here, such as a camera already in use, is caught below and the method returns
      // null.
      camera = Camera.open(cameraIndex);
      setCameraSettings();

      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraIndex, info);

      // A per-facing preference can turn the preview upside down by adding 180 degrees.
      boolean flip;
      if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        flip = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_FORWARD_PREVIEW_FLIP, false);
      } else {
        flip = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_REAR_PREVIEW_FLIP, false);
      }

      int rotation = 0;
      if (flip) {
        rotation = 180;
      }

      int degrees;
      // The front camera's image is mirrored, so the angle is negated. For example, a front
      // orientation of 270 gives 90, or 270 with flip. A back camera at 90 gives 90, or 270 with
      // flip.
      if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        degrees = (rotation + info.orientation) % 360;
        degrees = (360 - degrees) % 360;
      } else {
        degrees = (info.orientation - rotation + 360) % 360;
      }

      camera.setDisplayOrientation(degrees);
      // From here on every preview frame calls onPreviewFrame.
      camera.setPreviewCallback(CameraPreviewActivity.this);
    } catch (Exception e) {
      Log.e(TAG, "getCamera " + e.getMessage());
      return null;
    }

    return camera;
  }

  private void setCameraSettings() {
    try {
      Camera.Parameters params = camera.getParameters();
      // Sets the raw "orientation" parameter. Scene mode and white balance below are set only when
      // the camera lists them as supported.
      params.set("orientation", "portrait");

      if (params.getSupportedSceneModes() != null) {
        if (params.getSupportedSceneModes().contains(Camera.Parameters.SCENE_MODE_PORTRAIT)) {
          params.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
        }
      }

      if (params.getSupportedWhiteBalance() != null) {
        if (params.getSupportedWhiteBalance().contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
          params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        }
      }

      double offset;
      Camera.Size previewSize = null;
      for (offset = Constants.MIN_ASPECT_TOLERANCE; offset <= Constants.MAX_ASPECT_TOLERANCE; offset += Constants.ASPECT_TOLERANCE_STEP) {
        if (previewSize == null) {
          previewSize = determineBestPreview(params);
        } else {
          break;
        }
      }
      // When no size was found, the camera keeps its own default preview size. The picture size
      // below works the same way.
      if (previewSize != null) {
        Log.d(TAG, "previewSize " + previewSize.width + "x" + previewSize.height);
        params.setPreviewSize(previewSize.width, previewSize.height);
      }

      Camera.Size pictureSize = null;
      for (offset = Constants.MIN_ASPECT_TOLERANCE; offset <= Constants.MAX_ASPECT_TOLERANCE; offset += Constants.ASPECT_TOLERANCE_STEP) {
        if (pictureSize == null) {
          pictureSize = determineBestPicture(params);
        } else {
          break;
        }
      }
      if (pictureSize != null) {
        Log.d(TAG, "pictureSize " + pictureSize.width + "x" + pictureSize.height);
        params.setPictureSize(pictureSize.width, pictureSize.height);
      }

      // All settings are applied at once. If any of them is rejected, the exception is logged and
      // getCamera goes on with the camera's existing parameters.
      camera.setParameters(params);
    } catch (Exception e) {
      Log.e(TAG, "getCameraSettings " + e.getMessage());
    }
  }

  private Camera.Size determineBestPreview(Camera.Parameters parameters) {
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    return determineBestAspectRatio(sizes, "Preview");
  }

  private Camera.Size determineBestPicture(Camera.Parameters parameters) {
    List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
    return determineBestAspectRatio(sizes, "Picture");
  }

  /**
   * Picks the size whose long-to-short ratio is closest to the screen's height over width. For
   * example, on a 1080x2340 screen the target is 2.17, so 2340x1080 (difference 0) beats 1920x1080
   * (difference 0.39). Ties keep the size listed first, and an empty list returns null.
   */
  private Camera.Size determineBestAspectRatio(List<Camera.Size> sizes, String label) {
    Camera.Size result = null;
    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    Point size = new Point();
    int screenWidth;
    int screenHeight;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealSize(size);
      screenWidth = size.x;
      screenHeight = size.y;
    } else {
      screenWidth = display.getWidth();
      screenHeight = display.getHeight();
    }

    double targetRatio = (double) screenHeight / screenWidth;
    double minDiff = Double.MAX_VALUE;

    for (Camera.Size s : sizes) {
      Log.d(TAG, label + " " + s.width + "x" + s.height);
      double ratio = (double) s.width / s.height;
      double thisDiff = Math.abs(targetRatio - ratio);
      if (thisDiff < minDiff) {
        result = s;
        minDiff = thisDiff;
      }
    }

    return result;
  }

  private void getCameras() {
    // Switching needs two cameras, so the switch button is greyed out and not clickable otherwise.
    if (Camera.getNumberOfCameras() > 1) {
      enableImageView(buttonSwitch);
    } else {
      disableImageView(buttonSwitch);
    }
    setTimerIcon();
  }

  public void setFlashMode() {
    // Does nothing without an open camera or when the camera offers no flash modes.
    if (camera != null && flashModes.size() > 0) {
      Camera.Parameters params = camera.getParameters();
      params.setFlashMode(flashModes.get(flashMode));
      camera.setParameters(params);
    }
  }

  /**
   * Rebuilds the list from the current camera in fixed order. With no camera it stays empty, and
   * the index is clamped. For example, torch at index 4 on the back camera becomes 0 on a front
   * camera that only offers off.
   */
  public void getFlashModes() {
    flashModes = new ArrayList<>();
    try {
      if (camera != null) {
        if (camera.getParameters() != null) {
          if (camera.getParameters().getSupportedFlashModes() != null) {
            if (camera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF)) {
              flashModes.add(Camera.Parameters.FLASH_MODE_OFF);
            }
            if (camera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
              flashModes.add(Camera.Parameters.FLASH_MODE_AUTO);
            }
            if (camera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_ON)) {
              flashModes.add(Camera.Parameters.FLASH_MODE_ON);
            }
            if (camera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_RED_EYE)) {
              flashModes.add(Camera.Parameters.FLASH_MODE_RED_EYE);
            }
            if (camera.getParameters().getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
              flashModes.add(Camera.Parameters.FLASH_MODE_TORCH);
            }
          }
        }
      }
      if (flashMode >= flashModes.size()) {
        flashMode = 0;
      }
    } catch (Exception e) {
      Log.e(TAG, "getFlashModes " + e.getMessage());
    }
  }

  private void setFlashIcon() {
    // The button is disabled when fewer than two modes exist, because there is nothing to cycle
    // through.
    if (flashModes.size() > 1) {
      enableImageView(buttonFlash);
      if (flashModes.get(flashMode).equals(Camera.Parameters.FLASH_MODE_OFF)) {
        changeImageView(buttonFlash, R.drawable.ic_flash_off_white_24dp);
      } else if (flashModes.get(flashMode).equals(Camera.Parameters.FLASH_MODE_AUTO)) {
        changeImageView(buttonFlash, R.drawable.ic_flash_auto_white_24dp);
      } else if (flashModes.get(flashMode).equals(Camera.Parameters.FLASH_MODE_ON)) {
        changeImageView(buttonFlash, R.drawable.ic_flash_on_white_24dp);
      } else if (flashModes.get(flashMode).equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
        changeImageView(buttonFlash, R.drawable.ic_remove_red_eye_white_24dp);
      } else if (flashModes.get(flashMode).equals(Camera.Parameters.FLASH_MODE_TORCH)) {
        changeImageView(buttonFlash, R.drawable.ic_flash_flashlight_white_24dp);
      }
    } else {
      disableImageView(buttonFlash);
    }
  }

  /**
   * Enables the timer only for a front-facing camera, which matches takePhoto applying the delay
   * only off the back camera.
   */
  private void setTimerIcon() {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraIndex, info);
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
      disableImageView(buttonTimer);
    } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      enableImageView(buttonTimer);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == getApplicationContext().getResources().getInteger(R.integer.camera_preview_result)) {
      // Success passes the preview screen's result on to the caller and closes this screen. Any
      // other result re-arms the shutter and deletes the photo file named in the returned extras,
      // so the user can shoot again.
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK, data);
        takingPhoto = false;
        finish();
      } else {
        takingPhoto = false;
        Bundle extras = data.getExtras();
        String photoPath = extras.getString(Constants.EXTRA_SINGLE_FILENAME);
        Utils.purgeFile(photoPath);
      }
    }
  }

  private void takePhoto() {
    if (!takingPhoto) {
      takingPhoto = true;
      // The back camera shoots at once. The front camera waits for the selected timer, if one is
      // set.
      if (cameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) {
        storePhoto();
      } else {
        long timerMilliseconds = 0;
        switch (timer) {
        case THREE_SECONDS:
          timerMilliseconds = 3 * 1000;
          break;
        case TEN_SECONDS:
          timerMilliseconds = 10 * 1000;
          break;
        default:
          break;
        }
        if (timerMilliseconds > 0) {
          timerTextView.setVisibility(View.VISIBLE);
          // countDown starts at 99, a marker replaced on the first tick by 3 or 10. Each tick
          // shows the number then lowers it, and onFinish shows 0, takes the photo and hides the
          // counter.
          new CountDownTimer(timerMilliseconds, 975) {
            int countDown = 99;

            @Override
            public void onTick(long millisUntilFinished) {
              if (countDown == 99) {
                switch (timer) {
                case THREE_SECONDS:
                  countDown = 3;
                  break;
                case TEN_SECONDS:
                  countDown = 10;
                  break;
                default:
                  break;
                }
              }
              timerTextView.setText(Integer.toString(countDown));
              countDown--;
            }

            @Override
            public void onFinish() {
              timerTextView.setText("0");
              storePhoto();
              timerTextView.setVisibility(View.GONE);
            }
          }.start();
        } else {
          storePhoto();
        }
      }
    }
  }

  private void storePhoto() {
    if (camera != null) {
      // Only the JPEG callback is given. Once a picture is taken the camera stops its preview, and
      // it comes back through the pause and resume around the preview screen.
      camera.takePicture(null, null,
          new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
              Countries.Country country = Countries.getCountry(getApplicationContext());
              String filename = Utils.getSinglePhotoFilename(getApplicationContext());
              // The raw JPEG goes to a dated cache file. It is deleted after createSinglePhoto has
              // written the cropped result to filename.
              String cacheDateFilename = Utils.getCacheDateFilename(getApplicationContext(), "photo_");
              File pictureFile = new File(cacheDateFilename);
              FileOutputStream outStream;
              try {
                outStream = new FileOutputStream(pictureFile);
                try {
                  outStream.write(data);
                } finally {
                  outStream.close();
                }

                Photo photo = new Photo();
                // Custom mode reads the sizes with their defaults, while the country branch uses
                // the country's stored pixel size.
                if (sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_USE_CUSTOM, false)) {
                  photo.setCountryCode("custom");
                  float widthInMM = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH, PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH_DEFAULT);
                  float heightInMM = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT, PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT_DEFAULT);
                  // This is pixels per millimetre at 300 dpi (about 11.81), so the stored custom
                  // sizes are read as millimetres. The 35 and 45 defaults give 413 x 531 px.
                  float pixelsPerMM = 300.0f / 25.4f;
                  int widthPixels = (int) (widthInMM * pixelsPerMM);
                  int heightPixels = (int) (heightInMM * pixelsPerMM);
                  photo.setWidth(widthPixels);
                  photo.setHeight(heightPixels);
                } else {
                  photo.setCountryCode(country.getCode());
                  photo.setWidth(country.getSize().getPixelWidth());
                  photo.setHeight(country.getSize().getPixelHeight());
                }

                // The crop is worked out against the on-screen preview area, not the picture's own
                // size.
                Rectangle rectangle = new Rectangle(0, 0, preview.getWidth(), preview.getHeight());
                // The same factors that resizeHeadOverlay sizes the outline with, so that the crop
                // matches the outline the user aligned with.
                if (resize == Resize.SMALL) {
                  PhotoProcessor.createSinglePhoto(
                      getApplicationContext(),
                      filename, cacheDateFilename, rectangle,
                      cameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT, Constants.SMALL_PERCENTAGE, photo);
                } else {
                  PhotoProcessor.createSinglePhoto(
                      getApplicationContext(),
                      filename, cacheDateFilename, rectangle,
                      cameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT, Constants.LARGE_PERCENTAGE, photo);
                }
                Utils.purgeFile(cacheDateFilename);
              } catch (Exception e) {
                e.printStackTrace();
                // No photo to preview; the shutter works again.
                takingPhoto = false;
                return;
              }

              // takingPhoto stays true here. onActivityResult clears it when the preview screen
              // returns.
              Intent intent = new Intent(getApplicationContext(), PassportPreviewActivity.class);
              intent.putExtra(Constants.EXTRA_SINGLE_FILENAME, filename);
              startActivityForResult(intent, getApplicationContext().getResources()
                  .getInteger(R.integer.camera_preview_result));

              String screenName = "CameraPreviewActivity";
              Analytics.trackEvent(getApplication(), "Event", screenName, "TakePhoto");
            }
          });
    } else {
      // The camera was released, for example by a pause during the timer: no shot, and the
      // shutter works again.
      takingPhoto = false;
    }
  }

  private void hideImageView(ImageView imageView) {
    try {
      imageView.setVisibility(View.INVISIBLE);
    } catch (Exception e) {
      Log.e(TAG, "hideImageView " + e.getMessage());
    }
  }

  /**
   * Tints the icon's opaque pixels half-transparent white and makes it unclickable.
   * enableImageView restores full white and clickability.
   */
  private void disableImageView(final ImageView imageView) {
    try {
      imageView.setColorFilter(Color.parseColor("#88FFFFFF"), PorterDuff.Mode.SRC_IN);
      imageView.setClickable(false);
    } catch (Exception e) {
      Log.e(TAG, "disableImageView " + e.getMessage());
    }
  }

  private void showImageView(ImageView imageView) {
    try {
      imageView.setVisibility(View.VISIBLE);
    } catch (Exception e) {
      Log.e(TAG, "showImageView " + e.getMessage());
    }
  }

  private void enableImageView(final ImageView imageView) {
    try {
      imageView.setColorFilter(Color.parseColor("#FFFFFFFF"), PorterDuff.Mode.SRC_IN);
      imageView.setClickable(true);
    } catch (Exception e) {
      Log.e(TAG, "disableImageView " + e.getMessage());
    }
  }

  /**
   * Each call empties the app cache folder through Utils before reporting the finishing state, so
   * the cleanup happens whenever anything asks.
   */
  @Override
  public boolean isFinishing() {
    Utils.clearCacheFolder(getApplicationContext());
    return super.isFinishing();
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    SharedPreferences sharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(getApplicationContext());
    // With whiteness detection off, frames are ignored without any further work.
    boolean prefsCameraPreviewWhiteness = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_WHITENESS_DETECTION, false);
    if (!prefsCameraPreviewWhiteness) {
      return;
    }
    // The first frame only starts the clock. After that, a frame is analysed only when more than
    // PREVIEW_SAMPLE_TIME milliseconds have passed since the last analysed one, which limits the
    // cost of JPEG conversion and cropping.
    if (previewTime == Integer.MIN_VALUE) {
      previewTime = Calendar.getInstance().getTimeInMillis();
    }
    long previewDelta = Calendar.getInstance().getTimeInMillis() - previewTime;
    if (previewDelta > Constants.PREVIEW_SAMPLE_TIME) {
      previewTime = Calendar.getInstance().getTimeInMillis();
      Countries.Country country = Countries.getCountry(getApplicationContext());
      // The sample always uses the country's pixel size, even when custom dimensions are on.
      Photo photo = new Photo();
      photo.setCountryCode(country.getCode());
      photo.setWidth(country.getSize().getPixelWidth());
      photo.setHeight(country.getSize().getPixelHeight());

      Bitmap temp = getPreviewBitmap(data);
      // The frame's width and height are swapped, so the rectangle takes the portrait shape the
      // preview is shown in.
      Rectangle rectangle = new Rectangle(0, 0, temp.getHeight(), temp.getWidth());

      Bitmap bitmap;
      if (resize == Resize.SMALL) {
        bitmap = PhotoProcessor.extractSinglePassportPhoto(
            getApplicationContext(), rectangle,
            cameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT,
            Constants.SMALL_PERCENTAGE, photo, temp);
      } else {
        bitmap = PhotoProcessor.extractSinglePassportPhoto(
            getApplicationContext(), rectangle,
            cameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT,
            Constants.LARGE_PERCENTAGE, photo, temp);
      }
      // The warning icon is visible while the cropped region fails the brightness and offset
      // thresholds, and hidden once it passes.
      if (ImageAnalysis.isWhiteEnough(bitmap, Constants.BRIGHTNESS_THRESHOLD, Constants.OFFSET_THRESHOLD)) {
        hideImageView(warning);
      } else {
        showImageView(warning);
      }
      bitmap.recycle();
    }
  }

  /**
   * BitmapFactory cannot decode raw preview bytes, so the frame is wrapped in a YuvImage using the
   * camera's preview format, compressed to JPEG at quality 80, and decoded again. The size comes
   * from the currently open camera, which must not be null.
   */
  private Bitmap getPreviewBitmap(byte[] data) {
    Camera.Parameters parameters = camera.getParameters();
    int width = parameters.getPreviewSize().width;
    int height = parameters.getPreviewSize().height;
    YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    yuv.compressToJpeg(new Rect(0, 0, width, height), 80, out);
    byte[] bytes = out.toByteArray();
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
  }


}
