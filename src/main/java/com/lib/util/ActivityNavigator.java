package com.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Small helpers for screens: starting activities, looking up views and switching fragments in a
 * container. Fragments put in a container are tagged with their simple class name, so
 * {@link #findFragment} finds them again.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    // ------------------------------------------------------------------ activities

    /**
     * Starts the activity; from a non-activity context it starts in a new task.
     */
    public static void start(Context context, Class<? extends Activity> activityClass) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, Class<? extends Activity> activityClass, int requestCode) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, activityClass), requestCode);
    }

    /**
     * The result comes back to the fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, Class<? extends Activity> activityClass, int requestCode) {
        Context context = fragment == null ? null : fragment.getContext();
        if (context == null) {
            return;
        }
        fragment.startActivityForResult(new Intent(context, activityClass), requestCode);
    }

    public static void startAndFinish(Activity activity, Class<? extends Activity> activityClass) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, activityClass));
        activity.finish();
    }

    // ------------------------------------------------------------------ views

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, @IdRes int id) {
        return activity == null ? null : (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, @IdRes int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }

    /**
     * Null-safe {@link View#setVisibility(int)}.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    // ------------------------------------------------------------------ fragments

    public static void replaceFragment(FragmentActivity activity, Class<? extends Fragment> fragmentClass,
                                       @IdRes int containerId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        replaceFragment(activity.getSupportFragmentManager(), fragmentClass, containerId);
    }

    /**
     * Puts a new instance of the class in the container, replacing what is there, unless an
     * instance of it is already shown there.
     */
    public static void replaceFragment(FragmentManager manager, Class<? extends Fragment> fragmentClass,
                                       @IdRes int containerId) {
        if (manager == null || manager.isDestroyed()) {
            return;
        }
        String tag = fragmentClass.getSimpleName();
        Fragment current = manager.findFragmentById(containerId);
        if (current != null && tag.equals(current.getTag()) && fragmentClass.isInstance(current)) {
            return;
        }
        manager.beginTransaction()
                .replace(containerId, instantiate(manager, fragmentClass), tag)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the container's instance of the class, adding it the first time, and hides the other
     * fragments of the container; hidden fragments keep their state.
     */
    public static void showFragment(FragmentActivity activity, Class<? extends Fragment> fragmentClass,
                                    @IdRes int containerId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        String tag = fragmentClass.getSimpleName();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment target = manager.findFragmentByTag(tag);
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != target && fragment.getId() == containerId && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        if (target == null) {
            transaction.add(containerId, instantiate(manager, fragmentClass), tag);
        } else {
            transaction.show(target);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The fragment of the class put in a container by this helper, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> fragmentClass) {
        if (manager == null) {
            return null;
        }
        Fragment fragment = manager.findFragmentByTag(fragmentClass.getSimpleName());
        return fragmentClass.isInstance(fragment) ? (T) fragment : null;
    }

    private static Fragment instantiate(FragmentManager manager, Class<? extends Fragment> fragmentClass) {
        return manager.getFragmentFactory().instantiate(fragmentClass.getClassLoader(), fragmentClass.getName());
    }
}
