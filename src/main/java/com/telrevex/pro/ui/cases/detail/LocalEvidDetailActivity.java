/*
 * Shows the detail of one evidence item: initView reads ids from the launching Intent, loadDetail
 * fetches the record through CaseApi, merges any matching row from the local database, and passes
 * the result to showEvid, which fills the bound views. The fields evid, localOnly and steps are
 * set only after that response arrives, so the click handlers check evid or steps for null first.
 * Clicks open the remark editor, the location track, a category picker, or the stored file after a
 * storage permission request. Results go back to the caller through setResult, always carrying the
 * caller's position.
 */
package com.telrevex.pro.ui.cases.detail;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.StepBean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import common.util.CommonUtils;
import app.lib.util.DateUtils;
import support.util.ImageLoader;
import common.util.LocalStore;
import common.util.ToastUtils;

import core.app.dialog.DialogBuilder;
import core.app.dialog.SelectDialog;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import core.app.page.base.evid.helper.EvidHelper;
import core.app.page.db.UploadSlice;
import core.app.ui.control.Controller;
import app.lib.util.CryptoUtils;
import jacky.utils.PermissionUtils;
import common.util.TimeUtils;
import com.zenvatro.util.ViewUtils;

import jacky.widget.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalEvidDetailActivity extends BaseActivity {
	private static final int REMARK_REQUEST_CODE = 1;
	private static final int PERMISSION_REQUEST_CODE = 2;
	/**
	 * Category choices rebuilt from the "categorys" array of each detail response; null until the
	 * first load succeeds.
	 */
	private List<StepBean> steps;
	public String evidIndex;
	public String evidText;
	public String sonId;
	public String mainId;
	public String orgId;
	public EvidBean evid;
	/**
	 * True when the local database holds an EvidBean with the same id; it changes the status text,
	 * hides storage number and time, and loads the thumbnail from localPath.
	 */
	public boolean localOnly;
	/**
	 * List position from the caller, passed back unchanged in every result Intent.
	 */
	public int position;
	/**
	 * Read only in onBackPressed; when true, the back result also carries group id, group name and
	 * evidence name.
	 */
	public boolean groupChanged;
	@BindView(R.id.evid_name) public TextView mTvName;
	@BindView(R.id.evid_no) public TextView mTvNo;
	@BindView(R.id.evid_md5) public TextView mTvMd5;
	@BindView(R.id.evid_thumb) public ImageView mTvThumb;
	@BindView(R.id.evid_remark) public TextView mTvRemark;
	@BindView(R.id.evid_time) public TextView mTvTakeTime;
	@BindView(R.id.org_name) public TextView mTvOrgName;
	@BindView(R.id.evid_cun) public TextView mTvCunTime;
	@BindView(R.id.evid_location) public View mVLocation;
	@BindView(R.id.progress) public ProgressWheel mDownProgressBar;
	@BindView(R.id.evid_belong) public TextView mTvBelong;
	@BindView(R.id.evid_status) public TextView mTvStatus;
	@BindView(R.id.evid_type) public TextView mEvidType;
	@BindView(R.id.evid_file_type) public TextView mEvidFileType;
	@BindView(R.id.evid_address) public TextView mTvAddress;

	@Override
	public void initView(Bundle savedInstanceState) {
		bindViews();
		Intent intent = getIntent();
		evidIndex = intent.getStringExtra("index");
		evidText = intent.getStringExtra("text");
		mainId = intent.getStringExtra("mainId");
		sonId = intent.getStringExtra("sonId");
		orgId = intent.getStringExtra("orgId");
		// Defaults to 0 when the caller sends no position.
		position = intent.getIntExtra("position", 0);
		// The first fetch does not reset upload progress.
		loadDetail(evidIndex, false);
	}

	@Override
	public void onRightClick(View v) {
		// Passes no controller, so finishWithResult has nothing to close.
		runWithController(null);
	}

	@Override
	public void onTitleClick(View v) {
		// Confirming reloads with reset true, which zeroes stored upload progress before fetching
		// again.
		new DialogBuilder().setTitle("温馨提示").setMessage("重置本地缓存数据？")
			.setPositiveButton("重置", (di, i) -> onResetCacheConfirmed(di, i))
			.show(this);
	}

	private void runWithController(Controller controller) {
		// The callback runs only when EvidHelper reports completion; it then closes the given
		// controller, if any, and finishes with RESULT_OK.
		EvidHelper.forEvid(evid).onDone(mainId, sonId,
				() -> finishWithResult(controller));
	}

	@Override
	public int getLayoutId() {
		return R.layout.local_evid_detail_activity;
	}

	@Override
	public void onEvent(int type, Object payload) {
		// Event type 5 must carry a Pair whose first element equals the current id; the second
		// element becomes the new id and is reloaded. For example, with evidIndex "A",
		// Pair("A","B") reloads "B" while Pair("C","B") is ignored.
		if (type == 5 && payload instanceof Pair) {
			Pair pair = (Pair)payload;
			if (!TextUtils.equals(evidIndex, (CharSequence)pair.first)) {
				return;
			}
			evidIndex = (String)pair.second;
			loadDetail(evidIndex, false);
		}
	}

	/**
	 * Runs after loadDetail has set localOnly, so the hidden rows, delete icon and thumbnail
	 * source all depend on that order.
	 */
	private void showEvid(EvidBean evidBean) {
		evid = evidBean;
		//本地未存证的证据不显示存证编号及送存时间
		if (localOnly) {
			ViewUtils.setVisibility(mTvNo, View.GONE);
			ViewUtils.setVisibility(mTvCunTime, View.GONE);
		}

		mTvName.setText(evidBean.evidName);
		mTvNo.setText(evidBean.storageNo);
		mTvMd5.setText(evidBean.fileMd5);
		mTvRemark.setText(evidBean.comments);
		mTvTakeTime.setText(evidBean.getObtainTime());
		mTvCunTime.setText(evidBean.storageTime);
		mTvOrgName.setText(evidBean.getOrgName());
		// The location row shows only for a non-null, non-empty address.
		mVLocation.setVisibility(evidBean.address != null && evidBean.address.length() > 0 ? View.VISIBLE : View.GONE);
		mTvAddress.setText(evidBean.address);
		mEvidFileType.setText("线下证据-" + evidBean.getFileType());
		Intent intent = getIntent();
		//设置是否可删除
		boolean canDelEvid = intent.getBooleanExtra("canDelEvid", true);
		boolean flowFinish = intent.getBooleanExtra("flowFinish", false);
		// A caller extra canDelEvid of false marks the bean with delEvid "1" and true clears it to
		// null; this happens before canDelEvid(mainId, sonId) is consulted below.
		evid.delEvid = canDelEvid ? null : "1";
		//显示删除
		if (localOnly || //所有本地证据支持删除
				(!flowFinish && evid.canDelEvid(mainId, sonId))) {
			getTitleBar().setRightImage(R.mipmap.ic_delete_red2);
		}
		if (localOnly) {
			ImageLoader.loadFile(getActivity(), mTvThumb, new File(evid.localPath));
		} else {
			// Server evidence gets a thumbnail only when fileType is "photo"; otherwise the image
			// view is left as it was.
			if ("photo".equals(evidBean.fileType)) {
				EvidHelper.loadThumb(mTvThumb, evid.evidName, evid.evidId, evid.storageNo, evid.evidType, true);
			}
		}
	}

	private void finishWithResult(Controller controller) {
		if (controller != null) {
			controller.close();
		}
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// The name is always empty here, unlike the back path, which sends the evidence name.
		intent.putExtra("name", "");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (groupChanged) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.putExtra("groupid", evid.groupId);
			intent.putExtra("groupname", evid.getGroupName());
			intent.putExtra("name", evid.evidName);
			setResult(RESULT_OK, intent);
		}
		// Finishes either way; without groupChanged no result is set.
		finish();
	}

	@OnClick({R.id.evid_thumb, R.id.evid_remark, R.id.evid_type,
			R.id.copy_evid_name, R.id.copy_evid_no, R.id.copy_evid_md5, R.id.evid_location})
	public void onClick(View v) {
		// Every target reads evid, which stays null until the first detail response.
		if (evid == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.evid_thumb:
			// The file is not opened here; openLocalEvid runs from onRequestPermissionsResult once
			// storage permission is granted.
			PermissionUtils.request(this, PERMISSION_REQUEST_CODE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			break;
		case R.id.evid_remark:
			if (localOnly) {
				ToastUtils.show("未存证线下证据，无法设置备注");
				return;
			}
			Intent intent = new Intent(this, EvidRemarkActivity.class);
			intent.putExtra("index", evid.evidId);
			intent.putExtra("text", mTvRemark.getText().toString());
			// type is true when the evidence is not saved to the server.
			intent.putExtra("type", !evid.isSaveToServer());
			startActivityForResult(intent, REMARK_REQUEST_CODE);
			break;
		case R.id.evid_type:
			// The picker is skipped until a load has built steps.
			if (steps == null) return;
			new SelectDialog()
					.setItems(steps)
					.setOnItemClickListener((parent, view, position, id) -> onStepClicked(parent, view, position, id))
					.show(getActivity());
			break;
		case R.id.copy_evid_name:
			CommonUtils.copyText(mTvName, null);
			break;
		case R.id.copy_evid_no:
			CommonUtils.copyText(mTvNo, null);
			break;
		case R.id.copy_evid_md5:
			CommonUtils.copyText(mTvMd5, null);
			break;
		case R.id.evid_location:
			Intent intent2 = new Intent(this, EvidTrackActivity.class);
			intent2.putExtra("index", evid.evidId);
			startActivity(intent2);
			break;
		}
	}

    private void onStepClicked(AdapterView parent, View view, int position, long id) {
        // position is the dialog row, shadowing the activity field; rows follow the order of the
        // "categorys" array.
        StepBean step = steps.get(position);
        switchCategory(step.getTitle(), step.content);
    }

	@OnLongClick(R.id.evid_thumb)
	public boolean onLoongCLick(View v) {
		if (evid == null) {
			return true;
		}
		if (v.getId() == R.id.evid_thumb) {
			if (!evid.isSaveToServer()) { //未上传的本地证据不可删除
				return true;
			}
			// Only evidence saved on the server reaches this dialog; the long click is consumed
			// whether or not it is shown.
			new DialogBuilder().setTitle("证据删除")
					.setMessage("确定删除本地图片证据吗？")
					.setPositiveButton(null, (di, i) -> onDeleteLocalImageConfirmed(di, i))
					.show(this);
		}
		return true;
	}

	private void onDeleteLocalImageConfirmed(DialogInterface dialog, int which) {
		// Removes the file under the path EvidHelper derives from type and storage number, then
		// swaps in the default image.
		LocalStore.delete(EvidHelper.localPath(evid.evidType, evid.storageNo), "delete local-evid");
		mTvThumb.setImageResource(R.drawable.default_image_logo);
	}

	private void onResetCacheConfirmed(DialogInterface dlg, int i) {
		loadDetail(evidIndex, true);
	}

	/**
	 * When reset is true and a database exists, first sets sliceUploadLength to 0 on every
	 * UploadSlice row whose evidenceId matches and broadcasts the id, then fetches the record.
	 */
	private void loadDetail(String evidId, boolean reset) {
		if (reset && App.getDb() != null) {
			ContentValues values = new ContentValues();
			values.put("sliceUploadLength", 0);
			App.getDb().update(UploadSlice.class, values, String.format("%s=?", "evidenceId"), new String[] { evidId });

			Intent i = new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED");
			i.putExtra("android.intent.extra.INTENT", evidId);
			sendBroadcast(i);
		}

		ApiClient.service(CaseApi.class).getDetail(evidId)
				.compose(ApiClient.defaultScheduler())
				.subscribe(new ResponseObserver<JsonObject>() {
					@Override
					public void onSuccess(JsonObject response) {
						//evidence
						JsonObject evidResponse = response.get("detail").getAsJsonObject();
						// Gson fills the bean from the "detail" object; fields whose JSON keys
						// differ are then copied by hand with getString and getLong.
						EvidBean evidBean = new Gson().fromJson(evidResponse, EvidBean.class);
						evidBean.evidType = 16;
						// Uses the current evidIndex rather than the evidId parameter.
						evidBean.evidId = evidIndex;
						// Dates are parsed and reformatted for display.
						evidBean.createTime = DateUtils.format(TimeUtils.parse(evidBean.createTime));
						evidBean.storageTime = DateUtils.format(TimeUtils.parse(evidBean.storageTime));
						evidBean.fileMd5 = getString(evidResponse, "dataFingerprint");
						evidBean.evidStatus = (int)getLong(evidResponse, "evidStatus");
						evidBean.createUserName = getString(evidResponse, "obtainUserName");
						evidBean.userId = getString(evidResponse, "obtainUserId");
						evidBean.address = getString(evidResponse, "addStr");
						evidBean.lat = getString(evidResponse, "latitude");
						evidBean.lon = getString(evidResponse, "longitude");
						evidBean.comments = getString(evidResponse, "note");
						String evidCategoryName = getString(evidResponse, "evidCategoryName");
						int checkStatus = (int)getLong(evidResponse, "checkStatus");

						// Reset before the database lookup so an earlier local match does not
						// carry over into this load.
						localOnly = false;
						if (App.getDb() != null) {
							EvidBean bean = App.getDb().findById(EvidBean.class, evidBean.evidId);
							if (bean != null) {
								evidBean.localPath = bean.localPath;
								evidBean.fileType = "photo";
								// A local row replaces the server fingerprint with the MD5 of the
								// local file and forces fileType to "photo".
								evidBean.fileMd5 = CryptoUtils.FileDigest.md5(new File(evidBean.localPath));
								localOnly = true;
							}
						}

						String status;
						if (localOnly) {
							status = "未存证";
						} else {
							// Values 0 and 1 each get their own text; every other value falls to
							// the default text.
							switch (checkStatus) {
								case 0:
									status = "待审核";
									break;
								case 1:
									status = "审核通过";
									break;
								default:
									status = "审核不通过";
									break;
							}
						}
						mTvStatus.setText(status);
						mEvidType.setText(evidCategoryName);
						mTvBelong.setText(evidBean.createUserName);
						//处理证据内容
						showEvid(evidBean);
						//证据副向属性处理
						JsonArray evids = response.get("categorys").getAsJsonArray();
						//证据步骤显示
						steps = new ArrayList<>();
						// Each entry is built from the "desc" and "catagory" strings;
						// onStepClicked later reads its title and content.
						int count = evids.size();
						for (int j=0; j<count; j++) {
							JsonObject object = evids.get(j).getAsJsonObject();
							steps.add(new StepBean(getString(object, "desc"), getString(object, "catagory"), false));
						}
					}

					@Override
					public void onError(int code, String msg) {
						// Only the base observer's handling runs; the views keep their previous
						// content.
						super.onError(code, msg);
					}
				});
	}

    private void openLocalEvid() {
		// Prefers the bean's localPath and falls back to the path EvidHelper derives from type and
		// storage number.
		String path = TextUtils.isEmpty(evid.localPath) ?
				EvidHelper.localPath(evid.evidType, evid.storageNo) : evid.localPath;
        File file = new File(path);
        // An existing file opens through openDoc; otherwise photos go through loadThumb with its
        // flag false and other types show a toast. Both callbacks end in runWithController with
        // the controller they receive.
        if (file.exists()) {
            CommonUtils.openDoc(getActivity(), file, evid == null ? "" : evid.caseName,
					new EvidHelper.OpenCallback() {
						@Override
						public void onOpen(Controller controller) {
							runWithController(controller);
						}
					});
        } else {
			if ("photo".equals(evid.fileType)) {
				EvidHelper.loadThumb(mTvThumb, evid.evidName, evid.evidId,
						evid.storageNo, evid.evidType, false, new EvidHelper.OpenCallback() {
							@Override
							public void onOpen(Controller controller) {
								runWithController(controller);
							}
						});
			} else {
				ToastUtils.show("当前本地证据不是图片类型，请到PC端下载观看");
			}
        }
    }

	/**
	 * 切换证据副向分类
	 * @param evidCategory
	 */
	private void switchCategory(String title, String evidCategory) {
		// On success only the label changes to the chosen title; failure leaves it as it was.
		ApiClient.service(CaseApi.class).updateCategory(evid.evidId, evidCategory)
				.compose(ApiClient.defaultScheduler())
				.subscribe(new ResponseObserver<JsonObject>() {
					@Override
					public void onSuccess(JsonObject response) {
						mEvidType.setText(title);
						ToastUtils.show("切换成功");
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从备注界面返回的
		if (resultCode == RESULT_OK && requestCode == REMARK_REQUEST_CODE) {
			// A null data Intent leaves the remark unchanged.
			if (data != null) {
				String remark = data.getStringExtra("text");
				mTvRemark.setText(remark);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results for every request code reach this check; a grant opens the file and a denial
		// shows a notice.
		if (PermissionUtils.isGranted(permissions, grantResults)) {
			openLocalEvid();
		} else {
			new DialogBuilder().setTitle("提示").setMessage("存储权限未开启").setNegativeButton(null, null)
					.show(getActivity());
		}
	}
}
