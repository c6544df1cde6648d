/*
 * Shows the account's balance and a grid of recharge packages, and starts an Alipay or WeChat Pay
 * order for the chosen package. initView sets up a two-column grid and loads the balance. It then
 * either loads the package list or, for a child account, hides the list and shows a disabled hint.
 * The selected state of tvTotalMoney doubles as a "balance loaded" flag shared by loadTotalMoney,
 * onClick and onEvent, so taps on the balance area retry only when the last load did not succeed.
 * The adapter tracks which package is selected, and both pay buttons read that position to build
 * the order request.
 */
package com.telrevex.pro.ui.mine;

import com.app.network.AccountApi;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import com.core.net.ApiClient;
import core.app.net.ApiService;
import core.app.net.ResponseObserver;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.AliPayBean;
import com.telrevex.pro.bean.OrgBean;
import com.telrevex.pro.bean.RechargeBean;
import com.telrevex.pro.bean.WeChatPayBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import jacky.widget.EmptyHintView;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity  {

    @BindView(R.id.tvTotalMoney)
    public TextView tvTotalMoney;

    @BindView(R.id.tvGiven)
    public TextView tvGiven;

    @BindView(R.id.tvMoney)
    public TextView tvMoney;

    @BindView(R.id.ivAliPay)
    public ImageView ivAliPay;

    @BindView(R.id.ivWechatPay)
    public ImageView ivWeChatPay;

    @BindView(R.id.layoutData)
    public View layoutData;

    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    @BindView(R.id.empty_hint_view)
    public EmptyHintView emptyHintView;

    /**
     * Created in initView and read by the pay handlers, which also check it for null before use.
     */
    public RechargeAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.recharge_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Two packages per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter = new RechargeAdapter());

        initData();

        loadTotalMoney();
        // Child accounts cannot recharge: the package area is hidden and the hint is disabled so
        // tapping it does not run the reload in onClick, and the package list is never requested
        // for them.
        if(OrgBean.isChildAccount()){//子账号
            layoutData.setVisibility(View.GONE);
            emptyHintView.setVisibility(View.VISIBLE);
            emptyHintView.setEnabled(false);
            emptyHintView.setIconRes(R.mipmap.ic_tips_gray).setUpHint("请联系主账户充值").setDownHint("子账号无法进行充值，如果公证币不足，请联系主账号进行充值");
        }else {
            loadMoneyList();
        }
    }


    @Override
    public void onEvent(int id, Object event) {
        super.onEvent(id, event);
        // Events 3 and 4 refresh the balance under a loading dialog; other ids only reach the base
        // class.
        if (id==3||id==4){
            showLoading(getString(R.string.loading));
            loadTotalMoney();
        }
    }

    @OnClick({R.id.tvTotalMoney,R.id.layoutCurr,R.id.layoutGiven,R.id.ivAliPay,R.id.ivWechatPay,R.id.empty_hint_view})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_hint_view:
                // Retrying from the empty hint reloads the balance only if it is not already
                // shown, then always reloads the package list.
                if (!tvTotalMoney.isSelected()){
                    loadTotalMoney();
                }
                loadMoneyList();
                break;
            case R.id.layoutCurr:
            case R.id.layoutGiven:
            case R.id.tvTotalMoney:
                // Tapping the balance, current or given area reloads only while no load has
                // succeeded, because tvTotalMoney is selected only after a successful response.
                if (!tvTotalMoney.isSelected()){
                    showLoading(getString(R.string.loading));
                    loadTotalMoney();
                }
                break;
            case R.id.ivAliPay:
                // Pays only when a package has been marked selected; getSelectedPosition stays -1
                // until a selected item is bound.
                if (adapter!=null&& adapter.getSelectedPosition()>=0){
                    startAliPay(adapter.getItem(adapter.getSelectedPosition()));
                }
                break;
            case R.id.ivWechatPay:
                if (adapter!=null&& adapter.getSelectedPosition()>=0){
                    startWeChatPay(adapter.getItem(adapter.getSelectedPosition()));
                }
                break;
        }
    }


    /**
     * Clearing the flag before the request means onComplete shows "--" unless this request's
     * onSuccess ran.
     */
    private void loadTotalMoney(){
        tvTotalMoney.setSelected(false);
        ApiClient.create(AccountApi.class).getTotalMoney(1).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject res) {
                tvTotalMoney.setSelected(true);

                // Values are truncated to whole numbers, e.g. a total of 12.7 shows as "12".
                tvTotalMoney.setText(String.valueOf(((int) ResponseObserver.getDouble(res, "total"))));
                tvMoney.setText(String.valueOf(((int) ResponseObserver.getDouble(res, "token"))));
                tvGiven.setText(String.valueOf(((int) ResponseObserver.getDouble(res, "present"))));

                // Shares the raw balance response with other listeners under event id 8.
                EventBus.getInstance().post(8, res);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                hideLoading();
                // The flag is still false when no successful response arrived, so the three
                // balance labels are reset to "--".
                if (!tvTotalMoney.isSelected()){
                    refreshMoneyListState(false);
                }
            }
        });
    }

    /**
     * Loads the packages and preselects the first, then switches between the grid and the empty
     * hint depending on whether the adapter ended up with items.
     */
    private void loadMoneyList(){
        showLoading(getString(R.string.loading));
        ApiClient.create(ApiService.class).getMoneyList().compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject apiResponse) {
                // Parses the "moneyList" array; when it is null or empty nothing is preselected.
                List<RechargeBean> beans = new Gson().fromJson(apiResponse.get("moneyList"),new TypeToken<ArrayList<RechargeBean>>(){}.getType());
                if (beans!=null&&beans.size()>0){
                    RechargeBean first = beans.get(0);
                    first.setSelected(true);
                    // A free first package is replaced by the minimum paid option: amount "0.1"
                    // for "1" unit of currency.
                    if ("0".equals(first.everyMoney)){//免费项改用最低金额
                        first.everyMoney="0.1";
                        first.everyVmCurrency="1";
                    }
                }

                adapter.setData(beans);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                hideLoading();
                // Runs when the request completes, so the grid or the empty hint matches what the
                // adapter holds.
                refreshMoneyListState(true);
            }
        });

    }

    /**
     * With true, the grid and the empty hint are swapped by adapter emptiness; with false, the
     * balance labels are blanked to "--".
     */
    private void refreshMoneyListState(boolean isMoneyList){
        if (isMoneyList){
            layoutData.setVisibility(adapter.isEmpty()?View.GONE:View.VISIBLE);
            emptyHintView.setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
        }else {//账户余额
            tvTotalMoney.setText("--");
            tvMoney.setText("--");
            tvGiven.setText("--");
        }
    }

    /**
     * The Alipay button stays disabled while the order request is in flight, so it cannot be
     * tapped again until onComplete re-enables it.
     */
    private void startAliPay(RechargeBean rechargeBean){
        ivAliPay.setEnabled(false);
        showLoading(getString(R.string.loading));
        // The Alipay order sends itemCode, while the WeChat order sends itemRealCode.
        ApiClient.create(ApiService.class).createAliPayOrder(rechargeBean.everyMoney,rechargeBean.itemCode,rechargeBean.everyVmCurrency).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject apiResponse) {
                hideLoading();
                AliPayBean aliPayBean = new AliPayBean();
                // The server's "orderString" is handed, with this activity, to AliPayBean.aliPay2.
                aliPayBean.aliPay2(getActivity(),ResponseObserver.getString(apiResponse,"orderString"));
            }
            @Override
            public void onComplete() {
                super.onComplete();
                hideLoading();
                ivAliPay.setEnabled(true);
            }
        });
    }

    private void startWeChatPay(RechargeBean rechargeBean){
        ivWeChatPay.setEnabled(false);
        showLoading(getString(R.string.loading));
        ApiClient.create(ApiService.class).createWeChatPayOrder(rechargeBean.everyMoney,rechargeBean.itemRealCode,rechargeBean.everyVmCurrency).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject apiResponse) {
                hideLoading();
                // The whole response is mapped onto WeChatPayBean, whose weChatPay starts the
                // payment with this activity.
                new Gson().fromJson(apiResponse,WeChatPayBean.class).weChatPay(getActivity());
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Re-enables the WeChat button once the request has ended.
                ivWeChatPay.setEnabled(true);
                hideLoading();
            }
        });
    }


    /**
     * Grid adapter for the packages; the selection lives on each RechargeBean, and
     * selectedPosition follows it.
     */
    public class RechargeAdapter extends BaseAdapter<RechargeBean>{
        /**
         * -1 means no selected item has been bound yet; it is written only in bindItem, when a
         * selected bean is bound.
         */
        private int selectedPosition = -1;
        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.recharge_item,parent,false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            // Clears the previous selection, marks the tapped item and rebinds every item, so
            // selectedPosition changes when the tapped item is bound again. E.g. tapping item 3
            // while item 0 is selected clears 0, sets 3, and bindItem for item 3 writes 3.
            if (selectedPosition>=0){
                getItem(selectedPosition).setSelected(false);
            }
            getItem(position).setSelected(true);
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public void bindItem(ViewHolder holder, RechargeBean rechargeBean, int position) {
            ImageView ivBg = holder.getImageView(R.id.ivBg);
            TextView tvNotaryCurrency = holder.getTextView(R.id.tvNotaryCurrency);
            TextView tvUnit = holder.getTextView(R.id.tvUnit);
            TextView tvMoney = holder.getTextView(R.id.tvMoney);
            // The same selected flag drives the background and all three labels, so the whole card
            // highlights together.
            ivBg.setSelected(rechargeBean.isSelected());
            tvNotaryCurrency.setSelected(rechargeBean.isSelected());
            tvUnit.setSelected(rechargeBean.isSelected());
            tvMoney.setSelected(rechargeBean.isSelected());
            if (rechargeBean.isSelected()){
                selectedPosition = position;
            }

            tvNotaryCurrency.setText(rechargeBean.everyVmCurrency);
            // The price is shown with a yuan sign, e.g. "0.1" becomes "¥ 0.1".
            tvMoney.setText(String.format("¥ %s",rechargeBean.everyMoney));
        }
    }
}
