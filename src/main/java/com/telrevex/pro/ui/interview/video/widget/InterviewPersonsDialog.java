/*
 * Shows a dialog listing interview participants as wrapped chips and lets the user pick at most
 * one of them before confirming or cancelling. Callers configure it through the chained setters
 * and then call show, which builds a fresh adapter and AlertDialog from the stored list each time.
 * The selection lives in mSelected, keyed by user id; both adapter callbacks read it and show
 * clears it. After the OK callback fires, getSelected still returns the choice, since only show
 * resets it.
 */
package com.telrevex.pro.ui.interview.video.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevex.pro.R;
import com.telrevex.pro.ui.interview.video.service.bean.VideoJoinUserBean;
import com.zenvatro.util.ViewUtils;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import jacky.widget.AutoLineLayoutManager;

import java.util.HashMap;
import java.util.List;

public class InterviewPersonsDialog implements DialogInterface {
    protected AlertDialog dialog;
    private PersonsAdapter mAdapter;
    private DialogInterface.OnClickListener mCancelListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private java.util.List<VideoJoinUserBean.User> mData;
    /**
     * Keyed by video user id; the click handler in show keeps at most one entry, so getSelected
     * yields zero or one user.
     */
    private final HashMap<String, VideoJoinUserBean.User> mSelected = new HashMap<>();
    private DialogInterface.OnClickListener mOkListener;

    /**
     * Inflated without a parent, so the layout's root params are dropped; the AlertDialog supplies
     * them through setView.
     */
    protected View getView(Activity activity) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        return layoutInflater.inflate(R.layout.interview_persons_dialog, null, false);
    }

    public InterviewPersonsDialog setData(List<VideoJoinUserBean.User> data) {
        this.mData = data;
        return this;
    }

    public InterviewPersonsDialog setCancelListener(DialogInterface.OnClickListener listener) {
        this.mCancelListener = listener;
        return this;
    }

    public InterviewPersonsDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mOnDismissListener = listener;
        return this;
    }

    public InterviewPersonsDialog setOkListener(DialogInterface.OnClickListener listener) {
        mOkListener = listener;
        return this;
    }

    /**
     * Requires mAdapter to be non-null, which is why show builds the adapter before calling this.
     * Both buttons dismiss first and only then notify their listener, passing this wrapper rather
     * than the inner AlertDialog, with BUTTON_NEGATIVE or BUTTON_POSITIVE as the which argument.
     */
    protected void setViewContent(View view) {
        TextView tvTips = ViewUtils.findView(view, R.id.tvTips);
        RecyclerView recyclerView=ViewUtils.findView(view, R.id.recycler);
        TextView btnOk = ViewUtils.findView(view, R.id.btnOk);
        TextView btnCancel = ViewUtils.findView(view, R.id.btnCancel);

        btnCancel.setOnClickListener(__-> {
            dismiss();
            if (mCancelListener != null) {
                mCancelListener.onClick(this, BUTTON_NEGATIVE);
            }
        });

        btnOk.setOnClickListener(__-> {
            dismiss();
            if (mOkListener != null) {
                mOkListener.onClick(this, BUTTON_POSITIVE);
            }
        });

        recyclerView.setLayoutManager(new AutoLineLayoutManager());
        recyclerView.setAdapter(mAdapter);
        // The empty tip is decided once here from the data given at show time and is not updated
        // afterwards.
        tvTips.setVisibility(mAdapter.isEmpty() ?View.VISIBLE:View.GONE);
    }

    private static class PersonsAdapter extends BaseAdapter<VideoJoinUserBean.User> {
        private final LayoutInflater inflater;
        /**
         * Asked during binding whether a user is selected; while it is null, every row renders
         * unselected.
         */
        private OnItemSelectedListener listener;
        /**
         * Told about row clicks; the boolean it returns is ignored.
         */
        private OnItemSelectedListener selectedListener;

        private PersonsAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.interview_persons_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, VideoJoinUserBean.User item, int position) {
            final TextView textView = holder.getTextView(R.id.name);
            // The highlight comes only from this query, so after mSelected changes the rows must
            // be rebound for it to update.
            boolean b = listener != null && listener.selected(item, position);
            textView.setSelected(b);
            String subUserName = item.getSubVideoUserName();
            // A user named "A" with sub name "B" shows as "A(B)"; a null or empty sub name adds
            // nothing.
            textView.setText(item.getVideoUserName()
                    + (TextUtils.isEmpty(subUserName) ? "" : "(" + subUserName + ")")
            );

        }

        public void setListener(OnItemSelectedListener listener) {
            this.listener = listener;
        }

        public void setSelectedListener(OnItemSelectedListener selectedListener) {
            this.selectedListener = selectedListener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectedListener != null) {
                selectedListener.selected(getItem(position), position);
            }
        }
    }


    /**
     * One callback shape serves two roles: the selection query in bindItem and the click handler
     * in onItemClick.
     */
    private interface OnItemSelectedListener {
        boolean selected(VideoJoinUserBean.User item, int position);
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Built anew on each show, so a list passed to setData while the dialog is open is not
        // shown until the next show.
        mAdapter = new PersonsAdapter(activity.getLayoutInflater());
        mAdapter.setData(mData);
        View view = getView(activity);
        setViewContent(view);
        // Clearing here means that reopening the dialog starts with nothing selected.
        mSelected.clear();

        mAdapter.setListener((item, position) -> item.getVideoUserId() != null
                && mSelected.containsKey(item.getVideoUserId()));

        mAdapter.setSelectedListener((item, position) -> {
            boolean b = item.getVideoUserId() != null
                            && mSelected.containsKey(item.getVideoUserId());
            // Tapping the selected user deselects it, and tapping another user with a non-empty id
            // replaces the selection, so selecting A and then B leaves only B. Users with a null
            // or empty id can never be selected. The full rebind below clears the old highlight.
            if (b) {
                mSelected.remove(item.getVideoUserId());
            } else if (!TextUtils.isEmpty(item.getVideoUserId())) {
                mSelected.clear();
                mSelected.put(item.getVideoUserId(), item);
            }
            mAdapter.notifyDataSetChanged();
            return false;
        });

        dialog = new AlertDialog.Builder(activity, R.style.DialogTranslucent)
                .setView(view)
                .create();

        dialog.setOnDismissListener(mOnDismissListener);
        //设置全透明，注释会出现有色背景
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    /**
     * Returns an empty array when nothing is chosen; it can be read from the OK listener, because
     * dismissing does not clear the selection.
     */
    public VideoJoinUserBean.User[] getSelected() {
        return mSelected.values().toArray(new VideoJoinUserBean.User[0]);
    }

    @Override
    public void cancel() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    @Override
    public void dismiss() {
        // Acts only on a showing dialog, so calling it twice or before show does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
