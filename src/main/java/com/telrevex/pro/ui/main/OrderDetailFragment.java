/*
 * Shows the full details of the order chosen in OrderDetailActivity and offers accept and transfer
 * actions. onViewCreated reads orderId, expireTime and accepted from the host, fetches the order
 * through NfcApi, and decides whether the action buttons appear. Accepting asks for confirmation,
 * calls accept, and marks the order as accepted only after the server succeeds. Transferring
 * fetches candidate notaries into a SelectDialog, calls transfer with the chosen entry, then
 * finishes the host with RESULT_OK. Tapping a long text field shows its full text in a dialog.
 */
package com.telrevex.pro.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.NotaryBean;
import com.telrevex.pro.bean.OrderConfigBean;
import com.telrevex.pro.bean.StepBean;

import core.app.dialog.DialogBuilder;
import core.app.dialog.SelectDialog;
import com.core.net.ApiClient;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import core.app.ui.base.BaseFragment;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailFragment extends BaseFragment {

    @BindView(R.id.main_apply)
    public View mainApply;

    @BindView(R.id.main_proposer)
    public TextView main_proposer;
    @BindView(R.id.main_card)
    public TextView main_card;
    @BindView(R.id.main_number)
    public TextView main_number;
    @BindView(R.id.main_obtain_license)
    public TextView main_obtain_license;// 领证方式
    @BindView(R.id.main_person)
    public TextView main_person;
    @BindView(R.id.main_type)
    public TextView main_type;
    @BindView(R.id.main_endtime)
    public TextView main_endtime;

    @BindView(R.id.base_order)
    public TextView baseOrder;
    @BindView(R.id.base_business)
    public TextView base_business;
    @BindView(R.id.order_name)
    public TextView order_name;
    @BindView(R.id.base_content)
    public TextView base_content;
    @BindView(R.id.base_detail)
    public TextView base_detail;
    @BindView(R.id.base_start_time)
        //预约时间
    public TextView base_start_time;
    @BindView(R.id.base_endtime)
        //到期时间
    public TextView base_endtime;
    @BindView(R.id.base_name)
    public TextView base_name;
    @BindView(R.id.base_orgname)
    public TextView base_orgname;
    @BindView(R.id.base_remark)
    public TextView base_remark;

    @BindView(R.id.btn_recevie)
    public View btnRecevie;
    @BindView(R.id.btn_move)
    public View btnMove;
    @BindView(R.id.order_status)
    public TextView orderStatus;

    /**
     * The cast requires the host activity to be an OrderDetailActivity; any other host throws
     * ClassCastException.
     */
    private OrderDetailActivity getOrderActivity() {
        return (OrderDetailActivity) getActivity();
    }

    /**
     * The views are filled only in onSuccess; any other outcome goes to ResponseObserver's own
     * handling.
     */
    private void loadOrder(long orderId) {
        ApiClient.create(NfcApi.class)
                .getOrderDetail(orderId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<OrderConfigBean.Order>() {
                    @Override
                    public void onSuccess(OrderConfigBean.Order t) {
                        bindOrderInfo(OrderDetailFragment.this, t);
                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        OrderDetailActivity activity = getOrderActivity();
        loadOrder(activity.orderId);
        long now = System.currentTimeMillis();
        //notaryJob不为0且订单未过期时才可操作
        boolean canOp = App.getCurrentUser().notaryJob != 0 && activity.expireTime >= now;
        if (canOp) {
            // When actions are allowed, only the accept button is toggled; the transfer button
            // keeps the visibility set in its layout.
            setAcceptedStatus(activity.accepted);
        } else {
            btnMove.setVisibility(View.GONE);
            btnRecevie.setVisibility(View.GONE);
            orderStatus.setText(activity.accepted ? "已接受" : "待接收");
        }
    }

    private void setAcceptedStatus(boolean accepted) {
        orderStatus.setText(accepted ? "已接受" : "待接收");
        btnRecevie.setVisibility(accepted ? View.GONE : View.VISIBLE);
    }

    /**
     * Called only after the server accepts the order, so the screen changes only on success.
     */
    private void markAccepted() {
        setAcceptedStatus(true);
    }

    @OnClick({R.id.btn_recevie, R.id.btn_move})
    public void onClick(View v) {
        OrderDetailActivity activity = getOrderActivity();
        switch (v.getId()) {
            case R.id.btn_move://转交
                // Runs after a successful transfer; it reports RESULT_OK to the starter of this
                // activity and closes it.
                showTransferDialog(activity, activity.orderId, () -> {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                });
                break;
            case R.id.btn_recevie://接受
                showAcceptDialog(activity, activity.orderId, () -> markAccepted());
                break;
        }
    }

    @OnClick({R.id.base_content, R.id.base_remark, R.id.base_detail})
    public void onViewClick(View v) {
        // onViewClick is bound only to the three TextViews, so the cast holds; the dialog shows
        // the view's current text.
        TextView tv = (TextView) v;
        new DialogBuilder()
                .setLayout(R.layout.dialog_sign_layout)
                .setStyle(R.style.DialogTranslucent)
                .setCancelable(false)
                .setMessage(tv.getText())
                .setTitle("完整内容")
                .setNegativeButton("我知道了", null)
                .show(getActivity());
    }

    /**
     * Turns each NotaryBean into a StepBean labelled name plus loginName in full-width brackets.
     * For example, a notary "A" with login "a01" shows as "A（a01）". The id later sent to transfer
     * is read back from the chosen item's content field. The dialog opens only from onSuccess.
     */
    public static void showTransferDialog(BaseActivity activity, long orderId, Runnable accepted) {
        ApiClient.create(NfcApi.class)
                .getNotaryList(orderId)
                .map(ResponseObserver.transform(new Function<List<NotaryBean>, List<StepBean>>() {
                    @Override
                    public List<StepBean> apply(List<NotaryBean> list) throws Exception {
                        List<StepBean> result = new ArrayList<>();
                        for (NotaryBean bean : list) {
                            result.add(new StepBean(bean.name + "（" + bean.loginName + "）", bean.id, false));
                        }
                        return result;
                    }
                }))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<StepBean>>() {
                    @Override
                    public void onSuccess(List<StepBean> list) {
                        new SelectDialog()
                                .setItems(list)
                                .setOnItemClickListener((parent, view, position, id) ->
                                        transferOrder(orderId, list.get(position).content, accepted))
                                .show(activity);
                    }

                    @Override
                    public void onComplete() {
                        activity.hideLoading();
                    }

                    @Override
                    public void onStart() {
                        // onStart shows a toast as the request begins, and onComplete hides the
                        // loading state when the stream ends.
                        activity.showToast("数据请求中。。。");
                    }
                });
    }

    /**
     * Public entry used by the select dialog; it passes straight through to requestTransfer.
     */
    public static void transferOrder(long id, String notaryId, Runnable accepted) {
        requestTransfer(id, notaryId, accepted);
    }

    private static void requestTransfer(long id, String notaryId, Runnable accepted) {
        ApiClient.create(NfcApi.class)
                .transfer(id, notaryId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // The callback runs only when the transfer call succeeds.
                        accepted.run();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.order_detail_fragment;
    }

    /**
     * Copies server fields into the views one to one. expireDate is shown twice, in base_endtime
     * and in main_endtime.
     */
    private void fillOrderFields(OrderConfigBean.Order order) {
        baseOrder.setText(order.orderNum);//订单编号
        order_name.setText(order.orderName);//订单名称
        base_name.setText(order.serviceTypeName);//办证类型
        base_business.setText(order.caseConfigName);
        base_start_time.setText(order.createTime);//预约时间
        base_orgname.setText(order.orgName);//所属机构
        base_endtime.setText(order.expireDate);//到期时间
        base_content.setText(order.preserveContent);//公证内容
        base_detail.setText(order.preserveNote);//使用目的
        base_remark.setText(order.testifyComment);//备注
        //申请人
        main_proposer.setText(order.testifyApplyName);
        main_card.setText(order.testifyApplyCardNo);//申请人卡号
        main_person.setText(order.operator);//经办人
        main_number.setText(order.operatorCardNo);
        //公证
        main_type.setText(order.orderTypeDesc);
        main_endtime.setText(order.expireDate);
        main_obtain_license.setText(order.receiveTypeDesc);// 领证方式

    }

    /**
     * Static bridge used from the response observer in loadOrder to reach the private fill method.
     */
    public static void bindOrderInfo(OrderDetailFragment fragment, OrderConfigBean.Order order) {
        fragment.fillOrderFields(order);
    }

    /**
     * The accept request is sent only when the positive button is pressed, and action runs only if
     * that request succeeds. The dialog is not cancelable, so the back key or an outside tap does
     * not close it.
     */
    public static void showAcceptDialog(Activity activity, long id, final Runnable action) {
        new DialogBuilder()
                .setLayout(R.layout.dialog_sign_layout)
                .setStyle(R.style.DialogTranslucent)
                .setCancelable(false)
                .setTitle("接收提示")
                .setMessage("确定接受该订单？")
                .setPositiveButton(null, (dialog, which) ->
                        ApiClient.create(NfcApi.class)
                                .accept(id)
                                .compose(ApiClient.applySchedulers())
                                .subscribe(new ResponseObserver<Object>() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        action.run();
                                    }
                                })
                )
                .show(activity);
    }

}
