/*
 * Shows a pop-up menu of text rows, each with an optional left icon, and reports the tapped row to
 * the listener given at construction. Callers set the list and styling through chained setters,
 * but none of it reaches the views until show calls initView, which applies colours and the
 * adapter and builds a new PopupWindow. Tapping a row dismisses the pop-up before forwarding the
 * click, and a click that reaches the pop-up's root view also dismisses it. The one-argument show
 * docks the pop-up at the bottom and dims the host activity's window, and the dismiss listener
 * restores full opacity.
 */
package com.telrevex.pro.ui.interview.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevex.pro.R;
import com.zenvatro.util.AppUtil;
import com.zenvatro.util.ViewUtils;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import java.util.List;

public class MorePopupWindow {
    private PopupWindow mPopWindow;
    private final Activity mActivity;
    private final View mView;

    private final AdapterView.OnItemClickListener mListener;
    private final MoreAdapter mAdapter;

    /**
     * Read only in initView, so it must be set before show.
     */
    private boolean showItemLine = false;

    /**
     * Applied to the recycler's parent, and 0 skips it; a non-zero bgDrawable is applied
     * afterwards and wins.
     */
    private int bgColor = 0xFFFFFFFF;
    private int bgDrawable = 0;

    private int itemTextColor = 0xFF212121;
    private int itemSelectedTextColor = R.color.btn_default_color;

    /**
     * A drawableId of 0 means the row has no icon.
     */
    public static class MoreItem {
        public int drawableId;
        public String content;

        public MoreItem(String content) {
            this(0, content);
        }

        public MoreItem(int drawableId, String content) {
            this.drawableId = drawableId;
            this.content = content;
        }
    }

    public MorePopupWindow(Activity activity, AdapterView.OnItemClickListener listener) {
        this.mActivity = activity;
        this.mListener = listener;

        this.mView = LayoutInflater.from(activity).inflate(R.layout.more_popup_window, null, false);

        // Clicks that reach the root view rather than a row close the menu.
        mView.setOnClickListener(__ -> dismiss());

        this.mAdapter = new MoreAdapter(activity);
    }

    public MorePopupWindow setData(List<MoreItem> moreList) {
        // Every row gets a minimum width in ems of the longest label length plus one, so the rows
        // line up. For the labels "Copy" and "Delete" the longest is 6, giving 7 ems; an empty
        // list leaves length at 1, giving 2. A null list or a null content throws here.
        int length = 1;
        for (MoreItem item : moreList) {
            length = Math.max(item.content.length(), length);
        }

        this.mAdapter.setMinLength(length + 1);
        this.mAdapter.setData(moreList);
        return this;
    }

    public MorePopupWindow setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public MorePopupWindow setBgDrawable(int bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }

    public MorePopupWindow setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        return this;
    }

    public MorePopupWindow setItemSelectedTextColor(int itemSelectedTextColor) {
        this.itemSelectedTextColor = itemSelectedTextColor;
        return this;
    }

    public MorePopupWindow setShowItemLine(boolean showItemLine) {
        this.showItemLine = showItemLine;
        return this;
    }

    /**
     * Runs on every show, so settings changed between shows take effect. Each call replaces
     * mPopWindow with a new PopupWindow around the same root view.
     */
    private void initView() {
        if (mView == null) {
            return;
        }

        RecyclerView recyclerView = ViewUtils.findView(mView, R.id.recycler_view);

        View parent = (View) recyclerView.getParent();

        if (this.bgColor != 0) {
            parent.setBackgroundColor(this.bgColor);
        }
        if (this.bgDrawable != 0) {
            parent.setBackgroundResource(this.bgDrawable);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        if (showItemLine) {
            DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
            Drawable drawable = AppCompatResources.getDrawable(mActivity, R.drawable.inset_left_divider_line);
            if (drawable != null) {
                divider.setDrawable(drawable);
            }
        }

        recyclerView.setAdapter(this.mAdapter);

        // Dismisses before forwarding, so the caller's handler runs with the menu already closed;
        // the position is the row's index in the list passed to setData.
        this.mAdapter.setListener((AdapterView<?> parentView, View view, int position, long id) -> {
            dismiss();
            if (this.mListener != null) {
                this.mListener.onItemClick(parentView, view, position, id);
            }
        });

        this.mAdapter.setItemTextColor(this.itemTextColor);
        this.mAdapter.setItemSelectedTextColor(this.itemSelectedTextColor);

        setPopWindow(mView);
    }

    private static class MoreAdapter extends BaseAdapter<MoreItem> {
        private final Context context;
        private AdapterView.OnItemClickListener listener;
        private int minLength;
        /**
         * -1 means no row is highlighted; the value persists from one show to the next.
         */
        private int selectPosition = -1;

        private int itemTextColor = 0xFF212121;
        private int itemSelectedTextColor = 0xFF2A81FF;

        private MoreAdapter(Context context) {
            this.context = context;
        }

        public void setMinLength(int minLength) {
            this.minLength = minLength;
        }

        /**
         * Padding is 12dp top and bottom and 15dp at the sides, and size 14 is in scaled pixels;
         * the white text colour is overwritten by bindItem.
         */
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            final int TextPaddingTop = AppUtil.dip2px(this.context, 12f);
            final int TextPaddingX = AppUtil.dip2px(this.context, 15f);

            final TextView textView = new TextView(this.context);
            textView.setCompoundDrawablePadding(AppUtil.dip2px(this.context, 10f));
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(TextPaddingX, TextPaddingTop, TextPaddingX, TextPaddingTop);
            textView.setTextColor(0xFFFFFFFF);

            return textView;
        }

        @Override
        public void bindItem(ViewHolder holder, MoreItem item, int position) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(item.content);
            // Zero, the value before setData is called, leaves the view's minimum width untouched.
            if (this.minLength > 0) {
                textView.setMinEms(this.minLength);
            }

            if (item.drawableId != 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(item.drawableId, 0, 0, 0);
            }

            // The selected row gets itemSelectedTextColor on a filled background; the other rows
            // get itemTextColor on a transparent one.
            if (this.selectPosition == position) {
                textView.setTextColor(this.itemSelectedTextColor);
                textView.setBackgroundResource(R.color.btn_default_color);

            } else {
                textView.setTextColor(this.itemTextColor);
                textView.setBackgroundColor(0x00000000);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (this.listener != null) {
                this.listener.onItemClick(parent, view, position, id);
            }
        }

        public void setItemTextColor(int itemTextColor) {
            this.itemTextColor = itemTextColor;
        }

        public void setItemSelectedTextColor(int itemSelectedTextColor) {
            this.itemSelectedTextColor = itemSelectedTextColor;
        }

        public void setListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Refreshes both the new and the previous row so the old highlight clears; moving from 2
         * to 4 rebinds rows 4 and 2, and passing -1 removes the highlight.
         */
        public void setSelection(int position) {
            int last = this.selectPosition;
            this.selectPosition = position;

            if (this.selectPosition >= 0) {
                this.notifyItemChanged(this.selectPosition);
            }

            if (last >= 0) {
                this.notifyItemChanged(last);
            }
        }
    }

    private void setPopWindow(View view) {
        // Wrap-content sizes fit the menu to its rows, and the non-null background together with
        // outside-touchable lets a tap outside the pop-up dismiss it.
        mPopWindow = new PopupWindow(view);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setClippingEnabled(false);
        mPopWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopWindow.setOnDismissListener(() -> bgAlpha(1f));//添加pop窗口关闭事件，恢复窗口透明度
    }

    public void show(View rootView) {
        initView();
        if (mPopWindow == null) {
            return;
        }
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        bgAlpha(0.7f); //背景半透明处理
    }

    /**
     * Unlike the one-argument show, this places the pop-up where the caller asks and does not dim
     * the activity; the dismiss listener still sets alpha to 1, which leaves it unchanged.
     */
    public void show(View rootView, int gravity, int x, int y) {
        initView();
        if (mPopWindow == null) {
            return;
        }
        mPopWindow.showAtLocation(rootView, gravity, x, y);
    }

    private void dismiss() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    //设置窗口透明度
    public void bgAlpha(float bgAlpha) {
        // Does nothing once the activity is finishing. The alpha applies to the whole activity
        // window: 0.7 dims it and 1 restores it.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;//0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Forwards to the adapter, which refreshes the affected rows; calling it before show makes the
     * row highlighted when it is first bound.
     */
    public void setSelection(int position) {
        if (this.mAdapter == null) {
            return;
        }
        this.mAdapter.setSelection(position);
    }
}
