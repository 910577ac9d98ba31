/*
 * Robolectric tests of the tour screen. They check that next and back step through its eight pages
 * and that the last page swaps the controls for a finished button. They also check that leaving by
 * finished or skip closes the screen and stores the tour as seen.
 */
package com.dalrador.passportphoto;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dalrador.passportphoto.activities.TourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalrador.passportphoto.TestSupport.idle;
import static com.dalrador.passportphoto.TestSupport.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    @Test
    public void nextBackAndFinishedWalkTheEightPagesAndStoreTheTourAsSeen() {
        TourActivity tour = Robolectric.setupActivity(TourActivity.class);
        ViewPager pager = tour.findViewById(R.id.tour_pager);
        assertEquals(8, pager.getAdapter().getCount());
        // Seven clicks take the pager from page 0 to the last page, 7, checking each step after
        // the looper runs.
        for (int page = 1; page < 8; page++) {
            tour.findViewById(R.id.next).performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, tour.findViewById(R.id.tour_finished).getVisibility());
        assertEquals(View.GONE, tour.findViewById(R.id.tour_controls).getVisibility());

        // On a later page, back steps one page back, from 7 to 6, instead of closing the screen.
        tour.onBackPressed();
        assertEquals(6, pager.getCurrentItem());
        tour.findViewById(R.id.finished).performClick();
        assertTrue(tour.isFinishing());
        // getBoolean would return the default true if nothing were stored, so false proves the
        // activity wrote the flag.
        assertFalse(preferences().getBoolean("prefs_tour", true));
    }

    @Test
    public void backStaysOnTheFirstPageAndSkipLeaves() {
        TourActivity tour = Robolectric.setupActivity(TourActivity.class);
        // On page 0, back neither leaves the screen nor moves the pager.
        tour.onBackPressed();
        assertFalse(tour.isFinishing());
        assertEquals(0, ((ViewPager) tour.findViewById(R.id.tour_pager)).getCurrentItem());
        tour.findViewById(R.id.skip).performClick();
        assertTrue(tour.isFinishing());
        assertFalse(preferences().getBoolean("prefs_tour", true));
    }
}
