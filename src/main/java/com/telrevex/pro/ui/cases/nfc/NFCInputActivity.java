/*
 * Takes either a case variable or a case record from the launching intent and passes NFC tag
 * intents to an NfcHelper, which reads inner and outer codes with a location and submits them
 * against whichever record is present. initView reads the extras and closes the screen early when
 * both are missing; otherwise it creates and starts the helper. The resume, pause, result,
 * permission and destroy callbacks are handed on to the helper. Each new tag intent arrives in
 * onNewIntent, which shows loading and passes submitInput as the success callback. Event 21
 * reports RESULT_OK to the caller and closes the screen.
 */
package com.telrevex.pro.ui.cases.nfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseVarValueBean;

import common.core.module.LocationHelper;
import core.app.ui.base.BaseActivity;
import core.app.common.ui.cases.reader.NfcHelper;

import common.util.ToastUtils;

public class NFCInputActivity extends BaseActivity {
	
	private NfcHelper presenter;
	
	private CaseVarValueBean caseVar;
	private CaseBean caseBean;
	
	/**
	 * When both fields are set, caseVar wins and caseBean is ignored. With neither set, the helper
	 * is asked to report the missing case. Loading is hidden before any of the three branches
	 * runs.
	 */
	private void submitInput(String innerCode, String outerCode, LocationHelper.LocationInfo gps) {
		
		hideLoading();
		
		if (caseVar != null) {
			presenter.submitWithCaseVar(innerCode,outerCode, caseVar, gps);
		} else if (caseBean != null) {
			presenter.submitWithCase(innerCode, outerCode, caseBean, gps);
		} else {
			presenter.showMissingCase();
		}
	}
	
	/**
	 * Each launcher sets only one extra key, so the other field stays null in initView.
	 */
	public static void startWithCaseBean(Activity context, CaseBean data, int requestCode) {
		Intent intent = new Intent(context, NFCInputActivity.class);
		intent.putExtra("caseBean", data);
		context.startActivityForResult(intent, requestCode);
	}
	
	public static void startWithCaseVar(Activity context, CaseVarValueBean data, int requestCode) {
		Intent intent = new Intent(context, NFCInputActivity.class);
		intent.putExtra("caseVar", data);
		context.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.nfc_input_activity;
	}
	
	@Override
	public void initView(Bundle savedInstanceState) {
		
		// The hasExtra checks leave a field null when its key was not sent, which the two
		// launchers rely on.
		caseVar = getIntent().hasExtra("caseVar") ? (CaseVarValueBean)getIntent().getSerializableExtra("caseVar") : null;
		caseBean = getIntent().hasExtra("caseBean") ? (CaseBean)getIntent().getSerializableExtra("caseBean") : null;
		
		// With no record there is nothing to submit against, so the screen closes before the
		// helper exists; the early return also skips bindViews.
		if (caseVar == null && caseBean == null) {
			ToastUtils.show("封签录入，案件数据缺失");
			finish();
			return;
		}
		
		presenter = new NfcHelper(this).setCancelable(true);
		presenter.start();
		
		bindViews();
	}
	
	@Override
	public void onEvent(int event, Object extra) {
		
		// Event 21 counts as a finished submit: NfcListActivity starts this screen with
		// REQUEST_REFRESH and reloads its list on RESULT_OK.
		if (event == 21) {
			
			ToastUtils.show( "添加成功");
			setResult(Activity.RESULT_OK);
			onBackPressed();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		presenter.handleResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (presenter != null) presenter.destroy();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (caseVar == null && caseBean == null) {
			ToastUtils.show( "封签录入，案件数据缺失");
			finish();
			return;
		}
		
		// While a read is in progress, later tag intents are dropped, so only one submission runs
		// at a time.
		if (presenter.isBusy()) return;
		
		showLoading(getString(R.string.loading));
		// The first callback receives the codes and location and submits them; the second only
		// hides the loading indicator.
		presenter.handleNewIntent(true,intent, (innerCode,outerCode,gps) -> submitInput(innerCode,outerCode, gps),this::hideLoading);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		presenter.pause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		presenter.handlePermissionResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Values from the saved bundle replace the ones initView read from the intent.
		if (savedInstanceState != null) {
			caseVar = (CaseVarValueBean)savedInstanceState.getSerializable("caseVar");
			caseBean = (CaseBean)savedInstanceState.getSerializable("caseBean");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		presenter.resume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Both keys are always written, a null field being stored as null, so restore reads back
		// exactly what was held.
		outState.putSerializable("caseVar",caseVar);
		outState.putSerializable("caseBean",caseBean);
		
		super.onSaveInstanceState(outState);
	}
	
}
