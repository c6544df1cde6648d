/*
 * Shows one notary row by inflating a layout and wiring its avatar, name, online-status label and
 * two InterviewActionButton views. Bit flags control which buttons are visible and which are
 * enabled, so ACTION_NOTICE and ACTION_TALK can be combined with |. Both buttons share one
 * debounced click listener. It maps the clicked view back to its action id and passes it to the
 * single ActionListener set through setOnActionItemClick.
 */
package com.telrevex.pro.ui.interview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;

import com.telrevex.pro.R;

/**
 * 公证员列表项
 */
public class NotaryItemView extends ConstraintLayout {

    /**
     * 提醒面访
     */
    public static final int ACTION_NOTICE = 1;
    /**
     * 谈话
     */
    public static final int ACTION_TALK = 2;

    public ImageView avatarImageView;
    public TextView nameTextView;
    public InterviewActionButton talkButton;
    public InterviewActionButton noticeButton;

    public OnlineStatusLabelView statusLabel;

    public NotaryItemView(Context context) {
        super(context);
        initViews();
    }

    public NotaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NotaryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The inflated layout must hold views with these ids and of matching types; statusContainer
     * must be an OnlineStatusLabelView, because it is assigned to statusLabel.
     */
    private void initViews(){
        inflate(getContext(), R.layout.list_item_interview_notary, this);

        avatarImageView = findViewById(R.id.avatarImageView);
        nameTextView = findViewById(R.id.nameTextView);
        statusLabel = findViewById(R.id.statusContainer);

        noticeButton = findViewById(R.id.noticeButton);
        talkButton = findViewById(R.id.talkButton);

        noticeButton.setText("连线通知");
        noticeButton.setIcons(R.mipmap.ic_interview_notice, R.mipmap.ic_interview_notice);
        // clickListener is a field initializer, and field initializers run before the constructor
        // body calls initViews, so it is already non-null here; doClick tells the two buttons
        // apart by reference.
        noticeButton.setOnClickListener(clickListener);

        talkButton.setText("视频连线");
        talkButton.setIcons(R.mipmap.ic_connect_notary_enable, R.mipmap.ic_connect_notary_disable);
        talkButton.setOnClickListener(clickListener);
    }

    public ImageView getAvatarImageView() {
        return avatarImageView;
    }

    /**
     * 设置 Action 按钮可用状态
     * @param actions ActionId，叠加
     * @param isEnable 是否可用
     */
    public void setActionEnabled(int actions, boolean isEnable){
        // Each flag is tested on its own. actions = ACTION_NOTICE | ACTION_TALK (3) changes both
        // buttons, while a button whose bit is absent keeps its current enabled state.
        if((actions & ACTION_NOTICE) == ACTION_NOTICE){
            noticeButton.setEnabled(isEnable);
        }
        if((actions & ACTION_TALK) == ACTION_TALK){
            talkButton.setEnabled(isEnable);
        }
    }

    /**
     * 设置显示的 Action，未包含的 Action 将隐藏
     * @param actions ActionId，叠加
     */
    public void setAction(int actions){
        // Unlike setActionEnabled, this hides every button that is not named.
        // setAction(ACTION_TALK), which is 2, shows only the talk button and makes the notice
        // button GONE; 0 hides both.
        if((actions & ACTION_NOTICE) == ACTION_NOTICE){
            noticeButton.setVisibility(VISIBLE);
        } else {
            noticeButton.setVisibility(GONE);
        }

        if((actions & ACTION_TALK) == ACTION_TALK){
            talkButton.setVisibility(VISIBLE);
        } else {
            talkButton.setVisibility(GONE);
        }
    }

    public void setNameText(String name){
        nameTextView.setText(name);
    }

    public void setOnActionItemClick(ActionListener actionItemClick) {
        this.actionListener = actionItemClick;
    }

    public void setOnlineStatus(int status){
        statusLabel.setStatus(status);
    }

    /**
     * May stay null; clicks are then ignored.
     */
    private ActionListener actionListener;

    /**
     * The butterknife DebouncingOnClickListener suppresses rapid repeated clicks, so a quick
     * double tap does not send two onAction calls.
     */
    private final OnClickListener clickListener = new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            if(actionListener != null) {
                if(v == noticeButton){
                    actionListener.onAction(ACTION_NOTICE);
                } else if (v == talkButton) {
                    actionListener.onAction(ACTION_TALK);
                }
            }
        }
    };

    public interface ActionListener {
        void onAction(int action);
    }
}
