package com.telrevex.pro.ui.interview.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevex.pro.databinding.DialogCompleteVideoPartyBinding;
import com.telrevex.pro.databinding.ListItemCompleteVideoPartyBinding;
import com.telrevex.pro.ui.interview.video.service.bean.VideoJoinUserBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import common.util.ToastUtils;

/**
 * Before an interview is completed, asks for every party who joined whether the party's part is
 * done (yes / no), showing whether the party was recorded. Confirm needs an answer for everyone
 * and gives the parties answered "yes".
 */
public class CompleteVideoPartyDialog {

    public interface OnConfirmListener {
        void onConfirm(List<VideoJoinUserBean.User> selectedUsers);
    }

    private final Activity activity;
    private final List<VideoJoinUserBean.User> users = new ArrayList<>();
    private final Set<String> yes = new HashSet<>();
    private final Set<String> no = new HashSet<>();
    private final Set<String> taped = new HashSet<>();
    private OnConfirmListener listener;

    public CompleteVideoPartyDialog(Activity activity) {
        this.activity = activity;
    }

    public CompleteVideoPartyDialog setUser(List<VideoJoinUserBean.User> users) {
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
        return this;
    }

    /**
     * Parties answered "yes" beforehand, e.g. on a retry.
     */
    public CompleteVideoPartyDialog setSelect(List<VideoJoinUserBean.User> selected) {
        if (selected != null) {
            for (VideoJoinUserBean.User user : selected) {
                yes.add(user.getVideoUserId());
            }
        }
        return this;
    }

    /**
     * Parties whose video was recorded.
     */
    public CompleteVideoPartyDialog setTapUser(List<VideoJoinUserBean.User> tapUsers) {
        if (tapUsers != null) {
            for (VideoJoinUserBean.User user : tapUsers) {
                taped.add(user.getVideoUserId());
            }
        }
        return this;
    }

    public CompleteVideoPartyDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(activity);
        DialogCompleteVideoPartyBinding binding = DialogCompleteVideoPartyBinding.inflate(LayoutInflater.from(activity), root);
        binding.title.setText("请确认各方是否完成");
        binding.content.setLayoutManager(new LinearLayoutManager(activity));
        binding.content.setAdapter(new PartyAdapter());
        binding.btnCancel.setOnClickListener(v -> dialog.dismiss());
        binding.btnOk.setOnClickListener(v -> {
            List<VideoJoinUserBean.User> selected = new ArrayList<>();
            for (VideoJoinUserBean.User user : users) {
                String id = user.getVideoUserId();
                if (!yes.contains(id) && !no.contains(id)) {
                    ToastUtils.show("请确认" + user.getVideoUserName() + "是否完成");
                    return;
                }
                if (yes.contains(id)) {
                    selected.add(user);
                }
            }
            dialog.dismiss();
            if (listener != null) {
                listener.onConfirm(selected);
            }
        });
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        if (dialog.getWindow() != null) {
            int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private final class PartyAdapter extends RecyclerView.Adapter<PartyAdapter.Holder> {

        final class Holder extends RecyclerView.ViewHolder {
            final ListItemCompleteVideoPartyBinding binding;

            Holder(ListItemCompleteVideoPartyBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(ListItemCompleteVideoPartyBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            VideoJoinUserBean.User user = users.get(position);
            String id = user.getVideoUserId();
            holder.binding.partyTextView.setText(user.getVideoUserName());
            holder.binding.tapStatusTextView.setText(taped.contains(id) ? "已录像" : "未录像");
            holder.binding.radioGroup.setOnCheckedChangeListener(null);
            holder.binding.yesRadio.setChecked(yes.contains(id));
            holder.binding.noRadio.setChecked(no.contains(id));
            holder.binding.radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                yes.remove(id);
                no.remove(id);
                if (checkedId == holder.binding.yesRadio.getId()) {
                    yes.add(id);
                } else if (checkedId == holder.binding.noRadio.getId()) {
                    no.add(id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }
}
