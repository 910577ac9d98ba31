/*
 * Runs a full-screen tour of eight fragment pages in a ViewPager. The next button moves forward,
 * back moves one page backward, and reaching the last page swaps the control bar for the finished
 * bar. Both skip and finished log an analytics event, then exit, which stores PREFERENCE_TOUR as
 * false and closes the activity.
 */
package com.dalrador.passportphoto.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrador.passportphoto.Analytics;
import com.dalrador.passportphoto.PassportPhotoApplication;
import com.dalrador.passportphoto.R;
import com.dalrador.passportphoto.fragments.TourPage1Fragment;
import com.dalrador.passportphoto.fragments.TourPage2Fragment;
import com.dalrador.passportphoto.fragments.TourPage3Fragment;
import com.dalrador.passportphoto.fragments.TourPage4Fragment;
import com.dalrador.passportphoto.fragments.TourPage5Fragment;
import com.dalrador.passportphoto.fragments.TourPage6Fragment;
import com.dalrador.passportphoto.fragments.TourPage7Fragment;
import com.dalrador.passportphoto.fragments.TourPage8Fragment;

public class TourActivity extends FragmentActivity
{
    private class TourStatePagerAdapter extends FragmentStatePagerAdapter
    {
        public TourStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Positions 0 to 7 map to the eight pages in order, matching getCount; any other
            // position returns null.
            switch(position)
            {
                case 0:
                    return new TourPage1Fragment();
                case 1:
                    return new TourPage2Fragment();
                case 2:
                    return new TourPage3Fragment();
                case 3:
                    return new TourPage4Fragment();
                case 4:
                    return new TourPage5Fragment();
                case 5:
                    return new TourPage6Fragment();
                case 6:
                    return new TourPage7Fragment();
                case 7:
                    return new TourPage8Fragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return PAGES;
        }
    }

    /**
     * Used both as the page count and, through PAGES - 1, to detect the last page.
     */
    private static final int PAGES = 8;
    private ViewPager tourPager;
    private LinearLayout tourControls;
    private LinearLayout tourFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the tour uses the whole screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.tour_activity);

        tourPager = findViewById(R.id.tour_pager);
        TourStatePagerAdapter tourStatePagerAdapter = new TourStatePagerAdapter(getSupportFragmentManager());
        tourPager.setAdapter(tourStatePagerAdapter);
        tourPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the last page changes the bars, and nothing here switches them back, so
                // returning to an earlier page keeps the finished bar showing.
                if (position == PAGES -1)
                {
                    tourControls.setVisibility(View.GONE);
                    tourFinished.setVisibility(View.VISIBLE);
                }
            }
        }
        );

        tourControls = findViewById(R.id.tour_controls);
        tourFinished = findViewById(R.id.tour_finished);


        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Analytics.trackEvent(getApplication(), "Application", "TourActivity", "Skipped");
                exit();
            }
        });
        findViewById(R.id.finished).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Analytics.trackEvent(getApplication(), "Application", "TourActivity", "Finished");
                exit();
            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Advances one page with a smooth scroll.
                tourPager.setCurrentItem(tourPager.getCurrentItem() + 1, true);
            }
        });
    }

    private void exit()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the tour flag as false with a synchronous commit before finishing.
        editor.putBoolean(PassportPhotoApplication.PREFERENCE_TOUR, false);
        editor.commit();
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // On the first page, back does nothing because the superclass is not called.
        if (tourPager.getCurrentItem() > 0)
        {
            tourPager.setCurrentItem(tourPager.getCurrentItem() - 1);
        }
    }
}
