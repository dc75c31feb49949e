/*
 * Robolectric tests of the social menu on the main screen: its items, their labels and icons, what
 * each button starts, and how resource settings remove items. Views are reached by position: the
 * menu's first child holds the items, and each item holds a label and then a button. The result of
 * a tap is read as the next activity that the shadow recorded.
 */
package com.sybetia.masterapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ssu.edu.ng.R;

@RunWith(RobolectricTestRunner.class)
public class SocialMenuTest {

    /** The menu's items: its first child; its own button is the second. */
    private static ViewGroup items(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.social_connect_arc_menu_id)).getChildAt(0);
    }

    /** An item's label, then its button. */
    private static View part(Activity activity, int item, int part) {
        return ((ViewGroup) items(activity).getChildAt(item)).getChildAt(part);
    }

    /**
     * Clicks the item's button and returns the intent it started, or null if it started none; each
     * call consumes that intent.
     */
    private static Intent tap(Activity activity, int item) {
        part(activity, item, 1).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuButtonShowsTheFiveItemsInOrder() {
        MainActivity activity = StartTest.launch();
        View menuButton = ((ViewGroup) activity.findViewById(R.id.social_connect_arc_menu_id)).getChildAt(1);
        // Items start hidden, and the menu button toggles them between GONE and VISIBLE.
        assertEquals(View.GONE, items(activity).getVisibility());
        menuButton.performClick();
        assertEquals(View.VISIBLE, items(activity).getVisibility());
        String[] labels = {"Facebook", "Twitter", "Google+", "Share", "About"};
        int[] icons = {R.drawable.ic_facebook_logo_outline, R.drawable.ic_twitter_social_outlined_logo,
                R.drawable.ic_google_plus_outlined_logo_social_symbol, R.drawable.ic_share_white_32dp, R.drawable.ic_info_outline_white_24dp};
        assertEquals(5, items(activity).getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(labels[i], ((TextView) part(activity, i, 0)).getText().toString());
            // Compares the resource id each icon drawable was created from, not its pixels.
            assertEquals(icons[i], shadowOf(((ImageView) part(activity, i, 1)).getDrawable()).getCreatedFromResId());
        }
        menuButton.performClick();
        assertEquals(View.GONE, items(activity).getVisibility());
    }

    @Test
    public void buttonsOpenThePagesTheShareAndAbout() {
        MainActivity activity = StartTest.launch();
        // The taps run in order on one activity, and each reads the intent that its own tap
        // started.
        assertEquals("https://www.facebook.com/example", tap(activity, 0).getDataString());
        assertEquals("https://twitter.com/example", tap(activity, 1).getDataString());
        assertEquals("https://plus.google.com/+example", tap(activity, 2).getDataString());
        // The share item starts a wrapping intent, and the real share intent is its EXTRA_INTENT
        // extra.
        Intent share = tap(activity, 3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Master App", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text must include the app's store listing link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=ssu.edu.ng"));

        // About starts no activity; it shows a dialog, which is read as the latest dialog.
        tap(activity, 4);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("About us", ((TextView) about.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.about_us_string), ((TextView) about.findViewById(android.R.id.message)).getText().toString());
        Button close = about.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        // Runs posted main-thread work so the dismissal takes effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isShowing());
    }

    @Test
    public void facebookAppFromVersion3002850GetsItsOwnLink() {
        MainActivity activity = StartTest.launch();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // At 3002849, one below the threshold, the app still gets the web link; reinstalling the
        // same package info at 3002850 switches the link to the fb scheme.
        facebook.versionCode = 3002849;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertEquals("https://www.facebook.com/example", tap(activity, 0).getDataString());
        facebook.versionCode = 3002850;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/example", tap(activity, 0).getDataString());
    }

    @Test
    public void oneButtonGetsAnInvisibleCompanionAndNoneHidesTheMenu() {
        // Only About stays on, yet the column has two children: About and a companion whose label
        // is invisible.
        SettingsActivity.set(R.bool.fb_button_boolean, false, R.bool.twitter_button_boolean, false,
                R.bool.google_button_boolean, false, R.bool.share_button_boolean, false);
        SettingsActivity activity = StartTest.launch(SettingsActivity.class, true);
        assertEquals(2, items(activity).getChildCount());
        assertEquals("About", ((TextView) part(activity, 0, 0)).getText().toString());
        assertEquals(View.INVISIBLE, part(activity, 1, 0).getVisibility());

        SettingsActivity.set(R.bool.fb_button_boolean, false, R.bool.twitter_button_boolean, false,
                R.bool.google_button_boolean, false, R.bool.share_button_boolean, false, R.bool.about_button_boolean, false);
        // Built with setupActivity, so the storage request is left unanswered; the settings set
        // just above apply to it.
        assertEquals(View.GONE, Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.social_connect_arc_menu_id).getVisibility());
    }
}
