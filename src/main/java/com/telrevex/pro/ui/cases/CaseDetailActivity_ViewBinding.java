/*
 * Wires CaseDetailActivity's tab layout and three item buttons by looking each view up by id under
 * a root view and casting it to the field's type. Clicks on each item are routed to target.onClick
 * through debouncing listeners. The three item views are kept so that unbind can detach their
 * listeners, and unbind clears every bound field on the target.
 */
package com.telrevex.pro.ui.cases;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;
import com.google.android.material.tabs.TabLayout;

public class CaseDetailActivity_ViewBinding implements Unbinder{
    private CaseDetailActivity target;
    /**
     * Held only so that unbind can remove the click listeners.
     */
    private View leftView;
    private View middleView;
    private View rightView;

    @UiThread
    public CaseDetailActivity_ViewBinding(CaseDetailActivity target){
        // Uses the window's decor view as the root for the id lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CaseDetailActivity_ViewBinding(final CaseDetailActivity target,View view){
        this.target = target;
        // The description string appears in the exception thrown when the id is missing or the
        // view has the wrong type.
        target.mTabLayout = Utils.findRequiredViewAsType(view,R.id.tablayout,"field 'mTabLayout'",TabLayout.class);
        View leftView = Utils.findRequiredView(view,R.id.item_left,"field 'mItemLeft' and method 'onClick'");
        target.mItemLeft = Utils.castView(leftView,R.id.item_left,"field 'mItemLeft'",TextView.class);
        this.leftView = leftView;
        // Debouncing drops a rapid repeat click before it reaches onClick.
        leftView.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                target.onClick(v);
            }
        });
        View middleView = Utils.findRequiredView(view,R.id.item_middle,"field 'mItemMiddle' and method 'onClick'");
        target.mItemMiddle = Utils.castView(middleView,R.id.item_middle,"field 'mItemMiddle'",TextView.class);
        this.middleView = middleView;
        middleView.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                target.onClick(v);
            }
        });
        View rightView = Utils.findRequiredView(view,R.id.item_right,"field 'mItemRight' and method 'onClick'");
        target.mItemRight = Utils.castView(rightView,R.id.item_right,"field 'mItemRight'",TextView.class);
        this.rightView = rightView;
        rightView.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View v){
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind(){
        CaseDetailActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if(target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }else{
            this.target = null;
            target.mTabLayout = null;
            target.mItemLeft = null;
            target.mItemMiddle = null;
            target.mItemRight = null;
            this.leftView.setOnClickListener(null);
            this.leftView = null;
            this.middleView.setOnClickListener(null);
            this.middleView = null;
            this.rightView.setOnClickListener(null);
            this.rightView = null;
        }
    }
}
