/*
 * Shows the interview appointments for the order held by the hosting NotaryCheckDetailActivity in
 * a pull-to-refresh list, and lets the user book, start, reschedule or cancel them.
 * onAttachContext and reload copy the order status, number and id from that activity.
 * onViewCreated builds the list and calls startRefresh, which runs fetchInterviews(1); its result
 * replaces the adapter data, and onFinish stops the spinners and toggles the empty view. Each
 * row's buttons carry their position in a tag. A click opens the appointment screen, starts a
 * video meeting, or shows a confirm dialog that leads to requestCancelInterview. Any RESULT_OK
 * from a launched screen reloads page 1.
 */
package com.telrevex.pro.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.app.dialog.DialogBuilder;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import androidx.annotation.Nullable;

import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.InterviewBean;
import com.telrevex.pro.bean.PushNotice;
import com.telrevex.pro.bean.UserBean;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import common.util.ToastUtils;

import java.util.List;

public class InterviewListFragment extends BaseFragment {

	@BindView(R.id.recycler_view)
	public RecyclerView mRecyclerView;
	@BindView(R.id.refresh_layout)
	public TwinklingRefreshLayout mRefreshLayout;
	@BindView(R.id.empty_view)
	public TextView mEmptyView;

	private InterviewAdapter adapter;

	/**
	 * Copied from the host activity by readActivityArgs; a value of 0 blocks both booking buttons
	 * in onClick, and it stays 0 when the host is another activity.
	 */
	private int orderStatus;
	private String orderNo;
	/**
	 * Sent as a string to getInterviews and passed to the appointment screen; it is 0 until
	 * readActivityArgs finds a NotaryCheckDetailActivity.
	 */
	private long orderId;
	/**
	 * Last page that returned data; onLoadMore asks for pageNo + 1.
	 */
	private int pageNo = 1;

	/**
	 * onActivityResult tells these codes apart only for REQUEST_MAKE_INTERVIEW; every other code
	 * with RESULT_OK just reloads the list.
	 */
	private static final int REQUEST_ORDER_INTERVIEW = 1;
	private static final int REQUEST_MAKE_INTERVIEW  = 2;
	private static final int REQUEST_MODIFY_INTERVIEW = 3; //修改接谈时间
	private static final int REQUEST_VIDEO_MEETING  = 4;

	/**
	 * Called after both a fetch and a cancel, so the placeholder follows the adapter's current
	 * size.
	 */
	private void updateEmptyView() {
		mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * position is the adapter index saved in the row's tag at bind time; the bean's id is read
	 * before the request, and the same index is removed when the request succeeds.
	 */
	private void requestCancelInterview(final int position) {
		InterviewBean bean = adapter.getItem(position);
		showLoading(getString(R.string.loading));
		HttpClient.create(CaseApi.class).cancelInterview(bean.id)
				.compose(HttpClient.applySchedulers())
				.subscribe(new ResponseObserver<JsonObject>() {

					@Override
					public void onSuccess(JsonObject response) {
						hideLoading();
						adapter.removeItem(position);
						updateEmptyView();
						ToastUtils.show("取消接谈成功");
					}

					// Hides the loading dialog when the request ends, including when onSuccess was
					// not reached.
					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
					}
				});
	}

	/**
	 * Copies values only from a NotaryCheckDetailActivity; with any other context the fields keep
	 * their earlier values.
	 */
	private void readActivityArgs(Context context) {
		if (context instanceof NotaryCheckDetailActivity) {
			NotaryCheckDetailActivity activity = (NotaryCheckDetailActivity) context;
			orderStatus = activity.notaryNoStatus;
			orderNo = activity.orderNo;
			orderId = activity.notaryNoId;
		}
	}

	/**
	 * The page number is not sent to the server, so every call returns the whole list for orderId
	 * and load-more is off; page 1 replaces the data and later pages append it.
	 */
	private void fetchInterviews(final int page) {
		HttpClient.create(CaseApi.class).getInterviews(String.valueOf(orderId))
				.compose(HttpClient.applySchedulers())
				.subscribe(new ResponseObserver<List<InterviewBean>>() {
					@Override
					public void onSuccess(List<InterviewBean> response) {
						// pageNo moves forward only when the page had rows, so after an empty page
						// the next load-more asks for the same page again.
						if (response!=null && !response.isEmpty()) {
							pageNo = page;
						}
						if (page == 1) {
							adapter.setData(response);
						} else {
							adapter.addData(response);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Both indicators are stopped because one observer serves both refresh and
						// load-more requests.
						mRefreshLayout.finishRefreshing();
						mRefreshLayout.finishLoadmore();
						updateEmptyView();
					}
				});
	}

	/**
	 * Returns without a message when no user is logged in; only a user whose notaryJob is 1 can
	 * start the meeting.
	 */
	private void openVideoMeeting(String interviewId) {
		UserBean loginUser = App.getCurrentUser();
		if (loginUser == null) {
			return;
		}
		if (loginUser.notaryJob != 1) {
			ToastUtils.showLong("您当前不是公证员，不能为您接通远程视频");
			return;
		}

		// The document path, title, order number and product number come from the host activity,
		// so no meeting starts outside NotaryCheckDetailActivity; the path goes through
		// PushNotice.getPdfUrl, and the request code makes onActivityResult reload the list on
		// return.
		if (getActivity() instanceof NotaryCheckDetailActivity) {
			final NotaryCheckDetailActivity activity = (NotaryCheckDetailActivity) getActivity();
			String pdfPath = activity.documentPath;
			if (pdfPath==null) {
				ToastUtils.show("当前无文书，请确认详情是否加载成功");
			}
			startActivityForResult(ChatMeetingActivity.createIntent(getContext(),
					interviewId,
					2,
					PushNotice.getPdfUrl(pdfPath),
					activity.paperTitle,
					activity.orderNo,
					activity.productNo,
					null), REQUEST_VIDEO_MEETING);
		}
	}

	@Override
	public void onAttachContext(Context context) {
		super.onAttachContext(context);
		readActivityArgs(context);
	}

	/**
	 * Closes swiped-open rows of the list on every touch before normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		SwipeItemLayout.closeAllItems(mRecyclerView, ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Reads the host fields again first, so a reload after the activity changes them queries the
	 * current orderId.
	 */
	public void reload() {
		readActivityArgs(getContext());
		fetchInterviews(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (REQUEST_MAKE_INTERVIEW == requestCode && data!=null) {
			String interviewId = data.getStringExtra("appointmentInterviewId");
			openVideoMeeting(interviewId);
		}
		fetchInterviews(1);
	}

	@Override
	public int getLayoutId() {
		return R.layout.interview_list_fragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mEmptyView.setText("暂无接谈");

		if (getContext() == null) {
			return;
		}
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// 1 equals DividerItemDecoration.VERTICAL, which draws a line between stacked rows.
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
		mRecyclerView.setAdapter(adapter = new InterviewAdapter());
		// The list is not paged (see fetchInterviews), so pulling up would only add it again.
		mRefreshLayout.setEnableLoadmore(false);
		mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				fetchInterviews(1);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				fetchInterviews(pageNo + 1);
			}

		});
		// Starts the refresh animation, which calls onRefresh and so performs the first
		// fetchInterviews(1).
		mRefreshLayout.startRefresh();
	}

	@OnClick({R.id.order_interview, R.id.make_interview})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.make_interview:
				if (orderStatus==0){
					ToastUtils.show("当前订单未受理，无法立即接谈");
					return;
				}
				startActivityForResult(InterviewAppointmentActivity.createIntent(getContext(), orderNo, orderId, null, true), REQUEST_MAKE_INTERVIEW);
				break;
			case R.id.order_interview:
				if (orderStatus==0){
					ToastUtils.show("当前订单未受理，无法预约接谈");
					return;
				}
				startActivityForResult(InterviewAppointmentActivity.createIntent(getContext(), orderNo, orderId, null, false), REQUEST_ORDER_INTERVIEW);
				break;
			default:
				break;
		}
	}

	/**
	 * One adapter instance listens for all three buttons of every row and finds the row through
	 * the view tag.
	 */
	public class InterviewAdapter extends BaseAdapter<InterviewBean> implements View.OnClickListener {

		private InterviewAdapter() {}

		@Override
		public int getItemCount() {
			return super.getItemCount();
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return getLayoutInflater().inflate(R.layout.interview_list_item, parent, false);
		}

		@Override
		public void onClick(View v) {
			// The tag is the Integer set in bindItem; a view without one would fail this cast.
			int position = (Integer) v.getTag();
			switch (v.getId()) {
				case R.id.modify:{
					InterviewBean mBean = (InterviewBean) getItem(position);
					// Passing the row's id as a string tells the appointment screen to change that
					// existing interview.
					startActivityForResult(InterviewAppointmentActivity.createIntent(getContext(),
							orderNo, orderId, String.valueOf(mBean.id), false), REQUEST_MODIFY_INTERVIEW);
					break;
				}
				case R.id.make_interview: {
					InterviewBean mBean = (InterviewBean) getItem(position);
					openVideoMeeting(String.valueOf(mBean.id));
					break;
				}
				case R.id.delete: {
					// Closes any open swipe menu before the dialog; the confirm button cancels
					// using the position saved when the click happened.
					SwipeItemLayout.closeAllItems(mRecyclerView, null);

					new DialogBuilder().setMessage("是否取消当前接谈")
							.setNegativeButton("关闭", null)
							.setPositiveButton("取消接谈", (di, i) -> {
								requestCancelInterview(position);
							})
							.show(getActivity());
					break;
				}
			}
		}

		@Override
		public void bindItem(ViewHolder holder, InterviewBean data, int position) {
			final TextView nameText = holder.getTextView(R.id.name);
            final TextView timeText = holder.getTextView(R.id.time);
			final TextView modifyButton = holder.getTextView(R.id.modify);
			final TextView makeButton = holder.getTextView(R.id.make_interview);
			final TextView deleteButton = holder.getTextView(R.id.delete);

			nameText.setText(data.subjectNames);
			// The start button is clickable only when the bean's initiate flag is true.
			makeButton.setEnabled(data.initiate);
            timeText.setText(data.appointmentStartTime);

			modifyButton.setOnClickListener(this);
			makeButton.setOnClickListener(this);
			deleteButton.setOnClickListener(this);

			// Tags are set again on every bind, so recycled views always point at the row they now
			// show.
			modifyButton.setTag(position);
			makeButton.setTag(position);
			deleteButton.setTag(position);
		}

	}
}
