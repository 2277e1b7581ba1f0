/*
 * Turns a camera image file into a stored photo on a background thread. It decodes the file
 * through the content resolver, scales and rotates it with helpers on the GenericActivity wrapper,
 * overwrites the same file with a JPEG at the wrapper's IMAGE_QUALITY, and saves a Photo row
 * linked to the wrapper's field operation. Out-of-memory errors show a warning popup on the UI
 * thread and end the task without a row. onPostExecute reloads the grid adapter's list, refreshes
 * the missing-photos banner and dismisses the progress dialog.
 */
package pt.isa.lynx.activities.photosManager;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.utils.Utils;

/**
 * The Integer parameters passed to execute are not read.
 */
public class TakePhotoTask extends AsyncTask<Integer, Void, Void> {

    private String selectedImagePath;
    GenericActivity context;

    public TakePhotoTask(String path, GenericActivity context) {
        this.selectedImagePath = path;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Integer... pos) {
        File savedFileInfo = null;
        Uri outputFileUri = null;
        FileOutputStream fOut = null;
        Bitmap bitmap = null;

        try {
            // The plain path becomes a file URI so MediaStore.Images.Media.getBitmap can open it
            // through the content resolver.
            outputFileUri = Uri.fromFile(new File(selectedImagePath));
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), outputFileUri);
        } catch (IOException e) {
            // The bitmap stays null after an IOException, so the check below ends the task
            // quietly.
            e.printStackTrace();
        } catch (OutOfMemoryError | NullPointerException e) {
            if (context != null) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.ShowPopupWarningMessage(R.string.error_title, R.string.photos_error_out_of_memory);
                    }
                });
            }
            e.printStackTrace();
            return null;
        }

        // No row is saved when decoding gave no usable bitmap.
        if (bitmap == null || bitmap.isRecycled() || context == null) {
            return null;
        }

        Bitmap thumb = null;
        thumb = context.scaleBitmap(bitmap);

        Bitmap rotatedBitmap = context.rotateBitMap(thumb, outputFileUri.getPath());

        // A null result from rotation keeps the scaled bitmap.
        if (rotatedBitmap != null) thumb = rotatedBitmap;

        // Same file that was decoded, so the processed JPEG replaces the original capture.
        savedFileInfo = new File(outputFileUri.getPath());
        try {
            // If opening fails, fOut stays null. compress then throws, the catch below logs it,
            // and no Photo row is saved.
            fOut = new FileOutputStream(savedFileInfo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Nothing is written when scaling returned null or a recycled bitmap.
        if (thumb != null && !thumb.isRecycled()) {
            try {
                thumb.compress(Bitmap.CompressFormat.JPEG, context.IMAGE_QUALITY, fOut);

                // The row stores the file name and absolute path and is linked to the field
                // operation from the wrapper.
                Photo newPhoto = new Photo(savedFileInfo.getName(), savedFileInfo.getAbsolutePath(), false, context.GetFieldOperation());
                newPhoto.save();

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                if (context != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.ShowPopupWarningMessage(R.string.error_title, R.string.photos_error_out_of_memory);
                        }
                    });
                }
                e.printStackTrace();
                // The stream is closed here too, because this branch returns before the close
                // below.
                Utils.closeStream(fOut);
                return null;
            }
        }
        Utils.closeStream(fOut);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The adapter is given a fresh list from the database, so the new row appears without
        // building a new adapter.
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ImageAdapter) context.GetGridView().getAdapter()).setPhotoList(context.GetPhotos());
                    ((BaseAdapter) context.GetGridView().getAdapter()).notifyDataSetChanged();
                    context.checkPhotos();
                }
            });

            // The dialog is only present when the caller showed one before starting the task,
            // hence the null check.
            if (context.GetProgressDialog() != null)
                context.GetProgressDialog().dismiss();
        }
    }

}
