package pt.isa.lynx.photos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import pt.isa.lynx.LynxTestSupport;
import pt.isa.lynx.R;
import pt.isa.lynx.activities.syncManager.calls.Sync;

/** The host's side of the photo tests: the camera app, the gallery and the decoding a device does. */
final class PhotoHost {

    private PhotoHost() {
    }

    /**
     * Plays the camera app for the capture the activity asked for last: writes a w x h JPEG (EXIF orientation
     * given, 0 for none) into its EXTRA_OUTPUT through the app's FileProvider and hands back RESULT_OK.
     */
    static void answerCamera(Activity activity, int w, int h, int orientation) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("pt.isa.lynx.provider", output.getAuthority());
        File shot = File.createTempFile("shot", ".jpg");
        writeJpeg(shot, w, h, orientation);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
    }

    static void writeJpeg(File file, int w, int h, int orientation) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
    }

    /** The Homepage's action_sync, then "Sync now"; waits until the sync has run through and answers the sync screen. */
    static Activity syncNow(Activity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.action_sync);
        Activity sync = LynxTestSupport.next(home);
        sync.findViewById(R.id.buttonSync).performClick();
        LynxTestSupport.waitUntil(() -> !Sync.ISSYNCING, 60000);
        return sync;
    }

    /** Width, height and MIME type of a stored picture. */
    static BitmapFactory.Options size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /** FileProvider keeps its roots in a static cache, while each Robolectric test gets a new external storage directory. */
    static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Robolectric's default MediaStore shadow answers getBitmap with a blank 100x100 bitmap: decode the picture as a device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            return reflector(MediaReflector.class).getBitmap(resolver, uri);
        }
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri);
    }

    /** The gallery's media store: every image it is asked about is the file at {@link #path}. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
