/*
 * Opens PhotosActivity directly with the extras of the job-closing camera action and exercises its
 * photo list. The tests cover adding photos from the camera and from the gallery, opening one
 * photo at full size, and deleting one. A last test checks resizing and EXIF rotation. Each test
 * builds its screen through openPhotos, which saves a fresh job. PhotoHost answers the camera and
 * decodes images, and the tests poll the grid or the Photo table because photos are written
 * asynchronously.
 */
package pt.isa.lynx.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pt.isa.lynx.photos.PhotoHost.answerCamera;
import static pt.isa.lynx.photos.PhotoHost.size;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.photosManager.PhotosActivity;
import pt.isa.lynx.activities.photosManager.SinglePhotoActivity;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.localstorage.models.FieldOperation;
import pt.isa.lynx.localstorage.models.Photo;

/** PhotosActivity, opened with the extras BaseJobFragment's action_camera puts (at least 2 photos to close). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoHost.DecodingMediaStore.class)
public class PhotosActivityTest {

    @Before
    public void setUp() throws Exception {
        PhotoHost.forgetFileProviderRoots();
    }

    @Test
    public void takesTwoPhotosThroughTheCamera() throws Exception {
        // MIN_PHOTOS of 2 in openPhotos is what makes the screen show the requirement text while
        // fewer photos exist.
        PhotosActivity photos = openPhotos();
        assertTrue(shownText(photos).contains("2 photos are required."));
        // no photo yet: the camera opens at once; the second one is asked for from the menu
        answerCamera(photos, 2000, 1500, 0);
        shadowOf(photos).clickMenuItem(R.id.action_take_photo);
        answerCamera(photos, 2000, 1500, 0);
        // Counting grid children rather than rows waits for the adapter to show both photos, not
        // just for them to be saved.
        LynxTestSupport.waitUntil(() -> photos.gridview.getChildCount() == 2, 30000);

        for (Photo p : Photo.listAll(Photo.class)) {
            assertFalse(p.isSynced());
            assertEquals(photos.mJob.getId(), p.getJob().getId());
            // The folder uses the job's API id (101, set in openPhotos), not its local database
            // id, and the file is named after the Photo row.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "Lynx/101/" + p.getFilename()).getPath(), p.getPath());
            // The photos are numbered in order, so the two files start with P1_ and P2_.
            assertTrue(p.getFilename(), p.getFilename().matches("P[12]_.*\\.iphoto"));
            // The .iphoto extension hides nothing: decoding the file's header reports a JPEG.
            assertEquals("image/jpeg", size(p.getPath()).outMimeType);
        }
        // The second cell has a loaded image, which shows that thumbnails are filled in for later
        // items too.
        assertNotNull(((ImageView) photos.gridview.getChildAt(1)).getDrawable());
        // With two photos the minimum is met, so no requirement text remains on screen.
        assertFalse(shownText(photos).contains("required"));
    }

    @Test
    public void picksOneFromTheGallery() throws Exception {
        // The gallery source is a real JPEG on external storage, 1600x1200, so it goes through the
        // same resizing as a camera picture.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_1.jpg");
        PhotoHost.writeJpeg(picked, 1600, 1200, 0);
        PhotoHost.Gallery.path = picked.getPath();
        // Registering the Gallery provider under the MediaStore authority lets the picked content
        // URI resolve to the file above.
        Robolectric.setupContentProvider(PhotoHost.Gallery.class, MediaStore.AUTHORITY);
        PhotosActivity photos = openPhotos();
        // the user turns the camera down and goes to the gallery
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(photos).clickMenuItem(R.id.action_get_gallery);
        Intent pick = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result URI is the pick intent's data URI with the row id "1" appended, as a gallery
        // app would return.
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "1")));
        LynxTestSupport.waitUntil(() -> photos.gridview.getChildCount() == 1, 30000);

        Photo p = Photo.first(Photo.class);
        assertTrue(p.getFilename(), p.getFilename().matches("P1_.*\\.iphoto"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Lynx/101/" + p.getFilename()).getPath(), p.getPath());
        // 1600x1200 is landscape, so it is scaled to 1024 wide: 1200*1024/1600 = 768.
        assertEquals(1024 + "x" + 768, size(p.getPath()).outWidth + "x" + size(p.getPath()).outHeight);
        assertFalse(p.isSynced());
        // The picked original stays in place, so the photo is a resized copy stored in the job
        // folder.
        assertTrue(picked.exists());
    }

    @Test
    public void opensOnePhotoFullSize() throws Exception {
        PhotosActivity photos = openPhotos();
        answerCamera(photos, 2000, 1500, 0);
        LynxTestSupport.waitUntil(() -> photos.gridview.getChildCount() == 1, 30000);

        photos.gridview.performItemClick(photos.gridview.getChildAt(0), 0, 0);
        Activity single = LynxTestSupport.next(photos);
        assertTrue(single instanceof SinglePhotoActivity);
        Drawable shown = ((ImageView) single.findViewById(R.id.photoView)).getDrawable();
        // The full-size view shows the stored file, already resized to 1024x768, not the 2000x1500
        // camera picture.
        assertEquals(1024 + "x" + 768, shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight());
        // The screen's title is the photo's file name.
        assertEquals(Photo.first(Photo.class).getFilename(), ((SinglePhotoActivity) single).getSupportActionBar().getTitle());
    }

    @Test
    public void deletesOnePhotoWithItsFile() throws Exception {
        PhotosActivity photos = openPhotos();
        answerCamera(photos, 2000, 1500, 0);
        shadowOf(photos).clickMenuItem(R.id.action_take_photo);
        answerCamera(photos, 2000, 1500, 0);
        LynxTestSupport.waitUntil(() -> photos.gridview.getChildCount() == 2, 30000);
        Photo first = Photo.listAll(Photo.class).get(0);

        // A long press on the first cell asks for confirmation, and the positive button confirms
        // the delete.
        photos.gridview.getOnItemLongClickListener().onItemLongClick(photos.gridview, photos.gridview.getChildAt(0), 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        LynxTestSupport.waitUntil(() -> photos.gridview.getChildCount() == 1, 30000);

        // The delete removes both the file on disk and the database row.
        assertFalse(new File(first.getPath()).exists());
        assertNull(Photo.findById(Photo.class, first.getId()));
        assertEquals(1, Photo.count(Photo.class));
        // Dropping back to one photo, under the minimum of 2, brings the requirement text back.
        assertTrue(shownText(photos).contains("2 photos are required."));
    }

    /** Scaled to 1024 wide (landscape) or 768 high (portrait) keeping the ratio, then turned as the EXIF orientation says. */
    @Test
    public void resizesThenRotatesAsTheExifSays() throws Exception {
        PhotosActivity photos = openPhotos();
        // The first picture is landscape and tagged ROTATE_90; the second is a 600x800 portrait
        // with no rotation.
        answerCamera(photos, 2000, 1500, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(photos).clickMenuItem(R.id.action_take_photo);
        answerCamera(photos, 600, 800, 0);
        // Waiting on the row count here, not the grid, is enough because only file sizes are
        // checked.
        LynxTestSupport.waitUntil(() -> Photo.count(Photo.class) == 2, 30000);

        List<Photo> rows = Photo.listAll(Photo.class);
        // 2000x1500 is scaled to 1024x768 first and then turned by 90 degrees, which gives
        // 768x1024.
        assertEquals(768 + "x" + 1024, size(rows.get(0).getPath()).outWidth + "x" + size(rows.get(0).getPath()).outHeight);
        // 600x800 is portrait, so its height goes to 768 and its width to 600*768/800 = 576.
        assertEquals(576 + "x" + 768, size(rows.get(1).getPath()).outWidth + "x" + size(rows.get(1).getPath()).outHeight);
    }

    /**
     * Saves a new job on every call, so each test that uses this gets its own job row, with API id
     * 101.
     */
    private static PhotosActivity openPhotos() {
        FieldOperation job = new FieldOperation();
        job.setApiId(101);
        job.save();
        Intent intent = new Intent(LynxTestSupport.context(), PhotosActivity.class);
        intent.putExtra(BundleKey.JOBID.toString(), job.getId());
        intent.putExtra(BundleKey.IS_CLOSE.toString(), true);
        intent.putExtra(BundleKey.MIN_PHOTOS.toString(), 2);
        intent.putExtra(BundleKey.THEME_LIGHT.toString(), true);
        intent.putExtra(BundleKey.IS_FROM_TAKEPHOTO.toString(), false);
        // setup() takes the activity through create, start and resume, so its camera request at
        // launch is already pending when this returns.
        return Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
    }

    private static String shownText(Activity activity) {
        // Collects the text of every view under the window, so the checks find messages wherever
        // the layout places them.
        return LynxTestSupport.screenText(activity.getWindow().getDecorView());
    }
}
