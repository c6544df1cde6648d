/*
 * Holds process-wide state for one interview: it launches InterviewV2Activity, keeps the bound
 * activity so other code can reach or finish it, stores the current AbstractRTCPresenter and
 * passes interviewee updates to registered listeners. All fields are static and nothing here
 * synchronizes them, so calls must come from one thread. bindActivity must run before getActivity
 * or finish can reach the screen, and unbindActivity drops the reference so a destroyed activity
 * is not held.
 */
package com.telrevex.pro.ui.interview.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;
import com.telrevex.pro.ui.interview.video.ui.InterviewArgument;
import com.telrevex.pro.ui.interview.video.v2.AbstractRTCPresenter;
import com.telrevex.pro.ui.interview.video.v2.InterviewV2Activity;

import java.util.ArrayList;
import java.util.List;

public class TRTCHolder {

    private static  AbstractRTCPresenter rtcPresenter;
    private static InterviewV2Activity mActivity;
    private static final List<OnInterviewListener> onInterviewListenerList = new ArrayList<>();



    /**
     * The argument travels as the "arguments" extra, so the reading side must use that same key.
     */
    public static void start(Context context, InterviewArgument argument) {
        Intent intent = new Intent(context, InterviewV2Activity.class)
                .putExtra("arguments", argument);
        // Android refuses to start an activity from a non-Activity context, such as the
        // application or a service, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        context.startActivity(intent);
    }



    public static void bindActivity(InterviewV2Activity activity) {
        mActivity = activity;
    }


    public static void unbindActivity(InterviewV2Activity activity) {
        mActivity = null;
    }

    public static InterviewV2Activity getActivity() {
        return mActivity;
    }

    /**
     * Clearing the reference after finishing makes a second call do nothing and stops the finished
     * activity from being retained.
     */
    public static void finish() {
        if (mActivity != null) {
            mActivity.finish();
            mActivity = null;
        }
    }



    public static AbstractRTCPresenter get() {
        return rtcPresenter;
    }

    public static void set(AbstractRTCPresenter rtcPresenter) {
        TRTCHolder.rtcPresenter = rtcPresenter;
    }







    /**
     * The list allows duplicates, so a listener registered twice hears each change twice, and one
     * unregister removes only one copy.
     */
    public static void registerInterviewListener(OnInterviewListener onInterviewListener) {
        onInterviewListenerList.add(onInterviewListener);
    }


    public static void unregisterInterviewListener(OnInterviewListener onInterviewListener) {
        onInterviewListenerList.remove(onInterviewListener);
    }

    /**
     * Listeners must not register or unregister from inside onInterviewInviteChanged, because
     * changing the ArrayList during this for-each throws ConcurrentModificationException.
     */
    public static void notifyInterviewInviteChanged(IntervieweeBean interviewInvite) {
        for (OnInterviewListener listener : onInterviewListenerList) {
            listener.onInterviewInviteChanged(interviewInvite);
        }
    }


    public interface OnInterviewListener {
        void onInterviewInviteChanged(IntervieweeBean interviewInvite);
    }
}
