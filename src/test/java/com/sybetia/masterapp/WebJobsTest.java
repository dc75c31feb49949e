/*
 * Robolectric tests of the main screen's web behaviour: the progress bar and pull-to-refresh, back
 * navigation, state restore, the offline panel, link routing, downloads, file upload and
 * full-screen video. Tests launch through StartTest with storage granted. They then drive the
 * WebView's client, chrome client or download listener by hand and check the views and the intents
 * that were started.
 */
package com.sybetia.masterapp;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import ssu.edu.ng.R;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /**
     * Must match the site the app loads, since the offline test expects it as the retry URL.
     */
    private static final String SITE = "https://www.example.com";
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    /**
     * Stores the client read after launch; a test must read it again if the WebView may hold a new
     * one.
     */
    private void start() {
        activity = StartTest.launch();
        webView = activity.findViewById(R.id.main_wv_id);
        client = shadowOf(webView).getWebViewClient();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private Intent nextStarted() {
        // Returns and removes the next intent the activity started, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void browsesTheSite() throws Exception {
        start();
        assertTrue(webView.getSettings().getJavaScriptEnabled() && webView.getSettings().supportZoom());
        // With no refresh in progress, a page start shows the progress bar and a finish hides it.
        client.onPageStarted(webView, SITE, null);
        assertEquals(VISIBLE, visibility(R.id.progress_bar_id));
        client.onPageFinished(webView, SITE);
        assertEquals(INVISIBLE, visibility(R.id.progress_bar_id));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout_id);
        // The refresh listener has no getter, so it is read from the support library's private
        // mListener field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // While the swipe spinner runs, a page start keeps the progress bar hidden, and the finish
        // stops the spinner.
        refresh.setRefreshing(true);
        client.onPageStarted(webView, SITE, null);
        assertEquals(INVISIBLE, visibility(R.id.progress_bar_id));
        client.onPageFinished(webView, SITE);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void pullToRefreshCanBeTurnedOff() {
        assertTrue(StartTest.launch().findViewById(R.id.swipe_refresh_layout_id).isEnabled());
        SettingsActivity.set(R.bool.disable_pull_to_refresh_request_boolean, true);
        // Built without StartTest, so the storage request stays unanswered; only the layout's
        // enabled flag is checked.
        assertFalse(Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.swipe_refresh_layout_id).isEnabled());
    }

    @Test
    public void backGoesBackInThePageHistoryThenLeaves() {
        start();
        // With two entries the first back press calls goBack and keeps the activity; the second
        // press finds no earlier page and finishes it.
        shadowOf(webView).pushEntryToHistory(SITE);
        shadowOf(webView).pushEntryToHistory(SITE + "/news");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityRestoresThePageWithoutLoadingAgain() {
        start();
        shadowOf(webView).pushEntryToHistory(SITE + "/news");
        Bundle state = new Bundle();
        // The saved state is passed to create and no URL may be loaded then; the page comes back
        // only on restoreInstanceState.
        activity.onSaveInstanceState(state);
        ActivityController<MainActivity> recreated = Robolectric.buildActivity(MainActivity.class).create(state);
        WebView restored = recreated.get().findViewById(R.id.main_wv_id);
        assertNull(shadowOf(restored).getLastLoadedUrl());
        recreated.start().restoreInstanceState(state);
        assertEquals(SITE + "/news", restored.getUrl());
    }

    @Test
    public void offlineShowsThePanelAndRetryLoadsOnceOnline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network so it can be put back later in the test.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network makes the device look offline before launch.
        shadowOf(manager).setActiveNetworkInfo(null);
        start();
        assertEquals(INVISIBLE, webView.getVisibility());
        assertEquals(VISIBLE, visibility(R.id.no_internet_msg_linear_layout_id));
        View retry = activity.findViewById(R.id.retry_button_id);
        retry.performClick();
        // Retry while still offline loads nothing.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        shadowOf(manager).setActiveNetworkInfo(network);
        retry.performClick();
        // Once online, retry loads SITE.
        assertEquals(SITE, shadowOf(webView).getLastLoadedUrl());
        // Read again after the retry instead of reusing the client from launch.
        client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, SITE, null);
        assertEquals(VISIBLE, webView.getVisibility());
        assertEquals(INVISIBLE, visibility(R.id.no_internet_msg_linear_layout_id));

        shadowOf(manager).setActiveNetworkInfo(null);
        // Going offline again is noticed on the next page start, which brings the panel back.
        client.onPageStarted(webView, SITE, null);
        assertEquals(VISIBLE, visibility(R.id.no_internet_msg_linear_layout_id));
    }

    @Test
    public void linksOpenOutsideOrInTheWebView() throws Exception {
        start();
        // Instagram links leave the app as an ACTION_VIEW intent for the same URL.
        client.shouldOverrideUrlLoading(webView, "https://www.instagram.com/a");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.instagram.com/a", intent.getDataString());
        client.shouldOverrideUrlLoading(webView, "whatsapp://send?text=hi");
        // WhatsApp links get a share note with the store listing appended to the URL.
        assertEquals("whatsapp://send?text=hi\n\n Shared via app:\nhttps://play.google.com/store/apps/details?id=ssu.edu.ng",
                nextStarted().getDataString());
        client.shouldOverrideUrlLoading(webView, SITE + "/about");
        // Links on the site itself load inside the WebView and start no intent.
        assertEquals(SITE + "/about", shadowOf(webView).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(webView, "https://www.facebook.com/a");
        // Without the Facebook app installed, Facebook links open as a plain view intent.
        assertEquals("https://www.facebook.com/a", nextStarted().getDataString());
        ComponentName facebookShare = new ComponentName("com.facebook.katana", "com.facebook.katana.Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebookShare);
        // Registering a Facebook activity that accepts plain-text ACTION_SEND makes the same link
        // go to that package.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebookShare, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        client.shouldOverrideUrlLoading(webView, "https://www.facebook.com/a");
        assertEquals("com.facebook.katana", nextStarted().getPackage());
    }

    @Test
    public void downloadOpensTheFileUrl() {
        start();
        // The listener is called directly, and a PDF download must open its URL in a view intent.
        shadowOf(webView).getDownloadListener().onDownloadStart(SITE + "/a.pdf", "", "", "application/pdf", 1);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(SITE + "/a.pdf", intent.getDataString());
    }

    @Test
    public void uploadHandsThePickedFileToThePage() {
        start();
        Uri[][] picked = new Uri[1][];
        // The one-element array lets the lambda hand back the value that the page's callback
        // receives.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value, null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is a GET_CONTENT request under code 4567, and its result is routed back
        // through the activity.
        assertEquals(4567, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Uri file = Uri.parse("content://files/1");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value, null);
        request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick must still call the callback, with null.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
        // a result that reaches an activity recreated while the picker was open
        Robolectric.buildActivity(MainActivity.class).setup().get().onActivityResult(4567, Activity.RESULT_OK, new Intent().setData(file));
    }

    @Test
    public void videoGoesFullScreenAndBack() {
        start();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // A default video poster must be supplied, not null.
        assertNotNull(chrome.getDefaultVideoPoster());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Records the decor's UI flags and the orientation so the test can check that both are put
        // back.
        int uiVisibility = decor.getSystemUiVisibility(), orientation = activity.getRequestedOrientation();
        View video = new View(activity);
        boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // The video view is added straight onto the decor view, and the decor's UI flags must
        // become 3846.
        assertSame(decor, video.getParent());
        assertEquals(3846, decor.getSystemUiVisibility());
        // Changing the orientation while in full screen checks that hiding restores the earlier
        // orientation, not the current one.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(uiVisibility, decor.getSystemUiVisibility());
        assertEquals(orientation, activity.getRequestedOrientation());
        // Hiding removes the video, restores the saved flags and orientation, and calls the
        // callback given to onShowCustomView.
        assertTrue(hidden[0]);
    }
}
