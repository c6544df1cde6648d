/*
 * Holds typed references to the views of the fragment_phone_interview_video_v2 layout, so callers
 * reach them without repeated lookups. Both inflate overloads build the view tree and hand its
 * root to bind. bind resolves fourteen child views by id in a fixed order and only then calls the
 * private constructor, so every public field is non-null once an instance exists. A missing child
 * stops binding with a NullPointerException that names the first id not found. getRoot returns the
 * ConstraintLayout the tree was built from.
 */
package com.telrevex.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telrevex.pro.R;
import com.telrevex.pro.ui.interview.video.v2.InterviewVideoGroupView;
import com.telrevex.pro.ui.interview.video.widget.InterviewBottomActionBar;
import com.telrevex.pro.ui.interview.video.widget.WaitConnectView;

/**
 * Instances come only from bind, since the constructor is private and both inflate overloads end
 * in a call to bind.
 */
public final class FragmentPhoneInterviewVideoV2Binding implements ViewBinding {
    /**
     * Root of the bound tree, kept private and exposed through getRoot; bind casts it to
     * ConstraintLayout only after all fourteen children are found.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backView;

    @NonNull
    public final InterviewBottomActionBar bottomActionBar;

    @NonNull
    public final TextView hangupButton;

    @NonNull
    public final InterviewVideoGroupView interviewVideoGroup;

    @NonNull
    public final TextView recordTextView;

    @NonNull
    public final LinearLayout recordTipContainer;

    @NonNull
    public final ImageView recordTipView;

    @NonNull
    public final TextView startRecordTipChildView;

    /**
     * Typed as plain View, so the lookup accepts whatever view class carries this id in the
     * layout.
     */
    @NonNull
    public final View statusBarSpace;

    @NonNull
    public final ConstraintLayout toolBar;

    @NonNull
    public final TextView tvTips;

    @NonNull
    public final TextView tvTool;

    @NonNull
    public final WaitConnectView waitConnectView;

    @NonNull
    public final ConstraintLayout waitLoadingRoomView;

    private FragmentPhoneInterviewVideoV2Binding(@NonNull ConstraintLayout rootView,
                                                 @NonNull ImageView backView, @NonNull InterviewBottomActionBar bottomActionBar,
                                                 @NonNull TextView hangupButton, @NonNull InterviewVideoGroupView interviewVideoGroup,
                                                 @NonNull TextView recordTextView, @NonNull LinearLayout recordTipContainer,
                                                 @NonNull ImageView recordTipView, @NonNull TextView startRecordTipChildView,
                                                 @NonNull View statusBarSpace, @NonNull ConstraintLayout toolBar, @NonNull TextView tvTips,
                                                 @NonNull TextView tvTool, @NonNull WaitConnectView waitConnectView,
                                                 @NonNull ConstraintLayout waitLoadingRoomView) {
        this.rootView = rootView;
        this.backView = backView;
        this.bottomActionBar = bottomActionBar;
        this.hangupButton = hangupButton;
        this.interviewVideoGroup = interviewVideoGroup;
        this.recordTextView = recordTextView;
        this.recordTipContainer = recordTipContainer;
        this.recordTipView = recordTipView;
        this.startRecordTipChildView = startRecordTipChildView;
        this.statusBarSpace = statusBarSpace;
        this.toolBar = toolBar;
        this.tvTips = tvTips;
        this.tvTool = tvTool;
        this.waitConnectView = waitConnectView;
        this.waitLoadingRoomView = waitLoadingRoomView;
    }

    /**
     * Narrows the ViewBinding return type to ConstraintLayout, so callers get the concrete root
     * type without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so no parent turns the root's layout_ attributes
     * into LayoutParams; the caller attaches the view later.
     */
    @NonNull
    public static FragmentPhoneInterviewVideoV2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passes parent to inflate only so the root's layout_ attributes become LayoutParams of that
     * parent's type, but with attachToRoot false: with true, LayoutInflater.inflate would return
     * the parent, and bind would then search the wrong tree.
     */
    @NonNull
    public static FragmentPhoneInterviewVideoV2Binding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(com.telrevex.pro.R.layout.fragment_phone_interview_video_v2, parent, false);
        // Requires a non-null parent when attachToParent is true, since addView is called on it
        // directly; the view is added as the parent's last child before binding.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPhoneInterviewVideoV2Binding bind(@NonNull View rootView) {
        // id is updated before each lookup, so when a lookup fails it still holds the id that was
        // not found, and the code after the block can name it.
        int id;
        // Each null result breaks out of this labeled block and skips the constructor; the label
        // and the local String below share a name but live in separate namespaces, so they do not
        // clash.
        missingId:
        {
            // Lookups run in field order and stop at the first null, so only the earliest missing
            // view is reported even if several are absent.
            id = R.id.backView;
            ImageView backView = ViewBindings.findChildViewById(rootView, id);
            if (backView == null) {
                break missingId;
            }

            id = R.id.bottomActionBar;
            InterviewBottomActionBar bottomActionBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomActionBar == null) {
                break missingId;
            }

            id = R.id.hangupButton;
            TextView hangupButton = ViewBindings.findChildViewById(rootView, id);
            if (hangupButton == null) {
                break missingId;
            }

            id = R.id.interviewVideoGroup;
            InterviewVideoGroupView interviewVideoGroup = ViewBindings.findChildViewById(rootView, id);
            if (interviewVideoGroup == null) {
                break missingId;
            }

            id = R.id.recordTextView;
            TextView recordTextView = ViewBindings.findChildViewById(rootView, id);
            if (recordTextView == null) {
                break missingId;
            }

            id = R.id.recordTipContainer;
            LinearLayout recordTipContainer = ViewBindings.findChildViewById(rootView, id);
            if (recordTipContainer == null) {
                break missingId;
            }

            id = R.id.recordTipView;
            ImageView recordTipView = ViewBindings.findChildViewById(rootView, id);
            if (recordTipView == null) {
                break missingId;
            }

            id = R.id.startRecordTipChildView;
            TextView startRecordTipChildView = ViewBindings.findChildViewById(rootView, id);
            if (startRecordTipChildView == null) {
                break missingId;
            }

            id = R.id.statusBarSpace;
            View statusBarSpace = ViewBindings.findChildViewById(rootView, id);
            if (statusBarSpace == null) {
                break missingId;
            }

            id = R.id.toolBar;
            ConstraintLayout toolBar = ViewBindings.findChildViewById(rootView, id);
            if (toolBar == null) {
                break missingId;
            }

            id = R.id.tvTips;
            TextView tvTips = ViewBindings.findChildViewById(rootView, id);
            if (tvTips == null) {
                break missingId;
            }

            id = R.id.tvTool;
            TextView tvTool = ViewBindings.findChildViewById(rootView, id);
            if (tvTool == null) {
                break missingId;
            }

            id = R.id.waitConnectView;
            WaitConnectView waitConnectView = ViewBindings.findChildViewById(rootView, id);
            if (waitConnectView == null) {
                break missingId;
            }

            id = R.id.waitLoadingRoomView;
            ConstraintLayout waitLoadingRoomView = ViewBindings.findChildViewById(rootView, id);
            if (waitLoadingRoomView == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups succeeded; the cast is the one check on the
            // root's own type and throws ClassCastException for any other root class.
            return new FragmentPhoneInterviewVideoV2Binding((ConstraintLayout) rootView, backView,
                    bottomActionBar, hangupButton, interviewVideoGroup, recordTextView, recordTipContainer,
                    recordTipView, startRecordTipChildView, statusBarSpace, toolBar, tvTips, tvTool,
                    waitConnectView, waitLoadingRoomView);
        }
        // getResourceName gives the full package:type/entry form; for example, if hangupButton is
        // absent after backView and bottomActionBar were found, id still equals R.id.hangupButton
        // and the text reads like com.telrevex.pro:id/hangupButton.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning null, so callers never receive a partly bound instance.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
