package com.dalrador.passportphoto.activities;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the camera preview. When the camera supports focus areas, a tap focuses and meters on the
 * touched spot.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
    private static final String TAG = "CameraPreview";
    private final Camera camera;
    private final View view;
    private boolean previewRunning = false;

    private static final int TOUCH_OFFSET = 50;

    private boolean supportsAutoFocus = false;
    private boolean supportsMetering = false;
    private boolean focusing = false;

    public CameraPreview(Context context, Camera camera, View view) {
        super(context);
        this.camera = camera;
        this.view = view;

        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        determineAutoFocus();
    }

    /**
     * Only reads whether focus and metering areas are supported. Tap-to-focus is installed only
     * when there is at least one focus area.
     */
    private void determineAutoFocus() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        if (parameters.getMaxNumFocusAreas() > 0) {
            supportsAutoFocus = true;
        }

        if (parameters.getMaxNumMeteringAreas() > 0) {
            supportsMetering = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    /**
     * Start the camera and display the preview
     */
    public void startPreview() {
        // Repeated calls do nothing once running. If starting throws, the flag stays false so a
        // later surfaceCreated tries again.
        if (!previewRunning) {
            try {
                try {
                    camera.setPreviewDisplay(getHolder());
                    camera.startPreview();
                    if (supportsAutoFocus) {
                        view.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    focusOnTouch(v, event);
                                }
                                // Every touch on the view is consumed, not only ACTION_DOWN.
                                return true;
                            }
                        });
                    }
                    previewRunning = true;
                } catch (RuntimeException e) {
                    Log.e(TAG, e.getMessage());
                }
            } catch (IOException e) {
                Log.e(TAG, "startPreview " + e.getMessage());
            }
        }
    }

    /**
     * Make necessary setting to perform auto focus
     *
     * @param v     view
     * @param event motion event
     */
    private void focusOnTouch(View v, MotionEvent event) {
        // While an autofocus is pending, further taps are ignored until onAutoFocus clears the
        // flag.
        if (!focusing && previewRunning && camera != null) {
            focusing = true;
            List<Camera.Area> focusList = new ArrayList<>();
            Rect focusRect = getTouchRect(v, event);
            // 1000 is the highest weight a Camera.Area accepts.
            Camera.Area focusArea = new Camera.Area(focusRect, 1000);
            focusList.add(focusArea);

            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusAreas(focusList);

                if (supportsMetering) {
                    parameters.setMeteringAreas(focusList);
                }

                camera.setParameters(parameters);

            } catch (Exception e) {
                Log.e(TAG, "focusOnTouch " + e.getMessage());
            }
            // Autofocus runs even if applying the focus areas failed.
            camera.autoFocus(this);
        }
    }

    /**
     * Return the rectangle occupied by motion event
     *
     * @param view  view
     * @param event motion event
     * @return rectangle of the position in the view that motion event occurred
     */
    private Rect getTouchRect(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Maps a 100 x 100 pixel square around the tap onto the camera's -1000..1000 range. With a
        // 1000 pixel wide preview at x 0, a tap at x 500 gives -100..100. A tap near an edge, or
        // below the preview's height, moves the square back inside the preview.
        int left = Math.max(TOUCH_OFFSET, Math.min(this.getWidth() - TOUCH_OFFSET, location[0] + (int) event.getX()));
        int top = Math.max(TOUCH_OFFSET, Math.min(this.getHeight() - TOUCH_OFFSET, location[1] + (int) event.getY()));

        Rect rect = new Rect(left - TOUCH_OFFSET, top - TOUCH_OFFSET, left + TOUCH_OFFSET, top + TOUCH_OFFSET);

        return new Rect(
                rect.left * 2000 / this.getWidth() - 1000,
                rect.top * 2000 / this.getHeight() - 1000,
                rect.right * 2000 / this.getWidth() - 1000,
                rect.bottom * 2000 / this.getHeight() - 1000);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        view.setOnTouchListener(null);
        // The next surfaceCreated binds the new surface and installs tap-to-focus again.
        previewRunning = false;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Cleared on failure too, so the next tap can focus again.
        focusing = false;
    }

}
