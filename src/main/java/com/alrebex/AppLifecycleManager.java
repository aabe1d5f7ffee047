/*
 * Keeps one record of the application context and of the activity most recently created, started
 * or resumed, and passes Android activity lifecycle events on to registered callbacks and
 * listeners. After init receives the Application, one internal ActivityLifecycleCallbacks updates
 * the current activity and forwards each event to every added callback in insertion order. It also
 * counts started activities, so RAppLifecycleListener instances get onForeground when the count
 * rises to one and onBackground when it falls to zero. Both context and activity are held through
 * weak references.
 */
package com.alrebex;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLifecycleManager {

  private AppLifecycleManager() {

  }

  /**
   * The JVM builds the instance only when getInstance first touches this holder, and class
   * initialization guarantees a single instance even under concurrent first calls.
   */
  private static final class SingletonHolder {

    private static final AppLifecycleManager instance = new AppLifecycleManager();
  }

  public static AppLifecycleManager getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Stays null until init runs; getContext relies on that to report a missing init.
   */
  private WeakReference<Context> contextRef = null;
  private WeakReference<Activity> activityRef;
  /**
   * Each event loop walks a snapshot of a copy-on-write list, so a callback or listener may add or
   * remove entries while it is being notified.
   */
  private final List<ActivityLifecycleCallbacks> activityCallbacks = new CopyOnWriteArrayList<>();
  private final List<RAppLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();


  public Activity getCurrentActivity() {
    return activityRef == null ? null : activityRef.get();
  }

  /**
   * Throws NullPointerException with this message if init was never called; otherwise returns
   * whatever the weak reference still holds.
   */
  public Context getContext() {
    return Objects.requireNonNull(
        contextRef,
        "Please check RSDKInitializer is exist in AndroidManifest and invoke init method after application attachBaseContext method")
        .get();
  }

  private void setContext(Context context) {
    this.contextRef = new WeakReference<>(context);
  }

  /**
   * Compares by identity, so a second report of the held activity keeps the existing reference; a
   * different activity clears the old reference before it is replaced.
   */
  private void setCurrentActivity(Activity activity) {
    if (activityRef != null) {
      if (activityRef.get() == activity) {
        return;
      } else {
        activityRef.clear();
      }
    }
    activityRef = new WeakReference<>(activity);
  }

  /**
   * Stores the application context and starts tracking activity lifecycle events.
   *
   * @param application application context
   */
  public void init(Application application) {
    setContext(application);
    registerLifecycleCallbacks(application);
  }

  /**
   * contains uses equals, so adding an equal callback twice registers it once; the listener list
   * follows the same rule.
   */
  public void addActivityCallbacks(ActivityLifecycleCallbacks callbacks) {
    if (!activityCallbacks.contains(callbacks)) {
      activityCallbacks.add(callbacks);
    }
  }

  public void addLifecycleListener(RAppLifecycleListener listener) {
    if (!lifecycleListeners.contains(listener)) {
      lifecycleListeners.add(listener);
    }
  }

  public void removeActivityCallbacks(ActivityLifecycleCallbacks callbacks) {
    activityCallbacks.remove(callbacks);
  }

  public void removeLifecycleListener(RAppLifecycleListener listener) {
    lifecycleListeners.remove(listener);
  }

  private void registerLifecycleCallbacks(Application application) {
    application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      // Counts activities between start and stop; e.g. A starts (1, onForeground fires), B starts
      // (2), A stops (1), B stops (0, onBackground fires). Moving from one activity to the next
      // keeps the count above zero, because the next activity starts before the previous one
      // stops.
      int startedActivityCount = 0;

      @Override
      public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        setCurrentActivity(activity);
        for (ActivityLifecycleCallbacks callbacks : activityCallbacks) {
          callbacks.onActivityCreated(activity, bundle);
        }
      }

      @Override
      public void onActivityStarted(@NonNull Activity activity) {
        startedActivityCount++;
        setCurrentActivity(activity);
        for (ActivityLifecycleCallbacks callbacks : activityCallbacks) {
          callbacks.onActivityStarted(activity);
        }
        // Per-activity callbacks run first, so they see onActivityStarted before listeners see
        // onForeground.
        if (startedActivityCount == 1) {
          for (RAppLifecycleListener listener : lifecycleListeners) {
            listener.onForeground();
          }
        }
      }

      @Override
      public void onActivityResumed(@NonNull Activity activity) {
        setCurrentActivity(activity);
        for (ActivityLifecycleCallbacks callbacks : activityCallbacks) {
          callbacks.onActivityResumed(activity);
        }
      }

      @Override
      public void onActivityPaused(@NonNull Activity activity) {
        // Pausing leaves the current activity unchanged, so the paused one stays current until
        // another is created, started or resumed.
        for (ActivityLifecycleCallbacks callbacks : activityCallbacks) {
          callbacks.onActivityPaused(activity);
        }
      }

      @Override
      public void onActivityStopped(@NonNull Activity activity) {
        // The count drops before forwarding, and onBackground fires after the callbacks, and only
        // when the last started activity stops.
        startedActivityCount--;

        for (ActivityLifecycleCallbacks callbacks : activityCallbacks) {
          callbacks.onActivityStopped(activity);
        }

        if (startedActivityCount == 0) {
          for (RAppLifecycleListener listener : lifecycleListeners) {
            listener.onBackground();
          }
        }
      }

      @Override
      public void onActivitySaveInstanceState(@NonNull Activity activity,
          @NonNull Bundle bundle) {
        for (ActivityLifecycleCallbacks callbacks : activityCallbacks) {
          callbacks.onActivitySaveInstanceState(activity, bundle);
        }
      }

      @Override
      public void onActivityDestroyed(@NonNull Activity activity) {
        // The current activity is not cleared here; because the reference is weak, a destroyed
        // activity can still be collected.
        for (ActivityLifecycleCallbacks callbacks : activityCallbacks) {
          callbacks.onActivityDestroyed(activity);
        }
      }
    });
  }

}
