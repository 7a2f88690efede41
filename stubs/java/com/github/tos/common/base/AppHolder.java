// Stand-in for the app's common library (com.github.tos): keeps the application and its live activities.
package com.github.tos.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppHolder implements Application.ActivityLifecycleCallbacks {
    private static AppHolder instance;
    private final Application application;
    private final List<Activity> activities = new ArrayList<>();

    private AppHolder(Application application) {
        this.application = application;
    }

    public static void initialize(Application application) {
        if (instance != null) instance.application.unregisterActivityLifecycleCallbacks(instance);
        instance = new AppHolder(application);
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static AppHolder getInstance() {
        return instance;
    }

    public Application getContext() {
        return application;
    }

    /** The most recently created activity that is still alive, or null. */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** A live activity of the given class name, or null. */
    public Activity getActivity(String className) {
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className) && !activity.isFinishing()) return activity;
        }
        return null;
    }

    /** Finishes every live activity except those of the given class name. */
    public void finishAllWithout(String className) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.getClass().getName().equals(className)) activity.finish();
        }
    }

    /** Finishes every live activity. */
    public void completeExit() {
        for (Activity activity : new ArrayList<>(activities)) activity.finish();
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { activities.add(activity); }
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
}
