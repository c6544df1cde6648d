/*
 * Fills eight of ReadContactActivity's fields with views found either in the activity's window or
 * in a given root view, and routes clicks on the clear-search icon to the activity's onClick.
 * unbind nulls those same eight fields and removes the icon's listener. It may be called only
 * once; a second call throws.
 */
package com.telrevex.pro.ui.cases.call;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.pro.R;

import jacky.widget.EmptyHintView;
import jacky.widget.SideBar;

public class ReadContactActivity_ViewBinding implements Unbinder {
    private ReadContactActivity target;

    /**
     * Kept only so that unbind can remove the click listener after the activity's ivClearSearch
     * field has been nulled.
     */
    private View clearSearchView;

    @UiThread
    public ReadContactActivity_ViewBinding(ReadContactActivity target) {
        // Binds against the window's decor view, so ids from the activity's content layout are
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @Override
    @CallSuper
    public void unbind() {
        ReadContactActivity bound = target;
        if (bound == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so that a repeated unbind hits the IllegalStateException above.
        target = null;

        bound.emptyHintView = null;
        bound.layout = null;
        bound.etSearch = null;
        bound.layoutSearchEmpty = null;
        bound.ivClearSearch = null;
        bound.recyclerViewAddressList = null;
        bound.tvToastLetter = null;
        bound.sideBar = null;

        clearSearchView.setOnClickListener(null);
        clearSearchView = null;
    }

    @UiThread
    public ReadContactActivity_ViewBinding(final ReadContactActivity activity, View source) {
        target = activity;

        activity.emptyHintView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'emptyHintView'", EmptyHintView.class);

        // Bound as a plain View because no cast is needed; a required lookup that finds no view
        // throws, naming this field in its message.
        activity.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");

        activity.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);

        activity.layoutSearchEmpty = Utils.findRequiredView(source, R.id.layout_search_empty, "field 'layoutSearchEmpty'");

        View clearIcon = Utils.findRequiredView(source, R.id.iv_clear_search, "field 'ivClearSearch' and method 'onClick'");
        // castView checks that the found view is an ImageView, and the uncast reference is kept
        // for attaching the listener.
        activity.ivClearSearch = Utils.castView(clearIcon, R.id.iv_clear_search, "field 'ivClearSearch'", ImageView.class);
        clearSearchView = clearIcon;
        clearIcon.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onClick(view);
            }
        });

        activity.recyclerViewAddressList = Utils.findRequiredViewAsType(source, R.id.recycler_view_address_list, "field 'recyclerViewAddressList'", RecyclerView.class);

        activity.tvToastLetter = Utils.findRequiredViewAsType(source, R.id.tv_toast_letter, "field 'tvToastLetter'", TextView.class);

        activity.sideBar = Utils.findRequiredViewAsType(source, R.id.side_bar, "field 'sideBar'", SideBar.class);
    }
}
