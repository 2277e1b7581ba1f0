/*
 * Shows a single stored photo full-screen with pinch zoom and lets the user delete it. onCreate
 * reads the photo id and theme from the intent extras, loads the Photo row, sets its file name as
 * the action bar title and decodes its file into an ImageViewTouch scaled to fit the screen. The
 * delete item asks for confirmation in a dialog that follows the received theme; on confirm it
 * shows processingDialog and starts DeletePhotoTask, passing false where PhotosActivity passes
 * true. Any other menu item finishes the activity.
 */
package pt.isa.lynx.activities.photosManager;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.BaseActivity;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.models.Photo;

public class SinglePhotoActivity extends BaseActivity {

    public Photo photo;
    public ProgressDialog processingDialog = null;
    public long photoId;
    public ImageViewTouch photoView;
    /**
     * Replaced in onCreate from the extras; getBoolean returns false when the key is absent, so
     * the default true is not kept.
     */
    public boolean themeLight = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_single);

        Bundle extras = getIntent().getExtras();
        photoId = extras.getLong(BundleKey.PHOTO_ID.toString());
        themeLight = extras.getBoolean(BundleKey.THEME_LIGHT.toString());

        photoView = (ImageViewTouch) this.findViewById(R.id.photoView);
        // FIT_TO_SCREEN makes the whole image visible at first, with zoom starting from that size.
        photoView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

        photo = Photo.findById(Photo.class, photoId);

        // When no row matches the id the view stays empty, and the delete item below does nothing.
        if (photo != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(photo.getFilename());
            }
            // BitmapFactory.decodeFile returns null for a missing or undecodable file, which
            // leaves the view without an image.
            Bitmap bmp = BitmapFactory.decodeFile(photo.getPath());
            photoView.setImageBitmap(bmp);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_single, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            // Without a loaded row there is no file to delete, so the item is consumed with no
            // dialog.
            if (photo == null) {
                return true;
            }
            // Built before the dialog so the positive callback can hand it straight to the task.
            final File itemSelected = new File(photo.getPath());

            MaterialDialog.Builder b = new MaterialDialog.Builder(SinglePhotoActivity.this);

            b.title(getResources().getString(R.string.warning_title));
            b.content(getResources().getString(R.string.photos_delete_message));
            b.positiveText(getResources().getString(R.string.photos_delete_positive));
            b.negativeText(getResources().getString(R.string.photos_delete_negative));
            b.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    processingDialog = ProgressDialog.show(SinglePhotoActivity.this, "",
                            getString(R.string.photos_deleting), true);
                    new DeletePhotoTask(itemSelected, new GenericActivity<SinglePhotoActivity>
                            (SinglePhotoActivity.this), photo, false).execute();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            });
            // Light or dark dialog as chosen by the caller through the extras.
            b.theme(themeLight ? Theme.LIGHT : Theme.DARK);
            b.show();
        } else {
            finish();
        }
        return true;
    }

}
