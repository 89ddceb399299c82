/*
 * Holds process-wide services for the other screens. onCreate publishes the Application instance
 * for getInstance. Requests reach one lazily built Volley queue through addToRequestQueue, and
 * getTracker keeps one analytics tracker per TrackerName. clearApplicationData clears the cart
 * preferences and deletes the app's data directory except lib.
 */
package com.talrivo;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.HashMap;

/** The Application: one Volley queue for all requests, the analytics tracker, logout's wipe. */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Set in onCreate, so getInstance returns null until the Application's onCreate has run.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request carries the same tag, so RequestQueue.cancelAll(TAG) can cancel all of
        // them at once.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        // Each TrackerName gets a tracker only on its first request and later calls return that
        // same one. synchronized keeps two threads from both creating it.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // The app has no analytics property of its own yet, so hits are built but not sent.
            analytics.setDryRun(true);
            mTrackers.put(trackerId, analytics.newTracker(getString(R.string.ga_trackingId)));
        }
        return mTrackers.get(trackerId);
    }

    /** Deletes the app's local files (preferences, databases, cache), keeping only lib/. */
    public void clearApplicationData() {
        // commit writes the cleared preferences synchronously, before the files are deleted below.
        getSharedPreferences("cartpref", Context.MODE_PRIVATE).edit().clear().commit();
        File appDir = new File(getCacheDir().getParent());
        String[] children = appDir.list();
        // list returns null when the directory can't be read, and then only the preferences have
        // been cleared.
        if (children == null) return;
        for (String name : children) {
            if (!TextUtils.equals(name, "lib")) {
                deleteDir(new File(appDir, name));
            }
        }
    }

    private static boolean deleteDir(File dir) {
        String[] children = dir.isDirectory() ? dir.list() : null;
        // Children are deleted first because File.delete fails on a directory that still has
        // entries. A plain file has no children and is deleted directly.
        if (children != null) {
            for (String child : children) {
                deleteDir(new File(dir, child));
            }
        }
        return dir.delete();
    }
}
