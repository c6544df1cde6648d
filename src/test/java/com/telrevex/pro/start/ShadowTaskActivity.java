// Robolectric's activity shadow with tasks: an activity the manifest declares singleInstance runs in a task of its own, the others in the app's task; such a task moved to the back stays there until ActivityManager.moveTaskToFront brings it forward (ShadowTaskManager). The app's own task stays on screen: the host has no launcher to show instead.
package com.telrevex.pro.start;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Registered in robolectric.properties; AppDriver hides the activities of a task in the back and shows a task brought to the front. */
@Implements(Activity.class)
public class ShadowTaskActivity extends ShadowActivity {
    /**
     * The task id of every activity not declared singleInstance; moveTaskToBack never adds it to
     * BACK, so this task never counts as moved back.
     */
    static final int APP_TASK = 1;
    /** Tasks in the back. */
    static final Set<Integer> BACK = new HashSet<>();
    /** Tasks brought to the front, in order, not yet shown by AppDriver. */
    static final List<Integer> FRONT = new ArrayList<>();

    /**
     * A singleInstance activity reports its identity hash code, so each instance is a task of its
     * own; every other activity reports APP_TASK. Both moveTaskToBack and isTaskMovedToBack go
     * through this.
     */
    @Implementation
    protected int getTaskId() {
        try {
            ActivityInfo info = realActivity.getPackageManager().getActivityInfo(realActivity.getComponentName(), 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE ? System.identityHashCode(realActivity) : APP_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            // An activity the package manager can't resolve is counted as part of the app task.
            return APP_TASK;
        }
    }

    @Implementation
    protected boolean moveTaskToBack(boolean nonRoot) {
        int task = getTaskId();
        // Moving the app task back still returns true but records nothing, so the app's own
        // screens stay visible.
        if (task != APP_TASK) {
            BACK.add(task);
        }
        return true;
    }

    @Override
    public boolean isTaskMovedToBack() {
        // True only for a singleInstance activity whose task was moved back and not yet taken out
        // of BACK by ShadowTaskManager.moveTaskToFront.
        return BACK.contains(getTaskId());
    }

    /**
     * Robolectric calls this between tests, so the static BACK and FRONT start empty each time.
     */
    @Resetter
    public static void reset() {
        BACK.clear();
        FRONT.clear();
    }
}
