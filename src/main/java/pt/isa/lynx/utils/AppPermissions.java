package pt.isa.lynx.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Application Permissions
 * Dealing with API level >=23 new permissions system
 */
public class AppPermissions {

    /**
     * The activity's onRequestPermissionsResult must compare against this value to recognise the
     * reply to LaunchRequiredPermissionsPopup.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * All Permissions required
     * @return All ArrayList containing all the necessary permissions
     */
    private static ArrayList<String> allPermissions() {
        ArrayList<String> perms = new ArrayList<String>();
        perms.add(Manifest.permission.CAMERA);
        perms.add(Manifest.permission.GET_ACCOUNTS);
        perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        perms.add(Manifest.permission.ACCESS_FINE_LOCATION);

        Utils.IsSmsFlavor();

        return perms;
    }

    /**
     * Checks if all required permissions are granted by the User
     * @param ctx Activity Context
     * @return true if all required permissions are granted and false otherwise
     */
    public static boolean HasAllRequiredAppPermissions(Context ctx) {
        // Before API 23 permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Stops at the first permission not granted.
        for (String perm : allPermissions()) {
            if (ContextCompat.checkSelfPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Requests all the Permissions not yet granted
     * @param activity Activity
     */
    public static void LaunchRequiredPermissionsPopup(Activity activity) {

        List<String> permsToRequest = new ArrayList<String>();

        for (String perm : allPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                permsToRequest.add(perm);
            }
        }

        // Only permissions not yet granted are requested. The user's answer arrives later in
        // onRequestPermissionsResult, not as a return value.
        ActivityCompat.requestPermissions(activity,
                permsToRequest.toArray(new String[permsToRequest.size()]),
                REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
    }
}
