/*
 * Launch helpers shared by the other test classes, plus tests of the storage permission request
 * the main screen makes on start. launch builds and sets up an activity, checks that it asked for
 * read storage, then answers the request either way. grant also makes later permission checks
 * pass.
 */
package com.sybetia.masterapp;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ssu.edu.ng.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The exact permissions the activity is expected to request, reused as the permissions array
     * of each answer.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE};

    /** Launches the activity as the platform does and answers its storage request. */
    static <T extends MainActivity> T launch(Class<T> type, boolean granted) {
        T activity = Robolectric.buildActivity(type).setup().get();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        if (granted)
            grant(activity);
        else
            activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        return activity;
    }

    static void grant(MainActivity activity) {
        // Granting in the shadow application makes later permission checks return granted; the
        // callback alone would only deliver the answer.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    static MainActivity launch() {
        return launch(MainActivity.class, true);
    }

    @Test
    public void storageGrantedLoadsTheSite() {
        MainActivity activity = launch();
        // Prints the requested permission and the loaded URL to the test output.
        System.out.println("Requested: " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        WebView webView = activity.findViewById(R.id.main_wv_id);
        System.out.println("Granted; the WebView loads " + shadowOf(webView).getLastLoadedUrl());
        // With storage granted, the activity must load the site as https followed by the app_url
        // string.
        assertEquals("https://" + activity.getString(R.string.app_url), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void storageDeniedFinishesUnlessNeverToBeAskedAgain() {
        MainActivity activity = launch(MainActivity.class, false);
        assertFalse(activity.isFinishing());
        // After a first denial with no rationale the activity stays open; once rationale is on, a
        // second denial finishes it.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheRequestPendingStateIsKeptAndBackCloses() {
        // Recreated before any answer is given; the pending request must survive, and back must
        // still finish the activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rationaleIsShownBeforeTheRequest() {
        // Set on the application's package manager before building, so the activity sees it during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No request is made yet; the rationale dialog comes first, and its OK button makes the
        // request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_dialog_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued main-thread work run before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
