/*
 * Tests ScanQrCodeActivity's three outcomes through one helper: it launches the screen, plays the
 * camera app by writing the given bitmap as a JPEG to the output URI, and returns the finished
 * activity. A picture of a real QR code yields RESULT_OK with the decoded text. A cancelled
 * capture, or a picture with no code, yields RESULT_CANCELED and a toast.
 */
package pt.isa.lynx.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import pt.isa.lynx.R;
import pt.isa.lynx.activities.ScanQrCodeActivity;
import pt.isa.lynx.localstorage.enums.BundleKey;

/**
 * QR scan as Add device starts it: the camera app writes a JPEG into the FileProvider URI; the code's text comes
 * back with RESULT_OK. A cancelled picture or one without a code returns RESULT_CANCELED after a message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQrCodeTest {

    /** Starts the screen and answers its camera request with a picture (null: cancelled). */
    private static ScanQrCodeActivity scan(Bitmap picture) throws Exception {
        // The screen asks for the camera as soon as it is set up, so the image-capture request is
        // already waiting here.
        ScanQrCodeActivity scan = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        if (picture != null) {
            // The image goes to the URI the screen put in EXTRA_OUTPUT, so the screen reads it
            // back from there, not from the result intent, which is null.
            Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = scan.getContentResolver().openOutputStream(uri)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(scan).receiveResult(camera, picture != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        // Every outcome, success or not, must finish the screen.
        assertTrue(scan.isFinishing());
        return scan;
    }

    @Test
    public void pictureOfACodeReturnsItsText() throws Exception {
        // The code is drawn 600x600 so that each module spans several pixels of the JPEG, which
        // survives compression.
        BitMatrix code = new QRCodeWriter().encode("A1:B2:C3:KW", BarcodeFormat.QR_CODE, 600, 600);
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                // Set matrix cells become opaque black and the rest opaque white.
                picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ScanQrCodeActivity scan = scan(picture);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("A1:B2:C3:KW", shadowOf(scan).getResultIntent().getStringExtra(BundleKey.QRCODE.toString()));

        // A null picture skips writing the file and answers RESULT_CANCELED.
        scan = scan(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertEquals(scan.getString(R.string.scan_qr_code_cancelled), ShadowToast.getTextOfLatestToast());

        // A newly created bitmap is all zero pixels, so it holds no code: the camera reports OK,
        // but decoding finds nothing.
        scan = scan(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertEquals(scan.getString(R.string.scan_qr_code_not_found), ShadowToast.getTextOfLatestToast());
    }
}
