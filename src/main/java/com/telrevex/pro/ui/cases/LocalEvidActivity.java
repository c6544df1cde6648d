/*
 * Collects local images as offline evidence for one case, prices them against the account balance,
 * and either uploads them and opens an upload dialog or saves them to the local database for later
 * batch filing. Picked image paths are deduplicated, hashed and read for EXIF position and time,
 * then reverse-geocoded one entry at a time through a chained GeoCoder callback. The inner adapter
 * reads the shared evidList, selectedEvidIds and editMode fields directly, so each change to them
 * is followed by a notify call. Uploading sends only entries still marked offline, swaps their
 * temporary ids for the ids in the reply, then hands all entries on.
 */
package com.telrevex.pro.ui.cases;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import core.app.dialog.SelectDialog;
import core.app.dialog.DialogBuilder;
import com.app.dialog.UploadDialog;
import com.app.network.AccountApi;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import com.app.ui.base.evid.upload.UploadTask;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.common.db.LocalDatabase;
import common.util.log.LogUtil;
import app.lib.util.CryptoUtils;
import com.lib.util.PermissionHelper;
import com.common.util.UiUtil;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.OrgBean;
import com.telrevex.pro.bean.StepBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.mine.RechargeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import helper.util.CommonUtil;
import helper.util.ExifUtil;
import helper.util.ImageLoadUtil;
import common.util.ToastUtils;

import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 本地离线证据存证
 */

public class LocalEvidActivity extends BaseActivity {

    /**
     * Read from the intent in initView and dereferenced there at once, so the launching screen
     * must supply the "caseBean" extra.
     */
    private CaseBean caseBean;
    /**
     * Taken from the "back" extra; passed to the category request, stamped on each new entry as
     * caseFlowId and sent as caseFlowId on upload.
     */
    private String flowId;

    public ImageAdapter imageAdapter;
    /**
     * Price per image, filled by loadPrice; it stays zero until that reply arrives, so any summary
     * drawn earlier shows a zero cost.
     */
    private int standardPrice;
    /**
     * Balance compared against cost in updateSummary; set by loadPrice and again whenever event 8
     * delivers a JSON object with a "total" value.
     */
    private int totalCount;
    /**
     * Ids of checked entries, shared with the adapter; delete and bulk category change act on it,
     * and both paths clear it afterwards.
     */
    public LinkedList<String> selectedEvidIds;
    /**
     * Entries in the order they were added; the adapter's item count and bindings come straight
     * from this list.
     */
    public List<EvidBean> evidList;
    private boolean editMode = false;
    /**
     * Null until the category reply has been mapped; the category dialog uses it as its item list
     * and picks from it by position.
     */
    public List<StepBean> stepList;
    /**
     * Copied onto each entry as it is added, so images added before the category reply arrives
     * keep the field's null value.
     */
    private String uniqueCode;

    @BindView(R.id.button1) public TextView btnGo;
    @BindView(R.id.btnBatchSave) public TextView btnBatchSave;
    @BindView(R.id.recycler_view) public RecyclerView mRecyclerView;
    @BindView(R.id.count) public TextView mCount;
    @BindView(R.id.tv_number) public TextView mNumber;
    @BindView(R.id.btn_select_all) public CheckBox mAllSelect;
    @BindView(R.id.tvMoney) public TextView myMoney;
    @BindView(R.id.etMoney) public TextView mStandardMoney;
    @BindView(R.id.org_name) public TextView mOrgName;
    @BindView(R.id.btn_add) public View btnAdd;
    @BindView(R.id.edit) public TextView tvEdit;
    @BindView(R.id.tv_detail) public TextView tvDetail;
    @BindView(R.id.detail) public View layoutDetail;
    @BindView(R.id.layoutEdit) public View layoutEdit;

    @Override
    public int getLayoutId() {
        return R.layout.local_evid_activity;
    }

    /**
     * Used both as the storage-permission request code and as the picker activity request code;
     * the two callbacks tell them apart by method.
     */
    private static final int REQUEST_CODE_PICK_IMAGES = 2;
    /**
     * Result for this code is ignored in onActivityResult.
     */
    private static final int REQUEST_CODE_SKIP = 1;

    /**
     * Order matters: the adapter is assigned before toggleEdit, which calls notifyDataSetChanged
     * on it, and the geocoder is built before any image can be added.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        Intent data = getIntent();
        caseBean = (CaseBean) data.getSerializableExtra("caseBean");
        flowId = data.getStringExtra("back");
        getTitleBar().setTitle(caseBean.caseName);
        mOrgName.setText(caseBean.orgName);

        bindViews();
        evidList = new LinkedList<>();
        selectedEvidIds = new LinkedList<>();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        final DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getDrawable(R.drawable.inset_left_right_divider_line));
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setAdapter(imageAdapter = new ImageAdapter());
        initGeocoder();
        // With no tag yet the detail area counts as expanded, so this first call collapses it.
        toggleDetail();
        // First call hides the edit bar and leaves editMode false, so checkboxes start hidden.
        toggleEdit();
        loadSteps(caseBean.caseId, flowId);
        loadPrice();
    }

    /**
     * The mapping function assigns stepList and uniqueCode as side effects; the subscriber does
     * nothing further, so later code reads the fields, not the emitted list.
     */
    private void loadSteps(String caseId, String flowId) {
        ApiClient.create(CaseApi.class)
                .getEvidCategories(caseId,flowId)
                .map(ResponseObserver.transform(new Function<JsonObject, List<StepBean>>() {
                    @Override
                    public List<StepBean> apply(@NotNull JsonObject jsonObject) throws Exception {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("categorys");
                        uniqueCode = ResponseObserver.getString(jsonObject,"uniqueCode");
                        int count = jsonArray.size();
                        stepList = new ArrayList<>();

                        for (int index = 0; index < count; index++) {
                            JsonObject temp = jsonArray.get(index).getAsJsonObject();
                            // The "desc" value becomes the title shown in the dialog and the
                            // "catagory" value becomes the content later copied into an entry's
                            // groupId.
                            stepList.add(new StepBean(ResponseObserver.getString(temp, "desc"), ResponseObserver.getString(temp, "catagory"),false));
                        }

                        return stepList;
                    }
                })).compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<StepBean>>() {
                    @Override
                    public void onSuccess(List<StepBean> bean) {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recharge code is tested before the result code, so a return from the recharge screen
        // is ignored whatever its result.
        if (requestCode == REQUEST_CODE_SKIP) {
            // returning from recharge: nothing to handle here
        } else if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == REQUEST_CODE_PICK_IMAGES) {
                    List<String> images = (List<String>) data.getSerializableExtra("images");
                    //数据录入
                    if (images == null) {
                        return;
                    }
                    // Each path goes through addImage, which drops duplicates; geocoding starts
                    // only once the whole batch is in, since geocodeMissing handles one entry per
                    // round trip.
                    for (String image: images) {
                        addImage(image);
                    }
                    geocodeMissing();
                }
            }
        }
    }

    /**
     * Cost is price times image count: 3 images at 5 per image gives 15, shown beside the count.
     * The add button disappears at 9 images, matching the 9-minus-size slot count handed to the
     * picker.
     */
    private void updateSummary() {
        imageAdapter.notifyDataSetChanged();
        final int imageCount = evidList.size();
        final int needMoney = this.standardPrice * imageCount;
        mNumber.setText(String.valueOf(imageCount));
        mCount.setText(String.valueOf(needMoney));
        UiUtil.setVisibility(btnAdd, imageCount < 9 ? View.VISIBLE : View.GONE);
        tvEdit.setVisibility(imageAdapter.isEmpty() ? View.GONE : View.VISIBLE);

        // Strictly greater, so a cost exactly equal to the balance still allows filing; 15 against
        // a balance of 10 switches to recharge mode.
        boolean meiQianLe = needMoney > totalCount;
        if (meiQianLe) {
            boolean noPermission;
            //没钱就立即充值吧
            btnBatchSave.setVisibility(View.GONE);
            btnGo.setText("立即充值");
            // A non-null tag marks recharge mode; onGo checks only null versus non-null, and the
            // else branch clears it.
            btnGo.setTag("meiqianle");
            // Child accounts are blocked from recharging; a main account is blocked unless
            // isCaseCreator accepts the case's storage and son user ids; with no current user the
            // button stays visible.
            if (OrgBean.isChildAccount() == false) {
                if (App.getCurrentUser() != null) {
                    UserBean userBean = App.getCurrentUser();
                    CaseBean acse = this.caseBean;
                    noPermission = !userBean.isCaseCreator(acse.storageUserId, acse.sonUserId);
                } else {
                    noPermission = false;
                }
            } else {
                noPermission = true;
            }

            btnGo.setVisibility(noPermission ? View.GONE : View.VISIBLE);
            if (noPermission) {
                ToastUtils.show("余额不足，请联系案件创建人或其主账号进行充值");
            }
        } else {
            btnBatchSave.setVisibility(View.VISIBLE);
            btnGo.setVisibility(View.VISIBLE);
            btnGo.setText("申请存证");
            btnGo.setTag(null);
        }

    }

    /**
     * Only entries still marked offline trigger the prompt, so a list holding only uploaded
     * entries exits without asking; the dialog is not cancelable and its negative action finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        boolean needSave = false;
        if (evidList.isEmpty() == false) {
            for (EvidBean bean: evidList) {
                if (bean.isOfflineEvid()) {
                    needSave = true;
                    break;
                }
            }
        }

        if (needSave) {
            new DialogBuilder()
                    .setLayout(R.layout.dialog_sign_layout)
                    .setStyle(R.style.DialogTranslucent)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage("您还有本地证据未存证，是否放弃存证")
                    .setNegativeButton(null, this::onDiscardConfirmed)
                    .show(getActivity());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEvent(int what, Object obj) {
        // Event 8 carries a JSON balance and redraws the summary; event 5 closes this screen with
        // RESULT_OK. Objects of other types under event 8 are ignored.
        if (what == 8) {
            if (obj instanceof JsonObject) {
                totalCount = (int) ResponseObserver.getDouble((JsonObject) obj, "total");
                updateSummary();
            }
        } else if (what == 5) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delete and category change both require a non-empty selection; add asks for storage
     * permission and continues in onRequestPermissionsResult once the result arrives.
     */
    @OnClick({R.id.btn_add, R.id.btnBatchSave, R.id.btn_delete, R.id.evid_type, R.id.btn_select_all, R.id.edit, R.id.tv_detail})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                if (selectedEvidIds.isEmpty()) {
                    ToastUtils.show("请选择需要删除的证据");
                    return;
                }
                new DialogBuilder()
                        .setLayout(R.layout.dialog_sign_layout)
                        .setStyle(R.style.DialogTranslucent)
                        .setCancelable(false)
                        .setTitle("温馨提示")
                        .setMessage("确定移除文件吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("移除", this::onDeleteConfirmed)
                        .show(getActivity());
                break;
            case R.id.btn_add:
                PermissionHelper.request(getActivity(), REQUEST_CODE_PICK_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case R.id.btnBatchSave:
                startUpload(v, false);
                break;
            case R.id.btn_select_all:
                // The checkbox has already toggled when the click arrives, so isChecked is the new
                // state; checking adds only ids not yet selected, keeping the list free of
                // duplicates.
                if (((CheckBox)v).isChecked()) {
                    for (EvidBean bean: evidList) {
                        if (!selectedEvidIds.contains(bean.evidId)) {
                            selectedEvidIds.add(bean.evidId);
                        }
                    }
                } else {
                    selectedEvidIds.clear();
                }
                imageAdapter.notifyDataSetChanged();
                break;
            case R.id.edit:
                toggleEdit();
                break;
            case R.id.evid_type:
                if (selectedEvidIds.isEmpty()) {
                    ToastUtils.show("请选择需要设置分类的证据");
                    return;
                }
                // Passing null applies the chosen category to every selected entry instead of one.
                showCategoryDialog(null);
                break;
            case R.id.tv_detail:
                toggleDetail();
                break;
        }
    }

    /**
     * A null evidId means bulk mode over the selection; otherwise only that entry changes. The
     * click position indexes stepList directly, so the dialog must list items in stepList order.
     */
    private void showCategoryDialog(String evidId) {
        SelectDialog dialog = new SelectDialog();

        dialog.setItems(stepList)
                .setOnItemClickListener((parent, view, position, id) -> onCategorySelected(evidId, parent, view, position, id))
                .show(getActivity());
    }

    /**
     * The tag stores the state for the next call; null counts as true. Tag true collapses the
     * area, shows the down arrow and stores false; the next call then expands it.
     */
    private void toggleDetail() {
        boolean isExpand = tvDetail.getTag() == null || ((Boolean)tvDetail.getTag());
        if (isExpand) {
            tvDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_bottom, 0);
            layoutDetail.setVisibility(View.GONE);
        } else {
            tvDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_top, 0);
            layoutDetail.setVisibility(View.VISIBLE);
        }
        tvDetail.setTag(!isExpand);
    }

    /**
     * Same tag scheme as toggleDetail: a true or missing tag leaves edit mode, a false tag enters
     * it. Tag null gives editMode false; the following call sees false and sets editMode true with
     * the edit bar shown.
     */
    private void toggleEdit() {
        boolean isEdit = tvEdit.getTag() == null || ((Boolean)tvEdit.getTag());
        if (isEdit) {
            tvEdit.setText("编辑");
            layoutEdit.setVisibility(View.INVISIBLE);
        } else {
            tvEdit.setText("完成");
            layoutEdit.setVisibility(View.VISIBLE);
        }
        editMode = !isEdit;
        tvEdit.setTag(editMode);
        imageAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.button1)
    public void onGo(View v) {
        // Without a tag the button files the evidence and ends in the upload dialog; with the
        // recharge tag it opens the recharge screen instead.
        if (v.getTag() == null) {
            startUpload(v, true);
        } else {
            UiUtil.startForResult(this, RechargeActivity.class, REQUEST_CODE_SKIP);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PICK_IMAGES) {
            if(!PermissionHelper.isGranted(permissions, grantResults)) {
                ToastUtils.show("没有存储权限，不能进行下一步操作。请在权限管理界面开启！");
                return;
            }
            Intent intent = new Intent(this, LocalSelectActivity.class);
            // Passes the remaining slots of the 9-image cap: with 4 entries already listed, the
            // picker may return up to 5.
            intent.putExtra("index", 9 - evidList.size());
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGES);
        }
    }

    /**
     * Empty lists are refused before the button is disabled. Otherwise the pressed button stays
     * disabled for the 5000 ms delay and the upload; continueUpload and the upload observer's
     * onFinish turn both buttons back on.
     */
    private void startUpload(View v, boolean toRecharge) {
        if (evidList.isEmpty()) {
            ToastUtils.show("请选择上传的图片");
            return;
        }

        v.setEnabled(false);
        showLoading(toRecharge ? "数据提交中..." : getString(R.string.loading));
        v.postDelayed(() -> doUpload(toRecharge), 5 * 1000);
    }

    private void doUpload(boolean toRecharge) {
        uploadEvidence(toRecharge);
    }

    /**
     * In bulk mode every selected entry gets the category and the loop runs to the end; in single
     * mode it stops at the first id match. Selection and the select-all box are reset in both
     * modes.
     */
    private void onCategorySelected(String evidId, AdapterView<?> parent, View view, int position, long id) {
        StepBean bean = stepList.get(position);
        for (EvidBean evid: evidList) {
            if (evidId == null) {
                if (selectedEvidIds.contains(evid.evidId)) {
                    evid.setGroupName(bean.getTitle());
                    evid.groupId = bean.content;
                }
            } else if (evid.evidId.equals(evidId)) {
                evid.setGroupName(bean.getTitle());
                evid.groupId = bean.content;
                break;
            }
        }
        selectedEvidIds.clear();
        mAllSelect.setChecked(false);
        imageAdapter.notifyDataSetChanged();
    }

    private void onDiscardConfirmed(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        deleteSelected();
    }

    /**
     * For each selected id the iterator removes matching entries while scanning, which a for-each
     * removal would not allow. Only entries no longer offline are listed for the server: ids a and
     * b give ",a,b", and substring(1) drops the leading comma to send "a,b".
     */
    private void deleteSelected() {
        StringBuilder resIds = new StringBuilder();
        for (String evidId: selectedEvidIds) {
            for (Iterator<EvidBean> iterator = evidList.iterator(); iterator.hasNext(); ) {
                EvidBean bean = iterator.next();
                if (bean.evidId.equals(evidId)) {
                    if (bean.isOfflineEvid() == false) {
                        resIds.append(",").append(bean.evidId);
                    }
                    UploadTask.of(bean)
                            .setRunning(false);
                    iterator.remove();
                }
            }

        }

        // Local-only deletions make no request. When server ids exist, event 10 and RESULT_OK are
        // posted before the request is sent, and the subscriber takes no action on success or
        // error.
        if (resIds.length() > 0) {
            JsonArray jsonArray = new JsonArray();
            JsonObject temp = new JsonObject();
            temp.addProperty("caseId", caseBean.caseId);
            temp.addProperty("evidIds", resIds.substring(1));
            jsonArray.add(temp);

            final JsonObject json = new JsonObject();
            json.add("evidList", jsonArray);

            EventBus.getInstance().post(10);
            setResult(RESULT_OK, new Intent());

            ApiClient.create(CaseApi.class)
                    .deleteEvids(json)
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ResponseObserver<JsonObject>() {

                        @Override
                        public void onSuccess(JsonObject jsonObject) {

                        }

                        @Override
                        public void onError(int code, String message) {
                        }
                    });
        }
        // Runs for local and server deletions alike, so the count, cost and button states always
        // reflect the shrunken list.
        mAllSelect.setChecked(false);
        selectedEvidIds.clear();
        updateSummary();
    }

    //----------------------------------------------------定位采集
    private GeoCoder geoCoder;
    private CoordinateConverter coordConverter;
    /**
     * Entry whose reverse-geocode request is in flight; only one is tracked at a time, which is
     * why geocodeMissing breaks after issuing a single request.
     */
    private EvidBean pendingEvid;
    /**
     * Picks the first entry with a non-zero latitude and an empty address, converts its GPS
     * position to the map SDK's coordinates and requests a reverse geocode. The callback fills the
     * address and calls this again, so entries are handled in sequence until none qualify; entries
     * with latitude zero are skipped.
     */
    private void geocodeMissing() {
        for (EvidBean bean: evidList) {
            if (bean.getLatitude() != 0 && TextUtils.isEmpty(bean.address)) {
                this.pendingEvid = bean;
                coordConverter.coord(new LatLng(bean.getLatitude(), bean.getLongitude()));
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(coordConverter.convert()));
                break;
            }
        }
    }

    /**
     * Fetches the balance and a price list; the unit price is taken from the first item whose
     * itemCode is "019". The summary refresh sits in onFinish, outside the success path, so it
     * also runs after the early return when the list is missing.
     */
    private void loadPrice() {
        //查询余额
        ApiClient.create(AccountApi.class)
                .getChargeInfo(370, caseBean.storageUserId, caseBean.orgId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        totalCount = (int) ResponseObserver.getDouble(jsonObject, "total");
                        myMoney.setText(String.valueOf(totalCount));
                        JsonArray priceList = jsonObject.getAsJsonArray("chargeServerList");
                        if (priceList == null) {
                            return;
                        }
                        for (JsonElement json: priceList) {
                            JsonObject priceInfo = json.getAsJsonObject();
                            String itemCode = ResponseObserver.getString(priceInfo, "itemCode");
                            if ("019".equals(itemCode)) {
                                standardPrice = (int) ResponseObserver.getDouble(priceInfo, "unitPrice");
                                break;
                            }
                        }

                        // If no item matched, the field keeps its previous value, zero at first,
                        // and that is what the label shows.
                        mStandardMoney.setText(String.valueOf(standardPrice));
                        mStandardMoney.append(" 公证币/张");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        updateSummary();
                    }
                });
    }
    /**
     * The converter is set once to take GPS input; each geocodeMissing call sets a new coordinate
     * on it before converting.
     */
    private void initGeocoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            //详细地址 result.getAddress()
            //语义化地址 result.getSematicDescription()
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                LatLng latLng = reverseGeoCodeResult.getLocation();
                // If the result has no location, or no entry is pending, the chain stops here and
                // any remaining entries keep an empty address.
                if (latLng != null && pendingEvid != null) {
                    LogUtil.print("http toGeoLocation.lat", pendingEvid.lat, "address", reverseGeoCodeResult.getAddress(), reverseGeoCodeResult.getSematicDescription());
                    // The stored position is replaced by the rounded coordinates returned with the
                    // result, so after geocoding lat and lon hold converted values, not the raw
                    // EXIF ones.
                    pendingEvid.lat = String.valueOf(CommonUtil.round(latLng.latitude));
                    pendingEvid.lon = String.valueOf(CommonUtil.round(latLng.longitude));
                    pendingEvid.address = reverseGeoCodeResult.getAddress() + "," + reverseGeoCodeResult.getSematicDescription();
                    geocodeMissing();
                }
            }
        });

        coordConverter = new CoordinateConverter();
        coordConverter.from(CoordinateConverter.CoordType.GPS);
    }

    /**
     * A path already in the list is rejected with a toast and nothing is added. The file's MD5
     * later serves as fileId and guid in the upload and is the key for matching the server reply
     * back to entries.
     */
    private void addImage(String image) {
        File file = null;
        for (EvidBean bean: evidList) {
            if (bean.localPath.equals(image)) {
                //图片已重复
                ToastUtils.show("已去除重复图片");
                return;
            }
        }

        final EvidBean evidFile = new EvidBean();
        file = new File(image);
        evidFile.evidName = file.getName().replace(".jpg", "");
        evidFile.fileMd5 = CryptoUtils.FileDigest.md5(file);
        // Temporary id; uploadEvidence replaces it with the server's evidId once the reply is
        // matched by fileMd5.
        evidFile.evidId = "tmp" + System.currentTimeMillis();
        evidFile.userId = App.getCurrentUser().userId;
        evidFile.createUserName = App.getCurrentUser().getNotaryName();
        evidFile.evidType = 16;
        evidFile.localPath = image;
        evidFile.caseId = caseBean.caseId;
        evidFile.caseName = caseBean.caseName;
        evidFile.caseFlowId = this.flowId;
        evidFile.uniqueCode = this.uniqueCode;

        // The array holds latitude, longitude and time in that order; the time is cast to long for
        // startTime.
        double[] latLonTime = ExifUtil.readLatLonTime(image);
        evidFile.lat = String.valueOf(CommonUtil.round(latLonTime[0]));
        evidFile.lon = String.valueOf(CommonUtil.round(latLonTime[1]));
        evidFile.startTime = (long) latLonTime[2];

        evidList.add(evidFile);
        updateSummary();
    }
    //----------------------------------------------------本地图片adapter
    public class ImageAdapter extends BaseAdapter<EvidBean> implements View.OnClickListener {

        public LayoutInflater inflater;

        private ImageAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            return evidList.size();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.image_item, parent, false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EvidBean evidBean = evidList.get(position);
            if (evidBean.isOfflineEvid() == false) {
                ToastUtils.show("图片信息已上传，不可修改类型");
                return;
            }
            showCategoryDialog(evidBean.evidId);
        }

        /**
         * The tag holds the evidence id on checkboxes but the file path on thumbnails, so
         * localPath is an id in the checkbox case. Checking sets select-all only when every entry
         * is selected: 3 of 3 checks it, 2 of 3 leaves it clear.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag(R.id.image);
            if (tag == null) {
                return;
            }
            String localPath = (String) tag;
            switch (v.getId()) {
                case R.id.checkbox:
                    if (((CheckBox)v).isChecked()) {
                        selectedEvidIds.add(localPath);
                        mAllSelect.setChecked(selectedEvidIds.size() == evidList.size());
                    } else {
                        selectedEvidIds.remove(localPath);
                        mAllSelect.setChecked(false);
                    }
                    break;
                case R.id.image:
                    CommonUtil.previewImage(getActivity(), new File(localPath), caseBean.caseName);
                    break;
            }

        }

        /**
         * Reads the entry from evidList by position, not from the item argument. The default group
         * name is shown as a blank label, and checkbox visibility and state are recomputed on
         * every bind, so notify calls refresh both.
         */
        @Override
        public void bindItem(ViewHolder holder, EvidBean item, int position) {
            ImageView imageView = holder.getImageView(R.id.image);
            CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);

            EvidBean evidBean = evidList.get(position);
            holder.getTextView(R.id.tvType).setText("默认分组".equals(evidBean.getGroupName()) ? "" : evidBean.getGroupName());
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(selectedEvidIds.contains(evidBean.evidId));
            checkBox.setTag(R.id.image, evidBean.evidId);
            checkBox.setOnClickListener(this);
            //加载图片
            ImageLoadUtil.load(getActivity(), imageView, evidBean.localPath);


            imageView.setTag(R.id.image, evidBean.localPath);
            imageView.setOnClickListener(this);
        }
    }

    /**
     * Copies every entry, uploaded or not, into an array in list order and re-enables both
     * buttons. A true argument comes from the apply button and opens the upload dialog; false
     * comes from batch save and writes everything to the database.
     */
    private void continueUpload(boolean canceled) {
        int total = evidList.size();
        EvidBean[] evidFiles = new EvidBean[total];
        for (int i = 0; i < total; i++) {
            EvidBean bean = evidList.get(i);

            evidFiles[i] = bean;
        }

        btnGo.setEnabled(true);
        btnBatchSave.setEnabled(true);
        if (canceled) {
            UploadDialog dialog = new UploadDialog(getActivity(), evidFiles);
            dialog.show();
        } else {
            saveToDatabase(evidFiles);
        }
    }

    /**
     * With no database the screen stays open after the toast; the buttons were already re-enabled
     * in continueUpload. On success it posts event 10, sets RESULT_OK and closes.
     */
    private void saveToDatabase(EvidBean[] evidFiles) {
        LocalDatabase provider = App.getDb();
        if (provider == null) {
            ToastUtils.show("数据库为空，请关闭app再重新打开");
            return;
        }

        // Begin, save, mark successful, end: the transaction commits only because
        // setTransactionSuccessful is called before endTransaction.
        provider.beginTransaction();
        provider.save(evidFiles);
        provider.setTransactionSuccessful();
        provider.endTransaction();

        ToastUtils.show("加入批量存证成功");
        EventBus.getInstance().post(10);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Only entries still offline are sent, so a second run after a partial success skips entries
     * that already have server ids. When nothing is left to send the network call is skipped and
     * control goes straight to continueUpload.
     */
    private void uploadEvidence(boolean uploadToRecharge) {
        int total = evidList.size();

        JsonArray uploadList = new JsonArray();
        for (int i = 0; i < total; i++) {
            EvidBean bean = evidList.get(i);

            if (bean.isOfflineEvid() == false) {
                continue;
            }

            JsonObject fileJson = new JsonObject();
            fileJson.addProperty("fileId", bean.fileMd5);
            fileJson.addProperty("guid", bean.fileMd5);
            fileJson.addProperty("fileMd5", bean.fileMd5);
            fileJson.addProperty("fileName", bean.evidName);
            fileJson.addProperty("locationAddress", bean.address);
            fileJson.addProperty("locationLongitude", bean.lon);
            fileJson.addProperty("locationLatitude", bean.lat);
            fileJson.addProperty("obtainTime", bean.startTime);
            fileJson.addProperty("path", bean.localPath);
            fileJson.addProperty("evidCategory", bean.groupId);
            uploadList.add(fileJson);
        }

        if (uploadList.size() == 0) {
            hideLoading();
            continueUpload(uploadToRecharge);
            return;
        }

        JsonObject json = new JsonObject();
        json.add("uploadFileList", uploadList);
        json.addProperty("caseId", caseBean.caseId);
        json.addProperty("caseFlowId", flowId);
        // Notaries upload as type 1 under their notaryCaseNotaryId; other users upload as type 2
        // under their userId.
        if (App.isNotary()) {
            json.addProperty("uploadUserType", 1);
            json.addProperty("uploadUserId", App.getCurrentUser().notaryCaseNotaryId);
        } else {
            json.addProperty("uploadUserType", 2);
            json.addProperty("uploadUserId", App.getCurrentUser().userId);
        }

        json.addProperty("appName", getString(R.string.app_name));

        ApiClient.create(CaseApi.class)
                .uploadOfflineEvids(json)
                .map(ResponseObserver.transform(new Function<JsonObject, Object>() {

                    // Each reply row is matched to an entry by fileMd5 equal to fileId; the first
                    // match takes the server evidId and is stored through saveLocalEvidFileInfo.
                    // Rows with no matching entry are skipped, and this runs before the subscriber
                    // sees the reply.
                    @Override
                    public Object apply(JsonObject jsonObject) throws Exception {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("uploadEvidVoList");
                        int size = jsonArray.size();
                        for (int i = 0; i < size; i++) {
                            JsonObject evidJson = jsonArray.get(i).getAsJsonObject();
                            String evidId = ResponseObserver.getString(evidJson, "evidId");
                            String fileId = ResponseObserver.getString(evidJson, "fileId");

                            for (EvidBean bean: evidList) {
                                if (bean.fileMd5.equals(fileId)) {
                                    bean.evidId = evidId;
                                    EvidBean.saveLocalEvidFileInfo(bean);
                                    break;
                                }
                            }
                        }

                        return jsonObject;
                    }
                }))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // Reached only after the ids are rewritten, so the dialog or database save
                        // sees the server evidIds.
                        continueUpload(uploadToRecharge);
                    }

                    @Override
                    public void onFinish() {
                        // Runs on success and failure alike, re-enabling both buttons and clearing
                        // the loading indicator.
                        btnGo.setEnabled(true);
                        btnBatchSave.setEnabled(true);
                        hideLoading();
                    }
                });

    }

}
