/*
 * Deletes one photo file in the background. Only when the file delete succeeds does it also delete
 * that photo's local-storage record. Afterwards, on the UI thread, it dismisses the host's
 * progress dialog and then either refreshes the photo grid or navigates back, as chosen at
 * construction.
 */
package pt.isa.lynx.activities.photosManager;

import android.os.AsyncTask;

import java.io.File;

import pt.isa.lynx.localstorage.models.Photo;

public class DeletePhotoTask extends AsyncTask<Integer, Void, Void> {

    private File photo;
    private GenericActivity context;
    private Photo localStoragePhoto;
    private boolean isInPhotoActivity;

    public DeletePhotoTask(File photo, GenericActivity context, Photo localStoragePhoto, boolean isInPhotoActivity)
    {
        this.photo=photo;
        this.context=context;
        this.localStoragePhoto =localStoragePhoto;
        this.isInPhotoActivity=isInPhotoActivity;

    }

    @Override
    protected Void doInBackground(Integer... params) {

        // The record's removal is tied to the file delete, so a failed delete leaves both the file
        // and its record in place.
        if (photo.delete())
        {
            if (localStoragePhoto != null) {
                //Delete object from local storage
                localStoragePhoto.delete();
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        if (context.GetProgressDialog()!=null)
            context.GetProgressDialog().dismiss();

        // True reloads the grid adapter from storage; false sends a back press to the host
        // Activity.
        if (isInPhotoActivity) {
            if (context.GetGridView().getAdapter()!=null)
                ((ImageAdapter) context.GetGridView().getAdapter()).updateAdaper();

        }else {
            context.GetActivity().onBackPressed();
        }



    }

}
