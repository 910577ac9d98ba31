/*
 * Lets the user set a custom photo size and head-outline overlay with six seek bars, each paired
 * with a text label that opens a numeric input dialog. Every seek bar change writes its value at
 * once into the default shared preferences as a float. Releasing a bar, toggling an offset
 * checkbox or confirming a dialog rebuilds the preview: it reads those preferences back and asks
 * HeadOutlineCreator for an outline image file. Height bounds the offset and outer bars, and outer
 * bounds inner, so changes cascade through the listeners. On start, stored values are pushed into
 * the widgets before the first preview is drawn.
 */
package com.dalrador.passportphoto.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalrador.passportphoto.HeadOutlineCreator;
import com.dalrador.passportphoto.PassportPhotoApplication;
import com.dalrador.passportphoto.R;
import com.dalrador.passportphoto.models.Countries;
import com.dalrador.passportphoto.utils.Utils;

import java.io.File;

/**
 * Implementation of custom photo size settings
 */
public class CustomPhotoSettingsActivity extends AppCompatActivity {
    /**
     * Tags passed from each label's click handler through getValue into onValueResult, so a
     * confirmed dialog value reaches the matching label and seek bar.
     */
    private static final int ID_WIDTH = 1;
    private static final int ID_HEIGHT = 2;
    private static final int ID_OUTER = 3;
    private static final int ID_INNER = 4;
    private static final int ID_TOP_OFFSET = 5;
    private static final int ID_EYES_OFFSET = 6;

    private TextView txtWidth;
    private TextView txtHeight;
    private TextView txtOuter;
    private TextView txtInner;
    private TextView txtTopOffset;
    private TextView txtEyesOffset;
    private SeekBar skbWidth;
    private SeekBar skbHeight;
    private SeekBar skbOuter;
    private SeekBar skbInner;
    private SeekBar skbTopOffset;
    private SeekBar skbEyesOffset;
    private CheckBox chkTopOffset;
    private CheckBox chkEyesOffset;

    private ImageView imgPreview;

    /**
     * Read back by updatePreview, so preferences, not widget state, are what the preview draws.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One editor is shared by every listener; each put is followed by apply so the value is stored
     * before the next preview read.
     */
    private SharedPreferences.Editor preferenceEditor;
    private Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_photo_size);

        toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferenceEditor = sharedPreferences.edit();

        imgPreview = findViewById(R.id.preview);

        txtWidth = findViewById(R.id.width_text);
        txtHeight = findViewById(R.id.height_text);
        txtOuter = findViewById(R.id.outer_text);
        txtInner = findViewById(R.id.inner_text);
        txtTopOffset = findViewById(R.id.top_offset_text);
        txtEyesOffset = findViewById(R.id.eyes_offset_text);

        skbWidth = findViewById(R.id.width);
        skbHeight = findViewById(R.id.height);
        skbOuter = findViewById(R.id.outer);
        skbInner = findViewById(R.id.inner);
        skbTopOffset = findViewById(R.id.top_offset);
        skbEyesOffset = findViewById(R.id.eyes_offset);

        chkTopOffset = findViewById(R.id.top_offset_checkbox);
        chkEyesOffset = findViewById(R.id.eyes_offset_checkbox);

        // Set tint of seekbars
        setSeekBarTint(skbWidth);
        // Progress track is multiplied with the primary colour while the thumb is fully replaced
        // by it; see setSeekBarTint.
        setSeekBarTint(skbHeight);
        setSeekBarTint(skbOuter);
        setSeekBarTint(skbInner);
        setSeekBarTint(skbTopOffset);
        setSeekBarTint(skbEyesOffset);

        txtWidth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Width and height dialogs accept 25 to 100; onValueResult subtracts the 25 again
                // to get the bar progress.
                getValue(25, 100, ID_WIDTH, txtWidth.getText());
            }
        });

        txtHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValue(25, 100, ID_HEIGHT, txtHeight.getText());
            }
        });

        // 0 - skbOuter.getMax() because user can give 0 to this value for not using outer and can take maximum value (will be initially set on skbHeight.setOnSeekBarChangeListener
        txtOuter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is read at click time, so it reflects the maximum the height
                // listener last set.
                getValue(0, skbOuter.getMax(), ID_OUTER, txtOuter.getText());
            }
        });

        // 0 - skbInner.getMax() because user can give 0 to this value for not using inner and can take maximum value (will be initially set on skbHeight.setOnSeekBarChangeListener
        txtInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValue(0, skbInner.getMax(), ID_INNER, txtInner.getText());
            }
        });

        // 0 - skbTopOffset.getMax() because user can give 0 to this value for not using top offset and can take maximum value (will be initially set on skbHeight.setOnSeekBarChangeListener
        txtTopOffset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValue(0, skbTopOffset.getMax(), ID_TOP_OFFSET, txtTopOffset.getText());
            }
        });

        // 0 - skbEyesOffset.getMax() because user can give 0 to this value for not using eyes offset and can take maximum value (will be initially set on skbHeight.setOnSeekBarChangeListener
        txtEyesOffset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValue(0, skbEyesOffset.getMax(), ID_EYES_OFFSET, txtEyesOffset.getText());
            }
        });

        // Setup listeners
        // Width SeekBar
        skbWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Progress 0 maps to 25 mm, so the stored value is always progress plus 25; for
                // example progress 35 stores 60.
                final int value = progress + 25;    // Keep minimum 25 for all sizes
                txtWidth.setText(Integer.toString(value));
                // Preferences are updated on every step, but the preview is only rebuilt in
                // onStopTrackingTouch.
                preferenceEditor.putFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH, value);
                preferenceEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Only a finger lift reaches this; setProgress from code does not, which is why
                // onValueResult calls updatePreview itself.
                updatePreview();
            }
        });

        // Height SeekBar
        skbHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                final int value = progress + 25;    // Keep minimum 25 for all sizes
                txtHeight.setText(Integer.toString(value));
                preferenceEditor.putFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT, value);
                preferenceEditor.apply();

                // Keep maximum max height for top offset, eyes offset and outer and keep outer - 1 as maximum for inner
                skbTopOffset.setMax(Integer.parseInt(txtHeight.getText().toString()));
                skbEyesOffset.setMax(Integer.parseInt(txtHeight.getText().toString()));
                skbOuter.setMax(Integer.parseInt(txtHeight.getText().toString()));
                // setMax can clamp a larger progress down to the new maximum, so the label is
                // refreshed from the bar rather than from the old text. Example: outer progress 50
                // and height 45 give outer 45, then inner max 44.
                txtOuter.setText(Integer.toString(skbOuter.getProgress()));
                // Keeps inner strictly below outer: its maximum is one less than the current outer
                // progress.
                skbInner.setMax(skbOuter.getProgress() - 1);
                txtInner.setText(Integer.toString(skbInner.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                updatePreview();
            }
        });

        // Outer overlay space SeekBar
        skbOuter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                txtOuter.setText(Integer.toString(progress));
                preferenceEditor.putFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_OUTER, progress);
                preferenceEditor.apply();
                // Same inner bound as in the height listener, recomputed whenever outer moves; the
                // inner label is re-read because setMax may have lowered its progress.
                skbInner.setMax(skbOuter.getProgress() - 1);
                txtInner.setText(Integer.toString(skbInner.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                updatePreview();
            }
        });

        // Inner overlay space SeekBar
        skbInner.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                txtInner.setText(Integer.toString(progress));
                // Inner has no offset from progress, unlike width and height, so the stored value
                // equals the bar position.
                preferenceEditor.putFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_INNER, progress);
                preferenceEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                updatePreview();
            }
        });

        // Top offset SeekBar
        skbTopOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                txtTopOffset.setText(Integer.toString(progress));
                // Stored even while the checkbox is off; updatePreview ignores it until the
                // checked flag is true.
                preferenceEditor.putFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_TOP_OFFSET, progress);
                preferenceEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                updatePreview();
            }
        });

        // Eyes offset SeekBar
        skbEyesOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                txtEyesOffset.setText(Integer.toString(progress));
                preferenceEditor.putFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_EYES_OFFSET, progress);
                preferenceEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                updatePreview();
            }
        });

        // Top offset check box
        chkTopOffset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Disabling the bar keeps its stored value, so re-checking restores the previous
                // offset.
                skbTopOffset.setEnabled(isChecked);
                preferenceEditor.putBoolean(PassportPhotoApplication.PREFERENCE_CUSTOM_TOP_OFFSET_CHECKED, isChecked);
                preferenceEditor.apply();
                // Checkbox changes have no release step, so the preview is rebuilt immediately.
                updatePreview();
            }
        });

        // Eyes offset check box
        chkEyesOffset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                skbEyesOffset.setEnabled(isChecked);
                preferenceEditor.putBoolean(PassportPhotoApplication.PREFERENCE_CUSTOM_EYES_OFFSET_CHECKED, isChecked);
                preferenceEditor.apply();
                updatePreview();
            }
        });

        // Load previous preferences
        loadFromSharedPreferences();

        // Drawn after loading so the first preview uses the stored values rather than layout
        // defaults.
        updatePreview();
    }

    /**
     * Copies stored values into the bars and labels. Floats are truncated to int because the bars
     * only hold whole millimetres. Offsets default to 0 and their checkboxes to unchecked.
     */
    private void loadFromSharedPreferences() {
        final int width = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH, PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH_DEFAULT);
        final int height = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT, PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT_DEFAULT);
        final int outer = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_OUTER, PassportPhotoApplication.PREFERENCE_CUSTOM_OUTER_DEFAULT);
        final int inner = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_INNER, PassportPhotoApplication.PREFERENCE_CUSTOM_INNER_DEFAULT);
        final int topOffset = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_TOP_OFFSET, 0);
        final boolean topOffsetChecked = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_CUSTOM_TOP_OFFSET_CHECKED, false);
        final int eyesOffset = (int) sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_EYES_OFFSET, 0);
        final boolean eyesOffsetChecked = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_CUSTOM_EYES_OFFSET_CHECKED, false);

        // Width and height are stored as millimetres, so 25 is removed to get the bar position; a
        // stored 45 sets progress 20.
        skbWidth.setProgress(width - 25);
        txtWidth.setText(Integer.toString(width));

        // Height is set before outer and the offsets, so when its listener fires, the maxima it
        // derives exist before those bars are given progress.
        skbHeight.setProgress(height - 25);
        txtHeight.setText(Integer.toString(height));

        skbOuter.setProgress(outer);
        txtOuter.setText(Integer.toString(outer));

        // Inner progress is set before its maximum is narrowed to outer minus one, so a stored
        // inner at or above outer is then clamped by setMax.
        skbInner.setProgress(inner);
        txtInner.setText(Integer.toString(inner));
        skbInner.setMax(outer - 1);

        skbTopOffset.setProgress(topOffset);
        txtTopOffset.setText(Integer.toString(topOffset));
        skbTopOffset.setEnabled(topOffsetChecked);

        skbEyesOffset.setProgress(eyesOffset);
        txtEyesOffset.setText(Integer.toString(eyesOffset));
        skbEyesOffset.setEnabled(eyesOffsetChecked);

        // Checkboxes are set last; their listeners write the flags back and rebuild the preview.
        chkTopOffset.setChecked(topOffsetChecked);
        chkEyesOffset.setChecked(eyesOffsetChecked);
    }

    /**
     * Resolves each dimension in layers: fixed defaults, then the saved country's size and overlay
     * if one exists, then any stored custom value. A non-positive result falls back to the fixed
     * default, so an outer or inner of 0 entered here is drawn with the default in the preview.
     * The resolved numbers go to HeadOutlineCreator, whose returned file path is shown.
     */
    private void updatePreview() {
        final Countries.Country chosenCountry = Countries.getCountry(getApplicationContext());// Get current saved settings
        float width = PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH_DEFAULT,
                height = PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT_DEFAULT,
                inner = PassportPhotoApplication.PREFERENCE_CUSTOM_INNER_DEFAULT,
                outer = PassportPhotoApplication.PREFERENCE_CUSTOM_OUTER_DEFAULT;

        // If previous country, set its properties as defaults
        if (chosenCountry != null) {
            width = (float) chosenCountry.getSize().getWidth();
            height = (float) chosenCountry.getSize().getHeight();
            outer = (float) chosenCountry.getOverlay().getOuter();
            inner = (float) chosenCountry.getOverlay().getInner();
        }

        // fetch shared preferences and use it if it exists, else use defaults
        float w = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH, width);
        float h = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT, height);
        float o = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_OUTER, outer);
        float i = sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_INNER, inner);
        // Fall back to fixed defaults for non-positive values
        w = w <= 0 ? PassportPhotoApplication.PREFERENCE_CUSTOM_WIDTH_DEFAULT : w;
        h = h <= 0 ? PassportPhotoApplication.PREFERENCE_CUSTOM_HEIGHT_DEFAULT : h;
        o = o <= 0 ? PassportPhotoApplication.PREFERENCE_CUSTOM_OUTER_DEFAULT : o;
        i = i <= 0 ? PassportPhotoApplication.PREFERENCE_CUSTOM_INNER_DEFAULT : i;

        // An offset counts only while its checked flag is true; otherwise 0 is passed regardless
        // of the stored value.
        float topOffset = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_CUSTOM_TOP_OFFSET_CHECKED, false) ? sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_TOP_OFFSET, 0) : 0;
        float eyesOffset = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_CUSTOM_EYES_OFFSET_CHECKED, false) ? sharedPreferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_EYES_OFFSET, 0) : 0;

        // True only when the colour preference is "1" or has never been set, since "1" is the
        // fallback.
        boolean isDefaultColour = sharedPreferences.getString(PassportPhotoApplication.PREFERENCE_CAMERA_FACE_OUTLINE_COLOUR, "1").equals("1");

        final String imagePath = HeadOutlineCreator.createCustomHeader(getApplicationContext(), w, h, o, i, topOffset, eyesOffset, isDefaultColour);
        // ImageView does not reload when handed the same URI again; setting a resource first
        // clears the remembered URI, so a rewritten file at an unchanged path is read fresh.
        imgPreview.setImageResource(android.R.color.transparent); // Avoid reloading readed bitmap
        imgPreview.setImageURI(Uri.fromFile(new File(imagePath)));
    }

    /**
     * Shows an input dialog prefilled with the label's current text and a "min mm - max mm" range
     * line. The typed text turns red while Utils.isValidInput rejects it. Only a valid value is
     * passed to onValueResult with the widget id.
     */
    private void getValue(final int min, final int max, final int id, final CharSequence size) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String mm = getString(R.string.mm);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent is used because the view is handed to the dialog builder, which attaches
        // it.
        final View dialogLayout = inflater.inflate(R.layout.number_picker_dialog, null);

        final EditText mmSize = dialogLayout.findViewById(R.id.mmSize);
        mmSize.setText(size);
        ((TextView) dialogLayout.findViewById(R.id.range)).setText(String.format(getApplicationContext().getResources().getConfiguration().locale, "%d%s - %d%s", min, mm, max, mm));

        mmSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (Utils.isValidInput(min, max, s)) {
                    mmSize.setTextColor(getResources().getColor(R.color.black));
                } else {
                    mmSize.setTextColor(getResources().getColor(R.color.red));
                }
            }
        });

        builder.setTitle(getString(R.string.custom_dialog_title));
        builder.setView(dialogLayout);
        // Null here so the button exists; its real click handler is installed in onShow below.
        builder.setPositiveButton(getString(R.string.custom_dialog_positive), null);
        // An empty listener still gets the default dismiss-on-click behaviour, so cancelling just
        // closes the dialog.
        builder.setNegativeButton(getString(R.string.custom_dialog_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
        final AlertDialog alertDialog = builder.create();

        // The button only exists after the dialog is shown. Replacing its click listener here
        // stops AlertDialog from dismissing on every press, so an invalid entry leaves the dialog
        // open.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        // If input is valid, then inform the activity about the result
                        if (Utils.isValidInput(min, max, mmSize.getText())) {
                            // Parsing is reached only after isValidInput accepts the text for this
                            // range.
                            onValueResult(min, max, Integer.parseInt(mmSize.getText().toString()), id);
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Method to accept new integer as size
     *
     * @param min minimum size possibility of the widget
     * @param max maximum size possibility of the widget
     * @param i   new value of the widget
     * @param id  Identification of which widget new size should be set
     */
    public void onValueResult(final int min, final int max, final int i, final int id) {
        // Each case sets the label, then converts the value to bar progress by subtracting min;
        // width 60 with min 25 gives progress 35, and outer 30 with min 0 gives 30. setProgress
        // fires the bar's listener, which stores the preference and applies the height and outer
        // bounds.
        switch (id) {
            case ID_WIDTH: // Width
                txtWidth.setText(Integer.toString(i));
                skbWidth.setProgress(i - min);
                break;

            case ID_HEIGHT: // Height
                txtHeight.setText(Integer.toString(i));
                skbHeight.setProgress(i - min);
                break;

            case ID_OUTER: // Outer
                txtOuter.setText(Integer.toString(i));
                skbOuter.setProgress(i - min);
                break;

            case ID_INNER: // Inner
                txtInner.setText(Integer.toString(i));
                skbInner.setProgress(i - min);
                break;
            case ID_TOP_OFFSET: // Top offset
                txtTopOffset.setText(Integer.toString(i));
                skbTopOffset.setProgress(i - min);
                break;

            case ID_EYES_OFFSET: // Eyes offset
                txtEyesOffset.setText(Integer.toString(i));
                skbEyesOffset.setProgress(i - min);
                break;

            // An unknown id changes no widget; only the preview is redrawn.
            default:
                // Something should have gone wrong!
        }

        // Needed because setProgress from code never reaches onStopTrackingTouch, the usual place
        // the preview is rebuilt.
        updatePreview();
    }

    /**
     * helper to set tint to SeekBar according to our accent color
     *
     * @param seekBar current SeekBar to set tint
     */
    private void setSeekBarTint(final SeekBar seekBar) {
        seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary), PorterDuff.Mode.MULTIPLY);
        // SRC_IN replaces the thumb's colour entirely, while MULTIPLY on the track blends the tint
        // with its existing shades.
        seekBar.getThumb().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow enabled in onCreate arrives as android.R.id.home; it closes this
        // screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
