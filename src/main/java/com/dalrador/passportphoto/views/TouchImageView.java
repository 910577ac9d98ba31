package com.dalrador.passportphoto.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalrador.passportphoto.R;
import com.dalrador.passportphoto.utils.ConversionUtils;

/**
 * A subclass of AppCompatImageView that supports detecting touch events
 * such as pan and scale (pinch).
 */

public class TouchImageView extends AppCompatImageView {

    /**
     * Possible actions that the image can be doing, for the current MotionEvent
     */
    public enum ImageAction {
        NONE,
        TRANSLATING, // Move the center of the image to a different point
        SCALING, // Expand the image outward or inward
    }

    /**
     * Possible image size relative to view size
     */
    public enum ImageSize {
        LARGER,
        SMALLER,
    }

    // Current display scale and translation relative to view size after processing touch events
    private float mImageScale;
    private PointF mImageTranslation;

    // Initial display scale and translation relative to view size required to display the entire image
    private float mBaseScale;
    /**
     * Null until the first layout pass.
     */
    private PointF mBaseTranslation;

    // true if scaling is allowed, false otherwise
    private boolean mAllowScaling;

    // the min and max values for scaling
    private float mMinScale;
    private float mMaxScale;

    // true if translating is allowed, false otherwise
    private boolean mAllowTranslation;

    // minimum change in distance between the pointers of a multi-touch gesture required for scaling to be considered
    private static final int SCALING_THRESHOLD = (int)ConversionUtils.dpToPixels(8);

    // minimum displacement of a multi-touch gesture required for translation to be considered
    private static final int TRANSLATING_THRESHOLD = (int)ConversionUtils.dpToPixels(4);

    // the current action of the image
    private ImageAction mCurrentAction;

    // map from touch interface pointer id to pointer coordinates from the last touch event
    private SparseArray<PointF> mPointers;

    // map from touch interface pointer id to pointer coordinate from the second to last touch event
    private SparseArray<PointF> mPreviousPointers;

    // map from touch interface pointer id to the initial pointer coordinate. this is the coordinate
    // of the pointer when it first touches the screen during a multi-touch event
    private SparseArray<PointF> mInitialPointers;

    // DPI of the display, used for converting pixels to inches or vice versa
    private static final float DENSITY_DPI = Resources.getSystem().getDisplayMetrics().densityDpi;

    /**
     * @param context A context object for System level operations
     * @param attrs Attribute set from XML to overwrite default values
     */
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchImageView);

        mAllowScaling = a.getBoolean(R.styleable.TouchImageView_allow_scaling, true);
        // Defaults allow zooming from the fitted size (1) up to twice that (2).
        mMinScale = a.getFloat(R.styleable.TouchImageView_min_scale, 1f);
        mMaxScale = a.getFloat(R.styleable.TouchImageView_max_scale, 2f);
        mAllowTranslation = a.getBoolean(R.styleable.TouchImageView_allow_translation, true);

        a.recycle();

        // initialize values
        mImageTranslation = new PointF(0, 0);
        // 1 means the image exactly fits the view at mBaseScale. The min and max limits are
        // multiples of this fitted size.
        mImageScale = 1;
        mCurrentAction = ImageAction.NONE;

        mInitialPointers = new SparseArray<>();
        mPreviousPointers = new SparseArray<>();
        mPointers = new SparseArray<>();
    }

    /**
     * Get the corresponding point in the image that is currently being displayed at the specified
     * point.
     *
     * For example, if the image is displayed with the top left corner being at point
     * (100, 100), and the image is in full scale (The width and height are the same
     * as the view's width and height), then calling computeImagePoint((140, 180)) will return
     * (40, 80) - take note that this value does not need to be limited by the actual values of
     * the image's size.
     *
     * @param viewPoint Point in the view's coordinate space
     * @return The resulting point in the image's coordinate space
     */
    public PointF computeImagePoint(PointF viewPoint) {
        PointF result = new PointF();
        result.set(viewPoint);

        // Undoes updateImageMatrix: subtract the total translation, then divide by the total
        // scale. With base translation (100, 100), no extra translation and total scale 2, (140,
        // 180) maps to (20, 40). mBaseTranslation is only assigned in computeBaseTranslation, so
        // this needs onLayout to have run first.
        result.x -= mBaseTranslation.x + mImageTranslation.x;
        result.y -= mBaseTranslation.y + mImageTranslation.y;

        result.x /= mBaseScale * mImageScale;
        result.y /= mBaseScale * mImageScale;

        return result;
    }

    /**
     * @return The image's width as currently displayed (base scale combined with the current scale)
     */
    public float getScaledImageWidth() {
        return getDrawable().getIntrinsicWidth() * (mBaseScale * mImageScale);
    }

    /**
     * @return The image's height as currently displayed (base scale combined with the current scale)
     */
    public float getScaledImageHeight() {
        return getDrawable().getIntrinsicHeight() * (mBaseScale * mImageScale);
    }

    /**
     * Determines if the displayed image is wider than the view
     *
     * @return ImageSize.LARGER if the image's width is larger than the view's width,
     *         ImageSize.SMALLER otherwise
     */
    public ImageSize computeHorizontalSize() {
        // An image exactly as wide as the view counts as SMALLER.
        if (getScaledImageWidth() > getMeasuredWidth()) {
            return ImageSize.LARGER;
        } else {
            return ImageSize.SMALLER;
        }
    }

    /**
     * Determines if the displayed image is taller than the view
     *
     * @return ImageSize.LARGER if the image's height is larger than the view's height,
     *         ImageSize.SMALLER otherwise
     */
    public ImageSize computeVerticalSize() {
        if (getScaledImageHeight() > getMeasuredHeight()) {
            return ImageSize.LARGER;
        } else {
            return ImageSize.SMALLER;
        }
    }

    /**
     * Computes the distance between 2 points
     */
    private static float computeDistance(PointF pt1, PointF pt2) {
        float deltaX = pt1.x - pt2.x;
        float deltaY = pt1.y - pt2.y;
        return (float)Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Computes the average of 2 points
     */
    private static PointF computeAveragePoint(PointF pt1, PointF pt2) {
        return new PointF((pt1.x + pt2.x) / 2, (pt1.y + pt2.y) / 2);
    }

    /**
     * Handles multi-touch events. Determines which action to take based on the previous state,
     * then takes that action.
     */
    private void handlePointerMoved() {
        // Only exactly two pointers drive a gesture; with one or three fingers down, positions are
        // still tracked but nothing moves. valueAt(i) means the same pointer in all three arrays
        // because they always hold the same ids.
        if (mPointers.size() == 2) {
            PointF point1 = mPointers.valueAt(0);
            PointF point2 = mPointers.valueAt(1);
            PointF prevPoint1 = mPreviousPointers.valueAt(0);
            PointF prevPoint2 = mPreviousPointers.valueAt(1);
            PointF initPoint1 = mInitialPointers.valueAt(0);
            PointF initPoint2 = mInitialPointers.valueAt(1);

            PointF midPoint = computeAveragePoint(point1, point2);
            PointF prevMidPoint = computeAveragePoint(prevPoint1, prevPoint2);
            PointF initMidPoint = computeAveragePoint(initPoint1, initPoint2);

            float midPointShift = computeDistance(midPoint, prevMidPoint);

            // Determine which action to take if the action hasn't already been set
            switch (mCurrentAction) {
                case NONE:
                    float distance = computeDistance(point1, point2);
                    float initDistance = computeDistance(initPoint1, initPoint2);

                    // Scaling is tested first, so a gesture that both spreads by 8dp and shifts by
                    // 4dp becomes scaling.
                    if (distance >= initDistance + SCALING_THRESHOLD ||
                            distance <= initDistance - SCALING_THRESHOLD) {
                        mCurrentAction = ImageAction.SCALING;
                    } else if (computeDistance(midPoint, initMidPoint) >= TRANSLATING_THRESHOLD) {
                        mCurrentAction = ImageAction.TRANSLATING;
                    }
                    break;
            }

            switch (mCurrentAction) {
                case TRANSLATING:
                    // don't translate if there's no mid point shift
                    if (midPointShift > 0) {
                        // the change in x and y distances of the mid point from last time
                        float deltaX = midPoint.x - prevMidPoint.x;
                        float deltaY = midPoint.y - prevMidPoint.y;

                        mImageTranslation.x += deltaX;
                        mImageTranslation.y += deltaY;

                        int viewWidth = getMeasuredWidth();
                        int viewHeight = getMeasuredHeight();

                        // limit translation so that the image stays within visible bounds
                        switch (computeHorizontalSize()) {
                            case LARGER:
                                // For an image wider than the view, its left edge may not pass the
                                // view's left edge and its right edge may not pass the view's
                                // right edge, so the image always covers the view. With base x 0,
                                // view 1000 and image 1500, x stays within [-500, 0].
                                if (mImageTranslation.x > -mBaseTranslation.x) {
                                    mImageTranslation.x = -mBaseTranslation.x;
                                }

                                if (mImageTranslation.x < viewWidth - getScaledImageWidth() - mBaseTranslation.x) {
                                    mImageTranslation.x = viewWidth - getScaledImageWidth() - mBaseTranslation.x;
                                }
                                break;
                            case SMALLER:
                                // For an image no wider than the view, it must stay fully inside
                                // it. With base x 100, view 1000 and image 800, x stays within
                                // [-100, 100].
                                if (mImageTranslation.x < -mBaseTranslation.x) {
                                    mImageTranslation.x = -mBaseTranslation.x;
                                }

                                if (mImageTranslation.x > viewWidth - getScaledImageWidth() - mBaseTranslation.x) {
                                    mImageTranslation.x = viewWidth - getScaledImageWidth() - mBaseTranslation.x;
                                }
                                break;
                        }

                        switch (computeVerticalSize()) {
                            case LARGER:
                                // Same bounds as the horizontal case, applied to the top and
                                // bottom edges.
                                if (mImageTranslation.y > -mBaseTranslation.y) {
                                    mImageTranslation.y = -mBaseTranslation.y;
                                }

                                if (mImageTranslation.y < viewHeight - getScaledImageHeight() - mBaseTranslation.y) {
                                    mImageTranslation.y = viewHeight - getScaledImageHeight() - mBaseTranslation.y;
                                }
                                break;
                            case SMALLER:
                                if (mImageTranslation.y < -mBaseTranslation.y) {
                                    mImageTranslation.y = -mBaseTranslation.y;
                                }

                                if (mImageTranslation.y > viewHeight - getScaledImageHeight() - mBaseTranslation.y) {
                                    mImageTranslation.y = viewHeight - getScaledImageHeight() - mBaseTranslation.y;
                                }
                                break;
                        }

                        updateImageMatrix();
                    }
                    break;
                case SCALING:
                    // don't scale if there's no mid point shift
                    if (midPointShift > 0) {
                        // Captured before mImageScale changes, because getScaledImageWidth reads
                        // it.
                        float initImageWidth = getScaledImageWidth();
                        float initImageHeight = getScaledImageHeight();

                        // change in distance between the points from the last event
                        float deltaDist = computeDistance(point1, point2) - computeDistance(prevPoint1, prevPoint2);

                        // the change in scale (zoom) factor resulting from this event: the change
                        // in distance between the points (in pixels) divided by the DPI of the
                        // display, added to the current zoom factor
                        mImageScale += (deltaDist / DENSITY_DPI);

                        // restrict scale within the min & max limits
                        if (mImageScale < mMinScale) {
                            mImageScale = mMinScale;
                        }

                        if (mImageScale > mMaxScale) {
                            mImageScale = mMaxScale;
                        }

                        // the change in translation due to scaling: translate the image in the
                        // opposite direction of the change in image size by half the change in
                        // size, so that the image remains centered
                        float deltaWidth = (getScaledImageWidth() - initImageWidth) / 2;
                        float deltaHeight = (getScaledImageHeight() - initImageHeight) / 2;

                        mImageTranslation.x -= deltaWidth;
                        mImageTranslation.y -= deltaHeight;

                        updateImageMatrix();
                    }
                    break;
            }
        }
    }

    /**
     * Handles all pointers having been lifted
     */
    public void handlePointersUp() {
        mCurrentAction = ImageAction.NONE;
    }

    /**
     * Compute the base scale, which is the image size multiplier required such that the image fits
     * within the screen's dimensions, while maintaining it's aspect ratio
     */
    private void computeBaseScale() {
        // Consider scaling the image such that its width matches the view's width; if its
        // height then still fits within the view, that is the correct scale factor,
        // otherwise match the view's height instead
        float viewWidth = getMeasuredWidth();
        float viewHeight = getMeasuredHeight();

        float imageWidth = getDrawable().getIntrinsicWidth();
        float imageHeight = getDrawable().getIntrinsicHeight();

        // Fit by width unless that overflows the height. A 500x1500 image in a 1000x1500 view
        // would become 3000 tall, so it is fitted by height instead, giving 1.0.
        float scaledHeight = imageHeight * (viewWidth / imageWidth);

        if (scaledHeight <= viewHeight) {// image top and bottom within the view
            mBaseScale = viewWidth / imageWidth;
        } else {
            mBaseScale = viewHeight / imageHeight;
        }
    }

    /**
     * Compute the base translation, which is the amount to translate the image so that it is
     * centered perfectly within the screen's dimensions
     */
    private void computeBaseTranslation() {
        float viewWidth = getMeasuredWidth();
        float viewHeight = getMeasuredHeight();

        // The base fit alone, without mImageScale: the zoom's own offset is kept in
        // mImageTranslation, so a layout pass after zooming leaves the image where it was.
        float scaledWidth = getDrawable().getIntrinsicWidth() * mBaseScale;
        float scaledHeight = getDrawable().getIntrinsicHeight() * mBaseScale;

        mBaseTranslation = new PointF(viewWidth / 2 - scaledWidth / 2, viewHeight / 2 - scaledHeight / 2);
    }

    /**
     * Apply the current scale and translation to the ImageView matrix
     */
    private void updateImageMatrix() {
        Matrix mat = getImageMatrix();

        // Scale first, then translate in view pixels: a point p lands at p * s + t, which is what
        // computeImagePoint inverts.
        mat.setScale(mBaseScale * mImageScale, mBaseScale * mImageScale);
        mat.postTranslate(mBaseTranslation.x + mImageTranslation.x, mBaseTranslation.y + mImageTranslation.y);

        // required for rendering
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // ImageView's layout changed
        computeBaseScale();
        // Must follow computeBaseScale because it reads mBaseScale through getScaledImageWidth.
        // updateImageMatrix needs both values.
        computeBaseTranslation();
        updateImageMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // register the pointer coordinate as the current, previous and initial
                PointF point = new PointF();
                PointF initPoint = new PointF();
                PointF prevPoint = new PointF();

                // All three start at the touch-down spot, so the first move's delta and the
                // threshold checks are measured from there.
                point.x = prevPoint.x = initPoint.x = event.getX(actionIndex);
                point.y = prevPoint.y = initPoint.y = event.getY(actionIndex);

                mPointers.put(pointerId, point);
                mPreviousPointers.put(pointerId, prevPoint);
                mInitialPointers.put(pointerId, initPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerCount = event.getPointerCount();

                for (int i = 0; i < pointerCount; i++) {
                    // Assumes every pointer in the event was registered on a down event. The
                    // stored PointF objects are mutated in place, so the arrays keep the same
                    // instances.
                    point = mPointers.get(event.getPointerId(i));
                    prevPoint = mPreviousPointers.get(event.getPointerId(i));

                    // Set the previous to the last current pointer coordinated
                    prevPoint.x = point.x;
                    prevPoint.y = point.y;

                    // Replace the current pointer position with the new position
                    point.x = event.getX(i);
                    point.y = event.getY(i);
                }

                handlePointerMoved();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends every pointer of the gesture, not only the one at its index.
                mPointers.clear();
                mPreviousPointers.clear();
                mInitialPointers.clear();
                handlePointersUp();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Remove from all three arrays so their indexes stay aligned for valueAt.
                mPointers.remove(pointerId);
                mPreviousPointers.remove(pointerId);
                mInitialPointers.remove(pointerId);

                // The action resets only when the last finger lifts. Swapping one of two fingers
                // keeps the latched action, and the new finger's initial point is its own down
                // position.
                if (mPointers.size() == 0) {
                    handlePointersUp();
                }

                break;
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
