/*
 * Lists photos with minus and plus buttons that set how many copies of each go onto a print sheet,
 * and reports the running total through the abstract photoCount callback. Photos are grouped by a
 * size key: the country code, or for custom photos the code plus the width and height. The
 * countryCodes map records for each key whether one more copy still fits. Every click changes a
 * model's count, rebuilds that map through PhotoSheetCalculator.calc, copies the results into
 * every model's fit flag and redraws the list, so the plus buttons enable or disable from the
 * updated flags.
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
import com.dalrador.passportphoto.PhotoSheetCalculator;
import com.dalrador.passportphoto.R;
import com.dalrador.passportphoto.models.Flag;
import com.dalrador.passportphoto.models.PhotoSelectionModel;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PhotoSelectionListAdapter extends ArrayAdapter<PhotoSelectionModel> {
    /**
     * Builds the size key for custom photos: the code followed by width and height with one
     * decimal, e.g. width 35 and height 45 give the code plus "35.0-45.0" in a point-decimal
     * locale. Distinct custom sizes therefore get separate keys.
     */
    public static final String CUSTOM_FORMAT = "%s%.1f-%.1f";

    /**
     * Maps each distinct size key to whether one more photo of that size fits on the sheet; every
     * key starts as true.
     */
    private HashMap<String, Boolean> countryCodes = new HashMap<>();
    private ArrayList<PhotoSelectionModel> photoSelectionModels;
    private LayoutInflater inflater;
    /**
     * Running number of selected copies, changed by one on each successful click and passed to
     * photoCount.
     */
    private int total;

    /**
     * Implemented by the subclass to receive the new total after every successful plus or minus
     * click.
     */
    abstract public void photoCount(int count);

    static class ViewHolder {
        /**
         * Updated on each bind so the click listeners read the model currently shown in this
         * recycled row.
         */
        int position;
        ImageView imageView;
        TextView descriptionTextView;
        TextView dateTextView;
        TextView timeTextView;
        ImageView imageFlag;
        String filename;
        String countryCode;
        ImageView photoSelectedLeft;
        ImageView photoSelectedRight;
        TextView photoSelectedCount;
    }


    /**
     * Collects the distinct size keys of all models, using the same key rule as
     * calculateSpaceForPhotoSize and getCountryCodes so that map lookups match.
     */
    public PhotoSelectionListAdapter(Context context, ArrayList<PhotoSelectionModel> photoSelectionModels) {
        super(context, R.layout.row_selection_photo, photoSelectionModels);
        for (PhotoSelectionModel photoSelectionModel : photoSelectionModels) {
            String sizeKey = photoSelectionModel.getCountryCode();
            if (sizeKey.equalsIgnoreCase(PassportPhotoApplication.CUSTOM_COUNTRY)) {
                sizeKey = String.format(context.getResources().getConfiguration().locale, CUSTOM_FORMAT, photoSelectionModel.getCountryCode(), photoSelectionModel.getWidth(), photoSelectionModel.getHeight());
            }
            // Duplicate keys keep their first entry, so each size appears once.
            if (!countryCodes.containsKey(sizeKey)) {
                countryCodes.put(sizeKey, true);
            }
        }
        this.photoSelectionModels = photoSelectionModels;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public ArrayList<PhotoSelectionModel> getData() {
        return photoSelectionModels;
    }

    /**
     * Returning false makes no row selectable as a list item, so input reaches the rows only
     * through their buttons.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_selection_photo, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dateTextView = view.findViewById(R.id.date);
            viewHolder.timeTextView = view.findViewById(R.id.time);
            viewHolder.descriptionTextView = view.findViewById(R.id.description);
            viewHolder.imageFlag = view.findViewById(R.id.flag);
            viewHolder.imageView = view.findViewById(R.id.photo);
            viewHolder.photoSelectedCount = view.findViewById(R.id.photo_selected_count);
            viewHolder.photoSelectedLeft = view.findViewById(R.id.photo_selected_left);
            viewHolder.photoSelectedRight = view.findViewById(R.id.photo_selected_right);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        createRow(viewHolder, position);
        return view;
    }

    /**
     * Fills the text from the model and shows the count. It colours the minus button by whether
     * the count is above zero and the plus button by the model's fit flag, then starts the image
     * loads.
     */
    private void createRow(final ViewHolder rowViewHolder, int position) {
        rowViewHolder.position = position;
        PhotoSelectionModel photoSelectionModel = photoSelectionModels.get(position);
        rowViewHolder.filename = photoSelectionModel.getFilename();
        rowViewHolder.countryCode = photoSelectionModel.getCountryCode();
        rowViewHolder.descriptionTextView.setText(photoSelectionModel.getDescription());
        rowViewHolder.dateTextView.setText(photoSelectionModel.getDate());
        rowViewHolder.timeTextView.setText(photoSelectionModel.getTime());
        rowViewHolder.photoSelectedCount.setText(Integer.toString(photoSelectionModels.get(position).getCount()));
        if (photoSelectionModel.getCount() == 0) {
            rowViewHolder.photoSelectedLeft.setBackgroundResource(R.drawable.disabled_button_shape);
        } else {
            rowViewHolder.photoSelectedLeft.setBackgroundResource(R.drawable.enabled_button_shape);
        }
        if (photoSelectionModel.isFit()) {
            rowViewHolder.photoSelectedRight.setBackgroundResource(R.drawable.enabled_button_shape);
        } else {
            rowViewHolder.photoSelectedRight.setBackgroundResource(R.drawable.disabled_button_shape);
        }

        // New listeners replace the old ones on each bind; they fetch the model through
        // rowViewHolder.position rather than the captured position so a reused row acts on its
        // current item.
        rowViewHolder.photoSelectedLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectionModel photoSelectionModel = photoSelectionModels.get(rowViewHolder.position);
                if (photoSelectionModel.getCount() > 0) {
                    photoSelectionModel.setCount(photoSelectionModel.getCount() - 1);
                    // Fit is recomputed right after the count changes, because every size's room
                    // depends on all current selections.
                    calculateSpaceForPhotoSize();
                    total--;
                    photoCount(total);
                    // The count text is set directly as well, although calculateSpaceForPhotoSize
                    // has already asked the list to redraw.
                    rowViewHolder.photoSelectedCount.setText(Integer.toString(photoSelectionModel.getCount()));
                }
            }
        });

        rowViewHolder.photoSelectedRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoSelectionModel photoSelectionModel = photoSelectionModels.get(rowViewHolder.position);
                // Plus only acts when the model's last computed fit flag is true, so the count
                // cannot grow past what the sheet allows.
                if (photoSelectionModel.isFit()) {
                    photoSelectionModel.setCount(photoSelectionModel.getCount() + 1);
                    calculateSpaceForPhotoSize();
                    total++;
                    photoCount(total);
                    rowViewHolder.photoSelectedCount.setText(Integer.toString(photoSelectionModel.getCount()));
                }
            }
        });

        // Decodes the photo file in the background and sets it on the row's image view when done.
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
        }.execute(rowViewHolder);

        new AsyncTask<ViewHolder, Void, Bitmap>() {
            private ViewHolder viewHolder;

            @Override
            protected Bitmap doInBackground(ViewHolder... params) {
                Bitmap bitmap = null;
                viewHolder = params[0];
                // Null means no flag resource for this code, and onPostExecute clears the flag
                // view instead.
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
        }.execute(rowViewHolder);
    }

    /**
     * For each size key, asks PhotoSheetCalculator.calc whether that key together with all copies
     * already selected fits, stores the answer and then copies it into every model by its key.
     */
    private void calculateSpaceForPhotoSize() {
        for (String countryCode : countryCodes.keySet()) {
            // This local list hides the field of the same name inside the loop, hence the explicit
            // this.countryCodes below.
            ArrayList<String> countryCodes = getCountryCodes(countryCode);
            boolean countryCodeFits = PhotoSheetCalculator.calc(getContext(), countryCodes);
            // Only existing keys are overwritten, which leaves the HashMap's structure unchanged
            // while its key set is being iterated.
            this.countryCodes.put(countryCode, countryCodeFits);
        }

        for (PhotoSelectionModel photoSelectionModel : photoSelectionModels) {
            String sizeKey = photoSelectionModel.getCountryCode();
            if (sizeKey.equalsIgnoreCase(PassportPhotoApplication.CUSTOM_COUNTRY)) {
                sizeKey = String.format(getContext().getResources().getConfiguration().locale, CUSTOM_FORMAT, photoSelectionModel.getCountryCode(), photoSelectionModel.getWidth(), photoSelectionModel.getHeight());
            }
            // Looks up the model's key in the field map; the key exists because the constructor
            // added every model's key.
            photoSelectionModel.setFit(countryCodes.get(sizeKey));
        }
        // Redraws all rows so their plus and minus backgrounds follow the new fit flags and
        // counts.
        notifyDataSetChanged();
    }

    /**
     * Builds the layout request for a candidate key: the candidate first, then each selected
     * model's key once per copy. With counts 2 for key A and 1 for key B, checking B gives [B, A,
     * A, B].
     */
    private ArrayList<String> getCountryCodes(String countryCode) {
        ArrayList<String> countryCodes = new ArrayList<>();
        countryCodes.add(countryCode);
        for (PhotoSelectionModel photoSelectionModel : photoSelectionModels) {
            if (photoSelectionModel.getCount() > 0) {
                String sizeKey = photoSelectionModel.getCountryCode();
                if (photoSelectionModel.getCountryCode().equalsIgnoreCase(PassportPhotoApplication.CUSTOM_COUNTRY)) {
                    sizeKey = String.format(getContext().getResources().getConfiguration().locale, CUSTOM_FORMAT, photoSelectionModel.getCountryCode(), photoSelectionModel.getWidth(), photoSelectionModel.getHeight());
                }
                for (int count = 0; count < photoSelectionModel.getCount(); count++) {
                    countryCodes.add(sizeKey);
                }
            }
        }
        return countryCodes;
    }

    /**
     * Repeats each selected photo's filename once per copy in list order, e.g. counts 2 for "a"
     * and 1 for "b" give [a, a, b]; models with count zero are left out.
     */
    public ArrayList<String> getPhotoFilenames() {
        ArrayList<String> filenames = new ArrayList<>();
        for (PhotoSelectionModel photoSelectionModel : photoSelectionModels) {
            if (photoSelectionModel.getCount() > 0) {
                for (int count = 0; count < photoSelectionModel.getCount(); count++) {
                    filenames.add(photoSelectionModel.getFilename());
                }
            }
        }
        return filenames;
    }

}
