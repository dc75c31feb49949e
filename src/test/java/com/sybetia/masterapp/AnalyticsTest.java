/*
 * Checks that launching the main screen and starting one page record an analytics screen view and
 * an event hit, read back from the analytics library's local database.
 */
package com.sybetia.masterapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ssu.edu.ng.R;

/** GoogleAnalytics keeps the first Application it sees, so this class runs alone in its JVM. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenViewAndPageStartEventAreStoredAsHits() throws Exception {
        MainActivity activity = StartTest.launch();
        WebView webView = activity.findViewById(R.id.main_wv_id);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://www.example.com", null);
        File file = activity.getDatabasePath("google_analytics_v4.db");
        String hits = "";
        // Polls at most 100 times with 200 ms sleeps, about 20 seconds, and stops once both hit
        // types appear; the last read is what gets asserted.
        for (int i = 0; i < 100 && !(hits.contains("t=screenview") && hits.contains("t=event")); i++) {
            Thread.sleep(200);
            // Idling the main looper lets work posted back to the main thread run between polls.
            shadowOf(Looper.getMainLooper()).idle();
            // The database file may not exist yet on early polls.
            if (!file.exists())
                continue;
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = db.rawQuery("SELECT hit_string FROM hits2", null)) {
                StringBuilder all = new StringBuilder();
                while (cursor.moveToNext())
                    all.append(cursor.getString(0)).append('\n');
                hits = all.toString();
            }
        }
        assertTrue(hits, hits.contains("t=screenview"));
        // Hit strings are URL-encoded, so the spaces in the action appear as %20.
        assertTrue(hits, hits.contains("ea=Web%20link%20click") && hits.contains("ec=Action"));
    }
}
