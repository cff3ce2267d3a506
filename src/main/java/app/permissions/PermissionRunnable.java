package app.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import app.prefs.AppPreferences;

/**
 * Before Android M permissions are granted at install time: this reads each one's state from the
 * package manager and hands the results to the activity as if it had asked for them.
 */
public class PermissionRunnable implements Runnable {

    public String[] permissions;
    public Activity activity;
    public int requestCode;

    public PermissionRunnable(String[] permissions, Activity activity, int requestCode) {
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * The activity must implement AppPreferences.PermissionResultListener, or the cast throws
     * ClassCastException.
     */
    @Override
    public void run() {
        // One result per permission, in the same order. An empty array gives an empty result.
        int[] grantResults = new int[permissions.length];
        PackageManager packageManager = activity.getPackageManager();
        for (int i = 0; i < permissions.length; i++) {
            // Each value is PERMISSION_GRANTED or PERMISSION_DENIED.
            grantResults[i] = packageManager.checkPermission(permissions[i], activity.getPackageName());
        }
        ((AppPreferences.PermissionResultListener) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
