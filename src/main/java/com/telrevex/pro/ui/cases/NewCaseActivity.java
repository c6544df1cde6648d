/*
 * Drives a three-step form for creating a case: pick a case type, then a second-level
 * configuration, then an organisation. Each step's options come from CaseApi and are cached in a
 * list field, and each step is picked in a SelectDialog. A pick stores the choice in a view tag or
 * a selected* field, calls clearSelectionFrom to clear every step below it, and quietly prefetches
 * the next step's options. When a case type has no second-level configurations, the second-type
 * row is hidden and the organisation is taken from the current user. The next button checks the
 * fields in order, then creates a simple case, creates a full case, or first asks which flow steps
 * get the express number. On success it opens CaseEvidActivity and finishes.
 */
package com.telrevex.pro.ui.cases;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.CaseSecondTypeBean;
import com.telrevex.pro.bean.ExpressInfo;
import com.telrevex.pro.bean.OrgBean;
import com.telrevex.pro.bean.StepBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.web.WebActivity;

import core.app.dialog.SelectDialog;
import core.app.dialog.SelectDialog;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import d.l.g.NumberParser;

import io.reactivex.Observable;

import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

//新建案件
public class NewCaseActivity extends BaseActivity {

    /**
     * Root code sent as the top-level query to getCaseTypes and also as the second argument of
     * getCaseConfigs.
     */
    private static final String CASE_TYPE_ROOT_CODE = "1";

    /**
     * Selectors for showOptionList and clearSelectionFrom; in clearSelectionFrom, TYPE_CASE falls
     * through into TYPE_SECOND_TYPE.
     */
    private static final int TYPE_CASE = 1;
    private static final int TYPE_SECOND_TYPE = 2;
    private static final int TYPE_ORG = 3;

    @BindView(R.id.case_name)
    public EditText mCaseName;
    /**
     * Its tag holds the chosen case type id (the StepBean content). It stays null until a type is
     * picked, and the second-type click and submit both read it.
     */
    @BindView(R.id.case_type)
    public TextView mCaseType;
    /**
     * Its tag holds the chosen type's index in caseTypeList. The view is shown only when that type
     * has a non-empty guide URL.
     */
    @BindView(R.id.case_url)
    public View mCaseUrl;
    @BindView(R.id.second_case_type)
    public TextView mCaseSecondType;
    @BindView(R.id.case_remark)
    public EditText mCaseRemark;
    @BindView(R.id.org_name)
    public TextView mOrgName;
    @BindView(R.id.btn_next)
    public View btnNext;

    /**
     * Filled on the first case-type click and reused after that; a non-empty list skips the
     * request.
     */
    private List<StepBean> caseTypeList = new ArrayList<>();
    /**
     * Null means not yet loaded for the current case type. An empty list after loading means the
     * type has no second-level configurations.
     */
    private List<StepBean> secondTypeList;
    /**
     * Null until loaded for the chosen second type, and reset to null whenever the case type or
     * second type changes.
     */
    private List<StepBean> orgList;

    /**
     * Flow config ids picked in the express dialog and sent with createCase. It becomes null when
     * no flows are configured.
     */
    private List<Long> stepIds = new ArrayList<>();

    /**
     * Set only in onSecondTypeSelected. It gates the organisation click and supplies the config
     * id, name and charge code to createCase.
     */
    private CaseSecondTypeBean selectedSecondType;
    /**
     * Set by an organisation pick, or from the current user when the case type has no second
     * types.
     */
    private OrgBean selectedOrg;

    /**
     * Read from the intent extra "expressInfo". Null means the case is created with empty express
     * fields.
     */
    private ExpressInfo expressInfo;

    @Override
    public int getLayoutId() {
        return R.layout.new_case_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // With no logged-in user, initView returns before reading the intent, so expressInfo stays
        // null.
        if (App.getCurrentUser() == null) {
            return;
        }
        expressInfo = (ExpressInfo) getIntent().getSerializableExtra("expressInfo");
        // The guide link stays hidden until a case type with a non-empty url is picked.
        mCaseUrl.setVisibility(View.GONE);
    }

    @OnClick({R.id.case_type,
            R.id.second_case_type,
            R.id.case_url,
            R.id.btn_next,
            R.id.org_notary_name})
    public void onCLick(View view) {
        switch (view.getId()) {
            case R.id.case_type:
                loadCaseTypes();
                break;
            case R.id.second_case_type: {
                // The tag is set only in onCaseTypeSelected, so null means no case type has been
                // chosen.
                if (mCaseType.getTag() == null) {
                    ToastUtils.show("请先选择案件类型");
                    return;
                }

                // 案件二级类型选择存在记录，则直接显示操作列表
                if (secondTypeList != null && secondTypeList.size() > 0) {
                    showOptionList(TYPE_SECOND_TYPE);
                    return;
                }

                // 当前选择的案件类型
                String caseTypeId = (String) mCaseType.getTag();

                // Reached when the list is null (not loaded, cleared, or after an error) or loaded
                // but empty; both cases request it again and show the dialog.
                loadSecondTypes(caseTypeId, true);
                break;
            }
            case R.id.org_notary_name: {
                if (selectedSecondType == null) {
                    ToastUtils.show("请先选择案件类型及其二级类型");
                    return;
                }

                // A list prefetched by onSecondTypeSelected is shown at once. A null or empty list
                // is requested again.
                if (orgList != null && orgList.size() > 0) {
                    showOptionList(TYPE_ORG);
                    return;
                }

                loadOrgs(selectedSecondType.caseConfigId, true);
                break;
            }
            case R.id.case_url: {
                // onCaseTypeSelected set the tag to an index in caseTypeList; -1 covers an
                // untagged view.
                int     position = view.getTag() == null ? -1 : (int) view.getTag();
                /**
                 * 获取对应案件选择列表的position
                 */
                if (position != -1) {
                    //　传递指定url
                    new WebActivity.Build(caseTypeList.get(position).url,"操作指引").show(getActivity());
                }
                break;
            }
            case R.id.btn_next: {
                // True only when the list is loaded and either a second type is chosen or the list
                // is empty. For example, a loaded list of 3 entries with none picked gives false,
                // and so does a list still null.
                boolean mNeedSecondType = secondTypeList != null && (mCaseSecondType.getText().length() > 0 || secondTypeList.size() <= 0);
                //二级类型列表未加载，或列表有数据但未选择二级类型时提示
                if (!ToastUtils.showIf(mCaseName.length() == 0, "案件名不能为空")) {
                    if (!ToastUtils.showIf(mCaseType.length() == 0, "请选择案件类型")) {
                        if (!ToastUtils.showIf(!mNeedSecondType, "请选择二级类型")) {
                            if (!ToastUtils.showIf(mOrgName.length() == 0, "请选择公证处")) {
                                // To get here with an empty second type, the loaded list must have
                                // been empty. So the case is created from name, remark and type
                                // alone, with no config, organisation or steps.
                                if (mCaseSecondType.getText().length() == 0) {
                                    //直接创建案件
                                    submitCaseRequest(false);
                                    return;
                                }

                                // With express info, flow steps are chosen first, and
                                // queryExpressFlows ends in submitCase.
                                if (expressInfo != null) {
                                    // 查询流程
                                    queryExpressFlows();
                                } else {
                                    submitCase();
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    //案件提交
    private void submitCase() {
        submitCaseRequest(true);
    }

    /**
     * True selects createCase with config, steps, organisation and four express key/value pairs.
     * False selects createSimpleCase with name, remark and type only. btnNext is disabled until
     * onFinish.
     */
    private void submitCaseRequest(final boolean needSubmitSecondType) {
        final String caseName = mCaseName.getText().toString();
        final String caseRemark = mCaseRemark.getText().toString();
        final String caseTypeId = (String) mCaseType.getTag();
        btnNext.setEnabled(false);
        /**
         * 上传案件
         */
        String caseConfigId = null;
        String caseConfigName = "";
        String caseConfigChargeCode = null;

        // With no second type, caseConfigId and the charge code stay null and the name stays
        // empty.
        if (selectedSecondType != null) {
            // 具体二级案件类型配置必填更新
            caseConfigId = selectedSecondType.caseConfigId;
            caseConfigName = selectedSecondType.caseConfigName;
            caseConfigChargeCode = selectedSecondType.caseConfigChargeCode;
        }

        // Without express info, every express key and value is sent as an empty string.
        final boolean emptyExpressInfo = expressInfo == null;

        Observable observable;
        showLoading(getString(R.string.loading));

        // This branch reads selectedOrg.orgId, so it relies on an organisation having been picked
        // or filled from the user.
        if (needSubmitSecondType) {
            observable = ApiClient.create(CaseApi.class).createCase(caseName,
                    caseRemark,
                    caseTypeId,
                    caseConfigId,
                    caseConfigName,
                    caseConfigChargeCode,
                    emptyExpressInfo ? "" : "YDHM",
                    emptyExpressInfo ? "" : expressInfo.expressCode,
                    stepIds,
                    selectedOrg.orgId,
                    emptyExpressInfo ? "" : "WLGSMC",
                    emptyExpressInfo ? "" : expressInfo.expressCompany,
                    emptyExpressInfo ? "" : "KDQSRQ",
                    emptyExpressInfo ? "" : expressInfo.expressReceiptTime,
                    emptyExpressInfo ? "" : "SJRJJRSJH",

                    emptyExpressInfo ? "" : expressInfo.expressMobile);
        } else {
            observable = ApiClient.create(CaseApi.class).createSimpleCase(caseName,
                    caseRemark,
                    caseTypeId);
        }
        // Copies captured by the observer, so the new CaseBean uses the values that were sent.
        final String finalCaseTypeId = caseTypeId;
        final String finalCaseConfigId = caseConfigId;
        observable.compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                hideLoading();
                ToastUtils.show("案件创建成功");
                EventBus.getInstance().post(6);

                // Builds the case from form values plus caseId, storageUserId and sonUserId from
                // the response, then hands it to CaseEvidActivity.
                CaseBean newCase = new CaseBean();
                newCase.caseName = caseName;
                newCase.caseId = ResponseObserver.getString(response, "caseId");

                newCase.orgId = selectedOrg.orgId;
                newCase.orgName = mOrgName.getText().toString();

                newCase.storageUserId = ResponseObserver.getString(response, "storageUserId");
                newCase.sonUserId = ResponseObserver.getString(response, "sonUserId");

                newCase.caseStatus = "0";
                newCase.caseType = finalCaseTypeId;

                newCase.caseConfigId = finalCaseConfigId;

                CaseEvidActivity.start(getActivity(),
                        newCase);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
                btnNext.setEnabled(true);
            }
        });

    }

    //运单号码查询
    private void queryExpressFlows() {
        // Disabled while flows are queried and re-enabled in onFinish. The later submitCase
        // disables it again for its own request.
        btnNext.setEnabled(false);
        /**
         * 运单号查询
         */
        ApiClient.create(CaseApi.class).getFlowConfigs(selectedSecondType.caseConfigId, "运单号码").compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                JsonArray list;

                if (response.has("list")) {
                    list = response.get("list").getAsJsonArray();
                } else {
                    list = null;
                }

                // With no matching flows, stepIds becomes null and the case is submitted at once.
                if (list == null || list.size() <= 0) {
                    stepIds = null;
                    submitCase();
                } else {
                    int len = list.size();
                    List<StepBean> flows = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        JsonObject flow = list.get(i).getAsJsonObject();
                        // Title is flowName and content is flowConfigId; the positive button turns
                        // content into a long with NumberParser.
                        flows.add(new StepBean(ResponseObserver.getString(flow, "flowName"),
                                ResponseObserver.getString(flow, "flowConfigId"),
                                ""
                        ));
                    }

                    List<StepBean> customFlows = new ArrayList<>();
                    customFlows.addAll(0, flows);
                    SelectDialog dlg = new SelectDialog(getActivity(), "运单号码：" + expressInfo.expressCode);
                    // Multi-select dialog. Only the positive button submits, so closing the dialog
                    // any other way creates no case.
                    dlg.setMessage("请确认将该运单号码添加到新案件的流程").setItems(customFlows).setNegativeButton(null, null).setMultiSelect(true).setPositiveButton(null, (dialog, which) -> {
                        List<Object> sj = ((SelectDialog) dialog).getSelected();

                        stepIds = new ArrayList<>();
                        // getSelected returns the StepBeans given to setItems, so the double cast
                        // reads them back as StepBean.
                        for (StepBean stepBean : (List<StepBean>) (List) sj) {
                            stepIds.add(NumberParser.toLong(stepBean.content));
                        }

                        submitCase();
                    });

                    dlg.show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                btnNext.setEnabled(true);
            }
        });
    }

    //案件类型选择框
    private void loadCaseTypes() {
        // A cached list skips the request.
        if (caseTypeList.size() != 0) {
            showOptionList(TYPE_CASE);
            return;
        }

        /**
         * 查询顶级类型 type=1
         */

        showLoading(getString(R.string.loading));

        ApiClient.create(CaseApi.class).getCaseTypes(NewCaseActivity.CASE_TYPE_ROOT_CODE).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                hideLoading();
                JsonArray caseTypes;

                if (response.has("caseTypes")) {
                    caseTypes = response.get("caseTypes").getAsJsonArray();
                } else {
                    caseTypes = null;
                }

                // Only a missing key shows the toast; an empty array still opens an empty dialog.
                if (caseTypes == null) {
                    ToastUtils.show("未配置案件类型");
                    return;
                }

                int len = caseTypes.size();
                // Cleared before refilling so a repeated reply does not duplicate entries.
                caseTypeList.clear();
                for (int i = 0; i < len; i++) {
                    JsonObject caseType = caseTypes.get(i).getAsJsonObject();

                    // Content holds the type id used as the mCaseType tag; url holds the guide
                    // link behind mCaseUrl.
                    StepBean bean = new StepBean(
                            ResponseObserver.getString(caseType, "caseTypeName"),
                            ResponseObserver.getString(caseType, "caseType"),
                            ResponseObserver.getString(caseType, "guideUrl")
                    );
                    caseTypeList.add(bean);
                }
                showOptionList(TYPE_CASE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }


    /**
     * True shows a loading dialog and opens the list after loading. False is the silent prefetch
     * from onSecondTypeSelected.
     */
    private void loadOrgs(String caseConfigId, boolean needShowListAfterLoad) {
        if (needShowListAfterLoad) {
            showLoading(getString(R.string.loading));
        }

        ApiClient.create(CaseApi.class).getCaseOrgs(caseConfigId).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                hideLoading();
                // A reply for a configuration that is no longer picked is dropped.
                if (selectedSecondType == null || !TextUtils.equals(caseConfigId, selectedSecondType.caseConfigId)) {
                    return;
                }
                JsonArray list;

                if (response.has("list")) {
                    list = response.get("list").getAsJsonArray();
                } else {
                    list = null;
                }

                // An empty reply leaves orgList as it was, null after clearSelectionFrom, so the
                // next click asks again.
                if (list == null || list.size() == 0) {
                    ToastUtils.show("公证处配置为空");
                    return;
                }

                orgList = new ArrayList<>();
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    JsonObject child = list.get(i).getAsJsonObject();

                    StepBean bean = new StepBean(
                            ResponseObserver.getString(child, "orgName"),
                            ResponseObserver.getString(child, "orgId"),
                            null
                    );

                    orgList.add(bean);
                }

                if (needShowListAfterLoad) {
                    showOptionList(TYPE_ORG);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
        });
    }

    /**
     * True shows a loading dialog and opens the list after loading. False is the prefetch started
     * by a case-type pick.
     */
    private void loadSecondTypes(String caseTypeId, boolean needShowListAfterLoad) {
        if (needShowListAfterLoad) {
            showLoading(getString(R.string.loading));
        }
        /**
         * 选择案件类型后二级配置项
         */

        ApiClient.create(CaseApi.class).getCaseConfigs(caseTypeId, CASE_TYPE_ROOT_CODE).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                hideLoading();
                JsonArray list;

                if (response.has("list")) {
                    list = response.get("list").getAsJsonArray();
                } else {
                    list = null;
                }

                // Set before the empty check, so an empty reply still marks the list as loaded;
                // this lets btn_next continue with no second type.
                secondTypeList = new ArrayList<>();
                if (list == null || list.size() == 0) {
                    // No second types: the second-type row is hidden and the organisation is
                    // filled from the current user.
                    applyOrgSection(true);
                } else {
                    applyOrgSection(false);

                    int len = list.size();
                    for (int i = 0; i < len; i++) {
                        JsonObject child = list.get(i).getAsJsonObject();

                        StepBean bean = new StepBean(
                                ResponseObserver.getString(child, "caseConfigName"),
                                ResponseObserver.getString(child, "caseConfigId"),
                                ResponseObserver.getString(child, "caseConfigChargeCode")
                        );
                        secondTypeList.add(bean);
                    }

                    // On the prefetch path the list is only cached and shown on the next click.
                    if (needShowListAfterLoad) {
                        showOptionList(NewCaseActivity.TYPE_SECOND_TYPE);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                applyOrgSection(false);
            }
        });
    }

    /**
     * Each dialog is bound to one cached list and to the handler that records a pick from it.
     */
    private void showOptionList(int type) {
        switch (type) {
            case TYPE_CASE:
                new SelectDialog()
                        .setItems(caseTypeList)
                        .setOnItemClickListener((parent, selectedView, position, id) -> onCaseTypeSelected(parent, selectedView, position, id))
                        .show(getActivity());
                break;
            case TYPE_SECOND_TYPE:
                new SelectDialog()
                        .setItems(secondTypeList)
                        .setOnItemClickListener((parent, selectedView, position, id) -> onSecondTypeSelected(parent, selectedView, position, id))
                        .show(getActivity());
                break;
            case TYPE_ORG:
                new SelectDialog()
                        .setItems(orgList)
                        .setOnItemClickListener((parent, selectedView, position, id) -> onOrgSelected(parent, selectedView, position, id))
                        .show(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * TYPE_CASE has no break, so it clears second type, organisation and both cached lists.
     * TYPE_SECOND_TYPE clears only the organisation and its list.
     */
    private void clearSelectionFrom(int type) {
        switch (type) {
            case TYPE_CASE: {
                selectedSecondType = null;
                mCaseSecondType.setText("");
                secondTypeList = null;
            }
            // 继续清除公证处选择
            case TYPE_SECOND_TYPE: {
                selectedOrg = null;
                mOrgName.setText("");
                // The fetched orgs belong to the previous configuration.
                orgList = null;
            }
        }
    }

    //根据有无二级类型决定是否显示二级类型选择框，以及公证处选择框是否可用
    private void applyOrgSection(boolean noSecondType) {
        // The parents of the two text views are treated as whole rows, for hiding or disabling.
        View secondTypeSection = (View) mCaseSecondType.getParent();
        View orgSection = (View) mOrgName.getParent();

        secondTypeSection.setVisibility(noSecondType ? View.GONE : View.VISIBLE);
        // The organisation row is disabled when it is filled from the user rather than picked.
        orgSection.setEnabled(!noSecondType);

        if (noSecondType) {
            UserBean user;
            // With no logged-in user the row is still hidden, but no organisation is filled.
            if ((user = App.getCurrentUser()) == null) {
                return;
            }

            selectedOrg = new OrgBean();
            selectedOrg.orgName = user.getOrgName();
            selectedOrg.orgId = user.getNotaryCaseOrgId();

            mOrgName.setText(selectedOrg.orgName);
        }
    }

    private void onCaseTypeSelected(AdapterView parent, View selectedView, int position, long id) {
        StepBean item = caseTypeList.get(position);

        //选择案件类型后显示　文本　和　对应的　指引帮助说明
        mCaseType.setText(item.title);
        mCaseType.setTag(item.content);
        mCaseUrl.setTag(position);
        mCaseUrl.setVisibility(item.url != null && item.url.length() > 0 ? View.VISIBLE : View.GONE);

        // Runs before the prefetch, so no second type or organisation from the old case type is
        // kept.
        clearSelectionFrom(TYPE_CASE);
        loadSecondTypes(item.content, false);
    }

    private void onSecondTypeSelected(AdapterView parent, View selectedView, int position, long id) {
        StepBean item = secondTypeList.get(position);
        // Built from content (config id), title (config name) and url, which loadSecondTypes
        // filled with the charge code.
        selectedSecondType = new CaseSecondTypeBean(item.content, item.getTitle(), item.url);
        mCaseSecondType.setText(item.title);
        // Clears only the organisation; TYPE_CASE here would also wipe the selectedSecondType just
        // set.
        clearSelectionFrom(TYPE_SECOND_TYPE);

        // Silent prefetch; loadOrgs drops the reply if another configuration is picked before it
        // arrives.
        loadOrgs(item.content, false);
    }

    private void onOrgSelected(AdapterView parent, View selectedView, int position, long id) {
        StepBean item = orgList.get(position);
        selectedOrg = new OrgBean();
        selectedOrg.orgName = item.getTitle();
        // Content holds the orgId stored by loadOrgs.
        selectedOrg.orgId = item.content;

        mOrgName.setText(selectedOrg.orgName);
    }
}
