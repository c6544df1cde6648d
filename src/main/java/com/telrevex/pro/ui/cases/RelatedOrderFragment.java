/*
 * Shows which order, if any, is linked to the case held by the host CaseDetailActivity, and lets
 * the user link, change or unlink it. When the view is created it reads the case from the host and
 * calls loadRelatedOrder, whose response type picks one of two detail sections or an empty state;
 * setSectionVisibility switches between them. Linking and changing go through a picker dialog, and
 * unlinking goes through a confirmation dialog. Both end in submitRelatedOrderChange, which posts
 * the change and then reloads. relatedOrderId is set by whichever detail view rendered last, and
 * it is the id that unlinking sends.
 */
package com.telrevex.pro.ui.cases;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.RelatedOrderDetailBean;
import com.telrevex.pro.bean.ValetObtainOrderBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.app.common.EventBus;
import core.app.ui.base.BaseFragment;
import core.app.dialog.DialogBuilder;
import core.common.dialog.RelatedOrderPickerDialog;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.lib.util.ActivityNavigator;

import io.reactivex.functions.Function;

import support.util.ImageLoader;
import common.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 关联订单页面
 */
public class RelatedOrderFragment extends BaseFragment {

    /**
     * Applicant and user rows, filled only by showRelatedOrderDetail from the type-0 response.
     */
    @BindView(R.id.main_proposer)
    public TextView main_proposer;
    @BindView(R.id.main_card)
    public TextView main_card;

    @BindView(R.id.main_person)
    public TextView main_person;
    @BindView(R.id.main_number)
    public TextView main_number;

    @BindView(R.id.main_type)
    public TextView main_type;
    @BindView(R.id.main_obtain_license)
    public TextView main_obtain_license;

    /**
     * Fields of the type-0 related-order section, which is inside mRelateOrder.
     */
    @BindView(R.id.base_order)
    public TextView baseOrder;
    @BindView(R.id.base_order_name)
    public TextView baseOrderName;
    @BindView(R.id.base_name)
    public TextView base_name;
    @BindView(R.id.base_business)
    public TextView base_business;
    @BindView(R.id.base_start_time)
    public TextView base_start_time;
    @BindView(R.id.base_orgname)
    public TextView base_orgname;
    @BindView(R.id.base_endtime)
    public TextView base_endtime;
    @BindView(R.id.base_type)
    public TextView base_type;
    @BindView(R.id.base_rights_name)
    public TextView base_rights_name;
    @BindView(R.id.base_content)
    public TextView base_content;
    @BindView(R.id.base_detail)
    public TextView base_detail;
    @BindView(R.id.base_remark)
    public TextView base_remark;

    /**
     * Container for the outside-service rows below it; showRelatedOrderDetail shows it only when
     * the detail bean says outside service is needed.
     */
    @BindView(R.id.out_info)
    public View mOutInfo;
    @BindView(R.id.out_address)
    public TextView out_address;
    @BindView(R.id.out_time)
    public TextView out_time;
    @BindView(R.id.out_person)
    public TextView out_person;
    @BindView(R.id.out_mobile)
    public TextView out_mobile;

    /**
     * Section for a type-0 related order; setSectionVisibility shows it when its first flag is
     * false.
     */
    @BindView(R.id.relate_order)
    public View mRelateOrder;


    /////代取证VO///////////////
    @BindView(R.id.platform_status)
    public TextView platform_status;
    @BindView(R.id.platform_orderno)
    public TextView platform_orderno;
    @BindView(R.id.platform_order_name)
    public TextView platform_order_name;
    @BindView(R.id.platform_createtime)
    public TextView platform_createtime;
    @BindView(R.id.platform_refusereason)
    public TextView platform_refusereason;
    @BindView(R.id.platform_productname)
    public TextView platform_productname;
    @BindView(R.id.platform_servicetype)
    public TextView platform_servicetype;
    @BindView(R.id.platform_customername)
    public TextView platform_customername;
    @BindView(R.id.platform_ordernotes)
    public TextView platform_ordernotes;
    @BindView(R.id.platform_onetype)
    public TextView platform_onetype;
    @BindView(R.id.platform_twotype)
    public TextView platform_twotype;
    @BindView(R.id.org_name)
    public TextView org_name;
    @BindView(R.id.platform_remark)
    public TextView platform_remark;


    /**
     * Section for a type-1 order; setSectionVisibility shows it when its second flag is false.
     */
    @BindView(R.id.platform_order)
    public View mPlatformOrder;

    @BindView(R.id.recycler_view)
    public RecyclerView recycler_view;

    /////未关联订单///////////////
    @BindView(R.id.tv_empty)
    public View mEmptyView;


    /**
     * Link button shown in the empty state, plus the cancel and change buttons of the type-0
     * section; all three are routed through onClick.
     */
    @BindView(R.id.btn_related)
    public View btnRelated;
    @BindView(R.id.btnCancel)
    public View btnCancel;
    @BindView(R.id.btnChange)
    public View btnChange;

    /**
     * Cancel and change buttons of the type-1 section; showPlatformOrderDetail hides them for some
     * case statuses.
     */
    @BindView(R.id.platform_btnCancel)
    public TextView platform_btnCancel;
    @BindView(R.id.platform_btnChange)
    public TextView platform_btnChange;


    /**
     * Case taken from the host activity in onViewCreated. It stays null when the host is another
     * activity, and then loadRelatedOrder does nothing.
     */
    private CaseBean caseBean;
    /**
     * Id of the order shown last, kept as a string for both order types;
     * cancelRelatedOrderConfirmed sends it, so unlinking needs a completed load first.
     */
    private String relatedOrderId;

    /**
     * A true flag hides its section rather than showing it. The empty view and link button appear
     * only when both flags are true. So (true, true) is the empty state, (false, true) shows only
     * mRelateOrder, and (true, false) shows only mPlatformOrder.
     */
    private void setSectionVisibility(boolean isRelateOrderVisible, boolean isPlatformOrderVisible) {
        mEmptyView.setVisibility(isRelateOrderVisible && isPlatformOrderVisible ? View.VISIBLE : View.GONE);
        btnRelated.setVisibility(isRelateOrderVisible && isPlatformOrderVisible ? View.VISIBLE : View.GONE);
        mRelateOrder.setVisibility(isRelateOrderVisible ? View.GONE : View.VISIBLE);
        mPlatformOrder.setVisibility(isPlatformOrderVisible ? View.GONE : View.VISIBLE);

    }

    /**
     * Without a case there is no caseId to query, so the current visibility is left as it is.
     */
    private void loadRelatedOrder() {
        if (caseBean == null) {
            return;
        }
        ApiClient.create(CaseApi.class).getRelatedOrderType(caseBean.caseId)
                .map(ResponseObserver.transform(new Function<JsonObject, Object>() {
                    @Override
                    public Object apply(JsonObject jsonObject) throws Exception {
                        // The response's type field picks how the payload is parsed: 0 gives a
                        // RelatedOrderDetailBean, 1 gives a ValetObtainOrderBean, and any other
                        // value gives null, which is the empty state.
                        int tipType = ResponseObserver.getInt(jsonObject, "caseRelationOrderType");
                        if (0 == tipType) {
                            JsonElement jsonElement = jsonObject.get("CaseRelationOrderDetailDTO");
                            RelatedOrderDetailBean detailBean = new Gson().fromJson(jsonElement, RelatedOrderDetailBean.class);
                            // A type-0 payload without an id counts as no relation, because the id
                            // is what relatedOrderId later sends when unlinking.
                            return detailBean != null && detailBean.id != null ? detailBean : null;
                        } else if (1 == tipType) {
                            JsonElement jsonElement = jsonObject.get("valetObtainOrderDetailVO");
                            ValetObtainOrderBean valetObtainOrderBean = new Gson().fromJson(jsonElement, ValetObtainOrderBean.class);
                            return valetObtainOrderBean;
                        }

                        return null;
                    }
                }))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {

                    @Override
                    public void onSuccess(Object result) {
                        // A null result means nothing is linked, so only the empty view and link
                        // button stay visible.
                        if (result == null) {
                            setSectionVisibility(true, true);
                            return;
                        }
                        if (result instanceof RelatedOrderDetailBean) {
                            showRelatedOrderDetail((RelatedOrderDetailBean) result);
                            setSectionVisibility(false, true);
                        } else if (result instanceof ValetObtainOrderBean) {
                            showPlatformOrderDetail((ValetObtainOrderBean) result);
                            setSectionVisibility(true, false);
                        }
                    }
                });
    }

    /**
     * 展示关联订单详情
     */
    private void showRelatedOrderDetail(RelatedOrderDetailBean detailBean) {
        // Kept so the type-0 cancel button can unlink this exact order.
        this.relatedOrderId = detailBean.id;
        baseOrder.setText(detailBean.orderNum);
        baseOrderName.setText(detailBean.orderName);
        base_name.setText(detailBean.serviceTypeName);
        base_business.setText(detailBean.caseConfigName);
        base_start_time.setText(detailBean.getCreateTime());
        base_orgname.setText(detailBean.orgName);
        base_endtime.setText(detailBean.getEndTime());
        base_rights_name.setText(detailBean.rightsName);
        base_type.setText(detailBean.caseTypeName);
        base_content.setText(detailBean.preserveContent);
        base_detail.setText(detailBean.preserveNote);
        base_remark.setText(detailBean.testifyComment);

        // Visibility is computed after setText so that it reflects the text just set; an empty
        // rights name hides the row.
        ActivityNavigator.setVisibility(base_rights_name, base_rights_name.length() == 0 ? View.GONE : View.VISIBLE);
        ActivityNavigator.setVisibility(base_type, detailBean.isNeedShowCategory() ? View.VISIBLE : View.GONE);

        mOutInfo.setVisibility(detailBean.isNeedOutSide() ? View.VISIBLE : View.GONE);

        out_address.setText(detailBean.outsideAddress);
        out_time.setText(detailBean.getOutsideTime());
        out_person.setText(detailBean.outsideContact);
        out_mobile.setText(detailBean.outsideContactPhone);

        main_proposer.setText(detailBean.testifyApplyName);
        main_card.setText(detailBean.getTestifyApplyCardNo());
        main_person.setText(detailBean.userName);
        main_number.setText(detailBean.getUserCardNo());

        main_type.setText(detailBean.orderTypeDecs);
        main_obtain_license.setText(detailBean.receiveModeDesc);
    }

    /**
     * 展示关联的代取证订单详情
     */
    private void showPlatformOrderDetail(ValetObtainOrderBean detailBean) {
        // The cancel and change buttons are only changed when the host is CaseDetailActivity; in
        // any other host they keep their current visibility.
        if (getActivity() instanceof CaseDetailActivity) {
            CaseDetailActivity activity = (CaseDetailActivity) getActivity();
            String caseStatus = activity.caseBean.caseStatus;
            // the cancel and change actions are hidden for these case statuses
            if ("4".equals(caseStatus) || "7".equals(caseStatus) || "5".equals(caseStatus) || "3".equals(caseStatus)) {
                platform_btnCancel.setVisibility(View.GONE);
                platform_btnChange.setVisibility(View.GONE);
            } else {
                platform_btnCancel.setVisibility(View.VISIBLE);
                platform_btnChange.setVisibility(View.VISIBLE);
            }
        }
        // The type-1 id is turned into a string so both order types can share relatedOrderId.
        relatedOrderId = String.valueOf(detailBean.id);
        platform_orderno.setText(detailBean.orderNum);
        platform_order_name.setText(detailBean.orderName);
        platform_createtime.setText(detailBean.createTime);
        platform_productname.setText(detailBean.productName);
        platform_servicetype.setText(detailBean.serviceTypeCn);
        platform_status.setText(detailBean.orderStatusName);
        // A missing refuse reason shows as blank text.
        platform_refusereason.setText(detailBean.refuseReason == null ? "" : detailBean.refuseReason);
        platform_customername.setText(detailBean.customerName);
        platform_ordernotes.setText(detailBean.orderNotes);
        platform_onetype.setText(detailBean.businessTypeName);
        platform_twotype.setText(detailBean.caseConfigName);
        ((View) platform_remark.getParent()).setVisibility("自有取证".equals(detailBean.serviceTypeCn) ? View.GONE : View.VISIBLE);
        // The remark row's parent is hidden for one fixed service-type label; the text is still
        // set either way.
        platform_remark.setText(detailBean.remark);
        // Only the first appointed organisation is shown; a null or empty list gives blank text.
        org_name.setText(detailBean.appointOrgs == null || detailBean.appointOrgs.size() == 0 ? "" : detailBean.appointOrgs.get(0).orgName);

        // Attached files appear in a three-column grid with a new adapter on each render; with no
        // files, the grid's parent is hidden.
        if (detailBean.getOrderFiles() != null && detailBean.getOrderFiles().size() > 0) {
            ((View) recycler_view.getParent()).setVisibility(View.VISIBLE);
            recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            RelatedOrderAdapter adapter = new RelatedOrderAdapter(this);
            adapter.setData(detailBean.getOrderFiles());
            recycler_view.setAdapter(adapter);
        } else {
            ((View) recycler_view.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Unlinks the order stored by the last render, using the tipType chosen in onClick (0 or 1,
     * matching the response type field).
     */
    private void cancelRelatedOrderConfirmed(int tipType, DialogInterface dialog, int which) {
        submitRelatedOrderChange(this.relatedOrderId, tipType, true);
    }

    /**
     * The picker passes itself as the dialog, so the cast reads the chosen order id and its type.
     * This always sends a link request, never a cancel.
     */
    private void onRelatedOrderPicked(DialogInterface dialog, int which) {
        RelatedOrderPickerDialog relatedOrderPickerDialog = (RelatedOrderPickerDialog) dialog;
        long orderId = relatedOrderPickerDialog.getOrderId();
        int tipType = relatedOrderPickerDialog.getOrderType();
        submitRelatedOrderChange(String.valueOf(orderId), tipType, false);
    }

    /**
     * Links or unlinks orderId for the current case. The isCancel flag picks the toast text and
     * the operation code.
     */
    private void submitRelatedOrderChange(String orderId, int tipType, boolean isCancel) {
        // "2" cancels the relation, "1" creates it
        ApiClient.create(CaseApi.class).changeRelatedOrder(caseBean.caseId, orderId, isCancel ? "2" : "1", tipType)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        ToastUtils.show(isCancel ? "取消关联订单成功" : "关联订单成功");
                        // Broadcasts a fixed event code so other listeners can react to the
                        // relation change.
                        EventBus.getInstance().post(21);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Reloading happens in onFinish rather than onSuccess. It runs whenever
                        // the base observer finishes, so the sections are rebuilt from the server
                        // after every attempt.
                        loadRelatedOrder();
                    }
                });
    }

    /**
     * Opens the order picker for the current case in the child fragment manager; picking an order
     * leads to onRelatedOrderPicked.
     */
    private void showRelatedOrderDialog() {
        new RelatedOrderPickerDialog()
                .setCaseId(caseBean.caseId)
                .setOnPicked((dialog, which) -> onRelatedOrderPicked(dialog, which))
                .show(getChildFragmentManager(), "dialog");
    }

    /**
     * Link and change open the picker; the two cancel buttons set the order type to unlink and ask
     * first. Each path assigns tipType once or returns, which keeps it effectively final so the
     * lambda can capture it.
     */
    @OnClick({R.id.btn_related, R.id.btnCancel, R.id.btnChange, R.id.platform_btnChange, R.id.platform_btnCancel})
    public void onClick(View v) {
        int tipType;
        switch (v.getId()) {
            case R.id.btn_related:
            case R.id.btnChange:
            case R.id.platform_btnChange:
                showRelatedOrderDialog();
                return;
            case R.id.btnCancel:
                tipType = 0;
                break;
            case R.id.platform_btnCancel:
                tipType = 1;
                break;
            default:
                return;
        }
        // Unlinking runs only from the dialog's negative button; dismissing the dialog in any
        // other way leaves the relation unchanged.
        new DialogBuilder()
                .setTitle("关联取证提示")
                .setMessage("订单取消关联后，无法实现快速提交出证申请，且此前已关联的订单无法查看已取消关联的案件，确定取消关联？")
                .setNegativeButton(null, (di, i) -> cancelRelatedOrderConfirmed(tipType, di, i))
                .show(getActivity());
    }

    /**
     * The content, detail and remark fields may be shown cut short in the layout, so tapping one
     * opens its whole text in a dialog.
     */
    @OnClick({R.id.base_content, R.id.base_detail, R.id.base_remark})
    public void onViewClick(View v) {
        TextView view = (TextView) v;
        new DialogBuilder()
                .setMessage(view.getText())
                .setTitle("完整内容")
                .setPositiveButton("我知道了", null)
                .show(getActivity());
    }

    /**
     * Grid adapter for the attached files of a type-1 order; each cell shows a thumbnail and the
     * file name.
     */
    public class RelatedOrderAdapter extends BaseAdapter<ValetObtainOrderBean.OrderFile> {


        /**
         * Taken from the enclosing fragment when the adapter is built, which happens only inside
         * showPlatformOrderDetail after the view exists.
         */
        public LayoutInflater inflater = getLayoutInflater();
        /**
         * Weak link to the fragment so that image loading can be skipped once the fragment is
         * gone.
         */
        private WeakReference<RelatedOrderFragment> fragmentRef;

        public RelatedOrderAdapter(RelatedOrderFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.tablelayout_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, ValetObtainOrderBean.OrderFile data, int position) {
            ImageView imageView = (ImageView) holder.getView(R.id.img);
            // No image request is made when the fragment has been released or the file has no
            // path; the name is still set.
            if (fragmentRef.get() != null && !TextUtils.isEmpty(data.filePath)) {
                // PDF files get a fixed placeholder image. Other paths are added to a file-image
                // endpoint and loaded through ImageLoader, bound to the fragment.
                if (!data.filePath.endsWith(".pdf")) {
                    String url = "https://api.service.example/api/common/file/getImage.do?path=" + data.filePath;
                    ImageLoader.load(fragmentRef.get(), imageView, url);
                } else {
                    imageView.setImageResource(R.mipmap.img_load_wait);
                }
            }
            holder.getTextView(R.id.name).setText(data.fileName);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Copies the case from the host. This must happen before loadRelatedOrder, which returns
        // early on a null case.
        if (getActivity() instanceof CaseDetailActivity) {
            CaseDetailActivity caseDetailActivity = (CaseDetailActivity) getActivity();
            caseBean = caseDetailActivity.caseBean;
        }

        // Starts in the empty state, so the screen has a defined layout until the response
        // arrives.
        setSectionVisibility(true, true);
        loadRelatedOrder();
    }


    @Override
    public int getLayoutId() {
        // Layout that holds every bound view above, inflated by BaseFragment.
        return R.layout.related_order_fragment;
    }
}
