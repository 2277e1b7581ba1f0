/*
 * Gives the photo screens one common interface by wrapping a host, which is a PhotosActivity, a
 * SinglePhotoActivity or a PhotosManagementFragment. Each getter checks the host's runtime type
 * and forwards to that host's fields or methods. The async photo tasks and ImageAdapter reach
 * views, dialogs, storage paths and the job only through these getters. The class also holds the
 * shared bitmap steps, scaling to a 1024x768 bound and rotating by EXIF orientation. Each returns
 * null on failure and posts a popup for out-of-memory errors.
 */
package pt.isa.lynx.activities.photosManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.fragments.job.common.PhotosManagementFragment;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Photo;

public class GenericActivity<T> extends BaseActivity {

    /**
     * The wrapped host; every Get method dispatches on its runtime type.
     */
    public T Context;


    //CONSTANTS
    public final int MAX_WIDTH = 1024;
    public final int MAX_HEIGHT = 768;
    /**
     * JPEG quality, from 0 to 100, passed to Bitmap.compress when gallery images are saved.
     */
    public int IMAGE_QUALITY =60;

    public  GenericActivity(T Context)
    {
        this.Context = Context;
    }

    @Override
    public ContentResolver getContentResolver() {
        if (Context instanceof PhotosManagementFragment)
            return ((PhotosManagementFragment) Context).getActivity().getContentResolver();
        else
            return ((BaseActivity) Context).getContentResolver();

    }

    /**
     * Activity hosts are Contexts themselves; a fragment host supplies its attached Context. Host
     * types not listed here give null.
     */
    public Context GetContext()
    {
        if (Context instanceof PhotosActivity)
            return ((PhotosActivity) Context);
        else if  (Context instanceof SinglePhotoActivity)
            return ((SinglePhotoActivity) Context);
        else if (Context instanceof PhotosManagementFragment)
            return ((PhotosManagementFragment) Context).getContext();

        return null;

    }

    /**
     * A fragment host returns its attached Activity, which is null while the fragment is detached;
     * host types not listed give null.
     */
    public Activity GetActivity()
    {
        if (Context instanceof PhotosActivity)
            return ((PhotosActivity) Context);
        else if  (Context instanceof SinglePhotoActivity)
            return ((SinglePhotoActivity) Context);
        else if (Context instanceof PhotosManagementFragment)
            return ((PhotosManagementFragment) Context).getActivity();

        return null;

    }

    @Override
    public Resources getResources() {


        if (Context instanceof PhotosActivity)
            return ((PhotosActivity) Context).getResources();
        else if (Context instanceof PhotosManagementFragment)
            return ((PhotosManagementFragment) Context).getResources();

        return null;
    }

    /**
     * Does nothing for a SinglePhotoActivity host.
     */
    public void checkPhotos()
    {
        if (Context instanceof PhotosActivity)
              ( (PhotosActivity) Context). checkPhotos();
        else if (Context instanceof PhotosManagementFragment)
                 ( (PhotosManagementFragment) Context). checkPhotos();


    }

    /**
     * Returns the host's grid field, or null for hosts without one, such as SinglePhotoActivity.
     */
    public GridView GetGridView()
    {
        if (Context instanceof PhotosActivity) {
            return ((PhotosActivity) Context).gridview;
        }
        else if (Context instanceof PhotosManagementFragment)
            return ((PhotosManagementFragment) Context).gridview;

         return null;

    }

    public ProgressDialog GetProgressDialog()
    {
        if (Context instanceof PhotosActivity)
            return ((PhotosActivity) Context).processingDialog;
         else if  (Context instanceof SinglePhotoActivity)
            return ((SinglePhotoActivity) Context).processingDialog;
         else if (Context instanceof PhotosManagementFragment)
            return ((PhotosManagementFragment) Context).processingDialog;

         return null;

    }

    /**
     * Both grid hosts share one pattern. GalleryPhotoTask passes the result to SimpleDateFormat,
     * which throws NullPointerException on the null returned for other hosts.
     */
    public String GetTimeStampFormat()
    {
        if (Context instanceof PhotosActivity)
            return "yyyy-MM-dd_HH'h'mm's'ss";
         else if (Context instanceof PhotosManagementFragment)
            return "yyyy-MM-dd_HH'h'mm's'ss";

         return null;

    }

    /**
     * A format with two %s slots, the sequence number then the timestamp, filled by
     * GalleryPhotoTask; the fragment host supplies its own pattern.
     */
    public String GetFileName()
    {
        if (Context instanceof PhotosActivity)
            return "P%s_%s.iphoto";
         else if (Context instanceof PhotosManagementFragment)
            return (( PhotosManagementFragment) Context).PHOTO_FILENAME;
         return null;

    }

    public String GetJobDir()
    {
        if (Context instanceof PhotosActivity)
            return ( (PhotosActivity) Context).jobDir;
         else if (Context instanceof PhotosManagementFragment)
            return ( (PhotosManagementFragment) Context).jobDir;
         return null;

    }

    public List<Photo> GetPhotos(){
        if (Context instanceof PhotosActivity)
            return ( (PhotosActivity) Context).GetPhotos();
         else if (Context instanceof PhotosManagementFragment)
            return ( (PhotosManagementFragment) Context).GetPhotos();
         return null;

    }

    /**
     * The job that new Photo records are linked to when saved.
     */
    public FieldOperation GetFieldOperation()
    {

        if (Context instanceof PhotosActivity)
            return ( (PhotosActivity) Context).mJob;
         else if (Context instanceof PhotosManagementFragment)
            return ( (PhotosManagementFragment) Context).mJob;
         return null;
    }

    public void ShowPopupWarningMessage(int title , int message)
    {
        // Strings are resolved through the host Activity, which must be a BaseActivity; a null
        // Activity from an unlisted host throws here.
        Activity activity = GetActivity();
        String title_ = activity.getString(title);
        String message_ = activity.getString(message);

        ((BaseActivity) activity).showPopupWarningMessage(activity, title_, message_);

    }



    /**
     * Fits the image within MAX_WIDTH by MAX_HEIGHT while keeping its aspect ratio; images smaller
     * than that are scaled up as well.
     */
    public Bitmap scaleBitmap(Bitmap photo) {
        // Get current dimensions
        int width = photo.getWidth();
        int height = photo.getHeight();

        int newWidth = MAX_WIDTH;
        int newHeight = MAX_HEIGHT;

        // Keep the aspect ratio of the original photo
        if (width > height) {
            float ratio = (float) width / newWidth;
            newHeight = Math.round(height / ratio);
        } else {
            float ratio = (float) height / newHeight;
            newWidth = Math.round(width / ratio);
        }

        try{
            Bitmap finalPhoto = Bitmap.createScaledBitmap(photo, newWidth, newHeight, true);

            // On success the input bitmap is recycled, unless it is itself the result, so callers
            // must not use it afterwards. On failure it is left as is.
            if (finalPhoto != photo && !photo.isRecycled())
                photo.recycle();

            return finalPhoto;
        }catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        catch (OutOfMemoryError e)
        {

            runOnUiThread(new Runnable() {
                public void run() {
                    ShowPopupWarningMessage(R.string.error_title,R.string.photos_error_out_of_memory);
                }
            });
            e.printStackTrace();

        }


        return null;
    }
    /**
     * Maps the EXIF orientation tag to the degrees passed to Matrix.postRotate. Normal or missing
     * orientation, any other tag value, and an unreadable file all give 0.
     */
    private int getImageOrientation(String path){
        int rotate = 0;
        try {

            File imageFile = new File(path);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Builds a filtered, rotated copy of the whole bitmap; at 90 or 270 degrees width and height
     * swap, so 1024x768 becomes 768x1024. This method does not recycle the input. It returns null
     * on failure, after posting the out-of-memory popup in that case.
     */
    public Bitmap rotateBitMap(Bitmap photo, String filePath) {

        Matrix matrix = null;
        Bitmap rotatedPhoto=null;

        try{
            matrix = new Matrix();
            matrix.postRotate(getImageOrientation(filePath));
            rotatedPhoto = Bitmap.createBitmap(photo, 0,0, photo.getWidth(), photo.getHeight(), matrix,true);
            WeakReference<Bitmap> weakReference =new WeakReference<Bitmap>(rotatedPhoto);
            return weakReference.get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();

            runOnUiThread(new Runnable() {
                public void run() {
                    ShowPopupWarningMessage(R.string.error_title,R.string.photos_error_out_of_memory);
                }
            });

        }


        return null;

    }



}
