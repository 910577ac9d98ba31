/*
 * Robolectric tests of the touch image view and the brush dialog. touch builds a multi-pointer
 * MotionEvent and passes it to the view's onTouchEvent. gesture strings such events into a full
 * two-finger sequence of down, moves and up. value reads one entry of the view's image matrix, so
 * the tests can check translation and scale after each gesture.
 */
package com.dalrador.passportphoto;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.dalrador.passportphoto.activities.ExampleTouchViewActivity;
import com.dalrador.passportphoto.dialog.DialogEditBrush;
import com.dalrador.passportphoto.views.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalrador.passportphoto.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static void touch(TouchImageView view, int action, float... xy) {
        // xy holds x, y pairs, one per finger; each finger's pointer id is its pair's index, so
        // the first finger is id 0.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all zero and
        // precision is 1; the event goes straight to onTouchEvent rather than through the view
        // tree.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers go down at the first two points and move to the next two, then lift. */
    private static void gesture(TouchImageView view, float x1, float y1, float x2, float y2, float... moves) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // The shifted pointer index marks index 1, the second finger, as the one going down; the
        // pointer-up below marks the same finger lifting.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x1, y1, x2, y2);
        // moves is read four at a time as both fingers' new positions; a length that is not a
        // multiple of four runs past the end of the array.
        for (int i = 0; i < moves.length; i += 4) {
            touch(view, MotionEvent.ACTION_MOVE, moves[i], moves[i + 1], moves[i + 2], moves[i + 3]);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x1, y1, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private static float value(TouchImageView view, int index) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[index];
    }

    @Test
    public void twoFingersMoveAndPinchTheImageWithinItsLimits() {
        ExampleTouchViewActivity activity = Robolectric.setupActivity(ExampleTouchViewActivity.class);
        TouchImageView view = (TouchImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        float baseScale = value(view, Matrix.MSCALE_X);
        float baseY = value(view, Matrix.MTRANS_Y);
        // The image starts more than 60 pixels below the top, leaving room to drag it both up and
        // down.
        assertTrue(baseY > 60);

        // Both fingers move down 50 and keep their gap, so this is a pure pan of 50.
        gesture(view, 100, 200, 200, 200, 100, 250, 200, 250);
        assertEquals(baseY + 50, value(view, Matrix.MTRANS_Y), 0.5);
        // A drag far upward stops with the image's top edge at 0 instead of following the fingers.
        gesture(view, 100, 200, 200, 200, 100, -2000, 200, -2000);
        assertEquals(0, value(view, Matrix.MTRANS_Y), 0.5);

        // The finger gap grows from 100 to 210, a change of 110, and the test expects the scale to
        // be multiplied by 1 + 110/160.
        gesture(view, 100, 200, 200, 200, 50, 200, 260, 200);
        float scale = value(view, Matrix.MSCALE_X);
        assertEquals(baseScale * (1 + 110f / 160), scale, 0.01);
        // A much wider spread is capped at twice the starting scale, even though this gesture
        // begins above the starting scale already.
        gesture(view, 100, 200, 200, 200, 0, 200, 900, 200);
        assertEquals(baseScale * 2, value(view, Matrix.MSCALE_X), 0.01);

        // A parent cancels a two-finger drag: a later one-finger drag moves nothing
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        touch(view, MotionEvent.ACTION_MOVE, 100, 250, 200, 250);
        float y = value(view, Matrix.MTRANS_Y);
        // Cancel ends the gesture without any pointer-up events. The one-finger down and move that
        // follow must leave the translation where the cancelled drag put it.
        touch(view, MotionEvent.ACTION_CANCEL, 100, 250, 200, 250);
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        touch(view, MotionEvent.ACTION_MOVE, 100, 300);
        assertEquals(y, value(view, Matrix.MTRANS_Y), 0.5);
    }

    @Test
    public void brushDialogReportsSaveAndGivesTheChosenValues() {
        ExampleTouchViewActivity activity = Robolectric.setupActivity(ExampleTouchViewActivity.class);
        DialogEditBrush brush = new DialogEditBrush();
        boolean[] saved = {false};
        // saved becomes true only if the handler is called with false, which the positive button
        // must do.
        brush.setDialogHandler(flag -> saved[0] = !flag);
        brush.show(activity.getFragmentManager(), "brush");
        // Commits the show at once so that getDialog returns the dialog; idle then runs the
        // dialog's posted work.
        activity.getFragmentManager().executePendingTransactions();
        idle();
        AlertDialog dialog = (AlertDialog) brush.getDialog();
        ((SeekBar) dialog.findViewById(R.id.skb_size)).setProgress(30);
        ((SeekBar) dialog.findViewById(R.id.skb_hardness)).setProgress(50);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(saved[0]);
        assertEquals(30, brush.getSize());
        // Hardness progress 50 is expected back as 0.5, while size progress 30 comes back
        // unchanged as 30.
        assertEquals(0.5f, brush.getHardness(), 0);
    }
}
