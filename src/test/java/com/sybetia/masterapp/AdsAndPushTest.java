/*
 * Robolectric tests of the main screen's banner and interstitial ads and of the push display
 * setting. Page starts are driven through the WebView's client. Whether an interstitial was tried
 * is read from the activity's log under the MainActivity tag, by counting a fixed message.
 */
package com.sybetia.masterapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

import ssu.edu.ng.R;

@RunWith(RobolectricTestRunner.class)
public class AdsAndPushTest {

    private static final String NOT_LOADED = "interstitial ads not loaded";

    /**
     * Counts every matching entry logged so far in the test, so each failed attempt adds one.
     */
    private static int notLoadedLogs() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity"))
            if (item.msg.equals(NOT_LOADED))
                count++;
        return count;
    }

    /**
     * Fires onPageStarted on the activity's WebView client the given number of times, as if that
     * many pages began loading.
     */
    private static void startPages(MainActivity activity, int pages) {
        WebView webView = activity.findViewById(R.id.main_wv_id);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        for (int i = 0; i < pages; i++)
            client.onPageStarted(webView, "http://www.example.com", null);
    }

    @Test
    public void appStartStartsPush() {
        // No activity is launched here; the test only reads the push service's current in-focus
        // display option.
        assertEquals(OneSignal.OSInFocusDisplayOption.Notification, OneSignal.currentInFocusDisplayOption());
    }

    @Test
    public void bannerLoadsAndShowsWhenAnAdArrives() {
        AdView adView = StartTest.launch().findViewById(R.id.adView);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.banner_ad_id), adView.getAdUnitId());
        assertTrue(adView.isLoading());
        // Simulates an arriving ad by calling the listener directly; the banner must then be
        // visible.
        adView.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, adView.getVisibility());
    }

    @Test
    public void interstitialIsTriedOnEveryFifthPageAndLoadedAgainWhenClosed() throws Exception {
        MainActivity activity = StartTest.launch();
        // Four page starts log nothing and the fifth logs one attempt, so the first try falls on
        // the fifth page.
        startPages(activity, 4);
        assertEquals(0, notLoadedLogs());
        startPages(activity, 1);
        assertEquals(1, notLoadedLogs());

        // The interstitial is a private field of MainActivity, so it is read by reflection.
        Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd interstitialAd = (InterstitialAd) field.get(activity);
        assertEquals(activity.getString(R.string.interstitial_ad_id), interstitialAd.getAdUnitId());
        // Advances the main looper by 60 seconds so queued tasks run; the ad must then not be
        // loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(interstitialAd.isLoading());
        interstitialAd.getAdListener().onAdClosed();
        assertTrue(interstitialAd.isLoading());
    }

    @Test
    public void sampleAdIdsTurnTheirAdsOff() {
        String testBanner = RuntimeEnvironment.getApplication().getString(R.string.test_banner_ad_id);
        String testInterstitial = RuntimeEnvironment.getApplication().getString(R.string.test_interstitial_ad_id);
        // Swaps both ad unit ids for the test ids before the activity reads its resources.
        SettingsActivity.set(R.string.banner_ad_id, testBanner, R.string.interstitial_ad_id, testInterstitial);
        SettingsActivity activity = StartTest.launch(SettingsActivity.class, true);
        AdView adView = activity.findViewById(R.id.adView);
        assertFalse(adView.isLoading());
        assertEquals(View.INVISIBLE, adView.getVisibility());
        startPages(activity, 5);
        // With the test ids no banner loads, and five page starts log no not-loaded attempt.
        assertEquals(0, notLoadedLogs());
    }
}
