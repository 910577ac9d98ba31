/*
 * Works out how many photos fit on one printed sheet. getPhotoSheet picks the sheet size in pixels
 * from the default shared preferences. The public methods turn country names into pixel sizes,
 * either through Countries or by parsing a custom size out of the name. They then hand those
 * sizes, with PhotoProcessor's border size, to the private calc, which packs them in rows and
 * counts how many fit.
 */
package com.dalrador.passportphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrador.passportphoto.image.PhotoProcessor;
import com.dalrador.passportphoto.models.Countries;
import com.dalrador.passportphoto.models.PhotoSheet;
import com.dalrador.passportphoto.models.Size;
import com.dalrador.passportphoto.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PhotoSheetCalculator {
    /**
     * Fixed sheets in pixels, width first. 1800 by 1200 is 6 by 4 inches at 300 pixels per inch,
     * and the rest follow the same rule.
     */
    private static PhotoSheet SIX_BY_FOUR = new PhotoSheet(1800, 1200);
    private static PhotoSheet SEVEN_BY_FIVE = new PhotoSheet(2100, 1500);
    private static PhotoSheet EIGHT_BY_SIX = new PhotoSheet(2400, 1800);
    private static PhotoSheet TEN_BY_EIGHT = new PhotoSheet(3000, 2400);
    private static PhotoSheet TWELVE_BY_EIGHT = new PhotoSheet(3600, 2400);
    private static PhotoSheet TWELVE_BY_TEN = new PhotoSheet(3600, 3000);
    private static PhotoSheet FIFTEEN_BY_TEN = new PhotoSheet(4500, 3000);
    private static PhotoSheet FOURTEEN_BY_ELEVEN = new PhotoSheet(4200, 3300);
    private static PhotoSheet SEVENTEEN_BY_ELEVEN = new PhotoSheet(5100, 3300);
    private static PhotoSheet FIFTEEN_BY_TWELVE = new PhotoSheet(4500, 3600);
    private static PhotoSheet SIXTEEN_BY_TWELVE = new PhotoSheet(4800, 3600);

    /**
     * Fills 100 copies of one country's size and packs them, so the result counts the copies that
     * fit and is never above 100. The country must be one Countries knows, because its size is
     * read directly.
     */
    public static int photosForCountry(Context context, String country) {
        PhotoSheet sheet = getPhotoSheet(context);

        Countries.Country countryItem = Countries.getCountry(context, country);
        Size size = new Size(country, countryItem.getSize().getPixelWidth(), countryItem.getSize().getPixelHeight());
        Size sizes[] = new Size[100];
        for (int i = 0; i < 100; i++) {
            sizes[i] = size;
        }
        return calc(sizes, sheet.getWidth(), sheet.getHeight(), PhotoProcessor.getPhotoBorderSize(context));
    }

    /**
     * Returns true only when every entry fits on the sheet at the same time. It returns false when
     * a custom name has no dash, a country is unknown or the packed count falls short. The list
     * must not be empty, because calc reads its first size.
     */
    public static boolean calc(Context context, ArrayList<String> countries) {
        PhotoSheet sheet = PhotoSheetCalculator.getPhotoSheet(context);

        Size[] size = new Size[countries.size()];

        for (int i = 0; i < countries.size(); i++) {
            String country = countries.get(i);
            if (country.startsWith(PassportPhotoApplication.CUSTOM_COUNTRY)) {
                // Country is actually custom size, extract sizes from the name
                final String sizeText = country.replace(",", ".");
                // Commas become dots so a decimal comma still parses. The text after the first two
                // characters is split at the next dash into width and height in millimetres, so
                // 35,5-45 there gives 35.5 by 45. A number that fails to parse throws instead of
                // returning false.
                final int sizeDifferentiator = sizeText.indexOf("-", 2);

                if (sizeDifferentiator == -1) {
                    return false;
                }
                final double width = Double.parseDouble(sizeText.substring(2, sizeDifferentiator));
                final double height = Double.parseDouble(sizeText.substring(sizeDifferentiator + 1));

                // mm to pixels at 300 dpi
                size[i] = new Size(
                        sizeText,
                        (int) (width * PhotoProcessor.ONE_MM),
                        (int) (height * PhotoProcessor.ONE_MM)
                );

            } else {
                Countries.Country countryItem = Countries.getCountry(context, country);
                if (countryItem == null) {
                    return false;
                }
                size[i] = new Size(country, countryItem.getSize().getPixelWidth(), countryItem.getSize().getPixelHeight());
            }
        }
        return PhotoSheetCalculator.calc(size, sheet.getWidth(), sheet.getHeight(), PhotoProcessor.getPhotoBorderSize(context)) == countries.size();
    }

    /**
     * Sorts the non-empty array in place, tallest first, so the first box in each row is its
     * tallest. Each box is the photo plus the border on every side. Example with a 2100 by 1500
     * sheet, no border and 400 by 500 photos: the usable area is 1981 by 1440. Four boxes fit per
     * row, since the fifth takes the width to 2030. The ninth box would end a third row at 1530,
     * so the result is 8.
     */
    private static int calc(Size sizes[], int sheetWidth, int sheetHeight, int borderSize) {
        int startMarginX = 30;
        int endMarginX = 30 + 29;
        int gapY = 30;
        int gapX = 0;

        // Two start margins and the end margin (119 pixels) come off the width, and two gaps (60
        // pixels) come off the height.
        sheetWidth -= startMarginX * 2 + endMarginX;
        sheetHeight -= gapY * 2;

        Arrays.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size l, Size r) {
                return r.getHeight() - l.getHeight();
            }
        });

        int usedWidth = startMarginX;
        int usedHeight = gapY;
        int photoCount = 0;

        int largestBoxHeight = sizes[0].getHeight() + (borderSize * 2);
        for(Size size : sizes) {
            int boxWidth = size.getWidth() + (borderSize * 2);
            int boxHeight = size.getHeight() + (borderSize * 2);

            usedWidth += boxWidth + gapX;

            // At or past the limit a new row starts: the row above adds its height, and the width
            // restarts after the start margin.
            if (usedWidth >= sheetWidth) {
                usedHeight += largestBoxHeight;
                largestBoxHeight = boxHeight;
                usedWidth = boxWidth + startMarginX;
            }

            // The loop stops at the first box without room, even if a later, shorter box might
            // fit.
            if (usedHeight + largestBoxHeight > sheetHeight) {
                break;
            }

            photoCount += 1;
        }

        return photoCount;
    }

    /**
     * The size choice is a numeric string and is parsed before the custom-paper check, so it is
     * read in both branches. Custom paper in millimetres is converted with PhotoProcessor.ONE_MM
     * and passed through Utils.constrain with bounds of 800 to 3500 across and 800 to 2500 down.
     */
    public static PhotoSheet getPhotoSheet(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final int photoSize = Integer.parseInt(preferences.getString(PassportPhotoApplication.PREFERENCE_PHOTO_SIZE, "2"));

        final PhotoSheet photoSizeObject;

        if (preferences.getBoolean(PassportPhotoApplication.PREFERENCE_USE_CUSTOM_PAPER, false)) {
            double widthInMM = preferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_WIDTH, PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_WIDTH_DEFAULT);
            double heightInMM = preferences.getFloat(PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_HEIGHT, PassportPhotoApplication.PREFERENCE_CUSTOM_PAPER_HEIGHT_DEFAULT);

            // mm to pixels at 300 dpi
            int width = (int) (widthInMM * PhotoProcessor.ONE_MM);
            int height = (int) (heightInMM * PhotoProcessor.ONE_MM);

            photoSizeObject = new PhotoSheet(
                    Utils.constrain(width, 800, 3500),
                    Utils.constrain(height, 800, 2500)
            );
        } else {
            // Choices 1 to 11 map to the fixed sheets in declaration order. The default "2" and
            // any other number give 7 by 5.
            switch (photoSize) {
                case 1:
                    photoSizeObject = SIX_BY_FOUR;
                    break;
                case 2:
                    photoSizeObject = SEVEN_BY_FIVE;
                    break;
                case 3:
                    photoSizeObject = EIGHT_BY_SIX;
                    break;
                case 4:
                    photoSizeObject = TEN_BY_EIGHT;
                    break;
                case 5:
                    photoSizeObject = TWELVE_BY_EIGHT;
                    break;
                case 6:
                    photoSizeObject = TWELVE_BY_TEN;
                    break;
                case 7:
                    photoSizeObject = FIFTEEN_BY_TEN;
                    break;
                case 8:
                    photoSizeObject = FOURTEEN_BY_ELEVEN;
                    break;
                case 9:
                    photoSizeObject = SEVENTEEN_BY_ELEVEN;
                    break;
                case 10:
                    photoSizeObject = FIFTEEN_BY_TWELVE;
                    break;
                case 11:
                    photoSizeObject = SIXTEEN_BY_TWELVE;
                    break;
                default:
                    // by default we show standard 7 by 5
                    photoSizeObject = SEVEN_BY_FIVE;
            }
        }

        return photoSizeObject;
    }
}
