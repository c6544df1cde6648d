/*
 * Wires the query, more and message buttons of an AllCaseFragment view to its onClick through
 * debouncing listeners, on top of the list bindings made by CaseListFragment_ViewBinding. unbind
 * removes these three listeners and references before handing over to the parent unbind.
 */
package com.telrevex.pro.ui.main;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

public class AllCaseFragment_ViewBinding extends CaseListFragment_ViewBinding {
    /**
     * Kept apart from the parent's target so a second unbind can be detected here before the
     * parent runs.
     */
    private AllCaseFragment target2;
    private View queryButton;
    private View moreButton;
    private View msgButton;

    @UiThread
    public AllCaseFragment_ViewBinding(final AllCaseFragment target, View source) {
        super(target, source);

        this.target2 = target;

        View view;
        // findRequiredView fails at once if the layout lacks the id; the description string names
        // the binding in that error.
        view = Utils.findRequiredView(source, R.id.btn_query, "method 'onClick'");
        queryButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_more, "method 'onClick'");
        this.moreButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_msg, "method 'onClick'");
         this.msgButton  = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A cleared target means unbind already ran, so a second call throws.
        if (this.target2 == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target2 = null;

        this.queryButton.setOnClickListener(null);
        this.queryButton = null;
        this.moreButton.setOnClickListener(null);
        this.moreButton = null;
        this.msgButton.setOnClickListener(null);
        this.msgButton = null;

        super.unbind();
    }
}
