// Stand-in for Tencent's TRTCMeeting component: the meeting grid adapter; each cell holds the member's video tile and a label with the name (and the volume when audio evaluation is on).
package com.tencent.liteav.meeting;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<MemberEntity> members;
    private final OnItemClickListener listener;

    public MemberListAdapter(Context context, TRTCMeeting meeting, List<MemberEntity> members, OnItemClickListener listener) {
        this.context = context;
        this.members = members;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() instanceof MeetingPageLayoutManager) {
            MeetingPageLayoutManager lm = (MeetingPageLayoutManager) ((RecyclerView) parent).getLayoutManager();
            if (parent.getWidth() > 0 && parent.getHeight() > 0) {
                width = parent.getWidth() / lm.getColumns();
                height = parent.getHeight() / lm.getRows();
            }
        }
        cell.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        FrameLayout tileBox = new FrameLayout(context);
        cell.addView(tileBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(0x80000000);
        cell.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        return new Holder(cell, tileBox, label);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MemberEntity member = members.get(position);
        MeetingVideoView tile = member.getMeetingVideoView();
        if (tile != null) {
            tile.setWaitBindGroup(holder.tileBox);
            if (!member.isShowOutSide()) {
                tile.refreshParent();
            }
        }
        bindLabel(holder, member);
        holder.itemView.setOnClickListener(listener == null ? null : v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    /** "volume" / "volume_show" payloads only rebind the label. */
    @Override
    public void onBindViewHolder(Holder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindLabel(holder, members.get(position));
        }
    }

    private void bindLabel(Holder holder, MemberEntity member) {
        String name = member.getUserName() != null ? member.getUserName() : member.getUserId();
        holder.label.setText(member.isShowAudioEvaluation() && member.isAudioAvailable()
                ? name + "  " + member.getAudioVolume() : name);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final FrameLayout tileBox;
        final TextView label;

        Holder(View itemView, FrameLayout tileBox, TextView label) {
            super(itemView);
            this.tileBox = tileBox;
            this.label = label;
        }
    }
}
