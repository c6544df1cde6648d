// Robolectric's activity manager shadow with tasks: moveTaskToFront brings a task in the back forward (see ShadowTaskActivity).
package com.telrevex.pro.start;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** Registered in robolectric.properties. */
@Implements(ActivityManager.class)
public class ShadowTaskManager extends ShadowActivityManager {

    @Implementation
    protected void moveTaskToFront(int taskId, int flags) {
        // Only a task that is in BACK gets queued in FRONT for AppDriver. The app task and unknown
        // ids are ignored, and a repeated call for the same task queues it only once.
        if (ShadowTaskActivity.BACK.remove(taskId)) {
            ShadowTaskActivity.FRONT.add(taskId);
        }
    }
}
