package pt.isa.lynx.network.mock;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import pt.isa.lynx.utils.Utils;

/**
 * Class to populate Photos (used for testing purposes).
 *
 */
public abstract class MockPhoto {

    /**
     * Returns a dummy photo.
     *
     * @param photoPath the folder, relative to the app storage folder, where the photo is stored.
     * @return the newly created photo.
     */
    public static File getDummyPhoto(String photoPath) {
        Bitmap bm = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd_HH'h'mm's'ss");
        String timeStamp = dateFormatter.format(new Date());
        // The folder is resolved under "Lynx/" in the external storage root, with photoPath
        // appended as given.
        File storageDir = new File(Environment.getExternalStorageDirectory(), "Lynx/" + photoPath);
        //if the parent folders don't exist, create them
        storageDir.mkdirs();
        // listFiles returns null when the path is not a readable directory, for example when
        // mkdirs could not create it. That case yields null.
        if(storageDir.listFiles() == null) {
            return null;
        } else {
            // The number is the current file count plus one, so a folder holding 4 files gives a
            // name starting "P5_". No file extension is added.
            String photoFileName = String.format("P%s_%s", (storageDir.listFiles().length + 1), timeStamp);
            File dummyPhoto = new File(storageDir, photoFileName);
            if (bm != null) {
                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(dummyPhoto);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
                // This writes a JPEG at quality 60 on the 0 to 100 scale.
                try {
                    bm.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                } finally {
                    Utils.closeStream(fOut);
                }
                return dummyPhoto;
            }
            return null;
        }
    }
}
