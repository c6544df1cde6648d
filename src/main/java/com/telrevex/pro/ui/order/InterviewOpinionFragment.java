/*
 * Lists the consultation or interview opinion records of the host order and lets the user edit
 * one. readActivityArgs copies the order number, the mode flag and the order status from
 * NotaryCheckDetailActivity. fetchOpinions sends the page and the order number, in one of two
 * parameters chosen by the mode, then parses the JSON "rows" array into beans. Page 1 replaces the
 * adapter data and later pages append to it. Row edits are allowed only when
 * RemoteOrderDetailBean.cannotChangedOpinion returns false, and an OK result from the editor
 * restarts the refresh.
 */
package com.telrevex.pro.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;
import app.base.ui.common.media.MediaHelper;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.RemoteConsultInterviewBean;
import com.telrevex.pro.bean.RemoteOrderDetailBean;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class InterviewOpinionFragment extends BaseFragment {

	@BindView(R.id.refresh_layout)
	public TwinklingRefreshLayout mFreshLayout;
	@BindView(R.id.recycler_view)
	public RecyclerView mListView;
	@BindView(R.id.empty_view)
	public TextView mEmptyView;

	private ConsultOpinionAdapter adapter;

	/**
	 * Starts at 0 but refresh always asks for page 1; it advances only on non-empty pages, so with
	 * pages 1 and 2 full and page 3 empty it stays 2 and the next load-more asks for 3 again.
	 */
	private int pageNo;
	private String orderNo;
	/**
	 * Decides whether orderNo is sent as taskSource (true) or licenseNo (false); its negation also
	 * goes to cannotChangedOpinion.
	 */
	private boolean             isConsultMode;
	private int orderStatus;

	private static final int REQUEST_OPINION  = 1;

	/**
	 * Stops both indicators and shows the empty placeholder only when the adapter holds no rows.
	 */
	private void updateListState() {
		mFreshLayout.finishLoadmore();
		mFreshLayout.finishRefreshing();
		mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void readActivityArgs(Context context) {
		if (context instanceof NotaryCheckDetailActivity) {
			NotaryCheckDetailActivity activity = (NotaryCheckDetailActivity) context;
			orderNo = activity.orderNo;
			isConsultMode = activity.notaryChecked;
			orderStatus = activity.notaryNoStatus;
		}
	}

	/**
	 * Only the "rows" member is parsed; the declared Exception lets it run inside the transform
	 * lambda, and the returned Object becomes the List the observer receives.
	 */
	private Object parseConsultList(JsonObject response) throws Exception {
		return new Gson().fromJson(response.get("rows"), new TypeToken<ArrayList<RemoteConsultInterviewBean>>(){}.getType());
	}

	private void fetchOpinions(final int page) {
		// Exactly one of the two parameters carries orderNo and the other is null.
		final String licenseNo  =  isConsultMode ? null : orderNo;
		final String taskSource = isConsultMode ? orderNo : null;
		HttpClient.create(CaseApi.class).getConsultInterviews(page,licenseNo,taskSource)
				.map(ResponseObserver.transform(response -> parseConsultList(response)))
				.compose(HttpClient.applySchedulers())
				.subscribe(new ResponseObserver<List<RemoteConsultInterviewBean>>() {
					@Override
					public void onSuccess(List<RemoteConsultInterviewBean> response) {
						if (response!=null && response.size()>0) {
							pageNo = page;
						}
						if(page == 1){
							adapter.setData(response);
						} else {
							adapter.addData(response);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mFreshLayout.finishLoadmore();
						mFreshLayout.finishRefreshing();
						updateListState();
					}
				});
	}

	public class ConsultOpinionAdapter extends BaseAdapter<RemoteConsultInterviewBean> implements View.OnClickListener {

		public LayoutInflater inflater;
		/**
		 * Takes the fragment's inflater when the adapter is built in onViewCreated, and reuses it
		 * for every row.
		 */
		private ConsultOpinionAdapter() {
			super();
			inflater = getLayoutInflater();
		}

		@Override
		public int getItemCount() {
			return super.getItemCount();
		}

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return inflater.inflate(R.layout.interview_consult_item, parent, false);
		}

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			// Views without a position tag are ignored.
			if (tag==null){
				return;
			}
			int position = (Integer)tag;
			// showIf shows the message and returns true when the condition holds, which stops the
			// edit.
			if (ToastUtils.showIf(RemoteOrderDetailBean.cannotChangedOpinion(orderStatus, !isConsultMode),
					"当前订单状态不允许修改意见")){return;}
			RemoteConsultInterviewBean mBean = (RemoteConsultInterviewBean) getItem(position);
			// The editor gets the row's subject name, id and type; REQUEST_OPINION brings its
			// result back to onActivityResult.
			OpinionActivity.startEditOpinionForResult(InterviewOpinionFragment.this, mBean.subjectName, mBean.consultInterviewId, mBean.isConsultType(), REQUEST_OPINION);
		}

		@Override
		public void bindItem(ViewHolder holder, RemoteConsultInterviewBean data, int position) {
			View btnChange = holder.getView(R.id.btnChange);
			btnChange.setTag(position);
			btnChange.setOnClickListener(this);

			TextView  consultTime   = holder.getTextView(R.id.base_start_time); //起始
			TextView consultNotary = holder.getTextView(R.id.base_gzy);
			TextView orderNo      = holder.getTextView(R.id.base_name);
			TextView consultResult  = holder.getTextView(R.id.base_endtime);
			TextView    pick         = holder.getTextView(R.id.video_view);
			TextView details    = holder.getTextView(R.id.consult_interview_result);

			// The same row layout serves both record types; only the label prefix changes.
			String type = data.isConsultType() ? "咨询" : "接谈";
			holder.getTextView(R.id.opinionType).setText(type + "意见");
			holder.getTextView(R.id.opinionTime).setText(type + "时间");
			holder.getTextView(R.id.opinionPerson).setText(type + "人");
			holder.getTextView(R.id.opinionResult).setText(type + "结果");

			// Hands the row's video names and URLs to MediaHelper, which fills the pick view.
			MediaHelper.bind(pick,data.getVideoNames(),data.getVideoUrls());

			consultTime .setText(data.startTime);
			consultNotary.setText(data.notaryName);
			orderNo      .setText(data.subjectName);
			consultResult.setText(data.endTime);
			details     .setText(data.consultInterviewResult);
		}

	}

	@Override
	public void onAttachContext(Context context) {
		super.onAttachContext(context);
		readActivityArgs(context);
	}

	public void reload() {
		readActivityArgs(getContext());
		fetchOpinions(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (REQUEST_OPINION ==requestCode){
			// startRefresh calls onRefresh, so the whole list is fetched again from page 1.
			mFreshLayout.startRefresh(); //全量刷新
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fresh_recycler_group;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		//文本内容
		mEmptyView.setText("暂无意见");

		mFreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				fetchOpinions(1);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				fetchOpinions(pageNo + 1);
			}

		});

		// The adapter is created here, before the first fetch that fills it.
		mListView.setAdapter(adapter = new ConsultOpinionAdapter());
		mListView.setLayoutManager(new LinearLayoutManager(getContext()));

		// Triggers the first fetchOpinions(1) through the refresh listener.
		mFreshLayout.startRefresh();
	}
}
