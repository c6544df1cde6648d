/*
 * Finds a fragment of a given type in an activity by searching its fragment managers and their
 * child managers depth first.
 */
package helper.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Finding fragments of a screen.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /** The first added fragment of the type in the activity, child fragments included; null when none. */
    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        if (activity == null) {
            return null;
        }
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Fragments that are not added are skipped together with their children.
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            // Depth first: a top-level fragment's children are searched before the next top-level
            // fragment, and instances of subclasses of the type also match.
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
