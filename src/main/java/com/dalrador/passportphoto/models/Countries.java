/*
 * Loads a list of countries with their photo sizes in millimetres from the bundled
 * "countries.json" asset, parses it with Gson, and caches the result in the static countryList
 * field on first use. Lookups find a Country either by an explicit code or by the code kept in the
 * default shared preferences. When no entry matches, the stored preference is reset to "GB" and
 * the "GB" entry is returned. Size and Overlay turn their millimetre values into pixels by
 * multiplying by oneMM and truncating. getCountryPhoto uses those pixel sizes to build a Photo for
 * the preferred country.
 */
package com.dalrador.passportphoto.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalrador.passportphoto.PassportPhotoApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class Countries {

    private static String TAG = Countries.class.getSimpleName();
    /**
     * Pixels per millimetre, shared by every pixel getter below; for example a 35 x 45 size
     * becomes (int) 413.38 x (int) 531.49 = 413 x 531.
     */
    private static double oneMM = 11.81102362204724;
    /**
     * Shared cache, null until loadCountries succeeds; after an IOException it stays null, so the
     * next lookup tries to load again.
     */
    public static Countries countryList = null;
    /**
     * Filled by Gson's default field-name mapping, so the JSON must hold its entries under a
     * "countries" key.
     */
    private List<Country> countries;

    /**
     * Replaces countryList with a fresh parse of the asset; an IOException is only logged and
     * leaves countryList as it was.
     */
    private static void loadCountries(Context context){
        try {
            InputStream stream = context.getAssets().open("countries.json");
            InputStreamReader reader = new InputStreamReader(stream);

            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();

            countryList = gson.fromJson(reader, Countries.class);
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "loadCountries " + e.getMessage());
        }

    }

    /**
     * With a context, the Photo takes the preferred country's code and pixel size from
     * getCountry(context); without one, no lookup is possible, so a fixed "GB" photo of 413 x 531
     * pixels is built, which matches a 35 x 45 mm size at oneMM.
     */
    public static Photo getCountryPhoto(Context context) {
        Photo selectedPhoto = null;

        if(context != null){
            Country country = getCountry(context);
            selectedPhoto = new Photo();
            selectedPhoto.setCountryCode(country.getCode());
            selectedPhoto.setWidth(country.getSize().getPixelWidth());
            selectedPhoto.setHeight(country.getSize().getPixelHeight());
        } else {
            selectedPhoto = new Photo();
            selectedPhoto.setCountryCode("GB");
            selectedPhoto.setWidth(413);
            selectedPhoto.setHeight(531);
        }
        return selectedPhoto;
    }

    /**
     * Matches countryCode exactly and case-sensitively against each entry; a null or unknown code
     * falls through to "GB" and also overwrites the stored preference with "GB", even though this
     * overload never reads that preference.
     */
    public static Country getCountry(Context context, String countryCode){
        Country selectedCountry = null;
        String selectedCountryCode = "GB";

        // Loads lazily, so callers need not initialise the list first; the context is used only
        // here and by setDefaultCountry.
        if(Countries.countryList == null){
            Countries.loadCountries(context);
        }

        //preference
        for (Country country : Countries.countryList.getCountries()) {
            if(country.getCode().equals(countryCode)){
                selectedCountry = country;
                break;
            }
        }

        if(selectedCountry == null) {
            // Stores "GB" so that later preference-based lookups land on the same fallback.
            setDefaultCountry(context);

            //default uk
            for (Country country : Countries.countryList.getCountries()) {
                if (country.getCode().equals(selectedCountryCode)) {
                    selectedCountry = country;
                    break;
                }
            }
        }
        // Returns null only when the list has no "GB" entry either.
        return selectedCountry;
    }

    /**
     * Resolves the country from the PREFERENCE_COUNTRY preference, with "GB" as the default when
     * the key is missing.
     */
    public static Country getCountry(Context context){
        Country selectedCountry = null;
        String selectedCountryCode = "GB";

        if(Countries.countryList == null){
            Countries.loadCountries(context);
        }

        //preference
        selectedCountryCode = PreferenceManager.getDefaultSharedPreferences(context).getString(PassportPhotoApplication.PREFERENCE_COUNTRY, selectedCountryCode);
        // First match wins, so a duplicate code in the JSON is never reached.
        for (Country country : Countries.countryList.getCountries()) {
            if(country.getCode().equals(selectedCountryCode)){
                selectedCountry = country;
                break;
            }
        }

        if(selectedCountry == null) {
            // The variable now holds the unmatched preference value, so it has to be set back to
            // "GB" before the fallback search.
            selectedCountryCode = "GB";
            // Replaces the unmatched stored value so that the next call finds "GB" straight away.
            setDefaultCountry(context);

            //default uk
            for (Country country : Countries.countryList.getCountries()) {
                if (country.getCode().equals(selectedCountryCode)) {
                    selectedCountry = country;
                    break;
                }
            }
        }
        return selectedCountry;
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background,
     * so a getCountry call that follows already sees "GB".
     */
    private static void setDefaultCountry(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PassportPhotoApplication.PREFERENCE_COUNTRY, "GB");
        editor.apply();
    }

    public List<Country> getCountries() {
        return countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }


    /**
     * One parsed entry; code is the key used by both getCountry overloads and by Flag.getFlag,
     * while size and overlay hold the millimetre figures.
     */
    public class Country {
        private String code;
        private String name;
        private Overlay overlay;
        private Size size;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Overlay getOverlay() {
            return overlay;
        }

        public void setOverlay(Overlay overlay) {
            this.overlay = overlay;
        }

        public Size getSize() {
            return size;
        }

        public void setSize(Size size) {
            this.size = size;
        }

        @Override
        public String toString() {
            // Reads from both size and overlay, and prints the millimetre values rather than
            // pixels.
            return String.format("%s (%s) %f x %f i=%f o=%f", name, code, size.getWidth(), size.getHeight(), overlay.getInner(), overlay.getOuter());
        }
    }

    /**
     * Photo width and height in millimetres, as shown by the "%dmm x %dmm" description built in
     * PhotoSelectionModel.
     */
    public class Size {
        private double height;
        private double width;

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public double getWidth() {
            return width;
        }

        public void setWidth(double width) {
            this.width = width;
        }

        /**
         * The cast truncates toward zero, so 35 mm gives 413 rather than 413.38.
         */
        public int getPixelWidth() {
            return (int) (width * oneMM);
        }

        public int getPixelHeight() {
            return (int) (height * oneMM);
        }

    }

    /**
     * Six measurements that are treated as millimetres; each has a pixel getter that uses the same
     * truncating oneMM conversion as Size.
     */
    public class Overlay {
        private double inner;
        private double outer;
        private double eye;
        private double top;
        private double innerWidth;
        private double outerWidth;


        public double getInner() {
            return inner;
        }

        public void setInner(double inner) {
            this.inner = inner;
        }

        public double getOuter() {
            return outer;
        }

        public void setOuter(double outer) {
            this.outer = outer;
        }

        public double getEye() {
            return eye;
        }

        public void setEye(double eye) {
            this.eye = eye;
        }

        public double getTop() {
            return top;
        }

        public void setTop(double top) {
            this.top = top;
        }

        public double getInnerWidth() {
            return innerWidth;
        }

        public void setInnerWidth(double innerWidth) {
            this.innerWidth = innerWidth;
        }

        public double getOuterWidth() {
            return outerWidth;
        }

        public void setOuterWidth(double outerWidth) {
            this.outerWidth = outerWidth;
        }

        /**
         * Example: an inner value of 30 gives (int) 354.33 = 354 pixels.
         */
        public int getPixelInner() {
            return (int) (inner * oneMM);
        }

        public int getPixelOuter() {
            return (int) (outer * oneMM);
        }

        public int getPixelTop() {
            return (int) (top * oneMM);
        }

        public int getPixelEye() {
            return (int) (eye * oneMM);
        }


        public int getPixelOuterWidth() {
            return (int) (outerWidth * oneMM);
        }

        public int getPixelInnerWidth() {
            return (int) (innerWidth * oneMM);
        }
    }
}
