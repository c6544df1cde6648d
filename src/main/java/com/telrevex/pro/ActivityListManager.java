/*
 * A process-wide singleton fed by the activity lifecycle callbacks. Create and destroy keep an
 * ordered list of live activities, and start and stop keep a count of started ones, which decides
 * foreground or background. Every callback that changes this state, and every reader, is
 * synchronized on the single instance.
 */
package com.telrevex.pro;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录应用内存活的 Activity（按创建顺序）以及前后台状态。
 * 需由 Application 通过 registerActivityLifecycleCallbacks(getInstance()) 注册。
 */
public class ActivityListManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityListManager INSTANCE = new ActivityListManager();

    private final List<Activity> activities = new ArrayList<>();
    private int startedCount;

    private ActivityListManager() {
    }

    public static ActivityListManager getInstance() {
        return INSTANCE;
    }

    /**
     * 当前存活的 Activity，最早创建的在前。返回副本，遍历时可安全结束其中的界面。
     */
    public synchronized List<Activity> getActivityList() {
        return new ArrayList<>(activities);
    }

    /**
     * 没有任何处于 started 状态的界面时视为在后台
     */
    public synchronized boolean isBackground() {
        return startedCount <= 0;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing first means an activity is never listed twice; a repeated create moves it to
        // the end.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // In a switch from A to B, B starts before A stops, so the count goes 1, 2, 1 and the app
        // never looks like it is in the background.
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a matching
        // start.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
