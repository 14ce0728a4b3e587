/*
 * Wraps runtime permission checks and requests for an Activity. verifyAllPermissions and check
 * request a missing permission and return false, or return true when it is already granted. The
 * user's answer arrives later in the activity's permission-result callback under the request code
 * used. getPermissionStatus sorts a single permission into GRANTED, DENIED or BLOCKED.
 */
package com.priririo.smartcontact.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PermissionLoader {
    public static final int GRANTED = 0;
    public static final int DENIED = 1;
    public static final int BLOCKED = 2;
    private static final String TAG = PermissionLoader.class.getSimpleName();

    /**
     * Source retention lets lint check that only these three constants are returned, with no
     * runtime cost.
     */
    @IntDef({GRANTED, DENIED, BLOCKED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionStatus {
    }

    /**
     * The permissions that verifyAllPermissions checks and requests together under
     * REQUEST_CODE_ALL.
     */
    public static String[] PERMISSIONS_ALL = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.CALL_PHONE,
    };


    public static final int REQUEST_CODE_ALL = 1000;
    /**
     * The codes run from 1001 to 1004 after the base of 1000, so the result callback can tell the
     * requests apart.
     */
    public static final int REQUEST_CODE_STORAGE = REQUEST_CODE_ALL + 1;

    public static final int REQUEST_CODE_LOCATION = REQUEST_CODE_ALL + 2;

    public static final int REQUEST_CODE_CHECK_PERMISSION_FOR_WALLPAPER = REQUEST_CODE_ALL + 3;
    public static final int REQUEST_CODE_STORAGE_SETTING = REQUEST_CODE_ALL + 4;


    /**
     * Stops at the first permission not yet granted, but requests the whole array in one call.
     * False means a request is pending, not that the user refused.
     */
    public static Boolean verifyAllPermissions(@NonNull Activity activity) {
        for (String permission : PERMISSIONS_ALL) {
            if (!isAuthorized(activity, permission)) {
                if (shouldShowPermission(activity, permission)) {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_ALL, REQUEST_CODE_ALL);
                } else {
                    ActivityCompat.requestPermissions(activity, PERMISSIONS_ALL, REQUEST_CODE_ALL);
                }
                return false;
            }
        }
        return true;
    }


    /**
     * Single-permission form. The result comes back under the caller's requestCode.
     */
    public static Boolean check(@NonNull Activity activity, String permission, int requestCode) {
        if (!isAuthorized(activity, permission)) {
            if (shouldShowPermission(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
            return false;

        }
        return true;
    }

    public static Boolean isAuthorized(@NonNull Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Boolean shouldShowPermission
            (@NonNull Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * BLOCKED means not granted and no rationale is to be shown. Because the rationale check is
     * also false for a permission never requested, such a permission reports BLOCKED too. DENIED
     * means not granted with a rationale to show.
     */
    @PermissionStatus
    public static int getPermissionStatus(@NonNull Activity activity, @NonNull String androidPermissionName) {
        if (ContextCompat.checkSelfPermission(activity, androidPermissionName) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermissionName)) {
                return BLOCKED;
            }
            return DENIED;
        }
        return GRANTED;
    }
}
