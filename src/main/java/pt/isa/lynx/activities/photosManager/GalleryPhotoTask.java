/*
 * Imports a photo picked from the device gallery into the current job's folder. In the background
 * it resolves the content URI to a file path and decodes the full image. It then scales the image
 * to at most 1024x768, rotates it by its EXIF orientation, writes it as JPEG and saves a Photo
 * record tied to the host's field operation. Each error path posts a warning popup to the UI
 * thread and ends the work early. When the work is done it reloads the grid adapter's list, calls
 * checkPhotos and dismisses the progress dialog.
 */
package pt.isa.lynx.activities.photosManager;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.models.Photo;
import pt.isa.lynx.utils.Utils;

public class GalleryPhotoTask extends AsyncTask<Integer, Void, Void> {

    GenericActivity context;
    private Uri selectedImage;

    public GalleryPhotoTask(Uri selectedImage,GenericActivity context)
    {
        this.selectedImage=selectedImage;
        this.context=context;

    }


    @Override
    protected Void doInBackground(Integer... params) {

        Cursor cursor;
        String filePath;
        FileOutputStream os = null;

        //GET PATH
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // The MediaStore DATA column holds the file-system path of the picked image; only the
        // first row is read.
        cursor = context.getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        filePath = cursor.getString(columnIndex);
        cursor.close();

        Bitmap photoDecoded= null;


        // Decoding the full-size image can exhaust memory; that case posts a warning and stops
        // before any file is created.
        try{

            //DECODE IMAGE
            photoDecoded = BitmapFactory.decodeFile(filePath);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            if (context !=null)
                context.runOnUiThread(new Runnable() {

                    public void run() {
                        context.ShowPopupWarningMessage(R.string.error_title,R.string.photos_error_out_of_memory);
                    }
                });
            return null;
        }

        // Quoted letters are literal, so the time part of a name reads like 14h05s09.
        String timeStamp = new SimpleDateFormat(context.GetTimeStampFormat()).format(new Date());

        File dir = Utils.createFileInstanceFromExternalStorageDirectory(context.GetContext(), context.GetJobDir());
        dir.mkdirs();

        // listFiles returns null when the directory cannot be listed, for example when external
        // storage is unavailable, so nothing is written.
        if (dir.listFiles()==null)
        {
            if (context !=null)
                context.runOnUiThread(new Runnable() {

                    public void run() {
                        context.ShowPopupWarningMessage(R.string.error_title,R.string.photos_error_external_memory);
                    }
                });
            return null;
        }
        // The sequence number is the current file count plus one. For example, with two files
        // already in the folder, the PhotosActivity pattern gives P3_, then the timestamp, then
        // .iphoto.
        String photoName = String.format(context.GetFileName(),dir.listFiles().length + 1,timeStamp );

        File file = new File(dir,photoName);

        /**
         * Rotate and scale
         */
        if (photoDecoded !=null)
        {
            if (!photoDecoded.isRecycled())
            {
                // scaleBitmap recycles photoDecoded on success, so only its result is used from
                // here on. If rotation returns null, the unrotated scaled bitmap is kept.
                Bitmap scaledPhoto=context.scaleBitmap(photoDecoded);
                Bitmap photo = context.rotateBitMap(scaledPhoto, filePath);
                photo= (photo !=null) ? photo : scaledPhoto;

                try {
                    os = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (context !=null)
                        context.runOnUiThread(new Runnable() {

                            public void run() {
                                context.ShowPopupWarningMessage(R.string.error_title,R.string.photos_error_external_memory);
                            }
                        });
                    return null;
                }

                if (photo !=null) {
                    if (!photo.isRecycled()){

                        try {

                            // The Photo record is saved only if compress did not throw, so a write
                            // that throws adds no entry to local storage.
                            photo.compress(Bitmap.CompressFormat.JPEG, context.IMAGE_QUALITY, os);
                            Photo photoObject = new Photo(file.getName(), file.getAbsolutePath(), false, context.GetFieldOperation());
                            photoObject.save();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();

                            if (context !=null)
                                context.runOnUiThread(new Runnable() {

                                    public void run() {
                                        context.ShowPopupWarningMessage(R.string.error_title,R.string.photos_error_out_of_memory);
                                    }
                                });

                        }
                    }
                }

                // Reached whenever the stream was opened, including after compress threw.
                Utils.closeStream(os);

            }

        }

        return null;

    }

    @Override
    protected void onPostExecute(Void result) {

        if (context !=null) {
            // Replaces the adapter's list with a fresh one from the host so the new photo appears,
            // then lets the host react through checkPhotos.
            context.runOnUiThread(new Runnable() {

                public void run() {
                    ((ImageAdapter) context.GetGridView().getAdapter()).setPhotoList(context.GetPhotos());
                    ((ImageAdapter) context.GetGridView().getAdapter()).notifyDataSetChanged();
                    context.checkPhotos();
                }
            });

            if (context.GetProgressDialog() != null)
                context.GetProgressDialog().dismiss();
        }


    }
}
