/*
 * Shows a preference fragment loaded from an XML resource under a toolbar with an up button. The
 * fragment links each "use custom" checkbox to the list it overrides: the country list is enabled
 * only while custom size is unchecked, and the paper list only while custom paper is unchecked. It
 * also writes summaries for the custom size and custom paper screens from stored float values,
 * once when created and again on every resume.
 */
package com.dalrador.passportphoto.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalrador.passportphoto.PassportPhotoApplication;
import com.dalrador.passportphoto.R;

public class SettingsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(R.id.settings_frame, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only home calls finish, but true is returned for every item, so no selection reaches the
        // superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    public static class SettingsFragment extends PreferenceFragment 
    {
        private CheckBoxPreference prefsUseCustom;
        private PreferenceScreen prefsSetCustomSize;
        private ListPreference prefsCountry;
        private ListPreference prefsCameraOutline;
        private CheckBoxPreference prefsUseCustomPaper;
        private PreferenceScreen prefsSetCustomPaperSize;
        private ListPreference prefsPaper;
        private ListPreference prefsBorderColour;

        @Override
        public void onCreate(Bundle savedInstanceState) 
        {
            super.onCreate(savedInstanceState);
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.preference);

            prefsUseCustom = (CheckBoxPreference) findPreference(PassportPhotoApplication.PREFERENCE_USE_CUSTOM);
            prefsSetCustomSize = (PreferenceScreen) findPreference(PassportPhotoApplication.PREFERENCE_SET_CUSTOM_SIZE);
            prefsCountry = (ListPreference) findPreference(PassportPhotoApplication.PREFERENCE_COUNTRY);
            prefsCameraOutline = (ListPreference) findPreference(PassportPhotoApplication.PREFERENCE_CAMERA_FACE_OUTLINE_COLOUR);
            prefsUseCustomPaper = (CheckBoxPreference) findPreference(PassportPhotoApplication.PREFERENCE_USE_CUSTOM_PAPER);
            prefsSetCustomPaperSize = (PreferenceScreen) findPreference(PassportPhotoApplication.PREFERENCE_SET_CUSTOM_PAPER_SIZE);
            prefsPaper = (ListPreference) findPreference(PassportPhotoApplication.PREFERENCE_PHOTO_SIZE);
            prefsBorderColour = (ListPreference) findPreference(PassportPhotoApplication.PREFERENCE_BORDER_COLOUR);

            // Sets the initial enabled state from the saved checkbox value; the click listener
            // keeps it in step afterwards.
            prefsCountry.setEnabled(!prefsUseCustom.isChecked());
            prefsUseCustom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // The checkbox has already toggled by the time the listener runs, so isChecked
                    // gives the new state.
                    prefsCountry.setEnabled(!prefsUseCustom.isChecked());
                    // Returning false leaves the click unconsumed, so the preference's default
                    // handling continues.
                    return false;
                }
            });

            prefsPaper.setEnabled(!prefsUseCustomPaper.isChecked());
            prefsUseCustomPaper.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    prefsPaper.setEnabled(!prefsUseCustomPaper.isChecked());
                    return false;
                }
            });

            updateSummaries();
        }

        @Override
        public void onResume()
        {
            super.onResume();
            // Summaries are read again on each resume so that values stored while the fragment was
            // in the background appear.
            updateSummaries();
        }

        private void updateSummaries()
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Stored values are floats cast to int, which truncates; for example, 35.9 is shown as
            // 35.
            int width = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH, PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH_DEFAULT);
            int height = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT, PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT_DEFAULT);
            int insideBorder = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_INNER, PassportPhotoApplication.PREFERENCE_CUSTOM_INNER_DEFAULT);
            int outsideBorder = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_OUTER, PassportPhotoApplication.PREFERENCE_CUSTOM_OUTER_DEFAULT);
            String mm = getString(R.string.mm);
            // With width 35, height 45, outer 2 and inner 3, this gives "35mm x 45mm (2mm - 3mm)",
            // using R.string.mm as the unit; the outer border comes before the inner one.
            String summary = String.format(getActivity().getResources().getConfiguration().locale,
                    "%d%s x %d%s (%d%s - %d%s)",
                    width, mm, height, mm, outsideBorder, mm, insideBorder, mm);
            prefsSetCustomSize.setSummary(summary);

            int paperWidth = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_WIDTH, PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_WIDTH_DEFAULT);
            int paperHeight = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_HEIGHT, PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_HEIGHT_DEFAULT);
            String paperSummary = String.format(getActivity().getResources().getConfiguration().locale,
                    "%d%s x %d%s",
                    paperWidth, mm, paperHeight, mm);
            prefsSetCustomPaperSize.setSummary(paperSummary);
        }
    }
}
