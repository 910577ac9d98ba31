/*
 * Screen for setting a custom paper size in whole millimetres; the dialogs accept a width of 80 to
 * 350 and a height of 80 to 250. Each dimension has a slider and a text view, and the slider's
 * progress is the value less 80. Every slider change writes the value as a float to the default
 * shared preferences, where PhotoSheetCalculator.getPhotoSheet reads it. Tapping a text view opens
 * a dialog for typing a value, and onValueResult then moves the slider, whose listener saves it.
 */
package com.dalrador.passportphoto.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalrador.passportphoto.PassportPhotoApplication;
import com.dalrador.passportphoto.R;
import com.dalrador.passportphoto.utils.Utils;

import java.util.Locale;

public class CustomPaperSettingsActivity extends AppCompatActivity {
    private Toolbar toolbar;

    private TextView txtPaperWidth;
    private TextView txtPaperHeight;
    private SeekBar skbPaperWidth;
    private SeekBar skbPaperHeight;

    private SharedPreferences sharedPreferences;
    /**
     * A single editor is kept for the life of the screen. Each slider change puts a value and
     * applies it, which saves without blocking.
     */
    private SharedPreferences.Editor preferenceEditor;

    /**
     * These tell getValue and onValueResult which dimension a dialog is for.
     */
    private static final int ID_PAPER_WIDTH = 1;
    private static final int ID_PAPER_HEIGHT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_paper_size);

        toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferenceEditor = sharedPreferences.edit();

        txtPaperWidth = findViewById(R.id.paper_width_text);
        txtPaperHeight = findViewById(R.id.paper_height_text);
        skbPaperWidth = findViewById(R.id.paper_width);
        skbPaperHeight = findViewById(R.id.paper_height);

        setSeekBarTint(skbPaperWidth);
        setSeekBarTint(skbPaperHeight);

        // On clicking the paper width text-view get a proper value for it
        txtPaperWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValue(80, 350, ID_PAPER_WIDTH, txtPaperWidth.getText());
            }
        });

        // On clicking the paper height text-view get a proper value for it
        txtPaperHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValue(80, 250, ID_PAPER_HEIGHT, txtPaperHeight.getText());
            }
        });

        // On changing the value of paper width slider
        skbPaperWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 stands for 80 mm, so progress 70 shows and saves 150. The listener
                // saves on every change, whether it comes from a drag, from setProgress during
                // loading or from a dialog result.
                progress += 80;
                txtPaperWidth.setText(Integer.toString(progress));

                preferenceEditor.putFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_WIDTH, progress);
                preferenceEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // On changing the value of paper height slider
        skbPaperHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress += 80;
                txtPaperHeight.setText(Integer.toString(progress));

                preferenceEditor.putFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_HEIGHT, progress);
                preferenceEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Runs after the listeners are attached, so setProgress may fire them and save the same
        // value back. The text is also set directly, because SeekBar calls the listener only when
        // the progress actually changes.
        loadFromSharedPreferences();

    }

    /**
     * Load the custom paper setting saved in shared preferences
     */
    private void loadFromSharedPreferences() {

        // Read-out the custom paper dimensions from shared preferences
        int paperWidth = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_WIDTH, PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_WIDTH_DEFAULT);
        // Both casts truncate the stored floats to whole millimetres, so 100.7 loads as 100.
        int paperHeight = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_HEIGHT, PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_HEIGHT_DEFAULT);

        skbPaperWidth.setProgress(paperWidth - 80);
        txtPaperWidth.setText(Integer.toString(paperWidth));

        skbPaperHeight.setProgress(paperHeight - 80);
        txtPaperHeight.setText(Integer.toString(paperHeight));
    }

    /**
     * Get a proper value from user between min and max
     *
     * @param min final minimum value
     * @param max final maximum value
     * @param id  id of the request
     * @param initialContent initial value the edittext should contain
     */
    private void getValue(final int min, final int max, final int id, CharSequence initialContent) {
        // Builds a dialog whose field starts with the current text and whose label shows min and
        // max, each followed by the R.string.mm text. The field's text turns red while
        // Utils.isValidInput rejects it.
        final AlertDialog.Builder customLayoutDialog = new AlertDialog.Builder(this);

        final String inMM = getString(R.string.mm);

        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.number_picker_dialog, null);

        final EditText mmSize = view.findViewById(R.id.mmSize);
        mmSize.setText(initialContent);

        TextView rangeView = view.findViewById(R.id.range);

        // The locale comes from the resource configuration, so the range digits are formatted for
        // the user's language.
        Locale locale = getApplicationContext()
                .getResources()
                .getConfiguration()
                .locale;

        rangeView.setText(
                String.format(
                        locale,
                        "%d%s - %d%s",
                        min,
                        inMM,
                        max,
                        inMM
                )
        );

        // Check input a valid value on each value change
        mmSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // check whether the input is valid and make font according to that
                if (Utils.isValidInput(min, max, s)) {
                    mmSize.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mmSize.setTextColor(getResources().getColor(R.color.red));
                }
            }
        });

        customLayoutDialog.setTitle(getString(R.string.custom_dialog_title));
        customLayoutDialog.setView(view);

        // The positive button gets no listener here; the real one is set in onShow, so a click
        // with invalid input leaves the dialog open instead of dismissing it automatically. The
        // empty listener on the negative button just lets the dialog close.
        customLayoutDialog.setPositiveButton(getString(R.string.custom_dialog_positive), null);
        customLayoutDialog.setNegativeButton(getString(R.string.custom_dialog_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog alertDialog = customLayoutDialog.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a valid value is passed on and closes the dialog. Otherwise the
                        // click does nothing and the red text stays.
                        if (Utils.isValidInput(min, max, mmSize.getText())) {
                            // isValidInput accepts whole millimetres only, so 100 becomes
                            // progress 20, which saves 100.
                            onValueResult(min, max, Float.parseFloat(String.valueOf(mmSize.getText())), id);
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Process the result of get value activity
     *
     * @param min    final minimum value
     * @param max    final maximum value
     * @param result actual result
     * @param id     id of the request
     */
    public void onValueResult(float min, float max, float result, int id) {
        // Sets the text and the slider, and the slider's listener adds 80 back and saves. So a
        // height of 200 becomes progress 120 and is stored as 200. min must match the 80 offset
        // the listeners use, and an unknown id changes nothing.
        switch (id) {
            case ID_PAPER_WIDTH:
                txtPaperWidth.setText(Integer.toString((int) result));
                skbPaperWidth.setProgress((int) (result - min));
                break;
            case ID_PAPER_HEIGHT:
                txtPaperHeight.setText(Integer.toString((int) result));
                skbPaperHeight.setProgress((int) (result - min));
                break;
            default:
                break;
        }
    }

    /**
     * Set material tint for seek bar
     *
     * @param seekBar Seek-Bar
     */
    private void setSeekBarTint(final SeekBar seekBar) {

        // Make thumb and track same colour as primary colour
        seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary), PorterDuff.Mode.MULTIPLY);
        // SRC_IN keeps only the thumb's shape and fills it with the primary colour, while the
        // MULTIPLY above blends that colour into the track.
        seekBar.getThumb().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary), PorterDuff.Mode.SRC_IN);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate. It only finishes the screen, because
        // each change was already saved as it was made.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
