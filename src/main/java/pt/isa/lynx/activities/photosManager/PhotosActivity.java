/*
 * Shows a job's photos in a grid and lets the user add one with the camera or the gallery, open
 * one full-screen, or delete one after a confirm dialog. onCreate reads the job id, minimum photo
 * count, close flag and theme from the intent extras, loads the FieldOperation and derives the
 * job's storage directory from its API id. For the camera, goToCamera records the target file in
 * selectedImagePath and sets isFromTakePhoto. onActivityResult then hands that path to
 * TakePhotoTask; gallery picks go to GalleryPhotoTask instead, and processingDialog is shown while
 * either runs. Both fields are written by onSaveInstanceState so a pending capture is still
 * processed after the activity is recreated. onResume rebuilds the grid adapter from the job's
 * current photos and refreshes the missing-photos banner through checkPhotos.
 */
package pt.isa.lynx.activities.photosManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.utils.Utils;

public class PhotosActivity extends BaseActivity {
    /**
     * Request codes matched in onActivityResult to tell a camera result from a gallery pick.
     */
    public final int CAMERA_REQUEST = 10;
    public final int GALLERY_REQUEST = 20;
    /**
     * The first %s takes the existing file count plus one and the second the timestamp, so with 4
     * files already in the directory the name is P5_, then the timestamp, then .iphoto.
     */
    public final String JOB_FILENAME = "P%s_%s.iphoto";
    public final String MAIN_DIR = "Lynx";
    /**
     * The quoted h, m and s are literal letters, so hours, minutes and seconds each carry a letter
     * suffix instead of a separator.
     */
    public final String TIMESTAMP_FORMAT = "yyyy-MM-dd_HH'h'mm's'ss";
    public Long jobId;
    public GridView gridview;
    public TextView textMissingPhotos;
    public ImageView imgMissingPhotos;
    public ProgressDialog processingDialog = null;

    public String selectedImagePath;
    public String jobDir;
    public FieldOperation mJob;
    public Boolean themeLight;
    /**
     * Minimum number of photos the job should have; checkPhotos shows the banner while the stored
     * count is below it.
     */
    public int numPhotosMin = 0;
    // flag to distinguish the 2 ways of adding a new photo to the list
    public boolean isFromTakePhoto = false;

    /**
     * Chooses which plural message checkPhotos shows, the close variant when true and the cancel
     * variant otherwise.
     */
    public Boolean inClose;
    public String textPhotosMin = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        Bundle extras = getIntent().getExtras();
        inClose = extras.getBoolean(BundleKey.IS_CLOSE.toString());
        themeLight = extras.getBoolean(BundleKey.THEME_LIGHT.toString());
        jobId = extras.getLong(BundleKey.JOBID.toString());
        numPhotosMin = extras.getInt(BundleKey.MIN_PHOTOS.toString());

        mJob = FieldOperation.findById(FieldOperation.class, jobId);

        gridview = (GridView) findViewById(R.id.imageGallery);
        textMissingPhotos = (TextView) findViewById(R.id.textMissingPhotos);
        imgMissingPhotos = (ImageView) findViewById(R.id.imageMissingPhotos);

        // Relative path under external storage; goToCamera resolves it through Utils and creates
        // it when needed.
        this.jobDir = MAIN_DIR + "/" + mJob.getApiId();

        //Restore state
        String newPhoto = extras.getString(BundleKey.NEW_PHOTO.toString(), null);

        // NEW_PHOTO is read from the intent extras here, while onSaveInstanceState writes it into
        // the saved state read by onRestoreInstanceState.
        if (newPhoto != null && !newPhoto.isEmpty()) { //is from take photo
            if (new File(newPhoto).exists()) {
                selectedImagePath = newPhoto;

                try {
                    // On a first launch savedInstanceState is null, so this call throws and the
                    // catch treats the file as not coming from the camera.
                    isFromTakePhoto = savedInstanceState.getBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString(), false);
                } catch (Exception e) {
                    isFromTakePhoto = false;
                }

                if (isFromTakePhoto) {
                    new TakePhotoTask(selectedImagePath, new GenericActivity<PhotosActivity>(this)).execute();
                    // Clearing both fields keeps a later onSaveInstanceState from storing the same
                    // capture again.
                    selectedImagePath = null;
                    isFromTakePhoto = false;
                }
            }
        }

        // On a first launch, if the job has no photos yet, the camera opens at once.
        if (savedInstanceState == null) goToCameraIfNoPhotos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_gallery, menu);
        return true;
    }

    private void goToCameraIfNoPhotos() {
        // A null list is treated the same as an empty one.
        List<Photo> pics = GetPhotos();
        if (pics == null || pics.size() == 0) {
            goToCamera();
        }
    }

    /**
     * Returns false, after a warning popup, when the job directory cannot be listed; returns true
     * once the capture intent is started. onOptionsItemSelected returns this value directly as its
     * result.
     */
    private boolean goToCamera() {
        // Set first so that a state save while the camera is open marks the pending file as a
        // camera capture.
        isFromTakePhoto = true;
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat(TIMESTAMP_FORMAT).format(new java.util.Date());

        File directory = Utils.createFileInstanceFromExternalStorageDirectory(getApplicationContext(), jobDir);
        directory.mkdirs();

        // listFiles returns null when the path is not a readable directory, which is taken as
        // storage being unavailable.
        File[] list = directory.listFiles();

        if (list == null) {
            showPopupWarningMessage(this, getString(R.string.error_title), getString(R.string.photos_error_external_memory));
            return false;
        }

        // Every entry already in the directory is counted, so names keep increasing as photos are
        // added.
        int count = list.length;
        String photoName = String.format(JOB_FILENAME, count + 1, timeStamp);
        File file = new File(directory, String.format(photoName));
        Uri outputFileUri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            selectedImagePath = file.getAbsolutePath();
            outputFileUri = FileProvider.getUriForFile(this, "pt.isa.lynx.provider", file);
        } else {
            selectedImagePath = Uri.fromFile(file).getPath();
            outputFileUri = Uri.fromFile(file);
        }

        // With EXTRA_OUTPUT the camera writes the full image to this file instead of returning it
        // in the result, which is why onActivityResult works from selectedImagePath and ignores
        // its data.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(cameraIntent, this.CAMERA_REQUEST);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The take-photo and gallery items start their intents; any other item, including home,
        // finishes the activity.
        if (id == R.id.action_take_photo) {
            return goToCamera();
        } else if (id == R.id.action_get_gallery) {
            // A gallery pick leaves no pending file, so a state save must not mark anything as a
            // camera capture.
            isFromTakePhoto = false;
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, this.GALLERY_REQUEST);
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.

        if (selectedImagePath != null && !selectedImagePath.isEmpty()) {
            outState.putString(BundleKey.NEW_PHOTO.toString(), selectedImagePath);
        }

        // Always written, even with no pending path, so a restore can tell whether a saved path
        // came from the camera.
        outState.putBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString(), isFromTakePhoto);

        outState.putBoolean(BundleKey.IS_CLOSE.toString(), inClose);
        outState.putInt(BundleKey.MIN_PHOTOS.toString(), numPhotosMin);
        outState.putBoolean(BundleKey.THEME_LIGHT.toString(), themeLight);

        outState.putLong(BundleKey.JOBID.toString(), jobId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        if (savedInstanceState.containsKey(BundleKey.IS_CLOSE.toString())) {
            this.inClose = savedInstanceState.getBoolean(BundleKey.IS_CLOSE.toString());
            this.numPhotosMin = savedInstanceState.getInt(BundleKey.MIN_PHOTOS.toString());
        }

        if (savedInstanceState.containsKey(BundleKey.THEME_LIGHT.toString()))
            this.themeLight = savedInstanceState.getBoolean(BundleKey.THEME_LIGHT.toString());

        // The job row and directory are reloaded from the saved id, since the restored activity
        // needs both to list and name photos.
        if (savedInstanceState.containsKey(BundleKey.JOBID.toString())) {
            jobId = savedInstanceState.getLong(BundleKey.JOBID.toString());
            mJob = FieldOperation.findById(FieldOperation.class, jobId);
            this.jobDir = MAIN_DIR + "/" + mJob.getApiId();
        }

        String newPhoto = null;
        if (savedInstanceState.containsKey(BundleKey.NEW_PHOTO.toString())) {
            newPhoto = savedInstanceState.getString(BundleKey.NEW_PHOTO.toString());

            if (savedInstanceState.containsKey(BundleKey.IS_FROM_TAKEPHOTO.toString()))
                isFromTakePhoto = savedInstanceState.getBoolean(BundleKey.IS_FROM_TAKEPHOTO.toString());

            // Only a camera capture is reprocessed here; a saved path with the flag false is
            // ignored.
            if (newPhoto != null && !newPhoto.isEmpty() && isFromTakePhoto == true) {
                //is from take photo

                //Test if file is there
                if (!new File(newPhoto).exists()) {
                    // The camera may never have written the file, so nothing is processed when it
                    // is missing.
                    super.onRestoreInstanceState(savedInstanceState);
                    return;
                }

                selectedImagePath = newPhoto;

                new TakePhotoTask(selectedImagePath, new GenericActivity<PhotosActivity>(this)).execute();
                // Cleared straight away so the same file is not handed to TakePhotoTask a second
                // time through onActivityResult or a later save.
                selectedImagePath = null;
                isFromTakePhoto = false;
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public List<Photo> GetPhotos() {
        // Queried from the job on every call, so each caller sees rows saved or deleted by the
        // background tasks.
        return mJob.getAllPhotos();
    }

    /**
     * Shows the banner while photos are missing, e.g. with numPhotosMin 3 and 1 photo the
     * shortfall is 2 and the banner shows; the message quantity is numPhotosMin itself, here 3.
     * With a null list the shortfall equals the minimum, and with a minimum of 0 the banner is
     * always hidden.
     */
    public void checkPhotos() {
        List<Photo> photos = GetPhotos();
        int numPhotosToShow = numPhotosMin;

        if (photos != null) numPhotosToShow -= photos.size();

        if (numPhotosToShow > 0) {
            if (inClose)
                textPhotosMin = getResources().getQuantityString(R.plurals.message_missing_photos_close, numPhotosMin, numPhotosMin);
            else
                textPhotosMin = getResources().getQuantityString(R.plurals.message_missing_photos_cancel, numPhotosMin, numPhotosMin);

            textMissingPhotos.setText(String.format(textPhotosMin, numPhotosMin));
            textMissingPhotos.setVisibility(View.VISIBLE);
            imgMissingPhotos.setVisibility(View.VISIBLE);
        } else {
            textMissingPhotos.setVisibility(View.GONE);
            imgMissingPhotos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        checkPhotos();

        // A new adapter is built on each resume so photos added or deleted while the activity was
        // in the background show up.
        gridview.setAdapter(new ImageAdapter(new GenericActivity<PhotosActivity>(this), GetPhotos()));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //Always force to get the last picture list
                Photo item = ((ImageAdapter) gridview.getAdapter()).getItem(position);
                // Taps on positions with no photo are ignored.
                if (item == null) return;

                Intent singlePhoto = new Intent(PhotosActivity.this, SinglePhotoActivity.class);
                Bundle extras = new Bundle();
                extras.putLong(BundleKey.PHOTO_ID.toString(), item.getId()); //cant send complex objects
                // The theme is passed on so the single-photo delete dialog uses the same light or
                // dark style.
                extras.putBoolean(BundleKey.THEME_LIGHT.toString(), themeLight);
                singlePhoto.putExtras(extras);
                startActivity(singlePhoto);
            }
        });
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                //Always force to get the last picture list
                final Photo photo = ((ImageAdapter) gridview.getAdapter()).getItem(position);
                if (photo == null) return false;

                // Built before the dialog so the positive callback can use the file without
                // reading the adapter again.
                final File itemSelected = new File(photo.getPath());

                MaterialDialog.Builder b = new MaterialDialog.Builder(PhotosActivity.this);

                b.title(getResources().getString(R.string.warning_title));
                b.content(getResources().getString(R.string.photos_delete_message));
                b.positiveText(getResources().getString(R.string.photos_delete_positive));
                b.negativeText(getResources().getString(R.string.photos_delete_negative));
                b.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            // A failure to show the progress dialog is only logged, and the delete
                            // still starts.
                            processingDialog = ProgressDialog.show(PhotosActivity.this, "",
                                getString(R.string.photos_deleting), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The last argument is true here, where SinglePhotoActivity passes false.
                        new DeletePhotoTask(itemSelected, new GenericActivity<PhotosActivity>
                            (PhotosActivity.this), photo, true).execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });
                // The dialog follows the theme received from the caller.
                b.theme(themeLight ? Theme.LIGHT : Theme.DARK);
                b.show();

                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still open from an unfinished task is dismissed so it does not outlive the
        // activity's window.
        if (processingDialog != null)
            processingDialog.dismiss();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs the path recorded by goToCamera; if it was already cleared, for example after a
        // restore, the result is ignored.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK && selectedImagePath != null) {

            try {
                processingDialog = ProgressDialog.show(this, "",
                        getString(R.string.photos_compressing_resizing), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // TakePhotoTask's onPostExecute refreshes the grid and banner and dismisses
            // processingDialog.
            new TakePhotoTask(selectedImagePath, new GenericActivity<PhotosActivity>(this)).execute();

            textMissingPhotos.setVisibility(View.VISIBLE);
            imgMissingPhotos.setVisibility(View.VISIBLE);
            selectedImagePath = null;

        } else if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK) {

            try {
                processingDialog = ProgressDialog.show(this, "",
                        getString(R.string.photos_compressing_resizing), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The picked image arrives as a content URI in the result data.
            Uri selectedImageUri = data.getData();
            new GalleryPhotoTask(selectedImageUri, new GenericActivity<PhotosActivity>(this)).execute();

            textMissingPhotos.setVisibility(View.GONE);
            imgMissingPhotos.setVisibility(View.GONE);
            selectedImagePath = null;
        }

        // Cleared after every result, cancelled ones included, so a later state save does not
        // treat an old path as a camera capture.
        isFromTakePhoto = false;
    }
}
