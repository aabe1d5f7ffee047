/*
 * Captures the application context when the provider is created, which happens before
 * Application.onCreate. It then registers itself for activity callbacks, so topActivity follows
 * the last activity created or resumed. Static getters hand both to code that has no Context of
 * its own. The query, insert, update, delete and getType methods return only null or 0.
 */
package e;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Started by the app through its manifest entry: keeps the application context and follows the
 * activities to know the one on top.
 */
public class ContextProvider extends ContentProvider implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate; null until the provider has been created.
     */
    private static Context applicationContext;
    /**
     * Cleared only when that same activity is destroyed; pausing or stopping leaves it set.
     */
    private static Activity topActivity;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    /**
     * The activity on top, else the application context.
     */
    public static Context getCurrentContext() {
        // Reads the field into a local once, so a clear that happens between the check and the
        // return cannot yield null in place of the application context.
        Activity activity = topActivity;
        return activity != null ? activity : applicationContext;
    }

    @Override
    public boolean onCreate() {
        // The application context of the provider's context is the Application object, which the
        // cast on the next line relies on.
        applicationContext = getContext().getApplicationContext();
        ((Application) applicationContext).registerActivityLifecycleCallbacks(this);
        // Returning true reports that the provider started.
        return true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set on create as well as on resume, so an activity counts as on top even before it
        // resumes.
        topActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume covers an activity coming back to the top, for example after the activity above
        // it finishes.
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only if the destroyed activity is the tracked one: when B is on top and A is
        // destroyed, B stays.
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
