/*
 * Switches the visible page of a container in one transaction. Every other fragment in that
 * container is hidden, and the requested page is shown if its manager already holds it, or else
 * created and added. Pages are found by their class name used as tag, so each page class exists at
 * most once per fragment manager and keeps its state while hidden.
 */
package support.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import helper.util.FragmentUtils;

/**
 * Shows one page at a time in a container: the page fragment is made once and kept, the other
 * pages of the container are hidden.
 */
public final class FragmentSwitcher {

    private FragmentSwitcher() {
    }

    /**
     * Shows a page of type target in the container. The container belongs to the host fragment
     * (found in the activity) when there is one, else to the activity.
     */
    public static void show(FragmentActivity activity, Class<? extends Fragment> host,
                            Class<? extends Fragment> target, int containerId) {
        // A missing or finishing activity gets no transaction.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Fragment hostFragment = host == null ? null : FragmentUtils.findFragment(activity, host);
        // A host fragment that is not added falls back to the activity's manager, so the page then
        // lives in the activity's container.
        FragmentManager manager = hostFragment != null && hostFragment.isAdded()
                ? hostFragment.getChildFragmentManager()
                : activity.getSupportFragmentManager();
        String tag = target.getName();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            // Hides every fragment placed in this container whose tag differs, including ones that
            // were not added through this method.
            if (fragment != null && fragment.getId() == containerId && !tag.equals(fragment.getTag())) {
                transaction.hide(fragment);
            }
        }
        Fragment page = manager.findFragmentByTag(tag);
        if (page == null) {
            try {
                // Needs an accessible no-argument constructor; a failure is rethrown as
                // IllegalArgumentException.
                page = target.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                throw new IllegalArgumentException("cannot create " + tag, e);
            }
            transaction.add(containerId, page, tag);
        } else {
            transaction.show(page);
        }
        // Allowing state loss lets the switch run after the activity has saved its state, but then
        // the switch may be missing when that state is restored.
        transaction.commitAllowingStateLoss();
    }
}
