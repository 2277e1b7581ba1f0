/*
 * Starts the camera app with an output file in the "Lynx/QrCode" folder and keeps that file's path
 * in selectedImagePath across re-creation. onActivityResult decodes the picture, deletes the file
 * and returns the text to the caller. Decoding reads only the image size first, picks a
 * power-of-two sample size, then feeds the pixels to zxing's MultiFormatReader with TRY_HARDER,
 * which accepts any format it supports, not just QR.
 */
package pt.isa.lynx.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.Map;

import pt.isa.lynx.R;
import pt.isa.lynx.localstorage.enums.BundleKey;
import pt.isa.lynx.utils.Utils;

/**
 * Takes a picture with the camera app and decodes the QR code in it. The text is returned under
 * BundleKey.QRCODE with RESULT_OK; a cancelled picture or a picture without a code returns
 * RESULT_CANCELED after a message.
 */
public class ScanQrCodeActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the camera's answer.
     */
    public final int CAMERA_REQUEST = 10;
    public final String QRCODE_DIR = "Lynx/QrCode";
    private static final String TIMESTAMP_FORMAT = "yyyyMMdd_HHmmss";
    private static final String STATE_IMAGE_PATH = "STATE_IMAGE_PATH";
    /** The picture is scaled down by powers of two until its longest side is at most this. */
    private static final int MAX_IMAGE_SIDE = 2048;

    /**
     * Path of the picture the camera writes, or null when none is pending. It is saved in
     * onSaveInstanceState because the activity can be destroyed while the camera is in front, and
     * the path is needed afterwards to read and delete the file.
     */
    private String selectedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.scan_qr_code_title);

        // On a re-creation the camera is already open: only the picture path is restored.
        if (savedInstanceState != null) {
            selectedImagePath = savedInstanceState.getString(STATE_IMAGE_PATH);
        } else {
            goToCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_IMAGE_PATH, selectedImagePath);
    }

    private void goToCamera() {
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamp to the second keeps file names distinct between captures.
        String timeStamp = new SimpleDateFormat(TIMESTAMP_FORMAT).format(new java.util.Date());

        File directory = Utils.createFileInstanceFromExternalStorageDirectory(getApplicationContext(), QRCODE_DIR);
        // Creates the folder and any missing parents before the camera writes into it.
        directory.mkdirs();

        File file = new File(directory, "QR_" + timeStamp + ".jpg");
        Uri outputFileUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            selectedImagePath = file.getAbsolutePath();
            outputFileUri = FileProvider.getUriForFile(this, "pt.isa.lynx.provider", file);
        } else {
            selectedImagePath = Uri.fromFile(file).getPath();
            outputFileUri = Uri.fromFile(file);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != CAMERA_REQUEST) {
            return;
        }

        String qrCode = null;
        // Decoding is tried only when the camera reported success and a path is known.
        if (resultCode == Activity.RESULT_OK && selectedImagePath != null) {
            qrCode = decodeQrCode(selectedImagePath);
        }

        // The picture is deleted whether or not decoding found a code, and also on cancel;
        // clearing the path stops a later result from reusing it.
        if (selectedImagePath != null) {
            new File(selectedImagePath).delete();
            selectedImagePath = null;
        }

        // Three outcomes: cancelled capture, picture without a readable code, and a decoded text
        // returned under BundleKey.QRCODE.
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, getString(R.string.scan_qr_code_cancelled), Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
        } else if (qrCode == null) {
            Toast.makeText(this, getString(R.string.scan_qr_code_not_found), Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(BundleKey.QRCODE.toString(), qrCode);
            setResult(Activity.RESULT_OK, result);
        }
        finish();
    }

    /**
     * Decodes the code in the picture with zxing.
     *
     * @return the code's text, or null when the picture cannot be read or holds no code
     */
    private String decodeQrCode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 photo gives 4000/1 = 4000 > 2048, so the sample size doubles to 2;
        // 4000/2 = 2000 ≤ 2048, so it decodes at 2000x1500. If the bounds cannot be read, outWidth
        // and outHeight are -1 and the loop never runs.
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIDE) {
            options.inSampleSize *= 2;
        }
        // The second decodeFile loads the pixels, using the sample size just chosen.
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // decodeFile returns null for a missing or unreadable file, which counts as no code found.
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies the pixels row by row with stride width, the layout RGBLuminanceSource expects;
        // the bitmap is recycled right after because only the array is used from here on.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
