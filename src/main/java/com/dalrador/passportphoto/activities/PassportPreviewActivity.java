/*
 * Shows the photo named in the launching intent and lets the user tune brightness, white balance
 * and contrast with three seek bars. Each time a bar is released, a fresh copy of the loaded
 * bitmap goes through all three adjustments in turn and replaces the preview, so results never
 * stack on earlier edits. Save overwrites the same file with the adjusted copy, if there is one,
 * and returns RESULT_OK. Up and back return RESULT_CANCELED. Every result carries the filename
 * back to the caller.
 */
package com.dalrador.passportphoto.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalrador.passportphoto.Analytics;
import com.dalrador.passportphoto.Constants;
import com.dalrador.passportphoto.R;
import com.dalrador.passportphoto.image.PhotoProcessor;
import com.dalrador.passportphoto.utils.Utils;

public class PassportPreviewActivity extends AppCompatActivity {

	/**
	 * Optional boolean extra; when true, cancelling skips the "No" analytics event.
	 */
	public static final String EDIT_MODE = "editMode";

	private ImageView preview;
	/**
	 * bitmap stays as loaded and is the source of every adjustment and of reset; adjustedBitmap is
	 * rebuilt from it on each change.
	 */
	private Bitmap adjustedBitmap, bitmap;

	private SeekBar brightness, whiteBalance, contrast;

	/**
	 * adjusted tells save whether there is anything to write; doAdjustments sets it and the reset
	 * action clears it.
	 */
	private boolean adjusted = false, edit = false;

	/**
	 * Reset item, shown once an adjustment is made and hidden again on reset.
	 */
	private MenuItem recycleMenuItem;

	private String singleFilename;

	private static final String TAG = "PassportPreviewActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.passport_preview);

		Toolbar toolbar = findViewById(R.id.passport_preview_toolbar);

		this.setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		preview = findViewById(R.id.preview_photo);
		brightness = findViewById(R.id.brightness);
		whiteBalance = findViewById(R.id.white_balance);
		contrast = findViewById(R.id.contrast);

		brightness.getProgressDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary), PorterDuff.Mode.MULTIPLY);
		brightness.getThumb().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary), PorterDuff.Mode.SRC_IN);

		whiteBalance.getProgressDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary), PorterDuff.Mode.MULTIPLY);
		whiteBalance.getThumb().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary), PorterDuff.Mode.SRC_IN);

		contrast.getProgressDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary), PorterDuff.Mode.MULTIPLY);
		contrast.getThumb().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.primary), PorterDuff.Mode.SRC_IN);

		// The file to preview and, on save, to overwrite.
		singleFilename = getIntent()
				.getExtras()
				.getString(Constants.EXTRA_SINGLE_FILENAME);

		if(getIntent().getExtras().containsKey(EDIT_MODE)) {

			edit = getIntent().getExtras().getBoolean(EDIT_MODE);
		}

		bitmap = Utils.loadBitmap(singleFilename, 1);
		preview.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

		brightness.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Reprocessing runs only when the finger lifts, not on every progress step while
			// dragging.
			public void onStopTrackingTouch(SeekBar seekBar) {

				doAdjustments();
			}
		});

		whiteBalance.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

				doAdjustments();
			}
		});

		contrast.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

				doAdjustments();
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.passport_preview_menu, menu);

		recycleMenuItem = menu.findItem(R.id.action_recycle);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {

			// Up navigation ends the same way as back: a canceled result with the filename, plus a
			// "No" event unless in edit mode.
			case android.R.id.home:

				Intent intent = new Intent();
				intent.putExtra(Constants.EXTRA_SINGLE_FILENAME, singleFilename);
				setResult(Activity.RESULT_CANCELED, intent);

				if(!edit)
					Analytics.trackEvent(getApplication(), "Event", "PhotoPreview", "No");

				finish();

				return true;

			case R.id.action_save:

				Intent saveIntent = new Intent();
				saveIntent.putExtra(Constants.EXTRA_SINGLE_FILENAME, singleFilename);

				// With no adjustment, the file is left untouched and only the OK result is sent;
				// the adjusted copy is recycled after writing since the activity is finishing.
				if(adjusted) {

					PhotoProcessor.saveBitmap(adjustedBitmap, singleFilename, 100);
					adjustedBitmap.recycle();
				}

				setResult(Activity.RESULT_OK, saveIntent);

				Analytics.trackEvent(getApplication(), "Event", "PhotoPreview", "Yes");

				finish();

				return true;
			case R.id.action_recycle:

				// Restores the positions whose derived arguments in doAdjustments are 255/255 =
				// 1.0, 0/100 = 0.0 and 150-150 = 0; setting progress in code does not fire
				// onStopTrackingTouch, so nothing is reprocessed here.
				brightness.setProgress(255);
				whiteBalance.setProgress(0);
				contrast.setProgress(150);

				preview.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

				adjusted = false;

				recycleMenuItem.setVisible(false);

				return true;
			default:

				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Copies the original as a mutable ARGB_8888 bitmap, then chains the three adjustments, each
	 * taking the previous result. For example, brightness 200 gives a factor of 200/255 ≈ 0.78,
	 * white balance 50 gives 0.5 alongside the fixed 32, and contrast 120 gives an offset of
	 * 120-150 = -30.
	 */
	private void doAdjustments() {

		recycleMenuItem.setVisible(true);
		adjusted = true;

		adjustedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		adjustedBitmap = PhotoProcessor.adjustBrightness(adjustedBitmap, (double) brightness.getProgress() / 255);
		adjustedBitmap = PhotoProcessor.adjustWhiteBalance(adjustedBitmap, 32, (double) whiteBalance.getProgress() / 100);
		adjustedBitmap = PhotoProcessor.adjustContrast(adjustedBitmap, contrast.getProgress() - 150);

		preview.setImageDrawable(new BitmapDrawable(getResources(), adjustedBitmap));
	}

	@Override
	public void onBackPressed() {

		// Mirrors the up-navigation path before letting the default back handling finish the
		// activity.
		Intent intent = new Intent();
		intent.putExtra(Constants.EXTRA_SINGLE_FILENAME, singleFilename);
		setResult(Activity.RESULT_CANCELED, intent);

		if(!edit)
			Analytics.trackEvent(getApplication(), "Event", "PhotoPreview", "No");

		super.onBackPressed();
	}
}
