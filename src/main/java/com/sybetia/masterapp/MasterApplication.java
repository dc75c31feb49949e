/*
 * Process-wide setup: onCreate takes the Google Analytics singleton and starts OneSignal with
 * in-focus notifications, and getTracker lazily builds one shared Tracker from global_tracker.
 */
package com.sybetia.masterapp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import ssu.edu.ng.R;

public class MasterApplication extends Application {

  private static GoogleAnalytics analytics;
  private static Tracker tracker;

  /**
   * Synchronized so that racing first calls create a single tracker; analytics must already be set
   * by onCreate.
   */
  synchronized public Tracker getTracker() {
    if (tracker == null)
        tracker = analytics.newTracker(R.xml.global_tracker);
    return tracker;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    analytics = GoogleAnalytics.getInstance(this);
    OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();

  }
}
