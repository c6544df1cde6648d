/*
 * Lists a case's variables for editing. initView fills CaseVarAdapter from the list passed to
 * start, and tapping a row hands that variable, the org id and its position to
 * VerifyHelper.editCaseVar. Event 21 returns updated values: the row at the given position is
 * patched at once, then loadVarList reloads the full list from the server, merging group variables
 * and dropping the first WORK_REMIND item. dataChanged records any such edit so that event 19 is
 * posted when the screen is destroyed. Rows can be long-pressed to copy their value, and notary
 * builds show a verify action on "management" variables.
 */
package com.telrevex.pro.ui.cases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.BindView;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.bean.CaseVarBean;
import com.telrevex.pro.bean.CaseVarGroupBean;
import com.telrevex.pro.bean.CaseVarValueBean;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import h.a.ClipboardUtil;

import java.util.ArrayList;

public class CaseInfoEditActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    private CaseVarAdapter adapter;

    private String caseId;
    private String caseOrgId;
    /**
     * Set by any event 21 and read only in onDestroy.
     */
    private boolean dataChanged = false;

    /**
     * The list travels as an intent extra under "caseVarInfo", and initView casts it back to an
     * ArrayList.
     */
    public static void start(Activity activity, String caseId, String caseOrgId, ArrayList<CaseVarBean> list) {
        Intent intent = new Intent(activity, CaseInfoEditActivity.class);
        intent.putExtra("caseId", caseId);
        intent.putExtra("caseOrgId", caseOrgId);
        intent.putExtra("caseVarInfo", list);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.case_info_edit_activity;
    }

    @Override
    public void initView(Bundle bundle) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The value 1 is the vertical orientation, so dividers go between rows.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        adapter = new CaseVarAdapter();
        mRecyclerView.setAdapter(adapter);

        ArrayList<CaseVarBean> varList = (ArrayList<CaseVarBean>) getIntent().getSerializableExtra("caseVarInfo");
        caseId = getIntent().getStringExtra("caseId");
        caseOrgId = getIntent().getStringExtra("caseOrgId");
        adapter.setData(varList);

        registerEvent();
    }

    @Override
    public void onEvent(int msgID, Object msg) {
        if (msgID == 21) {
            JsonObject response = (JsonObject) msg;
            // A missing position becomes -1, which skips the in-place patch; for example, position
            // 5 with three rows is ignored too, and only the reload runs.
            int pos =  response.has("position") ?  ResponseObserver.getInt(response, "position") : -1;
            ArrayList<CaseVarValueBean> list = new Gson().fromJson(response.get("updatedCaseVarValueBean"), new TypeToken<ArrayList<CaseVarValueBean>>() {}.getType());
            dataChanged = true;
            if (pos >= 0 && pos < adapter.getItemCount()) {
                adapter.getItem(pos).list = list;
                adapter.notifyDataSetChanged();
            }
            // The list is reloaded even when the patch was skipped.
            loadVarList();
        }
    }


    @Override
    public void onActivityResult(int i, int i2, @Nullable Intent intent) {
        super.onActivityResult(i, i2, intent);
        VerifyHelper.onActivityResult(this, i, i2, intent);
    }

    @Override
    public void onDestroy() {
        if (dataChanged) {
            // Event 19 is posted only if at least one edit came back while the screen was open.
            EventBus.getInstance().post(19);
        }
        super.onDestroy();
    }

    private void loadVarList() {
        showLoading(getString(R.string.loading));
        ApiClient.create(CaseApi.class)
                .getCaseVarList("1", caseId, null)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        ArrayList<CaseVarBean> varList  = new Gson().fromJson(response.get("list"), new TypeToken<ArrayList<CaseVarBean>>() {}.getType());

                        ArrayList<CaseVarGroupBean> moreList = new Gson().fromJson(response.get("tyGroupList"), new TypeToken<ArrayList<CaseVarGroupBean>>() {}.getType());
                        // Group variables are merged in before the WORK_REMIND filter runs.
                        CaseFlowBean.groupListAddToVarList(moreList, varList);

                        // 去掉第一个 WORK_REMIND 变量
                        int len = varList == null ? 0 : varList.size();
                        for (int i = 0; i < len; i++) {
                            CaseVarBean caseVarBean = varList.get(i);
                            if (caseVarBean.list != null
                                    && caseVarBean.list.size() >= 1
                                    && "WORK_REMIND".equals(caseVarBean.list.get(0).varCode)
                            ) {
                                varList.remove(i);
                                break;
                            }
                        }
                        adapter.setData(varList);
                    }

                    @Override
                    public void onFinish() {
                        // The base onFinish runs before the loading indicator shown at the start
                        // of loadVarList is hidden.
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    public static BaseActivity getContextForSelect(CaseInfoEditActivity activity) {
        return activity.getActivity();
    }
    public static String getCaseOrgId(CaseInfoEditActivity activity) {
        return activity.caseOrgId;
    }

    public static BaseActivity getContextForUpdate(CaseInfoEditActivity activity) {
        return activity.getActivity();
    }

    /**
     * Static accessors give callers outside this class access to the activity's context, org id
     * and adapter.
     */
    public static CaseVarAdapter getAdapter(CaseInfoEditActivity activity) {
        return activity.adapter;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go straight to VerifyHelper.
        VerifyHelper.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    public class CaseVarAdapter extends BaseAdapter<CaseVarBean> {
        /**
         * The constructor is private, so only the activity creates this adapter.
         */
        private CaseVarAdapter() {}

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.case_info_edit_item, parent, false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CaseVarBean bean = getItem(position);
            // The row position is passed along with -1.
            VerifyHelper.editCaseVar(getContextForSelect(CaseInfoEditActivity.this), bean, getCaseOrgId(CaseInfoEditActivity.this), -1, position);
        }

        private boolean copyValue(View view) {
            // The tag holds the row position set in bindItem, so it must be an Integer.
            int pos = (Integer) view.getTag();
            CaseVarBean bean = getItem(pos);
            // An empty value returns false, so the long press is not consumed.
            if (TextUtils.isEmpty(bean.getVarValue())) {
                return false;
            }
            ClipboardUtil.copyText(getApplicationContext(), bean.getVarValue(), "");
            return true;
        }

        private void onManageClick(View view) {
            int pos = (Integer) view.getTag();
            CaseVarBean bean = getItem(pos);
            VerifyHelper.verifyManagement(getContextForUpdate(CaseInfoEditActivity.this), bean.getVarValue());
        }

        @Override
        public void bindItem(ViewHolder holder, CaseVarBean item, int position) {

            TextView tvTitle = holder.getTextView(R.id.tvTitle);
            TextView tvContent = holder.getTextView(R.id.tvContent);
            ImageView ivPoint = holder.getImageView(R.id.ivNext);
            View mustView = holder.getView(R.id.ivMust);
            TextView tvVerify = holder.getTextView(R.id.tvVerify);

            // The first value bean, or null when the list is null or empty, decides whether the
            // edit arrow and the verify action appear.
            CaseVarValueBean bean = item.list != null && item.list.size() > 0 ? item.list.get(0) : null;
            tvTitle.setText(item.varName);
            String content = item.getVarValue();
            tvContent.setText(content);
            tvContent.setHint(item.getHint());
            mustView.setVisibility(item.hasNotNullVar() ? View.VISIBLE : View.INVISIBLE);

            // The arrow is hidden only when a first value exists and reports cannotEdit.
            ivPoint.setVisibility(bean != null && bean.cannotEdit() ? View.GONE : View.VISIBLE);

            ivPoint.setImageResource("location".equals(item.varType) ?
                    R.mipmap.ic_location : R.mipmap.ic_next_gray2);

            // Tags are reset on every bind so that recycled views point at their current row.
            holder.itemView.setTag(position);
            holder.itemView.setOnLongClickListener(view -> copyValue(view));

            // Verify shows only when the content is non-empty, App.isNotary() is true, and a first
            // value exists with varCode "management".
            tvVerify.setVisibility(TextUtils.isEmpty(content) || (!App.isNotary()) || bean == null
                    || !"management".equals(bean.varCode)
                    ? View.GONE : View.VISIBLE);
            tvVerify.setTag(position);
            tvVerify.setOnClickListener(view -> onManageClick(view));
        }
    }


}
