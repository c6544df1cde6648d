/*
 * Holds one FragmentLifecycleCallbacks instance and registers it recursively on at most one
 * FragmentManager at a time, so fragments in child managers are covered too. attach(null) only
 * unregisters the previous manager.
 */
package core.app.dialog;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Keeps the tab screen free of dialogs that outlived their screen: when the activity is re-created
 * the FragmentManager restores open dialog fragments, but the listeners they were built with are
 * gone, so their buttons would do nothing. Attached to the tab screen's FragmentManager (and those
 * of its tab fragments), it closes such restored dialogs as soon as they are re-created.
 */
public class TabHelper {

    private FragmentManager manager;

    private final FragmentManager.FragmentLifecycleCallbacks callbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                              @Nullable Bundle savedInstanceState) {
                    // A non-null saved state means the fragment is being restored rather than
                    // newly shown, so dialogs opened during this session stay open. Dismissing
                    // with state loss allowed keeps the call from throwing if the host's state has
                    // already been saved.
                    if (savedInstanceState != null && f instanceof DialogFragment) {
                        ((DialogFragment) f).dismissAllowingStateLoss();
                    }
                }
            };

    /**
     * Starts watching the manager and its child managers; attaching again moves to the new one.
     */
    public void attach(FragmentManager fragmentManager) {
        if (manager != null) {
            manager.unregisterFragmentLifecycleCallbacks(callbacks);
        }
        manager = fragmentManager;
        if (manager != null) {
            manager.registerFragmentLifecycleCallbacks(callbacks, true);
        }
    }
}
