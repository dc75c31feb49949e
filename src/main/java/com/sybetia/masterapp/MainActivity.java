/*
 * Hosts a full-screen WebView that loads the site named by app_url, with setup gated behind a
 * storage permission request. onCreate reads resource flags and prepares ad objects, then
 * requestStoragePermission runs, and only onPermissionsGranted calls initViews, which binds views,
 * starts ads, builds the social arc menu and, if online, calls configureWebView. PageClient sends
 * link navigations through openUrl, which hands some hosts to external apps and loads the rest in
 * place, and counts page starts to show an interstitial on every fifth one. ChromeClient handles
 * full-screen video and the file chooser, whose result comes back through onActivityResult.
 */
package com.sybetia.masterapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bvapp.arcmenulibrary.ArcMenu;
import com.bvapp.arcmenulibrary.widget.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sybetia.masterapp.util.Logger;
import com.sybetia.masterapp.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import ssu.edu.ng.R;

public class MainActivity extends AppCompatActivity implements PermissionHelper.PermissionCallback {

    private static final String TAG = MainActivity.class.getSimpleName();

    private WebView webView;
    /**
     * Counts page starts seen while online. It is static, so it is shared by every instance of
     * this activity, and onCreate resets it to zero; PageClient shows an interstitial when it
     * reaches a multiple of five.
     */
    private static int pageLoadCount;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout noInternetLayout;
    private Button retryButton;

    private Tracker tracker;
    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Bundle passed to onCreate; configureWebView loads the start URL only when this is null.
     */
    private Bundle savedState;
    private boolean proMember, proAdRequest, analyticsEnabled, disablePullToRefresh;
    /**
     * Set only when pro_ad_request_boolean is true, the same case in which adView and
     * interstitialAd are set up, so these flags guard every ad call.
     */
    private boolean adsEnabled, interstitialAdEnabled, bannerAdEnabled;

    /**
     * Callback from the latest onShowFileChooser, answered in onActivityResult for request code
     * 4567.
     */
    private ValueCallback<Uri[]> fileUploadCallback;

    private PermissionHelper permissionHelper;
    private ArrayList<String> permissionList = new ArrayList<>();

    private ArcMenu socialArcMenu;
    /**
     * Parallel arrays of icon and label per menu slot, filled from index 0 by countSocialButtons
     * and read by setupSocialButtons. Being static, they keep values across activity instances,
     * and slots past the current count keep whatever was written last.
     */
    private static final int[] socialIcons = new int[5];
    private static final String[] socialLabels = new String[5];
    private int socialButtonCount;

    /**
     * Applies WebView settings and clients, loads the start page on a fresh launch and hooks
     * pull-to-refresh. The retry buttons can run it again, which installs new clients and
     * listeners and, with no saved state, loads the start URL again.
     */
    private void configureWebView() {

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        // Downloads are not handled in the app: the URL goes to whatever activity can view it.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        if (savedState == null) {
            webView.loadUrl("https://" + getString(R.string.app_url));
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner already shows progress, so the bar stays hidden;
                // onPageStarted applies the same rule.
                progressBar.setVisibility(View.INVISIBLE);
                webView.reload();
            }
        });
    }

    /**
     * Keeps navigation under the app's control and drives the progress bar, offline panel and
     * interstitial count from page lifecycle events.
     */
    private class PageClient extends WebViewClient {

        /**
         * Variant used before API 24; returning true stops the WebView from loading the URL
         * itself, so openUrl alone decides where it goes.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            openUrl(view, url);
            return true;
        }

        /**
         * API 24+ variant with the same routing, using the request's URL as a string.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();
            openUrl(view, url);
            return true;
        }

        /**
         * Online, this counts the load, may show an interstitial and swaps the offline panel for
         * the WebView. Offline, it hides the WebView and shows the retry panel instead.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (isNetworkAvailable()) {

                if (analyticsEnabled)
                    trackEvent("Web link click");

                pageLoadCount++;
                // Example with interstitials enabled: loads 5, 10 and 15 call showInterstitialAd,
                // while loads 1 to 4 and 6 to 9 do not.
                if (interstitialAdEnabled && pageLoadCount >= 5 && pageLoadCount % 5 == 0)
                    showInterstitialAd();

                if (webView.getVisibility() == View.INVISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
                noInternetLayout.setVisibility(View.INVISIBLE);
                if (swipeRefreshLayout.isRefreshing()){
                    progressBar.setVisibility(View.INVISIBLE);
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            else {
                webView.setVisibility(View.INVISIBLE);
                noInternetLayout.setVisibility(View.VISIBLE);
                // Retry reruns configureWebView without checking first; when savedState is null
                // its start-URL load fires onPageStarted again, which repeats the connectivity
                // check.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        configureWebView();
                    }
                });
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Ends the pull-to-refresh spinner as well as the bar, whichever one this load started
            // with.
            if(swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Supplies the video poster, full-screen custom views for page content and the file chooser.
     */
    private class ChromeClient extends WebChromeClient {

        /**
         * State captured in onShowCustomView and put back by onHideCustomView.
         */
        private View customView;
        private int originalSystemUiVisibility, originalOrientation;
        private CustomViewCallback customViewCallback;

        @Override
        public Bitmap getDefaultVideoPoster() {

            // Poster shown for a video before playback starts.
            return BitmapFactory.decodeResource(MainActivity.this.getApplicationContext().getResources(), R.drawable.ic_default_video);

        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // A show request while a custom view is already up hides the current one instead of
            // showing the new one.
            if (customView != null) {
                onHideCustomView();
            }
            else {
                customView = view;
                // The current UI flags and requested orientation are saved first, so hiding can
                // restore them; the view is then added to the decor view at full size, above the
                // activity content.
                originalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                originalOrientation = getRequestedOrientation();
                customViewCallback = callback;

                ((FrameLayout) getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                // immersive full screen while the custom view is shown
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }

        }

        /**
         * Reverses onShowCustomView: removes the view, restores the saved UI flags and
         * orientation, then tells the WebView the view is gone. It calls the stored callback, so
         * it needs a preceding show.
         */
        @Override
        public void onHideCustomView() {

            ((FrameLayout) getWindow().getDecorView()).removeView(customView);
            customView = null;
            getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
            setRequestedOrientation(originalOrientation);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        /**
         * Opens a content picker for any MIME type; the chosen Uri reaches the page through
         * onActivityResult. Returning true commits to answering filePathCallback later.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            fileUploadCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, 4567);

            return true;
        }
    }


    /**
     * True when there is an active network that is connected or connecting; a missing
     * ConnectivityManager or no active network both give false.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    /**
     * Shows the interstitial only if one has finished loading; otherwise it logs and skips, and
     * the next chance is the next multiple of five. Callers check interstitialAdEnabled first,
     * since interstitialAd exists only then.
     */
    private void showInterstitialAd() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else {
            Logger.debug(TAG, "interstitial ads not loaded");
        }
    }

    /**
     * Sends one screen-view hit; tracker is set only when analyticsEnabled, which onResume checks
     * before calling.
     */
    private void trackScreenView() {

        String screenName = "Main screen: " + "Main webview page";
        Logger.debug(TAG, screenName);
        tracker.setScreenName("Main page" + "Main webview page");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    private void openUrl(WebView view, String url) {

        if (url.startsWith("https://twitter.com") || url.startsWith("https://www.twitter.com")
                || url.startsWith("https://plus.google.com") || url.startsWith("https://www.instagram.com")
                || url.startsWith("https://instagram.com")) {
            openInBrowser(url);
        }
        else if (url.startsWith("whatsapp://")) {
            String storeUrlWithId = "https://play.google.com/store/apps/details?id=" + getPackageName();
            // The appended text and store link become part of the URI string handed to
            // ACTION_VIEW.
            String message = url + "\n\n Shared via app:\n" + storeUrlWithId;
            openInBrowser(message);
        }
        else if (url.startsWith("https://www.facebook.com")) {
            shareOnFacebook(url);
        }
        else {
            view.loadUrl(url);
        }

    }

    /**
     * Sends an event in category Action with the label as its action; tracker must be set, so
     * every caller tests analyticsEnabled.
     */
    private void trackEvent(String label) {

        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction(label).build());
    }

    /**
     * If the facebook app can take a plain-text share, this sends it the WebView's current page
     * URL; otherwise it opens the clicked url with ACTION_VIEW.
     */
    private void shareOnFacebook(String url) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());

        boolean facebookAppFound = false;
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : matches) {
            // Package names are lower-cased before the prefix match, and the first matching
            // activity is used.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }

        if (!facebookAppFound) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        else {
            startActivity(shareIntent);
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
     */
    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Runs once the permission is granted. It binds views, applies the pull-to-refresh switch,
     * starts ad loads, builds or hides the social menu, then either configures the WebView or
     * shows the offline panel. The ad loads rely on onCreate having created adView and
     * interstitialAd under the same flags.
     */
    private void initViews() {

        webView = findViewById(R.id.main_wv_id);
        progressBar = findViewById(R.id.progress_bar_id);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_id);
        noInternetLayout = findViewById(R.id.no_internet_msg_linear_layout_id);
        retryButton = findViewById(R.id.retry_button_id);
        socialArcMenu = findViewById(R.id.social_connect_arc_menu_id);

        if (disablePullToRefresh) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }
        if (adsEnabled) {
            if (interstitialAdEnabled)
                loadInterstitialAd();
            if (bannerAdEnabled)
                loadBannerAd();
        }

        // countSocialButtons fills the static arrays that setupSocialButtons reads, so it has to
        // run first.
        socialButtonCount = countSocialButtons();
        if (socialButtonCount == 0) {
            socialArcMenu.setVisibility(View.GONE);
        }
        else {
            setupSocialButtons();
        }

        if (isNetworkAvailable()) {
            configureWebView();
        }
        else {
            webView.setVisibility(View.INVISIBLE);
            noInternetLayout.setVisibility(View.VISIBLE);
            // Unlike the retry in onPageStarted, this one rechecks connectivity and does nothing
            // while still offline.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkAvailable()) {
                        noInternetLayout.setVisibility(View.INVISIBLE);
                        configureWebView();
                    }
                }
            });
        }
    }

    /**
     * Requests READ_EXTERNAL_STORAGE with request code 1 through PermissionHelper; its callbacks
     * below decide between initViews and finishing the activity.
     */
    private void requestStoragePermission() {

        permissionHelper = new PermissionHelper(this);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionHelper.requestPermissions(permissionList, getString(R.string.permission_dialog_msg), 1);
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

        // All UI setup waits for this grant.
        initViews();
    }

    @Override
    public void onPermissionsDenied(int requestCode) {

        // A denial closes the activity.
        finish();
    }

    @Override
    public void onPermissionsPermanentlyDenied(int requestCode) {

    }

    @Override
    public void onSomePermissionsRejected(int requestCode, ArrayList<String> rejectedPermissions) {

    }

    /**
     * Requests a banner and shows adView once one loads; the other ad events are ignored.
     */
    private void loadBannerAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdOpened() {

            }
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLeftApplication() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
    }


    /**
     * Loads the first interstitial and, after each one is closed, requests the next, so a fresh ad
     * is pending for the next fifth page load.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded()  {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
    }


    /**
     * Builds one floating button per configured slot and adds it with its label to the arc menu; a
     * click dispatches on the slot's label text.
     */
    private void setupSocialButtons() {

        socialArcMenu.a(true);
        socialArcMenu.setToolTipBackColor(Color.WHITE);
        socialArcMenu.setToolTipCorner(6.0f);
        socialArcMenu.setToolTipPadding(2.0f);
        socialArcMenu.setToolTipTextColor(Color.BLUE);
        socialArcMenu.a(300, 300, 3855, 3855, 3864, 3864);

        // a single button gets an invisible companion in the second slot
        int totalIndex;
        // Example: with only share enabled the count is 1 and totalIndex is 2; slot 1 gets an
        // empty label and the info icon and is drawn invisible at size 0.
        if (socialButtonCount == 1) {
            socialLabels[1] = "";
            socialIcons[1] = R.drawable.ic_info_outline_white_24dp;
            totalIndex = socialButtonCount + 1;
        }
        else {
            totalIndex = socialButtonCount;
        }

        for(int position = 0; position < totalIndex; position++) {

            FloatingActionButton socialFab = new FloatingActionButton(this);
            socialFab.setIcon(socialIcons[position]);
            socialFab.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            socialArcMenu.setChildSize(socialFab.getIntrinsicHeight());

            if (position == 1 && socialButtonCount == 1) {
                socialFab.setSize(0);
                socialFab.setShadow(false);
                socialFab.setVisibility(View.INVISIBLE);
            }
            else {
                socialFab.setSize(FloatingActionButton.c);
            }

            // The final copy of the loop index lets the listener read its own slot later.
            final int buttonIndex = position;
            socialArcMenu.a(socialFab, socialLabels[position], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the slot label with each string resource in turn, and the first
                    // match picks the action.
                    if (socialLabels[buttonIndex].contentEquals(getString(R.string.facebook_string))) {
                        openFacebook();
                    }
                    else if (socialLabels[buttonIndex].contentEquals(getString(R.string.twitter_string))) {
                        openTwitter();
                    }
                    else if (socialLabels[buttonIndex].contentEquals(getString(R.string.google_string))) {
                        openGooglePlus();
                    }
                    else if (socialLabels[buttonIndex].contentEquals(getString(R.string.share_string))) {
                        shareApp();
                    }
                    else if (socialLabels[buttonIndex].contentEquals(getString(R.string.info_string))) {
                        showAboutDialog();
                    }
                }
            });
        }
    }

    /**
     * Packs enabled entries into the front of the arrays in fixed order (facebook, twitter,
     * google, share, about) and returns how many there are. Example: only twitter and about
     * enabled fill slots 0 and 1 and return 2.
     */
    private int countSocialButtons() {

        int count = 0;
        Resources resources = getResources();
        if (resources.getBoolean(R.bool.fb_button_boolean)) {
            socialLabels[count] = getString(R.string.facebook_string);
            socialIcons[count] = R.drawable.ic_facebook_logo_outline;
            count++;
        }
        if (resources.getBoolean(R.bool.twitter_button_boolean)) {
            socialLabels[count] = getString(R.string.twitter_string);
            socialIcons[count] = R.drawable.ic_twitter_social_outlined_logo;
            count++;
        }
        if (resources.getBoolean(R.bool.google_button_boolean)) {
            socialLabels[count] = getString(R.string.google_string);
            socialIcons[count] = R.drawable.ic_google_plus_outlined_logo_social_symbol;
            count++;
        }
        if (resources.getBoolean(R.bool.share_button_boolean)) {
            socialLabels[count] = getString(R.string.share_string);
            socialIcons[count] = R.drawable.ic_share_white_32dp;
            count++;
        }
        if (resources.getBoolean(R.bool.about_button_boolean)) {
            socialLabels[count] = getString(R.string.info_string);
            socialIcons[count] = R.drawable.ic_info_outline_white_24dp;
            count++;
        }

        return count;
    }

    /**
     * Opens a chooser for a plain-text message with the app name as subject and its store link in
     * the body; any exception is caught with no further action.
     */
    private void shareApp() {
        if (analyticsEnabled)
            trackEvent("Share button click");

        String appName = getString(R.string.app_name);
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            waIntent.putExtra(Intent.EXTRA_SUBJECT, appName);

            // Example: for app name A and package p the text is "Get A from Play Store:" and a
            // newline, then the store URL ending in id=p, then two newlines.
            String text = "Get " + appName + " from Play Store:\n";
            String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";

            waIntent.putExtra(Intent.EXTRA_TEXT, text + shareBody);
            startActivity(Intent.createChooser(waIntent, "Choose one"));
        } catch (Exception e) {
        }
    }


    private void openGooglePlus() {
        if (analyticsEnabled)
            trackEvent("Google plus page button click");

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/"+getString(R.string.google_plus_page_url))));

    }

    /**
     * Opens the page at twitter.com/ followed by twitter_page_id via ACTION_VIEW.
     */
    private void openTwitter() {
        if (analyticsEnabled)
            trackEvent("Twitter page button click");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getTwitterUrl()));
        startActivity(intent);
    }

    private String getTwitterUrl() {
        return "https://twitter.com/" + getString(R.string.twitter_page_id);
    }

    private void openFacebook() {
        if (analyticsEnabled)
            trackEvent("Facebook page button click");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getFacebookUrl()));
        startActivity(intent);
    }

    private String getFacebookUrl() {

        String facebookUrl;
        String FACEBOOK_URL = "https://www.facebook.com/" + getString(R.string.facebook_page_id);
        PackageManager packageManager = getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            Logger.debug(TAG, "versioncode: " + versionCode);
            if (versionCode >= 3002850) { //newer versions of fb app
                facebookUrl = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                facebookUrl = FACEBOOK_URL;
            }
        } catch (PackageManager.NameNotFoundException e) {
            facebookUrl = FACEBOOK_URL; //normal web url
        }
        return facebookUrl;
    }

    private void showAboutDialog() {
        if (analyticsEnabled)
            trackEvent("About us button click");

        AlertDialog.Builder builder;
        // DialogTheme is applied on API 21 and up; older versions use the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle("About us")
                .setMessage(getString(R.string.about_us_string))
                .setIcon(android.R.drawable.ic_menu_info_details)
                .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Answers the pending file chooser with a one-element array holding the picked Uri, or null
     * when the pick was cancelled or returned no data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4567 && fileUploadCallback != null) {
            Uri result = resultCode == RESULT_OK && data != null ? data.getData() : null;
            fileUploadCallback.onReceiveValue(result == null ? null : new Uri[]{result});
        }
    }

    @Override
    public void onBackPressed() {

        // Back walks the WebView history first, and leaves the activity only when there is none or
        // the WebView is not bound yet.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the feature flags, fetches the shared tracker if analytics is on, and sets up ad
     * objects before asking for the storage permission; views are bound later, in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        savedState = savedInstanceState;
        proMember = getResources().getBoolean(R.bool.pro_member_boolean);
        proAdRequest = getResources().getBoolean(R.bool.pro_ad_request_boolean);
        analyticsEnabled = getResources().getBoolean(R.bool.pro_analytics_request_boolean);
        disablePullToRefresh = getResources().getBoolean(R.bool.disable_pull_to_refresh_request_boolean);

        if (analyticsEnabled) {
            tracker = ((MasterApplication)getApplication()).getTracker();
        }

        String BANNER_AD_ID = getString(R.string.banner_ad_id);
        String INTERSTITIAL_AD_ID = getString(R.string.interstitial_ad_id);
        String TEST_BANNER_AD_ID = getString(R.string.test_banner_ad_id);
        String TEST_INTERSTITIAL_AD_ID = getString(R.string.test_interstitial_ad_id);

        if (proAdRequest) {
            MobileAds.initialize(this,getString(R.string.admob_pub_id));
            adView = findViewById(R.id.adView);
            adsEnabled = true;
            // An ad unit ID equal to its test ID counts as not configured: the interstitial is
            // then never created, and the banner view is hidden.
            if (!INTERSTITIAL_AD_ID.contentEquals(TEST_INTERSTITIAL_AD_ID)) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
                interstitialAdEnabled = true;
            }
            else {
                interstitialAdEnabled = false;
            }
            if (!BANNER_AD_ID.contentEquals(TEST_BANNER_AD_ID)) {
                bannerAdEnabled = true;
            }
            else {
                adView.setVisibility(View.INVISIBLE);
                bannerAdEnabled = false;
            }
        }
        // Resets the static counter so each new activity starts the every-fifth-load cycle from
        // zero.
        pageLoadCount = 0;

        requestStoragePermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Forwards the platform result to PermissionHelper, which is created in
        // requestStoragePermission during onCreate.
        permissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // State is restored only when initViews has already bound the WebView.
        if (webView != null)
            webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sends a screen-view hit when analytics is on.
        if (analyticsEnabled)
            trackScreenView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Saves the WebView's state into the bundle that later returns to onCreate and
        // onRestoreInstanceState.
        if (webView != null)
            webView.saveState(outState);
    }

}
