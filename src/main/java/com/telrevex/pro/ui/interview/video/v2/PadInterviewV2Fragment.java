/*
 * Tablet layout of the interview screen: it hides the hang-up button, switches the bottom bar to
 * pad mode, and hosts side panels in a drawer container. showFragment switches the visible child
 * fragment by tag, reusing a fragment already added or creating a Flutter page for the known tags.
 * The previously visible fragment is hidden rather than removed, so each panel keeps its state
 * between switches.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.text.TextUtils;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telrevex.flutter.FlutterBoost;
import com.telrevex.pro.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PadInterviewV2Fragment extends InterviewV2Fragment {

    /**
     * Tag of the child fragment now shown in the drawer container; showFragment compares against
     * it and hides that fragment.
     */
    private String currentShowFragmentTag = "";
    private static final String FRAGMENT_ADD_NOTARY = "AddNotaryFragment";
    private static final String FRAGMENT_VIDEO_RECORD = "VideoRecordFragment";
    private DrawerLayout drawerLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_pad_interview_video_v2;
    }

    @Override
    protected void initChildView(View view) {
        bottomActionBar.setPad(true);
        hangupButton.setVisibility(View.GONE);
        drawerLayout = view.findViewById(R.id.drawerLayout);
    }

    /**
     * Returns the fragment for the tag. If the tag is already current, that fragment is returned,
     * and requireNonNull throws if it cannot be found. Otherwise the target is shown and the old
     * one is hidden, all in one transaction.
     */
    public Fragment showFragment(String tag) {

        Fragment current = getChildFragmentManager().findFragmentByTag(currentShowFragmentTag);
        if (TextUtils.equals(tag, currentShowFragmentTag)) {
            return Objects.requireNonNull(current);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragment(tag);
            transaction.add(R.id.drawerLayoutContainer, fragment, tag);
        }
        transaction.show(fragment);
        if (current != null) {
            transaction.hide(current);
        }
        // The tag is updated before commit; commitNow runs synchronously, so an immediate second call
        // finds the fragment by tag once it has been added.
        currentShowFragmentTag = tag;
        transaction.commitNow();
        return fragment;
    }

    /**
     * Both pages get the same arguments, the video order number and a drawer flag, and differ only
     * in the Flutter route; any other tag throws IllegalArgumentException.
     */
    private Fragment createFragment(String tag) {
        switch (tag) {
            case FRAGMENT_ADD_NOTARY: {
                Map<String, Object> map = new HashMap<>();
                map.put("videoOrderNo", arguments.getVideoOrderNo());
                map.put("drawer", true);
                Fragment fragment = FlutterBoost.fragment(getContext(), "interview/invite", map);
                return fragment;
            }
            case FRAGMENT_VIDEO_RECORD: {
                Map<String, Object> map = new HashMap<>();
                map.put("videoOrderNo", arguments.getVideoOrderNo());
                map.put("drawer", true);
                Fragment fragment = FlutterBoost.fragment(getContext(), "interview/video", map);
                return fragment;
            }
            default:
        }
        throw new IllegalArgumentException("tag not find");
    }
}
