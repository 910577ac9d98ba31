/*
 * Binds a list of photo file paths to list rows, working out each row's size text, capture time
 * and country flag from the file name alone. getView inflates a row or reuses one along with its
 * ViewHolder, then createRow parses the name and fills the text views on the calling thread. Two
 * AsyncTasks decode the photo file and the flag resource in the background and set them on the row
 * when they finish. The list given to the constructor is the one the ArrayAdapter displays and
 * getData returns.
 */
package com.dalrador.passportphoto.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.passportphoto.PassportPhotoApplication;
import com.dalrador.passportphoto.R;
import com.dalrador.passportphoto.models.Countries;
import com.dalrador.passportphoto.models.Flag;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * All the photos taken are managed by this class.
 *
 */

public class PhotoListAdapter extends ArrayAdapter<String> {

    /**
     * Built from the context's layout inflater service and used by getView to create new rows.
     */
    LayoutInflater inflater;
    /**
     * Kept alongside the ArrayAdapter's copy of the reference so createRow can read paths by
     * position.
     */
    private ArrayList<String> values;

    /**
     * This class is used to hold image information.
     *
     */
    static class ViewHolder {
        ImageView imageView;
        TextView descriptionTextView;
        TextView dateTextView;
        ImageView imageFlag;
        /**
         * Full path of the photo, kept so the background photo task can decode the file for this
         * row.
         */
        String filename;
        /**
         * Two-letter code cut from the file name, or empty; the flag task looks it up.
         */
        String countryCode;
    }


    /**
     * Passes row_photo as the layout and values as the backing list, so ArrayAdapter's count
     * follows this list.
     */
    public PhotoListAdapter(Context context, ArrayList<String> values) {
        super(context, R.layout.row_photo, values);
        this.values = values;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Returns the live backing list, not a copy, so callers that change it must notify the
     * adapter.
     */
    public ArrayList<String> getData() {
        return values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are looked up once; otherwise the holder stored in the view's tag is reused.
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_photo, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dateTextView = view.findViewById(R.id.date);
            viewHolder.descriptionTextView = view.findViewById(R.id.description);
            viewHolder.imageFlag = view.findViewById(R.id.flag);
            viewHolder.imageView = view.findViewById(R.id.photo);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        createRow(viewHolder, position);
        return view;
    }

    /**
     * Derives the row text from the path, e.g. "/dir/NAME.jpg" becomes "NAME"; its first two
     * characters are the country code and everything from index 10 on is the timestamp, optionally
     * followed by a size.
     */
    private void createRow(ViewHolder viewHolder, int position) {
        String description = "";
        String date = "";
        String filename = values.get(position);
        viewHolder.filename = filename;
        // Drops the directory part; a path without "/" is used whole.
        int index = values.get(position).lastIndexOf("/");
        if (index != -1) {
            filename = values.get(position).substring(index + 1);
        }
        // Drops the extension at the last dot, if there is one.
        index = filename.lastIndexOf(".");
        if (index != -1) {
            filename = filename.substring(0, index);
        }
        String countryCode = "";
        // Names of two characters or fewer get an empty country code, which then goes down the
        // lookup branch below.
        if (filename.length() > 2) {
            countryCode = filename.substring(0, 2);
        }
        if (!countryCode.toUpperCase().equals(PassportPhotoApplication.CUSTOM_COUNTRY)) {
            Countries.Country country = Countries.getCountry(getContext(), countryCode);
            // Width and height are cut to whole millimetres by the int cast, e.g. 35.9 shows as
            // 35.
            description = String.format(Locale.ROOT, "%dmm x %dmm", (int) country.getSize().getWidth(), (int) country.getSize().getHeight());
            // Names of ten characters or fewer get no date text.
            if (filename.length() > 10) {
                date = formatDate(filename.substring(10));
            }
        } else {
            if (filename.length() > 10) {
                // change the comma to point.
                String modifiedFilename = filename.replace(",", ".");
                // Starting the search at 11 skips the code prefix. If the timestamp fills index 10
                // to 23 and the name continues "_35.0_45.0", the first underscore is at 24, index
                // moves to 25, and width and height parse as 35.0 and 45.0.
                index = modifiedFilename.indexOf("_", 11);
                double width = 0;
                double height = 0;
                if (index != -1) {
                    index++;
                    int index2 = modifiedFilename.indexOf("_", index);
                    // Without a second underscore both sizes stay 0, and the description reads
                    // 0.0mm x 0.0mm.
                    if (index2 != -1) {
                        width = Double.parseDouble(modifiedFilename.substring(index, index2));
                        height = Double.parseDouble(modifiedFilename.substring(index2 + 1));
                    }
                }
                // Shows one decimal place using the device locale, so the separator may be a comma
                // again.
                description = String.format(getContext().getResources().getConfiguration().locale, "%.1fmm x %.1fmm", width, height);
                // Takes the timestamp, from index 10 up to the underscore found above, or to the
                // end when the name carries no size.
                date = formatDate(index != -1 ? modifiedFilename.substring(10, index - 1) : modifiedFilename.substring(10));
            }
        }
        viewHolder.countryCode = countryCode;
        viewHolder.descriptionTextView.setText(description);
        viewHolder.dateTextView.setText(date);

        // Decodes the full photo off the main thread; onPostExecute sets it on the holder that was
        // passed in.
        new AsyncTask<ViewHolder, Void, Bitmap>() {
            private ViewHolder viewHolder;

            @Override
            protected Bitmap doInBackground(ViewHolder... params) {
                Bitmap bitmap;
                viewHolder = params[0];
                bitmap = BitmapFactory.decodeFile(viewHolder.filename);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                viewHolder.imageView.setImageBitmap(result);
            }
        }.execute(viewHolder);

        // Rows with no flag resource clear the flag that a recycled view may still show.
        new AsyncTask<ViewHolder, Void, Bitmap>() {
            private ViewHolder viewHolder;

            @Override
            protected Bitmap doInBackground(ViewHolder... params) {
                Bitmap bitmap = null;
                viewHolder = params[0];
                // Returns null when no flag resource exists for the code, and the task then yields
                // a null bitmap.
                Integer resId = Flag.getFlag(viewHolder.countryCode);
                if (resId != null) {
                    bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    viewHolder.imageFlag.setImageBitmap(result);
                } else {
                    viewHolder.imageFlag.setImageDrawable(null);
                }
            }
        }.execute(viewHolder);
    }

    /**
     * Turns a 14-digit timestamp into a short localised date and time; any other length is
     * returned unchanged.
     */
    private String formatDate(String datetime) {
        String formattedDate = datetime;
        if (datetime.length() == 14) {
            int year, month, day, hour, minute;
            // The digits are read as year (4), month, day, hour and minute (2 each); the last two
            // characters are not read.
            year = Integer.parseInt(datetime.substring(0, 4));
            // Subtracts one because Calendar.MONTH counts from zero.
            month = Integer.parseInt(datetime.substring(4, 6)) - 1;
            day = Integer.parseInt(datetime.substring(6, 8));
            hour = Integer.parseInt(datetime.substring(8, 10));
            minute = Integer.parseInt(datetime.substring(10, 12));
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Uses the SHORT date and time styles in the device's current locale.
            formattedDate = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, getContext().getResources().getConfiguration().locale).format(calendar.getTime());
        }
        return formattedDate;
    }
}
