/*
 * Shows one seal record fetched by its sign id. initView installs a RecordAdapter, then loadDetail
 * requests the detail; on success it fills the status, outer code, inner code and unique code
 * views, colours the status, and hands the history list to the adapter. RecordAdapter draws the
 * history as a vertical timeline, highlighting the first row and hiding the connector lines at
 * both ends.
 */
package com.telrevex.pro.ui.cases.nfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.SignDetailBean;

import core.app.ui.base.BaseActivity;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

public class NfcDetailActivity extends BaseActivity {
	
	@BindView(R.id.nfc_status)
	public TextView mStatusView;
	
	@BindView(R.id.nfc_number1)
	public TextView mNumOuter;
	
	@BindView(R.id.nfc_number2)
	public TextView mNumInner;
	
	@BindView(R.id.nfc_unique)
	public TextView mNfcUnique;
	
	@BindView(R.id.recycler_view)
	public RecyclerView mRecyclerView;
	
	public RecordAdapter adapter;
	
	/**
	 * Only onSuccess is overridden here, so any failure handling comes from ResponseObserver
	 * itself and the views keep their layout content.
	 */
	private void loadDetail(String caseSignId) {
		ApiClient.create(CaseApi.class).getSignDetail(caseSignId)
			.compose(HttpClient.applySchedulers())
			.subscribe(new ResponseObserver<SignDetailBean>() {
				@Override
				public void onSuccess(SignDetailBean data) {
					
					mStatusView.setText(data.status);
					
					mNumOuter.setText(data.outerCode);
					mNumInner.setText(data.innerCode);
					mNfcUnique.setText(data.uniqueCode);
					
					adapter.setData(data.recordList);
					
					// The status text is compared with two fixed labels, verified giving green and
					// voided giving gray; any other text, including null, falls through to blue.
					if ("已验证".equals(data.status)) {
						mStatusView.setTextColor(0xFF44B76F);
					} else if ("已作废".equals(data.status)) {
						mStatusView.setTextColor(0xFFCCCCCC);
					} else {
						mStatusView.setTextColor(0xFF2F86F6);
					}
				}
			});
	}
	
	/**
	 * The id is read back in initView; if the extra is missing, null is passed to getSignDetail.
	 */
	public static void start(Activity context, String caseSignId) {
		Intent intent = new Intent(context, NfcDetailActivity.class);
		intent.putExtra("caseSignId", caseSignId);
		context.startActivity(intent);
	}
	
	@Override
	public void initView(Bundle savedInstanceState) {
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter is assigned before loadDetail runs, so onSuccess can always hand data to it.
		mRecyclerView.setAdapter(adapter = new RecordAdapter());
		
		
		loadDetail(getIntent().getStringExtra("caseSignId"));
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.nfc_detail_activity;
	}
	
	public class RecordAdapter extends BaseAdapter<SignDetailBean.SignRecord> {
		
		/**
		 * The inflater comes from the enclosing activity, which this inner class needs.
		 */
		public LayoutInflater inflater = getLayoutInflater();
		
		private RecordAdapter() {}
		
		@Override
		public int getItemCount() {
			return super.getItemCount();
		}
		
		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return inflater.inflate(R.layout.nfc_history_item,parent,false);
		}
		
		@Override
		public void bindItem(ViewHolder holder, SignDetailBean.SignRecord item, int position) {
			
			TextView txt = holder.getTextView(R.id.history_text);
			TextView time = holder.getTextView(R.id.time);
			
			txt.setText(item.content);
			time.setText(item.datetime);
			
			View line1 = holder.getView(R.id.line1);
			View line3 = holder.getView(R.id.line3);
			
			ImageView status = (ImageView) holder.getView(R.id.status);
			
			// Row 0 gets a blue dot with line1 hidden. The last row gets a gray dot with line3
			// hidden, and middle rows show both lines. For three rows: 0 shows line3 only, 1 shows
			// both, 2 shows line1 only. A single row takes the position 0 branch, so its line3
			// stays visible.
			if (position == 0) {
				line1.setVisibility(View.GONE);
				line3.setVisibility(View.VISIBLE);
				status.setImageResource(R.mipmap.ic_dot_blue);
			} else {
				status.setImageResource(R.mipmap.ic_dot_gray);
				if (position == getItemCount() -1) {
					line1.setVisibility(View.VISIBLE);
					line3.setVisibility(View.GONE);
				} else {
					line1.setVisibility(View.VISIBLE);
					line3.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
}
