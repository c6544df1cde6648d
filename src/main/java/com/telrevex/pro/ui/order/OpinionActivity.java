/*
 * Shows one or more opinion records in a list, lets the user fill each answer by tapping it, and
 * sends the answers to the server. The intent chooses between the consult and interview layouts.
 * It also chooses whether the records come from the caller (add mode) or start as one new record
 * for a subject (edit mode). When an adapter inflates a row, it builds a shared static text
 * template from the row's labels. Taps reach onClick through the position stored in each view's
 * tag, and the dialogs write the choice back into the bean through updateOpinionField. On save,
 * buildOpinionRequest fills the template once per bean, and saveOpinion or submitAddOpinion posts
 * the resulting array.
 */
package com.telrevex.pro.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.OpinionBean;
import com.telrevex.pro.bean.StepBean;
import com.telrevex.pro.bean.UserBean;

import com.core.dialog.InputDialog;
import core.app.dialog.SelectDialog;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lib.util.ActivityNavigator;
import d.l.g.DataUtils;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OpinionActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.btnSave)
    public Button btnSave;
    public BaseAdapter<OpinionBean> adapter;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    public LayoutInflater inflater;
    /**
     * Selects the adapter, the template arguments and the follow-up screen after adding; read from
     * the "consult" extra, which defaults to true when absent.
     */
    private boolean isConsult = false;

    /**
     * True when started through startAddOpinion: beans arrive in the "list" extra, request items
     * carry order fields, and save goes through submitAddOpinion.
     */
    private boolean isAdd;
    /**
     * Fallback order id used by resolveOlOrderId when a bean's own olOrderId is empty.
     */
    private String orderNoId;
    /**
     * Sent with every request item in edit mode; startEditOpinionForResult stores the numeric id
     * as a string.
     */
    private String consultInterviewId;
    // Result text template built from the item labels; filled with each bean's answers when saving.
    private static String formatTemplate;

    @Override
    public int getLayoutId() {
        return R.layout.opinion_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isConsult = intent.getBooleanExtra("consult", true);
        isAdd = intent.getBooleanExtra("isAdd", false);
        orderNoId = intent.getStringExtra("orderNoId");
        consultInterviewId = intent.getStringExtra("consultInterviewId");
        String name = intent.getStringExtra("subjectName");
        inflater = getLayoutInflater();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));
        // The adapter has to exist before the setData calls below, since both branches call
        // setData on it.
        if (isConsult) {
            adapter = new ConsultAdapter();
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter = new InterviewAdapter();
            mRecyclerView.setAdapter(adapter);
        }
        if (isAdd) {
            // Add mode uses the caller's list as is; the cast relies on startAddOpinion putting an
            // ArrayList<OpinionBean> under "list".
            ArrayList<OpinionBean> data = (ArrayList<OpinionBean>) intent.getSerializableExtra("list");
            adapter.setData(data);
        } else {
            // Edit mode starts from a single bean built from the subject name.
            OpinionBean bean = new OpinionBean(name);
            adapter.setData(bean);
        }
    }

    /**
     * Row adapter for the consult form, with four answers: content, real, document and other.
     */
    public class ConsultAdapter extends BaseAdapter<OpinionBean> {
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.opinion_consult_item, parent, false);
            // Building the template on inflate is what makes formatTemplate non-null; until at
            // least one row view exists, buildOpinionRequest returns null and saving only toggles
            // the loading indicator.
            initConsultItemListener(view);
            return view;
        }

        private void initConsultItemListener(View view) {
            TextView content = (TextView) ActivityNavigator.findView(view, R.id.content);
            TextView real = (TextView) ActivityNavigator.findView(view, R.id.real);
            TextView document = (TextView) ActivityNavigator.findView(view, R.id.document);
            TextView other = (TextView) ActivityNavigator.findView(view, R.id.other);
            // Each %s follows a label read from the inflated layout, in the order
            // buildOpinionRequest passes consult values: checkContent, checkReal, checkDocument,
            // other. Example: labels A, B, C, D with answers 是, 否, 是, x give "1、A 是\r\n2、B
            // 否\r\n3、C 是\r\n4、D x".
            String format = "1、" + content.getText().toString() + " %s" +
                    "\r\n2、" + real.getText().toString() + " %s" +
                    "\r\n3、" + document.getText().toString() + " %s" +
                    "\r\n4、" + other.getText().toString() + " %s";
            setFormatTemplate(format);
        }

        @Override
        public void bindItem(ViewHolder holder, OpinionBean bean, int pos) {
            TextView name = holder.getTextView(R.id.base_name);
            // The result_meiyouneirong view shows checkContent and the result_zhenshiyisi view
            // shows checkReal, matching the fields updateOpinionField writes for those ids.
            TextView zhenshiyisi_text = findResultView(holder, pos, R.id.result_meiyouneirong);
            zhenshiyisi_text.setText(bean.checkContent);
            TextView meiyouneirong_text = findResultView(holder, pos, R.id.result_zhenshiyisi);
            meiyouneirong_text.setText(bean.checkReal);
            TextView neirongyouwu_text = findResultView(holder, pos, R.id.result_neirongyouwu);
            neirongyouwu_text.setText(bean.checkDocument);
            TextView other_text = findResultView(holder, pos, R.id.layoutOther);
            other_text.setText(bean.other);

            name.setText(bean.subjectName);
        }

    }

    /**
     * Row adapter for the interview form, with seven answers ending in the free-text other field.
     */
    public class InterviewAdapter extends BaseAdapter<OpinionBean> {
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.opinion_interview_item, parent, false);
            initInterViewItemListener(view);
            return view;
        }

        private void initInterViewItemListener(View view) {
            TextView real = (TextView) ActivityNavigator.findView(view, R.id.real);
            TextView content = (TextView) ActivityNavigator.findView(view, R.id.content);
            TextView withdraw = (TextView) ActivityNavigator.findView(view, R.id.withdraw);
            TextView material = (TextView) ActivityNavigator.findView(view, R.id.material);
            TextView paper = (TextView) ActivityNavigator.findView(view, R.id.paper);
            TextView sign = (TextView) ActivityNavigator.findView(view, R.id.sign);
            TextView other = (TextView) ActivityNavigator.findView(view, R.id.other);

            // Placeholder order must match the argument order in buildOpinionRequest's interview
            // branch: checkPersonKnown, checkNotaryDocument, checkWithdraw, checkMaterial,
            // checkPaper, checkSign, other.
            String format = "1、" + real.getText().toString() + " %s" +
                    "\r\n2、" + content.getText().toString() + " %s" +
                    "\r\n3、" + withdraw.getText().toString() + " %s" +
                    "\r\n4、" + material.getText().toString() + " %s" +
                    "\r\n5、" + paper.getText().toString() + " %s" +
                    "\r\n6、" + sign.getText().toString() + " %s" +
                    "\r\n7、" + other.getText().toString() + " %s";

            setFormatTemplate(format);
        }

        @Override
        public void bindItem(ViewHolder holder, OpinionBean bean, int pos) {
            TextView name = holder.getTextView(R.id.base_name);

            TextView zhenshiyisi_text = findResultView(holder, pos, R.id.result_zhenshiyisi);
            zhenshiyisi_text.setText(bean.checkPersonKnown);
            TextView neirongyouwu_text = findResultView(holder, pos, R.id.result_neirongyouwu);
            neirongyouwu_text.setText(bean.checkNotaryDocument);
            TextView chehuishenban_text = findResultView(holder, pos, R.id.result_chehuishenban);
            chehuishenban_text.setText(bean.checkWithdraw);
            TextView meiyoucailiao_text = findResultView(holder, pos, R.id.result_meiyoucailiao);
            meiyoucailiao_text.setText(bean.checkMaterial);
            TextView zhiziqianshu_text = findResultView(holder, pos, R.id.result_zhiziqianshu);
            zhiziqianshu_text.setText(bean.checkPaper);
            // This view opens the six-option signature dialog instead of the two-option one.
            TextView qianshuwenshu_text = findResultView(holder, pos, R.id.result_qianshuwenshu);
            qianshuwenshu_text.setText(bean.checkSign);
            TextView other_text = findResultView(holder, pos, R.id.layoutOther);
            other_text.setText(bean.other);

            name.setText(bean.subjectName);
        }

    }

    /**
     * The field is static, so its value outlives the adapter that built it until onDestroy clears
     * it.
     */
    private static void setFormatTemplate(String format) {
        formatTemplate = format;
    }

    /**
     * The tag carries the adapter position so onClick and the dialogs know which bean to update;
     * it is rewritten on every bind because recycled views move between positions.
     */
    private TextView findResultView(ViewHolder holder, int pos, int viewId) {
        TextView view = (TextView) holder.getView(viewId);
        view.setTag(pos);
        view.setOnClickListener(this::onClick);
        return view;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views that never went through findResultView carry no tag and are ignored.
        if (tag == null) {
            return;
        }
        // The tag holds the bind position boxed as an Integer, which is unboxed here.
        int pos = (int) tag;
        switch (v.getId()) {
            // These ids and result_meiyouneirong use the default two-choice dialog;
            // result_qianshuwenshu passes its own six labels, and layoutOther opens a free-text
            // input.
            case R.id.result_zhenshiyisi:
            case R.id.result_neirongyouwu:
            case R.id.result_chehuishenban:
            case R.id.result_meiyoucailiao:
            case R.id.result_zhiziqianshu:
                showChoiceDialog(pos, (TextView) v);
                break;
            case R.id.result_qianshuwenshu:
                showChoiceDialog(pos, (TextView) v, "无", "有签名+左手大拇指指印", "有签名+右手大拇指指印", "有签名+无指印", "无签名+左手大拇指指印", "无签名+右手大拇指指印");
                break;
            case R.id.result_meiyouneirong:
                showChoiceDialog(pos, (TextView) v);
                break;
            case R.id.layoutOther:
                showOtherInputDialog(pos, (TextView) v);
                break;
        }
    }

    private void showOtherInputDialog(int pos, TextView v) {
        InputDialog dialog = new InputDialog(this, "请输入其他意见");
        // The view's current text is handed to the dialog, and only the positive button writes the
        // entered text into the bean.
        dialog.setEditable(true).setInput(v.getText(), "").setPositiveButton(null, (dialog1, which) -> onOtherInputConfirmed(pos, v, dialog1, which)).show();
    }

    private void onOtherInputConfirmed(int pos, TextView v, DialogInterface dialog1, int which) {
        // Cast back to InputDialog to read what was typed.
        InputDialog inputDialog = (InputDialog) dialog1;
        updateOpinionField(pos, v.getId(), inputDialog.getInputText());
    }

    private void showChoiceDialog(int pos, TextView v, String... select) {
        List<StepBean> list = new ArrayList<>();
        // With no labels passed, the dialog offers the two options 是 and 否.
        if (select.length == 0) {
            select = new String[]{"是", "否"};
        }
        for (String text : select) {
            // Each label becomes a StepBean whose title is read back on click, so the stored
            // answer is the label text itself.
            list.add(new StepBean(text, "", false));
        }
        new SelectDialog().setItems(list).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateOpinionField(pos, v.getId(), list.get(position).getTitle());
            }
        }).show(this);
    }

    @OnClick(R.id.btnSave)
    public void onClicks(View v) {
        if (isAdd) {
            submitAddOpinion();
        } else {
            saveOpinion();
        }
    }

    private void saveOpinion() {
        // Loading is shown first and then hidden either at once when no request can be built, or
        // in onComplete after the call.
        showLoading(getString(R.string.loading));
        JsonArray opinionRequest = buildOpinionRequest();
        if (opinionRequest == null) hideLoading();
        else {
            ApiClient.create(CaseApi.class).saveOpinion(opinionRequest)
                    .compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response) {
                    ToastUtils.show("意见保存成功");
                    // RESULT_OK is set only here, so callers of startEditOpinionForResult see it
                    // only after a successful save.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onComplete() {
                    hideLoading();
                }
            });
        }
    }

    private void submitAddOpinion() {
        showLoading(getString(R.string.loading));
        JsonObject body = new JsonObject();
        JsonArray request = buildOpinionRequest();
        UserBean user = App.getCurrentUser();
        // Both a built request and a logged-in user are required; otherwise the loading indicator
        // is hidden and nothing is sent.
        if (request != null && user != null) {
            body.addProperty("notaryId", user.notaryCaseNotaryId);
            body.addProperty("orgId", user.getNotaryCaseOrgId());
            // The body wraps the per-bean array under reqDto, next to the current user's notary
            // and org ids.
            body.add("reqDto", request);
            ApiClient.create(CaseApi.class).addOpinion(body).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response) {
                    // The detail screen opens for the first bean. Consult mode passes 0, olOrderNo
                    // and false; interview mode passes 1, testifyOrderNum and true. In both cases
                    // testifyOrderId is converted to a long.
                    OpinionBean bean = adapter.getData().get(0);
                    NotaryCheckDetailActivity.launch(getBaseActivity(OpinionActivity.this), DataUtils.toLong(bean.testifyOrderId),
                            !isConsultMode(OpinionActivity.this) ? 1 : 0,
                            isConsultMode(OpinionActivity.this) ? bean.olOrderNo : bean.testifyOrderNum,
                            isConsultMode(OpinionActivity.this) ? false : true, true);
                    finish();
                }

                @Override
                public void onComplete() {
                    hideLoading();
                }
            });
        } else hideLoading();
    }

    /**
     * Static helpers that let the anonymous observer read the activity and its mode.
     */
    private static BaseActivity getBaseActivity(OpinionActivity opinionActivity) {
        return opinionActivity.getActivity();
    }

    private static boolean isConsultMode(OpinionActivity opinionActivity) {
        return opinionActivity.isConsult;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static template stops a later instance from filling answers into a template
        // built from another layout before its own rows are inflated.
        formatTemplate = null;
    }

    /**
     * Builds one JSON object per bean, in adapter order. Add mode copies the bean's order
     * identifiers; edit mode sends consultInterviewId and the current user's notary id. Every
     * object gets a result text filled from the template.
     */
    public JsonArray buildOpinionRequest() {
        if (formatTemplate == null) return null;
        String notaryId = App.getCurrentUser().notaryCaseNotaryId;
        JsonArray request = new JsonArray();
        for (OpinionBean bean : adapter.getData()) {
            JsonObject response = new JsonObject();

            if (isAdd) {
                response.addProperty("id", bean.id);
                response.addProperty("olOrderId", resolveOlOrderId(bean.olOrderId));
                response.addProperty("olOrderNo", bean.olOrderNo);
                response.addProperty("testifyOrderId", bean.testifyOrderId);
                response.addProperty("testifyOrderNum", bean.testifyOrderNum);
                response.addProperty("notaryItem", bean.notaryItem);
                response.addProperty("subjectContactName", bean.subjectContactName);
                response.addProperty("subjectContactMobile", bean.subjectContactMobile);
            } else {
                response.addProperty("consultInterviewId", consultInterviewId);
                response.addProperty("notaryId", notaryId);
            }

            String result;
            // The argument count must equal the template's %s count: four for consult and seven
            // for interview. Too few arguments throw, and a null answer is printed as "null".
            if (isConsult)
                result = String.format(formatTemplate,
                        bean.checkContent, bean.checkReal, bean.checkDocument, bean.other);
            else
                result = String.format(formatTemplate,
                        bean.checkPersonKnown, bean.checkNotaryDocument, bean.checkWithdraw,
                        bean.checkMaterial, bean.checkPaper, bean.checkSign, bean.other);
            response.addProperty("result", result);

            request.add(response);
        }

        return request;
    }

    private String resolveOlOrderId(String olOrderId) {
        // Example: a bean with olOrderId "" and orderNoId "88" sends "88"; a non-empty bean id is
        // sent unchanged.
        return TextUtils.isEmpty(olOrderId) ? orderNoId : olOrderId;
    }

    /**
     * Ids shared by both layouts write the fields of both modes, so the same tap works with either
     * adapter; unknown ids return without refreshing the row.
     */
    private void updateOpinionField(int pos, int resId, String text) {
        OpinionBean bean = adapter.getItem(pos);
        switch (resId) {
            case R.id.result_zhenshiyisi:
                bean.checkReal = text;
                bean.checkPersonKnown = text;
                break;
            case R.id.result_meiyouneirong:
                bean.checkContent = text;
                break;
            case R.id.result_neirongyouwu:
                bean.checkDocument = text;
                bean.checkNotaryDocument = text;
                break;
            case R.id.layoutOther:
                bean.other = text;
                break;

            case R.id.result_chehuishenban:
                bean.checkWithdraw = text;
                break;
            case R.id.result_meiyoucailiao:
                bean.checkMaterial = text;
                break;
            case R.id.result_zhiziqianshu:
                bean.checkPaper = text;
                break;
            case R.id.result_qianshuwenshu:
                bean.checkSign = text;
                break;
            default:
                return;
        }
        // Rebinding the row makes the view show the new text.
        adapter.notifyItemChanged(pos);
    }

    /**
     * Starts add mode without waiting for a result; after a successful submit, submitAddOpinion
     * opens the detail screen.
     */
    public static void startAddOpinion(Context context, String consultInterviewId, String orderNoId, boolean isConsult, ArrayList<OpinionBean> list) {
        Intent intent = new Intent(context, OpinionActivity.class);
        intent.putExtra("isAdd", true);
        intent.putExtra("orderNoId", orderNoId);
        intent.putExtra("consult", isConsult);
        intent.putExtra("consultInterviewId", consultInterviewId);
        intent.putExtra("list", list);

        context.startActivity(intent);
    }

    /**
     * Starts edit mode from a fragment and waits for a result; the fragment's requestCode comes
     * back with RESULT_OK after a successful save.
     */
    public static void startEditOpinionForResult(BaseFragment fragment, String subjectName,
                                                 long consultInterviewId, boolean isConsult, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), OpinionActivity.class);
        intent.putExtra("isAdd", false);
        intent.putExtra("consult", isConsult);
        intent.putExtra("consultInterviewId", String.valueOf(consultInterviewId));
        intent.putExtra("subjectName", subjectName);
        fragment.startActivityForResult(intent, requestCode);
    }
}
