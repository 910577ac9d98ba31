/*
 * Lists the JPEG files in the app's private files directory as selectable photos, and combines the
 * selection into one image that is either saved under a name the user types and added to the
 * gallery, or written under a date-based name and sent through a share chooser. Save and share
 * first check external storage permission, and onRequestPermissionsResult resumes the chosen
 * action once it is granted. When the share chooser returns, DeleteFileTask removes the shared
 * file after a delay. A banner ad is loaded in onCreate and then paused, resumed and destroyed
 * along with the activity.
 */
package com.dalrador.passportphoto.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalrador.passportphoto.Analytics;
import com.dalrador.passportphoto.PassportPhotoApplication;
import com.dalrador.passportphoto.R;
import com.dalrador.passportphoto.adapters.PhotoSelectionListAdapter;
import com.dalrador.passportphoto.dialog.DialogHandler;
import com.dalrador.passportphoto.dialog.DialogInput;
import com.dalrador.passportphoto.dialog.DialogMessage;
import com.dalrador.passportphoto.image.PhotoProcessor;
import com.dalrador.passportphoto.models.PhotoSelectionModel;
import com.dalrador.passportphoto.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class PhotoSelectionActivity extends AppCompatActivity {
    private static String TAG = "PhotoSelectionActivity";
    /**
     * Created once in onCreate and reused by triggerRateMessage, so every rate flag write goes
     * through the same editor.
     */
    private SharedPreferences.Editor preferenceEditor;
    private ListView photoListView;
    private MenuItem actionSave;
    private AdView adView;
    private PhotoSelectionListAdapter photoSelectionListAdapter;
    /**
     * Set by sharePhoto and read by onActivityResult, so it holds only the most recent shared file
     * name; an earlier share's name is overwritten.
     */
    private String shareFilename;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_selectable_list);
        Toolbar toolbar = findViewById(R.id.photo_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        photoListView = findViewById(R.id.photo_list_view);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferenceEditor = sharedPreferences.edit();

        loadList();

        loadAd();
    }

    private void loadAd()
    {
        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // Each override only forwards to the superclass, so ad events cause no extra behaviour
        // here.
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_selection_list_menu, menu);
        // Kept so that the save handler and the adapter's photoCount callback can enable or hide
        // the save action later.
        actionSave = menu.findItem(R.id.action_save);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the same request code sharePhoto passes with the chooser, so deletion is
        // scheduled for any result code, including a cancelled share.
        if (requestCode == getApplicationContext().getResources().getInteger(R.integer.camera_preview_result))
        {
            new DeleteFileTask().execute(shareFilename);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                // When permission is missing, saving resumes from onRequestPermissionsResult after
                // the user grants it.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            getApplication().getResources().getInteger(R.integer.request_permission_external_storage_save));
                }
                else
                {
                    // The save item is disabled here, and savePhoto enables it again as its first
                    // step.
                    actionSave.setEnabled(false);
                    savePhoto();
                    // The rate flag is set as soon as the save dialog is opened, before the user
                    // confirms or cancels it.
                    triggerRateMessage();
                }
                return true;
            case R.id.action_share:
                int permissionReadExternalStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                int permissionWriteExternalStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Sharing needs both read and write access, so if either is missing, both are
                // requested together under the share request code.
                if ( (permissionReadExternalStorage == PackageManager.PERMISSION_DENIED) || (permissionWriteExternalStorage == PackageManager.PERMISSION_DENIED) )
                {
                    ActivityCompat.requestPermissions(this,
                            new String[]{   android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            getApplication().getResources().getInteger(R.integer.request_permission_external_storage_share));
                }
                else
                {
                    sharePhoto();
                }
                return true;
        }

        // Items not handled above fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void showPrintMessage()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag defaults to false, so the print information dialog appears after every
        // successful save until the user confirms it with "don't ask again" checked.
        boolean dontAskAgain = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_SAVE_PHOTO_DONT_ASK_AGAIN, false);
        if (!dontAskAgain)
        {
            DialogMessage dialog = DialogMessage.newInstance(
                    getApplicationContext().getResources().getString(R.string.print_photo),
                    Utils.getPhotoPaperInformation(getApplicationContext())
            );
            dialog.setDialogHandler(new DialogHandler()
            {
                @Override
                public void onPositive(boolean dontAskAgain)
                {
                    // Stores whatever the checkbox held when positive was pressed, so confirming
                    // with it unchecked keeps the dialog coming back; commit writes synchronously.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(PassportPhotoApplication.PREFERENCE_SAVE_PHOTO_DONT_ASK_AGAIN, dontAskAgain);
                    editor.commit();
                }
            });
            try
            {
                // Perform transaction
                dialog.show(getSupportFragmentManager(), "yesNoDialog");
            } catch (Exception e)
            {
            }
        }
    }

    public void triggerRateMessage()
    {
        // Only sets the flag to true here; this activity never reads it back.
        preferenceEditor.putBoolean(PassportPhotoApplication.PREFERENCE_RATE_SHOULD_ASK, true);
        preferenceEditor.commit();
    }

    private void sharePhoto()
    {
        ArrayList<String> photoFilenames = photoSelectionListAdapter.getPhotoFilenames();
        // A fresh date-based name is made on each share and also kept in the field, so
        // onActivityResult can delete this exact file.
        shareFilename = Utils.getDcimDateFilename("photo_");
        // saveFull combines all listed photos with the configured border size into one image at
        // the given path and reports success as a boolean.
        boolean result = PhotoProcessor.saveFull(getApplicationContext(), photoFilenames, shareFilename, PhotoProcessor.getPhotoBorderSize(getApplicationContext()));
        if (result)
        {
            Analytics.trackEvent(getApplication(), "Event", "PhotoSelection", getPhotoInformation("share"));
            File file = new File(shareFilename);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the attached stream.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/jpg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getApplicationContext().getResources().getString(R.string.passport_description));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getResources().getString(R.string.passport_title));
            // Started for a result so that onActivityResult runs when the chooser closes and
            // schedules deletion of the shared file.
            startActivityForResult(Intent.createChooser(shareIntent,"Share"), getApplicationContext().getResources().getInteger(R.integer.camera_preview_result));
        }
        else
        {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.failed_to_share_photo), Toast.LENGTH_LONG).show();
        }
    }

    private void savePhoto()
    {
        actionSave.setEnabled(true);
        final ArrayList<String> photoFilenames = photoSelectionListAdapter.getPhotoFilenames();
        // The date-based path is never written; it only supplies the target directory and the
        // default name shown in the dialog.
        String dcimDateFilename = Utils.getDcimDateFilename("photo_");
        final File file = new File(dcimDateFilename);
        DialogInput dialogInput = new DialogInput()
        {
            @Override
            public void positiveButton(String text)
            {
                // The typed name is placed in the same directory with ".jpg" appended; for
                // example, with a default path of "/dir/photo_X.jpg" and the user typing
                // "passport", the output is "/dir/passport.jpg".
                String filename = file.getParent() + "/" + text + ".jpg";
                boolean result = PhotoProcessor.saveFull(getApplicationContext(), photoFilenames, filename, PhotoProcessor.getPhotoBorderSize(getApplicationContext()));
                if (result)
                {
                    Analytics.trackEvent(getApplication(), "Event", "PhotoSelection", getPhotoInformation("save"));
                    // Reloads the saved file at scale 1 so the gallery receives the combined
                    // image.
                    Bitmap bitmap = Utils.loadBitmap(filename, 1);
                    Utils.addImageToGallery(getApplicationContext(),
                            bitmap,
                            getApplicationContext().getResources().getString(R.string.passport_title),
                            getApplicationContext().getResources().getString(R.string.passport_description));
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.photos_saved_to_gallery), Toast.LENGTH_LONG).show();
                    // The print dialog is offered only after a successful save.
                    showPrintMessage();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.failed_to_create_photo), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void negativeButton()
            {
            }
        };
        dialogInput.showDialog(this,
                getString(R.string.save),
                getString(R.string.custom_dialog_negative),
                getString(R.string.save_as),
                file.getName().substring(0, file.getName().lastIndexOf(".")));
    }

    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults)
    {
        if (requestCode == getApplication().getResources().getInteger(R.integer.request_permission_external_storage_share))
        {
            // Results follow the order of the request, so for sharing, index 0 is
            // READ_EXTERNAL_STORAGE and only that result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                sharePhoto();
            }
        }
        else if (requestCode == getApplication().getResources().getInteger(R.integer.request_permission_external_storage_save))
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Resumes saving by calling savePhoto directly, which opens the name dialog.
                savePhoto();
            }
        }
    }

    private void loadList()
    {
        ArrayList<PhotoSelectionModel> photoFilenameModels = loadData();
        photoSelectionListAdapter = new PhotoSelectionListAdapter(getApplicationContext(), photoFilenameModels)
        {
            // Called by the adapter with the current photo count; the save action is visible only
            // when the count is greater than zero.
            public void photoCount(int count)
            {
                if (count > 0)
                {
                    actionSave.setVisible(true);
                }
                else
                {
                    actionSave.setVisible(false);
                }
            }
        };
        photoListView.setAdapter(photoSelectionListAdapter);
    }

    private ArrayList<PhotoSelectionModel> loadData()
    {
        // Scans only the top level of the app's private files directory.
        File[] filenames = getApplicationContext().getFilesDir().listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                // The name is lowercased first, so ".JPG" and ".Jpg" also match.
                return name.toLowerCase().endsWith(".jpg");
            }
        });
        ArrayList<PhotoSelectionModel> photoFilenameModels = new ArrayList<PhotoSelectionModel>();
        for (File filename : filenames)
        {
            // Each match is stored by its absolute path, which the adapter later returns from
            // getPhotoFilenames.
            photoFilenameModels.add(new PhotoSelectionModel(filename.getAbsolutePath(), getApplicationContext()));
        }
        return photoFilenameModels;
    }

    /**
     * Builds the analytics label from device details and camera preferences; with all defaults and
     * type "save" it reads "<manufacturer> <model> type=save demo=false camera=1
     * forward(preview=true crop=true flip=true rotate=90) rear(preview=true crop=false flip=false
     * rotate=90)", with demo taken from the resource.
     */
    private String getPhotoInformation(String type)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        boolean demo = getApplicationContext().getResources().getBoolean(R.bool.demo_version);

        // The camera choice and the rotation values are stored as strings and parsed to int, with
        // "1" and "90" as their defaults.
        int cameraChoice = Integer.parseInt(sharedPreferences.getString(PassportPhotoApplication.PREFERENCE_DEFAULT_CAMERA, "1"));

        boolean forwardPreviewFlip = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_FORWARD_PREVIEW_FLIP, true);
        boolean forwardCrop = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_FORWARD_CROP, true);
        boolean forwardFlip = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_FORWARD_FLIP, true);
        int forwardRotation = Integer.parseInt(sharedPreferences.getString(PassportPhotoApplication.PREFERENCE_FORWARD_ROTATION, "90"));

        boolean rearPreviewFlip = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_REAR_PREVIEW_FLIP, true);
        boolean rearCrop = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_REAR_CROP, false);
        boolean rearFlip = sharedPreferences.getBoolean(PassportPhotoApplication.PREFERENCE_REAR_FLIP, false);
        int rearRotation = Integer.parseInt(sharedPreferences.getString(PassportPhotoApplication.PREFERENCE_REAR_ROTATION, "90"));

        return String.format(
                getApplicationContext().getResources().getConfiguration().locale,
                "%s %s type=%s demo=%b camera=%d forward(preview=%b crop=%b flip=%b rotate=%d) rear(preview=%b crop=%b flip=%b rotate=%d)",
                manufacturer, model, type,
                demo, cameraChoice,
                forwardPreviewFlip, forwardCrop, forwardFlip, forwardRotation,
                rearPreviewFlip, rearCrop, rearFlip, rearRotation
        );
    }

    /**
     * Sleeps in the background, then purges the file named by the task parameter on the main
     * thread, so each share removes its own file.
     */
    private class DeleteFileTask extends AsyncTask<String, Void, String>
    {
        /*
        Waits 15s before removing the shared file.
         */
        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // The sleep runs on the task's background thread, so the UI is not blocked while
                // waiting.
                Thread.sleep(15000);
            }
            catch (Exception e)
            {
                // If the sleep is interrupted, the error is logged and the name is still returned,
                // so the file is deleted early rather than kept.
                Log.e(TAG, e.getMessage());
            }
            // The single parameter is the file name passed to execute by onActivityResult.
            return params[0];
        }

        @Override
        protected void onProgressUpdate(Void... progress)
        {

        }

        @Override
        protected void onPostExecute(String purgeFilename)
        {
            Utils.purgeFile(purgeFilename);
        }
    }

    @Override
    public void onPause()
    {
        // adView is assigned in loadAd from onCreate; the null check covers calls made before that
        // assignment.
        if (adView != null)
        {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            adView.resume();
        }
    }

    @Override
    public void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }
        super.onDestroy();
    }
}
