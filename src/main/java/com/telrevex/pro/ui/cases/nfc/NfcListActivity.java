/*
 * Lists the seals bound to one case variable and adds new ones by camera scan, manual entry or the
 * NFC input screen. Scan and manual entry need location permission and a GPS fix first. onCLick
 * records the pending button and asks for permission. The permission result either starts a
 * location request or goes straight to handleAction, and onGpsReady resumes the pending action. A
 * confirmed outer code passes through VerifyHelper before submitSign sends it with the stored
 * location. Event 21 and OK results from the NFC screen reload the list, and loadSigns also
 * decides whether the add buttons stay visible.
 */
package com.telrevex.pro.ui.cases.nfc;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseVarValueBean;
import com.telrevex.pro.bean.NfcBean;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import core.app.dialog.DialogBuilder;
import com.core.dialog.InputDialog;
import common.core.module.LocationHelper;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import app.widget.refresh.OnRefreshListener;
import com.lib.util.ActivityNavigator;
import com.lib.util.PermissionHelper;

import tools.android.GpsUtils;
import tools.android.InputFilters;

import java.util.List;

/**
 * NFC固证
 *
 */
public class NfcListActivity extends BaseActivity {
	
	/**
	 * REQUEST_CAMERA serves both as the camera permission code and as the scan screen's result
	 * code.
	 */
	private static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_REFRESH = 2;
	private static final int REQUEST_LOCATION = 3;
	
	private CaseVarValueBean caseVar;
	
	@BindView(R.id.empty_view)
	public TextView mEmptyView;
	
	@BindView(R.id.recycler_view)
	public RecyclerView mRecyclerView;
	
	@BindView(R.id.refresh_layout)
	public TwinklingRefreshLayout mRefreshLayout;
	
	@BindView(R.id.btn_add)
	public View btnView;
	
	@BindView(R.id.bottomLine)
	public View line;
	
	@BindView(R.id.loadTips)
	public View loadTips;
	
	/**
	 * The adapter type is NfcValidateListActivity's, constructed with this activity.
	 */
	public NfcValidateListActivity.NfcValidateAdapter adapter;
	
	@OnClick({R.id.btn_add,R.id.btn_input,R.id.btn_nfc_input})
	public void onCLick(View v) {
		
		int id = v.getId();
		
		if (id == R.id.btn_add || id == R.id.btn_input) {
			
			// isRequesting blocks repeat taps while permission or location is outstanding;
			// handleAction or a location denial clears it.
			if (isRequesting) return;
			
			isRequesting = true;
			loadTips.setVisibility(View.VISIBLE);
			
			// Remembers which of the two buttons started the flow, so handleAction can continue it
			// after the asynchronous permission and location steps.
			pendingClickId = v.getId();
			PermissionHelper.request(this,REQUEST_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION);
			
		} else if (id == R.id.btn_nfc_input) {
			
			// The NFC input path skips the location flow here; the helper on that screen handles
			// it, and RESULT_OK comes back under REQUEST_REFRESH.
			NFCInputActivity.startWithCaseVar(this,caseVar,REQUEST_REFRESH);
		}
	}
	
	public static CaseVarValueBean getCaseVar(NfcListActivity context) {
		return context.caseVar;
	}
	
	public static void setButtonsVisible(NfcListActivity context, boolean visible) {
		context.updateBottomVisibility(visible);
	}
	
	public int pendingClickId;
	
	public void handleAction() {
		
		isRequesting = false;
		loadTips.setVisibility(View.GONE);
		
		// Only btn_add and btn_input are handled; any other id does nothing beyond clearing the
		// request state above.
		switch (pendingClickId) {
			
			case R.id.btn_add:
				//扫描录入
				PermissionHelper.request(this, REQUEST_CAMERA, Manifest.permission.CAMERA);
				break;
			
			// Input is limited to 32 alphanumeric characters, and confirming passes the text to
			// bindSign as manual entry.
			case R.id.btn_input:
				//手动输入
				new InputDialog(getActivity(), "手动输入",com.telrevex.pro.R.style.DialogTranslucent)
					.setLayout(com.telrevex.pro.R.layout.dialog_input_layout2)
					.setCancelOnTouchOutside(true)
					.setInput("", "请手动输入封签外码，仅支持英文和数字")
					.setMaxLength(32, "请输入32字符以内的封签外码")
					.setInputFilter(InputFilters.alphaNumeric())
					.setPositiveButton("确定", (dialog, which) -> onInputConfirm(dialog, which))
					.setNegativeButton(null, null)
					.show();
				break;
		}
	}
	
	public void updateEmptyView() {
		mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Open swipe rows close on every touch before normal dispatch.
		SwipeItemLayout.closeAllItems(mRecyclerView,e);
		return super.dispatchTouchEvent(e);
	}
	
	@Override
	public void onEvent(int event, Object extra) {
		if (event == 21)
			loadSigns();
	}
	
	public void loadSigns() {
		
		ApiClient.create(CaseApi.class).getSigns(caseVar.id)
			.compose(HttpClient.applySchedulers())
			.subscribe(new ResponseObserver<List<NfcBean>>() {
				@Override
				public void onSuccess(List<NfcBean> data) {
					adapter.setData(data);
					updateEmptyView();
					
					// Buttons show for an empty or null list or a multi variable. Otherwise the
					// loop keeps them shown only if every sign has signStatus -1, breaking at the
					// first other value: [-1,-1] shows, [-1,2] hides, [2] hides.
					boolean shouldShow = data == null || data.size() == 0 || getCaseVar(NfcListActivity.this).isMulti();
					
					if (!shouldShow) {
						for (NfcBean bean : data) {
							if (bean.signStatus == -1) {
								shouldShow = true;
							} else {
								shouldShow = false;
								break;
							}
						}
					}
					
					setButtonsVisible(NfcListActivity.this, shouldShow);
				}
				
				@Override
				public void onFinish() {
					// onFinish runs after the request whatever its outcome.
					mRefreshLayout.J();
				}
			});
	}
	
	public void bindSign(String outerCode, boolean isInput) {
		
		// The type sent with the sign is "1" for manual entry and "2" for a scanned code.
		String type = isInput ? "1" : "2";
		
		// submitSign runs only from the callback VerifyHelper invokes for this case and outer
		// code.
		VerifyHelper.checkAndVerify(getActivity(),caseVar.caseId,outerCode,false,() -> {
			submitSign(outerCode,type);
		});
	}
	
	private void onInputConfirm(DialogInterface dialog, int which) {
		
		InputDialog input = (InputDialog)dialog;
		bindSign(input.getInputText(), true);
	}
	
	private void onAddConfirm(String outerCode, DialogInterface dialog, int which) {
		bindSign(outerCode, false);
	}
	
	public static void start(Activity context, CaseVarValueBean data, int requestCode) {
		Intent intent = new Intent(context, NfcListActivity.class);
		intent.putExtra("caseVar", data);
		context.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.case_nfc_fragment;
	}
	
	@Override
	public void initView(Bundle savedInstanceState) {
		
		caseVar = (CaseVarValueBean)getIntent().getSerializableExtra("caseVar");
		
		getTitleBar().setTitle(caseVar.varName);
		
		mEmptyView.setText("暂无封签");
		
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		DividerItemDecoration decor = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		decor.setDrawable(new ColorDrawable(0xFFCCCCCC));
		mRecyclerView.addItemDecoration(decor);
		
		mRecyclerView.setAdapter(adapter = new NfcValidateListActivity.NfcValidateAdapter(this));
		
		mRefreshLayout.setEnableLoadmore(false);
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				loadSigns();
			}
		});
		
		mRefreshLayout.P();
		
		// The initial visibility depends only on isMulti, until the first loadSigns result
		// replaces it.
		updateBottomVisibility(caseVar.isMulti());
		
		// GPS is checked only here, so a button hidden at start stays hidden even if GPS is turned
		// on later.
		if (!GpsUtils.isGpsEnabled(getActivity())) {
			ActivityNavigator.findView(this, R.id.btn_nfc_input).setVisibility(View.GONE);
		}
		
		gpsHelper = new LocationHelper()
			.setTips("GPS未开启", String.format("请开启手机GPS定位功能，并授权%s使用该GPS定位功能，方可录入封签外码。",getString(R.string.app_name)));
		
		bindViews();
	}
	
	private LocationHelper gpsHelper;
	
	/**
	 * Set from gpsHelper.getLocation(), not from the callback argument; submitSign reads latitude,
	 * longitude and address from it.
	 */
	public LocationHelper.LocationInfo gpsResult;
	
	private boolean isRequesting;
	
	private void onGpsReady(LocationHelper.LocationInfo location) {
		
		gpsResult = gpsHelper.getLocation();
		
		// A fix arriving when no tap is pending only updates gpsResult.
		if (isRequesting) handleAction();
	}
	
	private void updateBottomVisibility(boolean visible) {
		
		// App.hideMultiSign overrides the argument: when set, the buttons' parent container and
		// the line stay hidden.
		if (App.hideMultiSign || !visible) {
			((View)(btnView.getParent())).setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			((View)(btnView.getParent())).setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (gpsHelper != null) gpsHelper.stop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Location stops on pause, which is why onResume asks again for a tap still pending.
		if (gpsHelper != null) gpsHelper.stop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A tap still waiting for a location asks for it again after a pause.
		if (isRequesting && gpsHelper != null && !gpsHelper.isLocating()) {
			gpsHelper.requestLocation(getActivity(), this::onGpsReady);
		}
	}
	
	private void submitSign(String outerCode, String type) {
		// gpsResult is filled before handleAction runs, either by onGpsReady or by an earlier fix
		// reused in the permission result.
		VerifyHelper.submitVerify(caseVar.id, outerCode, type, true, gpsResult.getLat(), gpsResult.getLng(), gpsResult.getAddr());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A non-OK result is ignored for both codes, including a cancelled scan.
		if (resultCode != Activity.RESULT_OK) return;
		
		switch (requestCode) {
			
			case REQUEST_REFRESH:
				loadSigns();
				break;
			
			case REQUEST_CAMERA:
				
				if (data == null) return;
				
				// The scanned code comes back in the scanResult extra; it is bound only after the
				// user confirms in the dialog.
				String result = data.getStringExtra("scanResult");
				
				new DialogBuilder()
					.setLayout(com.telrevex.pro.R.layout.dialog_sign_layout)
					.setStyle(com.telrevex.pro.R.style.DialogTranslucent)
					.setCancelable(false)
					.setTitle("确认添加")
					.setMessage(String.format("封签号码：%s\n添加后立即绑定且无法删除", result))
					.setPositiveButton("添加", (dialog, which) -> onAddConfirm(result, dialog, which))
					.show(getActivity());
				break;
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		
		switch (requestCode) {
			
			case REQUEST_LOCATION:
				
				if (!PermissionHelper.isGranted(permissions, grantResults)) {
					
					isRequesting = false;
					loadTips.setVisibility(View.GONE);
					
					new DialogBuilder()
						.setTitle("提示")
						.setMessage(String.format("定位权限未开启，需要授权%s使用该GPS定位功能，方可录入封签外码。",getString(R.string.app_name)))
						.setSingleButton("确定",null)
						.show(getActivity());
					
					return;
				}
				
				// A location request starts when there is no fix yet or one is already under way.
				// Otherwise the stored fix is reused: a second tap after a completed first
				// continues at once.
				if (gpsResult == null || gpsHelper.isLocating()) {
					gpsHelper.requestLocation(getActivity(), this::onGpsReady);
				} else {
					handleAction();
				}
				break;
			
			case REQUEST_CAMERA:
				
				if (!PermissionHelper.isGranted(permissions, grantResults)) {
					new DialogBuilder()
						.setTitle("提示")
						.setMessage("相机权限未开启")
						.setSingleButton(null, null)
						.show(getActivity());
					
					return;
				}
				
				// With camera permission, the scan screen starts, and its result returns to
				// onActivityResult under the same code.
				ActivityNavigator.startForResult(this, ScanNfcNumActivity.class, REQUEST_CAMERA);
				break;
		}
	}
	
}
