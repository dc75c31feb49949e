/*
 * Asks the user for a set of runtime permissions and reports the outcome through a callback that
 * the host activity implements. requestPermissions drops the permissions already granted, may show
 * a rationale dialog, then makes the platform request. The activity must pass the platform's
 * answer to handleResult, which sorts it into one of four callback outcomes.
 */
package com.sybetia.masterapp.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode);
        void onPermissionsDenied(int requestCode);
        void onPermissionsPermanentlyDenied(int requestCode);
        void onSomePermissionsRejected(int requestCode, ArrayList<String> rejectedPermissions);
    }

    private final Activity activity;
    private final PermissionCallback callback;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        // The activity itself is the callback, so an activity that does not implement
        // PermissionCallback fails here with a ClassCastException.
        this.callback = (PermissionCallback) activity;
    }

    public void requestPermissions(List<String> permissions, String rationaleMessage, final int requestCode) {

        ArrayList<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // A single missing permission that wants a rationale is enough to show the dialog
                // for the whole batch.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        // An empty list, or one whose permissions are all held, reports success at once without
        // making any request.
        if (missing.isEmpty()) {
            callback.onPermissionsGranted(requestCode);
            return;
        }
        final String[] toRequest = missing.toArray(new String[0]);
        if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationaleMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, toRequest, requestCode);
                        }
                    }).show();
        }
        else {
            ActivityCompat.requestPermissions(activity, toRequest, requestCode);
        }
    }

    /**
     * Expects grantResults to be at least as long as permissions; an empty permissions array is
     * reported as granted.
     */
    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {

        ArrayList<String> rejected = new ArrayList<>();
        boolean neverAskAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                rejected.add(permissions[i]);
                // If any denied permission asks for no rationale, the batch is marked as never to
                // be asked again.
                neverAskAgain |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (rejected.isEmpty()) {
            callback.onPermissionsGranted(requestCode);
        }
        else if (rejected.size() < permissions.length) {
            callback.onSomePermissionsRejected(requestCode, rejected);
        }
        else if (neverAskAgain) {
            callback.onPermissionsPermanentlyDenied(requestCode);
        }
        else {
            callback.onPermissionsDenied(requestCode);
        }
    }
}
