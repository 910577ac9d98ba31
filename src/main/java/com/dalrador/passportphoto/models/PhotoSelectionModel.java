/*
 * Builds display data for one saved photo from its file path. The first two characters of the base
 * name give the country code, and characters from index 10 onward hold a yyyyMMddHHmmss timestamp
 * that is formatted into a locale date and time. Known countries take their millimetre size from
 * Countries. The custom code instead parses width and height from underscore-separated fields
 * after the timestamp, where commas stand for decimal points.
 */
package com.dalrador.passportphoto.models;

import android.content.Context;

import com.dalrador.passportphoto.PassportPhotoApplication;

import java.text.DateFormat;
import java.util.Calendar;

public class PhotoSelectionModel {

    private String filename;
    private String date;
    private String time;
    private String description;

    private double width;
    private double height;
    private String countryCode;

    /**
     * Plain state set by callers: count starts at 0 and fit starts as true.
     */
    private int count;
    private boolean fit = true;

    /**
     * this.filename keeps the full path; the parameter itself is then cut down to a bare name, so
     * every later use of filename refers to that shortened local value.
     */
    public PhotoSelectionModel(String filename, Context context) {
        this.filename = filename;

        // Drops the directory part, and 526 then drops everything from the last dot, so
        // "/dir/GBxxxx.jpg" becomes "GBxxxx".
        int pos = filename.lastIndexOf("/");
        if(pos != -1) {
            filename = filename.substring(pos + 1);
        }
        pos = filename.lastIndexOf(".");
        if(pos != -1) {
            filename = filename.substring(0, pos);
        }

        // The code is taken only when the name is longer than two characters.
        if(filename.length() > 2) {
            countryCode = filename.substring(0, 2);
        }

        description = "";
        // The custom check ignores case, but the Countries lookup below matches case-sensitively,
        // and an unknown code falls back to "GB".
        if(!countryCode.toUpperCase().equals(PassportPhotoApplication.CUSTOM_COUNTRY)) {
            //only for known countries
            Countries.Country country = Countries.getCountry(context, countryCode);
            // The int casts truncate, so a 35.5 mm width is shown as 35mm, while the width and
            // height fields keep the full value.
            description = String.format(context.getResources().getConfiguration().locale, "%dmm x %dmm", (int) country.getSize().getWidth(), (int) country.getSize().getHeight());
            width = country.getSize().getWidth();
            height = country.getSize().getHeight();

            // formatDate and formatTime reformat only a 14-character remainder; any other length
            // is returned as raw text.
            if(filename.length() > 10) {
                date = formatDate(filename.substring(10), context);
                time = formatTime(filename.substring(10), context);
            }

        } else {
            // These stay at 0 when the name carries no size, which gives the description "0.0mm x
            // 0.0mm".
            width = 0f;
            height = 0f;

            String s = filename.replace(",", ".");

            if(s.length() > 10) {
                // The separator search starts at index 11, after the timestamp begins. A name
                // ending in "_35,5_45" gives width 35.5 and height 45, shown as "35.5mm x 45.0mm".
                pos = s.indexOf("_", 11);

                if(pos != -1) {
                    int p = s.indexOf("_", pos + 1);
                    if(p != -1) {
                        // Non-numeric text in these fields throws NumberFormatException out of the
                        // constructor.
                        width = Double.parseDouble(s.substring(pos + 1, p));
                        height = Double.parseDouble(s.substring(p + 1));
                    }
                }

                description = String.format(context.getResources().getConfiguration().locale, "%.1fmm x %.1fmm", width, height);
                // Without a size the timestamp runs to the end of the name.
                String timestamp = pos != -1 ? s.substring(10, pos) : s.substring(10);
                date = formatDate(timestamp, context);
                time = formatTime(timestamp, context);
            }
        }
    }

    /**
     * Reads year, month and day from positions 0–8; Calendar months start at zero, hence the minus
     * one. Other fields keep the current time, which the date format does not show.
     */
    private String formatDate(String s, Context context){
        if(s.length() == 14){
            int year = Integer.parseInt(s.substring(0, 4));
            int month = Integer.parseInt(s.substring(4, 6)) - 1;
            int day = Integer.parseInt(s.substring(6, 8));
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            s = DateFormat.getDateInstance(DateFormat.SHORT, context.getResources().getConfiguration().locale).format(calendar.getTime());
        }
        return s;
    }

    /**
     * Reads the hour and minute from positions 8–12; the last two digits are ignored, and the date
     * part left at today does not affect the time output.
     */
    private String formatTime(String s, Context context){
        if(s.length() == 14){
            int hour = Integer.parseInt(s.substring(8, 10));
            int minute = Integer.parseInt(s.substring(10, 12));
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            s = DateFormat.getTimeInstance(DateFormat.SHORT, context.getResources().getConfiguration().locale).format(calendar.getTime());
        }
        return s;
    }

    public boolean isFit() {
        return fit;
    }

    public void setFit(boolean fit) {
        this.fit = fit;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFilename() {
        return filename;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
