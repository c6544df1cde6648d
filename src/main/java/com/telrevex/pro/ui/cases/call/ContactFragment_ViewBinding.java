/*
 * Looks up the five views a ContactFragment needs inside a supplied root view, stores them in the
 * fragment's fields, and routes clicks on the clear icon and the tips label to the fragment's
 * onClick. The two clickable views are also kept here, because unbind has to detach their
 * listeners after the fragment's own references are gone. The constructor must run before the
 * fragment uses those fields, and unbind may run only once.
 */
package com.telrevex.pro.ui.cases.call;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class ContactFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses the null value to reject a second call.
     */
    private ContactFragment target;

    private View clearView;

    private View tipsView;

    @UiThread
    public ContactFragment_ViewBinding(final ContactFragment fragment, View source) {
        target = fragment;

        fragment.tvInput = Utils.findRequiredViewAsType(source, R.id.tvInput, "field 'tvInput'", EditText.class);

        View clearIconView = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
        fragment.ivClear = clearIconView;
        clearView = clearIconView;
        // The debouncing listener ignores a click that arrives before the previous one has been
        // processed on the main thread, so a quick double tap reaches onClick once.
        clearIconView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onClick(view);
            }
        });

        fragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);

        View tipsLabel = Utils.findRequiredView(source, R.id.tips, "field 'tvTips' and method 'onClick'");
        // Found as a plain View first so the same object can carry the click listener; castView
        // then checks that it really is a TextView.
        fragment.tvTips = Utils.castView(tipsLabel, R.id.tips, "field 'tvTips'", TextView.class);
        tipsView = tipsLabel;
        tipsLabel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onClick(view);
            }
        });

        fragment.letterRecyclerView = Utils.findRequiredViewAsType(source, R.id.letterRecyclerView, "field 'letterRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactFragment bound = target;
        if (bound == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so that a repeated unbind fails at the null check above.
        target = null;

        bound.tvInput = null;
        bound.ivClear = null;
        bound.recyclerView = null;
        bound.tvTips = null;
        bound.letterRecyclerView = null;

        clearView.setOnClickListener(null);
        clearView = null;

        tipsView.setOnClickListener(null);
        tipsView = null;
    }
}
