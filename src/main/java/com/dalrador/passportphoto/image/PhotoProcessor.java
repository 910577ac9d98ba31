/*
 * Turns camera captures into passport photos of a set pixel size and lays saved photos out on a
 * white JPEG sheet; it also offers per-pixel brightness, contrast and white-balance filters.
 * createSinglePhoto loads a capture and hands it to extractSinglePassportPhoto, which works in
 * this order: rotate and maybe mirror per camera preferences, crop or stretch to the preview
 * rectangle, cut a centred region, then scale to the Photo size. saveFull rebuilds each photo's
 * size from its filename, sorts the photos tallest first, packs them in rows with optional
 * borders, adds a rotated size label and writes the result through saveBitmap. Several helpers
 * recycle the bitmap they are given once its replacement exists, so callers must use only the
 * returned bitmap.
 */
package com.dalrador.passportphoto.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalrador.passportphoto.PassportPhotoApplication;
import com.dalrador.passportphoto.PhotoSheetCalculator;
import com.dalrador.passportphoto.R;
import com.dalrador.passportphoto.Rectangle;
import com.dalrador.passportphoto.models.Countries;
import com.dalrador.passportphoto.models.Photo;
import com.dalrador.passportphoto.models.PhotoSheet;
import com.dalrador.passportphoto.models.Size;
import com.dalrador.passportphoto.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PhotoProcessor {
	private static String TAG = "PhotoProcessor";
	/**
	 * Divisor used by getSheetSizeText to turn millimetres into inches.
	 */
	public static final double MM_IN_INCH = 25.4;
	// Pixels per millimetre at 300 dpi
	public static final double ONE_MM = 11.81102362204724;
	/**
	 * Pixel margin drawMadeWith keeps between the label and the sheet's right edge, and the least
	 * gap it needs above a centred label.
	 */
	public static final int MADE_WITH = 59;
	public static final int MADE_WITH_PHOTO_OFFSET = 59;
	/**
	 * Pixel offset of the first photo from the sheet's left and top edges; saveFull also subtracts
	 * it twice from the usable row width.
	 */
	public static final int SHEET_BORDER = 30;

	/**
	 * JPEG quality, on the 0 to 100 scale of Bitmap.compress, used for both single photos and
	 * sheets.
	 */
	public static final int QUALITY = 90;
	/**
	 * Fixing inDensity makes decodeResource scale the label by the device density over 640, not by
	 * the density of the resource folder it came from.
	 */
	public static final int XXXHDPI = 640;

	/**
	 * Border width in pixels that getPhotoBorderSize returns when borderless output is off;
	 * saveFull also reserves it once at the right edge.
	 */
	private static final int PHOTO_BORDER = 59;

	public static void createSinglePhoto(Context context, String file_to, String file_from, Rectangle screen, boolean forward, double standardWidth, Photo photo) {
		Bitmap bitmap = Utils.loadBitmap(file_from, 1);

		Log.d(TAG, String.format("Single photo %d x %d", bitmap.getWidth(), bitmap.getHeight()));
		// Create the passport photo from the loaded photo
		bitmap = extractSinglePassportPhoto(context, screen, forward, standardWidth, photo, bitmap);

		// Save the bitmap
		saveBitmap(bitmap, file_to, QUALITY);

		// Release bitmap memory
		bitmap.recycle();
	}

	/**
	 * Rotation must come first so the bitmap's width and height match the preview orientation
	 * before it is measured against the screen rectangle. The result is exactly photo.getWidth()
	 * by photo.getHeight() pixels.
	 */
	public static Bitmap extractSinglePassportPhoto(Context context, Rectangle screen, boolean forward,
			double standardWidth, Photo photo, Bitmap bitmap) {
		// Rotate image
		bitmap = rotateImage(context, bitmap, forward);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Each camera has its own crop preference, and both default to cropping.
		boolean crop;
		if (forward) {
			crop = preferences.getBoolean(PassportPhotoApplication.PREFERENCE_FORWARD_CROP, true);
		} else {
			crop = preferences.getBoolean(PassportPhotoApplication.PREFERENCE_REAR_CROP, true);
		}
		// Crop to screen
		if (crop) {
			// Crop to what seen on the preview screen
			bitmap = cropToScreen(bitmap, screen);
		} else {
			// Scale to match preview screen
			bitmap = scaleBitmap(bitmap, screen);
		}

		// Extract the passport photo
		bitmap = extractPassportPhoto(bitmap, standardWidth, photo);

		// The centred cut has the right aspect but any pixel size, so this final rescale sets the
		// exact output size.
		bitmap = scaleToPassportPhoto(bitmap, photo);
		return bitmap;
	}

	private static Bitmap scaleToPassportPhoto(Bitmap bitmap, Photo photo) {
		return Bitmap.createScaledBitmap(bitmap, photo.getWidth(), photo.getHeight(), true);
	}

	/**
	 * Cuts a centred region whose width is the fraction standardWidth of the bitmap width and
	 * whose height is that width times photo.getScale(). Example: 1000x1500, standardWidth 0.5,
	 * scale 1.2857 gives 500x642 at x 250, y 428. If the region runs past the bitmap,
	 * Bitmap.createBitmap throws IllegalArgumentException; the input is recycled after the cut.
	 */
	private static Bitmap extractPassportPhoto(Bitmap bitmap, double standardWidth, Photo photo) {

		double width, height;
		width = bitmap.getWidth() * standardWidth;

		height = bitmap.getWidth() * standardWidth * photo.getScale();
		Bitmap passport = Bitmap.createBitmap(bitmap, (int) (bitmap.getWidth() / 2.0 - width / 2.0), (int) (bitmap
				.getHeight() / 2.0 - height / 2.0), (int) width, (int) height);

		// Release bitmap memory
		bitmap.recycle();
		return passport;
	}

	/**
	 * Cuts out the region determineCrop computes; unlike the other helpers it leaves the source
	 * bitmap unrecycled.
	 */
	private static Bitmap cropToScreen(Bitmap bitmap, Rectangle screen) {
		// Determine how to crop
		Rectangle rect = determineCrop(screen, new Rectangle(0, 0, bitmap.getWidth(), bitmap.getHeight()));

		// Get the bounds
		if (rect != null) {
			bitmap = Bitmap.createBitmap(bitmap, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Finds the largest centred rectangle with the screen's aspect ratio, first matching the full
	 * bitmap height and switching to the full width if that is too wide. Example: bitmap 1920x1080
	 * and screen 720x1280 give scale 0.84375 and a 607x1080 crop at x 656. Bitmap 1080x1920 and
	 * screen 720x1000 first give width 1382, too wide, so scale 1.5 gives 1080x1500 at y 210.
	 */
	private static Rectangle determineCrop(Rectangle screen, Rectangle bitmap) {
		// Crop from centre of screen
		// Crop to maintaining view captured in screen aspect ratio
		Rectangle rectangle = new Rectangle(0, 0, 0, 0);
		// Scale is between full screen height (i.e. screen bitmap) and view
		// height
		double scale = bitmap.getHeight() / (double) screen.getHeight();

		// Crop of full bitmap maintaining full height of preview screen
		rectangle.setWidth((int) (screen.getWidth() * scale));
		rectangle.setHeight((int) (screen.getHeight() * scale));
		rectangle.setX((int) (bitmap.getWidth() / 2.0 - rectangle.getWidth() / 2.0));
		rectangle.setY(0);

		if (rectangle.getWidth() > bitmap.getWidth()) {
			// Bitmap is less wide than screen
			// Scale using width instead
			scale = bitmap.getWidth() / (double) screen.getWidth();

			rectangle.setWidth((int) (screen.getWidth() * scale));
			rectangle.setHeight((int) (screen.getHeight() * scale));
			rectangle.setX(0);
			rectangle.setY((int) (bitmap.getHeight() / 2.0 - rectangle.getHeight() / 2.0));
		}
		return rectangle;
	}

	/**
	 * Stretches the whole capture to exactly the screen size with separate x and y factors, so the
	 * aspect ratio can change. The result is a new ARGB_8888 bitmap and the input is recycled.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, Rectangle screen) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Determine scale factor
		float scaleX = (float) screen.getWidth() / width;
		float scaleY = (float) screen.getHeight() / height;

		// Set up transform matrix
		Matrix matrix = new Matrix();
		matrix.setScale(scaleX, scaleY);

		// Create new image of correct size
		Bitmap newBitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);

		// Draw the scaled image onto the new bitmap
		Canvas canvas = new Canvas(newBitmap);
		Paint paint = new Paint();

		canvas.drawBitmap(bitmap, matrix, paint);
		// Release bitmap memory
		bitmap.recycle();

		return newBitmap;
	}

	/**
	 * Rotation values are stored as strings and parsed with Integer.parseInt, so a non-numeric
	 * stored value throws NumberFormatException. The forward camera mirrors by default and the
	 * rear camera does not.
	 */
	private static Bitmap rotateImage(Context context, Bitmap bitmap, boolean forward) {

		// Get preference forward or camera
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Default rotation is 270 for the forward camera and 90 for the rear camera
		int rotation;
		boolean flip;
		if (forward) {
			rotation = Integer.parseInt(preferences.getString(PassportPhotoApplication.PREFERENCE_FORWARD_ROTATION, "270"));
			flip = preferences.getBoolean(PassportPhotoApplication.PREFERENCE_FORWARD_FLIP, true);
		} else {
			rotation = Integer.parseInt(preferences.getString(PassportPhotoApplication.PREFERENCE_REAR_ROTATION, "90"));
			flip = preferences.getBoolean(PassportPhotoApplication.PREFERENCE_REAR_FLIP, false);
		}

		bitmap = rotateBitmap(bitmap, rotation);

		// Mirroring happens after rotation, so it flips left and right in the upright frame.
		if (flip) {
			bitmap = flipBitmap(bitmap);
		}
		return bitmap;
	}

	/**
	 * With filtering on, a 90 or 270 rotation swaps width and height.
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		Bitmap oldBitmap = bitmap;

		bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);

		// Bitmap.createBitmap can return the source itself when the transform changes nothing, and
		// recycling it then would destroy the returned bitmap.
		if (oldBitmap != bitmap) {
			// Release bitmap memory
			oldBitmap.recycle();
		}

		return bitmap;
	}

	private static Bitmap flipBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Scaling x by -1 sends pixels to negative x, and the translation by the width brings them
		// back into 0..width.
		matrix.setScale(-1, 1);
		matrix.postTranslate(bitmap.getWidth(), 0);

		Bitmap oldBitmap = bitmap;

		bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);

		if (oldBitmap != bitmap) {
			// Release bitmap memory
			oldBitmap.recycle();
		}

		return bitmap;
	}

	public static boolean saveBitmap(Bitmap bitmap, String filename, int quality) {

		FileOutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(filename);
			// Failures are logged and give false, so callers can tell whether the file was
			// written. The stream is always closed.
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			Log.e(TAG, "saveBitmap " + e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// If close fails the JPEG may be incomplete, so a successful compress result is
				// overridden.
				saved = false;
				Log.e(TAG, "saveBitmap " + e.getMessage());
			}
		}
		return saved;
	}

	/**
	 * Returns false for an empty list, for any filename sortPhotos rejects, or when a photo fails
	 * to load or draw. photo_border is added on every side of each photo, so a cell is photo size
	 * plus twice the border.
	 */
	public static boolean saveFull(Context context, ArrayList<String> photoFilenames, String filename, int photo_border) {

		if (photoFilenames.size() == 0) {
			return false;
		}

		Photo[] photos = sortPhotos(context, photoFilenames);

		if (photos == null) {
			return false;
		}

		PhotoSheet photoSheet = PhotoSheetCalculator.getPhotoSheet(context);

		int sheetWidth = photoSheet.getWidth();

		Bitmap bitmap;

		try {
			// sheetWidth becomes the rightmost x a cell may reach. Example: a 1800-pixel sheet
			// gives 1800 - 60 - 59 = 1681.
			sheetWidth -= SHEET_BORDER * 2 + PHOTO_BORDER;
			bitmap = Bitmap.createBitmap(photoSheet.getWidth(), photoSheet.getHeight(), Bitmap.Config.ARGB_8888);

			// White background
			bitmap.eraseColor(Color.WHITE);

			Paint paint = new Paint();
			Canvas canvas = new Canvas(bitmap);

			int x = SHEET_BORDER;
			int y = SHEET_BORDER;
			// y2 is the height of the tallest cell in the current row, which is the step down when
			// a new row starts.
			int y2 = 0;

			for (Photo photo : photos) {
				// Size of the photo including its border
				int photo_width = photo.getWidth() + 2 * photo_border;
				int photo_height = photo.getHeight() + 2 * photo_border;
				// Rows fill left to right. Example with 1681 usable width and 649x531 cells: cells
				// start at x 30, 561 and 1092, and the fourth (1623 + 531 > 1681) starts a new row
				// at x 30, y 30 + 649 = 679.
				if (x + photo_width > sheetWidth) {
					// New row
					x = SHEET_BORDER;
					y += y2;
					y2 = photo_height;
				} else {
					if (photo_height > y2) {
						y2 = photo_height;
					}
				}

				Bitmap photoBitmap;
				try {
					photoBitmap = Utils.loadBitmap(photo.getFilename(), 1);
					// The photo is inset by the border, and the border lines are then drawn around
					// the outer edge of the cell.
					canvas.drawBitmap(photoBitmap, x + photo_border, y + photo_border, paint);
					drawPhotoBorder(context, canvas, x, y, photo_width, photo_height);
					// Release source bitmap memory
					photoBitmap.recycle();
				} catch (Exception e) {
					Log.e(TAG, "Failed to save photo sheet");
					// One unreadable photo abandons the whole sheet.
					return false;
				}
				x += photo_width;
			}

			// The label is drawn last, so it paints over anything already in that area.
			drawMadeWith(context, photoSheet, paint, canvas);

		} catch (Exception e) {
			Log.e(TAG, "saveFull " + e.getMessage());
			return false;
		}
		// Save the bitmap
		boolean saved = saveBitmap(bitmap, filename, QUALITY);

		// Release bitmap memory
		bitmap.recycle();

		return saved;
	}

	/**
	 * If possible draw centred to right of photo sheet If can't fit, scale to
	 * fit border
	 *
	 * @param context
	 * @param photoSheet
	 * @param paint
	 * @param canvas
	 */
	private static void drawMadeWith(Context context, PhotoSheet photoSheet, Paint paint, Canvas canvas) {
		// Already rotated to run along the right edge
		Bitmap made_with = createMadeWith(context, photoSheet);

		// Keeps the label at its own size, centred vertically, only if that leaves at least
		// MADE_WITH pixels above it. Example: sheet height 1800 and label height 1200 give 900 -
		// 600 = 300, so it is drawn at y 300 and MADE_WITH in from the right.
		if (photoSheet.getHeight() / 2.0f - (made_with.getHeight() / 2) >= MADE_WITH) {
			// Centred use original size
			canvas.drawBitmap(made_with, photoSheet.getWidth() - made_with.getWidth() - MADE_WITH, photoSheet
					.getHeight() / 2.0f - made_with.getHeight() / 2, paint);
			// Release memory
			made_with.recycle();
		} else {
			// Scale to fit
			int height = photoSheet.getHeight() - MADE_WITH - MADE_WITH;
			// The label is scaled to the sheet height minus both margins, keeping its aspect
			// ratio. Example: a 200x1400 label on a 1200-high sheet gives height 1082, scale
			// 0.7729 and width 154.
			float scale = (float) height / made_with.getHeight();
			int width = (int) (made_with.getWidth() * scale);

			// Set up transform matrix
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);

			Bitmap madeWithResized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas resizedCanvas = new Canvas(madeWithResized);
			Paint resizedPaint = new Paint();

			resizedCanvas.drawBitmap(made_with, matrix, resizedPaint);

			// The source and destination rectangles have the same size, so the resized label is
			// copied one to one, top-aligned at the margin.
			canvas.drawBitmap(madeWithResized,
					new Rect(0, 0, madeWithResized.getWidth(), madeWithResized.getHeight()), new Rect(
							photoSheet.getWidth() - width - MADE_WITH, MADE_WITH, photoSheet.getWidth()
									- MADE_WITH, MADE_WITH + height), paint);

			// Release memory
			madeWithResized.recycle();
			made_with.recycle();
		}
	}

	/**
	 * Builds the sheet label: the drawable with the sheet size text in its top-right corner, then
	 * rotated 270 degrees so it runs tall and narrow along the sheet's right edge.
	 */
	private static Bitmap createMadeWith(Context context, PhotoSheet photoSheet) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// Make sure it is XXXHDPI
		options.inDensity = XXXHDPI;

		Bitmap made_with = BitmapFactory.decodeResource(context.getResources(), R.drawable.madewith, options);

		// Mutable copy so the sheet size can be drawn on it
		Bitmap.Config config = made_with.getConfig();
		// getConfig can return null for some decoded formats, so the copy falls back to ARGB_8888.
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		// A Canvas can only draw into a mutable bitmap, and a decoded resource may not be mutable.
		made_with = made_with.copy(config, true);

		String size = getSheetSizeText(context, photoSheet);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		int DEFAULT_TEXT_SIZE = 18;

		// Text size follows display density: 18 at density 3.0 gives 54 pixels.
		int textSize = (int) (context.getResources().getDisplayMetrics().density * DEFAULT_TEXT_SIZE);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Rect bounds = new Rect();
		paint.getTextBounds(size, 0, size.length(), bounds);

		int x = made_with.getWidth() - bounds.width() - 8;
		// drawText takes a baseline, so adding the text height puts the top of the text about 8
		// pixels below the edge, just as the right side sits 8 pixels in.
		int y = bounds.height() + 8;

		Canvas canvas = new Canvas(made_with);
		canvas.drawText(size, x, y, paint);

		return rotateBitmap(made_with, 270);
	}

	/**
	 * Turns sheet pixels into millimetres through ONE_MM, then into inches. Example: 1800x1200
	 * pixels is 152.4x101.6 mm, giving 6.0" x 4.0" / 152mm x 102mm. The locale sets the decimal
	 * separator.
	 */
	public static String getSheetSizeText(Context context, PhotoSheet photoSheet) {
		double width = photoSheet.getWidth() / ONE_MM;
		double height = photoSheet.getHeight() / ONE_MM;
		return String.format(context.getResources().getConfiguration().locale,
				"%.1f\" x %.1f\" / %.0fmm x %.0fmm", width / MM_IN_INCH, height / MM_IN_INCH, width, height);
	}

	/**
	 * Reads the colour preference on every call, once per photo, and matches the stored string
	 * exactly. The default "1", white and any unknown value all fall through to light grey. The
	 * default Paint draws hairlines along the four edges of the cell.
	 */
	private static void drawPhotoBorder(Context context, Canvas canvas, int x, int y, int photo_width, int photo_height) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String colour = sharedPreferences.getString(PassportPhotoApplication.PREFERENCE_BORDER_COLOUR, "1");

		Paint paint = new Paint();

		switch (colour) {

		case "0x00000000":
			paint.setColor(Color.TRANSPARENT);
			break;
		case "0xFFCCCCCC":
			paint.setColor(Color.LTGRAY);
			break;
		case "0xFF999999":
			paint.setColor(Color.GRAY);
			break;
		case "0xFF444444":
			paint.setColor(Color.DKGRAY);
			break;
		case "0xFF000000":
			paint.setColor(Color.BLACK);
			break;
		case "0xFFFFFFFF":
		default:
			paint.setColor(Color.LTGRAY);
			break;
		}

		canvas.drawLine(x, y, x + photo_width, y, paint);
		canvas.drawLine(x + photo_width, y, x + photo_width, y + photo_height, paint);
		canvas.drawLine(x, y + photo_height, x + photo_width, y + photo_height, paint);
		canvas.drawLine(x, y, x, y + photo_height, paint);
	}

	/**
	 * Builds a Photo for each filename and returns null if any one can't be sized, which makes
	 * saveFull fail as a whole. The first two characters of the file name pick either the custom
	 * format or a country lookup.
	 */
	private static Photo[] sortPhotos(Context context, ArrayList<String> photoFilenames) {
		Photo[] photos = new Photo[photoFilenames.size()];
		// Map photo to size
		for (int i = 0; i < photoFilenames.size(); i++) {
			String filename = photoFilenames.get(i);
			Size size = getSizeFromFilename(context, filename);
			if (size != null) {
				photos[i] = new Photo(size.getType(), filename, size.getWidth(), size.getHeight());

			}

			int p = filename.lastIndexOf("/");
			// A path with no slash, or whose only slash is at index 0, is rejected.
			if (p <= 0) {
				return null;
			}

			// Check if matches with a known country code
			String full = filename.substring(p + 1);
			// Throws StringIndexOutOfBoundsException if the file name is shorter than two
			// characters.
			String country_code = full.substring(0, 2);
			// Check if custom
			if (country_code.startsWith(PassportPhotoApplication.CUSTOM_COUNTRY)) {
				// Custom
				String baseName = full;

				int pe = full.lastIndexOf(".");
				if (pe != -1) {
					// If file has an extension
					baseName = full.substring(0, pe);
				}
				// Replace , with .
				baseName = baseName.replace(",", ".");

				// The search for the first underscore starts at index 11, so underscores in the
				// first 11 characters are skipped. After it, the width and height in millimetres
				// follow, split by a second underscore, with commas already turned into points.
				// Example: "..._35,5_45.jpg" gives 35.5 and 45 mm, which is 419x531 pixels; a
				// non-numeric field throws NumberFormatException.
				int p1 = baseName.indexOf("_", 11);
				if (p1 != -1) {
					// Found _
					p1++;
					int p2 = baseName.indexOf("_", p1);
					if (p2 != -1) {
						// Second _
						int x = (int) (Double.parseDouble(baseName.substring(p1, p2)) * ONE_MM);
						int y = (int) (Double.parseDouble(baseName.substring(p2 + 1)) * ONE_MM);

						photos[i] = new Photo(country_code, filename, x, y);
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				Countries.Country country = Countries.getCountry(context, country_code);
				if (country == null) {
					return null;
				}
				photos[i] = new Photo(country_code, filename, country.getSize().getPixelWidth(), country.getSize()
						.getPixelHeight());
			}
		}

		// Want to put them in order of photo height tallest first
		Arrays.sort(photos, new Comparator<Photo>() {
			@Override
			public int compare(Photo obj1, Photo obj2) {
				// Sorts tallest first, so each row in saveFull begins with its tallest remaining
				// photo. Subtracting is exact here because pixel heights are small positive ints.
				return obj2.getHeight() - obj1.getHeight();
			}
		});
		return photos;
	}

	/**
	 * Uses the same filename rules as sortPhotos but returns null on any mismatch rather than
	 * failing, and reports the first two characters as the size type.
	 */
	public static Size getSizeFromFilename(Context context, String filename) {

		int p = filename.lastIndexOf("/");
		if (p > 0) {
			// Get the filename from the path
			String full = filename.substring(p + 1);

			String country_code = full.substring(0, 2);
			// Check if custom
			if (country_code.startsWith(PassportPhotoApplication.CUSTOM_COUNTRY)) {
				// Custom
				String baseName = full;

				int pe = full.lastIndexOf(".");
				if (pe != -1) {
					// If file has an extension
					baseName = full.substring(0, pe);
				}
				// Replace , with .
				baseName = baseName.replace(",", ".");

				int p1 = baseName.indexOf("_", 11);
				if (p1 != -1) {
					// Found _
					p1++;
					int p2 = baseName.indexOf("_", p1);
					if (p2 != -1) {
						// Second _
						int x = (int) (Double.parseDouble(baseName.substring(p1, p2)) * ONE_MM);
						int y = (int) (Double.parseDouble(baseName.substring(p2 + 1)) * ONE_MM);

						return new Size(country_code, x, y);
					}
				}
			} else {
				// First 2 hopefully country code
				Countries.Country country = Countries.getCountry(context, country_code);
				if (country != null) {
					return new Size(country_code, country.getSize().getPixelWidth(), country.getSize().getPixelHeight());
				}
			}
		}
		return null;
	}

	/**
	 * Blend bitmap with overlay Factor is the percentage of the overlay
	 *
	 *
	 * @param bitmap
	 * @param overlay
	 * @param factor
	 * @return
	 */
	private static Bitmap blendBitmaps(Bitmap bitmap, Bitmap overlay, double factor) {

		int w = Math.min(bitmap.getWidth(), overlay.getWidth());
		int h = Math.min(bitmap.getHeight(), overlay.getHeight());

		int[] allpixels = new int[w * h];
		int[] allpixels2 = new int[w * h];

		bitmap.getPixels(allpixels, 0, w, 0, 0, w, h);
		overlay.getPixels(allpixels2, 0, w, 0, 0, w, h);

		Bitmap alteredBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		int[] allpixelsNew = new int[w * h];

		for (int i = 0; i < allpixels.length; i++) {
			int pixel = allpixels[i];
			int pixel2 = allpixels2[i];
			int B = pixel & 0xff;
			int B1 = pixel2 & 0xff;
			int G = pixel >> 8 & 0xff;
			int G1 = pixel2 >> 8 & 0xff;
			int R = pixel >> 16 & 0xff;
			int R1 = pixel2 >> 16 & 0xff;
			int newR = (int) (R1 * factor + R * (1 - factor));
			int newG = (int) (G1 * factor + G * (1 - factor));
			int newB = (int) (B1 * factor + B * (1 - factor));

			if (newR < 0) {
				newR = 0;
			}
			if (newG < 0) {
				newG = 0;
			}
			if (newB < 0) {
				newB = 0;
			}
			if (newR > 255) {
				newR = 255;
			}
			if (newG > 255) {
				newG = 255;
			}
			if (newB > 255) {
				newB = 255;
			}

			allpixelsNew[i] = 0xff000000 | newR << 16 | newG << 8 | newB;
		}

		alteredBitmap.setPixels(allpixelsNew, 0, w, 0, 0, w, h);

		// Release memory
		bitmap.recycle();
		overlay.recycle();

		return alteredBitmap;
	}

	/**
	 * Multiplies each channel by factor and clamps the result to 0..255. Example: factor 1.2 turns
	 * 230 into 255 and 100 into 120. The input bitmap is left intact, and alpha in the copy
	 * becomes 255.
	 */
	public static Bitmap adjustBrightness(Bitmap bitmap, double factor) {
		Bitmap alteredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		final int count = bitmap.getWidth() * bitmap.getHeight();

		final int[] allpixels = new int[count];

		alteredBitmap.getPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		for (int i = 0; i < allpixels.length; i++) {
			int pixel = allpixels[i];
			int B = pixel & 0xff;
			int G = pixel >> 8 & 0xff;
			int R = pixel >> 16 & 0xff;
			int newR = (int) (R * factor);
			int newG = (int) (G * factor);
			int newB = (int) (B * factor);

			if (newR < 0) {
				newR = 0;
			}
			if (newG < 0) {
				newG = 0;
			}
			if (newB < 0) {
				newB = 0;
			}
			if (newR > 255) {
				newR = 255;
			}
			if (newG > 255) {
				newG = 255;
			}
			if (newB > 255) {
				newB = 255;
			}

			allpixels[i] = 0xff000000 | newR << 16 | newG << 8 | newB;

		}

		alteredBitmap.setPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		return alteredBitmap;
	}

	public static Bitmap adjustContrast(Bitmap bitmap, double contrast) {

		Bitmap alteredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		final int count = bitmap.getWidth() * bitmap.getHeight();

		final int[] allpixels = new int[count];

		alteredBitmap.getPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		// Maps contrast to a slope around mid-grey 128: contrast 0 gives factor 1, and contrast
		// 128 gives about 2.97, so a channel of 200 becomes 72 * 2.97 + 128, about 341, which
		// clamps to 255.
		double factor = 259 * (contrast + 255) / (255 * (259 - contrast));
		for (int i = 0; i < allpixels.length; i++) {
			int pixel = allpixels[i];
			int B = pixel & 0xff;
			int B1 = B - 128;
			int G = pixel >> 8 & 0xff;
			int G1 = G - 128;
			int R = pixel >> 16 & 0xff;
			int R1 = R - 128;

			int newR = (int) (R1 * factor + 128);
			int newG = (int) (G1 * factor + 128);
			int newB = (int) (B1 * factor + 128);

			if (newR < 0) {
				newR = 0;
			}
			if (newG < 0) {
				newG = 0;
			}
			if (newB < 0) {
				newB = 0;
			}
			if (newR > 255) {
				newR = 255;
			}
			if (newG > 255) {
				newG = 255;
			}
			if (newB > 255) {
				newB = 255;
			}

			allpixels[i] = 0xff000000 | newR << 16 | newG << 8 | newB;

		}

		alteredBitmap.setPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		return alteredBitmap;
	}

	/**
	 * Averages each channel over a width by height square, and the square must lie inside the
	 * bitmap or getPixel throws. Long sums keep large squares from overflowing.
	 */
	private static int getSquareAverage(Bitmap bitmap, int x, int y, int width, int height) {
		long red = 0, green = 0, blue = 0;
		for (int i = x; i < x + width; i++) {
			for (int j = y; j < y + height; j++) {
				int pixel = bitmap.getPixel(i, j);
				red += (pixel >> 16 & 0xff);
				green += (pixel >> 8 & 0xff);
				blue += (pixel & 0xff);
			}
		}

		// Opaque average colour of the square
		int average = (int) (0xff000000 | (red / (width * height)) << 16 | (green / (width * height))
				<< 8 | (blue / (width * height)));

		return average;
	}

	/**
	 * Averages four size by size squares (the top corners and the left and right edges at
	 * mid-height) into a reference colour, then shifts every channel so the reference becomes 255.
	 * Example: a reference red of 230 adds 25 to every red value. Afterwards the original and
	 * corrected bitmaps are blended with factor as the corrected weight.
	 */
	public static Bitmap adjustWhiteBalance(Bitmap bitmap, int size, double factor) {

		Bitmap alteredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		final int count = bitmap.getWidth() * bitmap.getHeight();
		final int[] allpixels = new int[count];

		alteredBitmap.getPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		int tl = getSquareAverage(bitmap, 0, 0, size, size);
		int tr = getSquareAverage(bitmap, bitmap.getWidth() - size, 0, size, size);

		int bl = getSquareAverage(bitmap, 0, bitmap.getHeight() / 2 - size / 2, size, size);
		int br = getSquareAverage(bitmap, bitmap.getWidth() - size, bitmap.getHeight() / 2 - size / 2, size, size);

		int R = ((tl >> 16 & 0xff) + (tr >> 16 & 0xff) + (bl >> 16 & 0xff) + (br >> 16 & 0xff)) / 4;
		int G = ((tl >> 8 & 0xff) + (tr >> 8 & 0xff) + (bl >> 8 & 0xff) + (br >> 8 & 0xff)) / 4;
		int B = ((tl & 0xff) + (tr & 0xff) + (bl & 0xff) + (br & 0xff)) / 4;

		for (int i = 0; i < allpixels.length; i++) {
			int pixel = allpixels[i];
			int R1 = (pixel >> 16 & 0xff);
			int G1 = (pixel >> 8 & 0xff);
			int B1 = (pixel & 0xff);

			int newB1 = B1 - (B - 255);
			int newG1 = G1 - (G - 255);
			int newR1 = R1 - (R - 255);

			if (newR1 < 0) {
				newR1 = 0;
			}
			if (newG1 < 0) {
				newG1 = 0;
			}
			if (newB1 < 0) {
				newB1 = 0;
			}
			if (newR1 > 255) {
				newR1 = 255;
			}
			if (newG1 > 255) {
				newG1 = 255;
			}
			if (newB1 > 255) {
				newB1 = 255;
			}

			allpixels[i] = 0xff000000 | newR1 << 16 | newG1 << 8 | newB1;

		}

		alteredBitmap.setPixels(allpixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		// Blend bitmaps
		alteredBitmap = blendBitmaps(bitmap, alteredBitmap, factor);

		return alteredBitmap;
	}

	/**
	 * Gives the per-side border width for saveFull: 0 when the borderless preference is set,
	 * otherwise PHOTO_BORDER.
	 */
	public static int getPhotoBorderSize(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		int photo_border;
		if (sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_BORDERLESS, false)) {
			photo_border = 0;
		} else {
			photo_border = PHOTO_BORDER;
		}
		return photo_border;
	}

}
