/*
 * Shows the calling numbers bound to the account, lets the user make one of them the main number,
 * and opens CallingNumberBoundActivity to add another. initView sets up the adapter and calls
 * loadCallingNumbers, whose result sets mainNumber and fills the adapter. bindItem reads
 * mainNumber to decide which controls each row shows. Picking another number asks for
 * confirmation, then setMainNumber sends it and finishes with RESULT_OK. A RESULT_OK return from
 * the add screen reloads the list and passes that result's data on to this activity's caller.
 */
package com.telrevex.pro.ui.cases.call;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import core.app.dialog.DialogBuilder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CallingNumber;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import com.lib.util.ActivityNavigator;

import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CallingNumberListActivity extends BaseActivity {

    /**
     * Request code for CallingNumberBoundActivity, matched in onActivityResult.
     */
    public static final int REQUEST_ADD_NUMBER = 12;
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    /**
     * Phone of the first isMain entry in the last loaded list; it keeps its old value if a later
     * list has no such entry or loading fails.
     */
    public String mainNumber;
    public PhoneAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.calling_number_list_activity;
    }

    /**
     * Fetches the bound numbers; the list arrives through onFailure with codes 5 or 6, not
     * through onSuccess, which does nothing here.
     */
    private void loadCallingNumbers() {
        showLoading("正在加载数据...");
        ApiClient.create(CaseApi.class).getCallingNumbers().compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonArray>() {
                    @Override
                    public void onSuccess(JsonArray ret) {

                    }

                    @Override
                    public void onFailure(int code, String msg, JsonArray ret) {
                        // Codes 5 and 6 are treated as carrying the list; any other code leaves
                        // the rows and mainNumber unchanged.
                        switch (code) {
                            case 5:
                            case 6:
                                // A null or empty array returns before setData, so the adapter
                                // keeps whatever rows it already had.
                                if (ret == null) return;
                                List<CallingNumber.Phone> phoneList = new Gson().fromJson(ret,
                                        new TypeToken<ArrayList<CallingNumber.Phone>>() {
                                        }.getType());
                                if (phoneList == null || phoneList.size() == 0) {
                                    return;
                                }
                                // Only the first flagged entry counts, e.g. for [A main, B main]
                                // mainNumber becomes A.
                                for (CallingNumber.Phone pro : phoneList) {
                                    if (pro.isMain) {
                                        mainNumber = pro.phone;
                                        break;
                                    }
                                }
                                adapter.setData(phoneList);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Codes 5 and 6 skip the base error handling, matching the codes onFailure
                        // treats as data; other codes go to super.
                        switch (code) {
                            case 5:
                            case 6:
                                break;
                            default:
                                super.onError(code, msg);
                                break;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // hideLoading here closes the indicator from showLoading whether the call
                        // succeeded or failed.
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    private void setMainNumber(String callNum) {
        showLoading(getString(R.string.loading));
        ApiClient.create(CaseApi.class)
                .setMainCallingNumber(callNum)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject ret) {
                        hideLoading();
                        ToastUtils.show("设置成功");
                        // RESULT_OK tells the opener the main number changed; the screen closes
                        // without reloading the list.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        // Divider uses the gray_f5 color as its drawable between rows.
        itemDecoration.setDrawable(new ColorDrawable(getResources().getColor(R.color.gray_f5)));
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new PhoneAdapter();
        recyclerView.setAdapter(adapter);
        // Loading starts only after the adapter is attached, because the load result calls
        // adapter.setData.
        loadCallingNumbers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled add screen leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_NUMBER:
                    loadCallingNumbers();
                    // Forwards the add screen's data as this activity's result, so the caller
                    // learns a number was added even if the user then backs out; a later
                    // setMainNumber replaces it with a plain RESULT_OK.
                    setResult(RESULT_OK, data);
                    break;
                default:
                    break;
            }
        }
    }

    @OnClick({R.id.layout_add_calling_number})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add_calling_number:
                ActivityNavigator.startForResult(this, CallingNumberBoundActivity.class, REQUEST_ADD_NUMBER);
                break;
            default:
                break;
        }
    }

    /**
     * Row adapter that is also the click listener for every row's buttons; each clickable view
     * carries its row position as its tag.
     */
    public class PhoneAdapter extends BaseAdapter<CallingNumber.Phone> implements View.OnClickListener {

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.calling_number_bound_item, parent, false);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.set_main:
                case R.id.btn_bind:
                    // The tag is the position stored in bindItem for this view.
                    int posi = (int) v.getTag();
                    CallingNumber.Phone phone = getItem(posi);
                    // Tapping the current main number does nothing; TextUtils.equals is null-safe,
                    // so with no mainNumber yet the dialog still appears.
                    if (TextUtils.equals(mainNumber, phone.phone)) return;
                    new DialogBuilder()
                            .setTitle("提示")
                            .setMessage(String.format("设置:%s为本机号码？", phone.phone))
                            .setPositiveButton(null, (dialog, which) -> confirmSetMain(phone, dialog, which))
                            .show(getActivity());
                    break;
                default:
                    break;
            }
        }

        /**
         * dialog and which are unused; confirming only sends the chosen phone to setMainNumber.
         */
        private void confirmSetMain(CallingNumber.Phone phone, DialogInterface dialog, int which) {
            setMainNumber(phone.phone);
        }

        @Override
        public void bindItem(ViewHolder holder, CallingNumber.Phone item, int position) {
            TextView tvCalledNumber = holder.getTextView(R.id.tv_calling_number_bound);
            View tvTips = holder.getView(R.id.tv_tip);
            View tvSetMain = holder.getView(R.id.set_main);
            tvCalledNumber.setText(item.phone);
            TextView tvBind = holder.getTextView(R.id.btn_bind);
            // The main number's row shows btn_bind and hides set_main and the tip; every other row
            // does the reverse.
            if (TextUtils.equals(mainNumber, item.phone)) {
                tvSetMain.setVisibility(View.GONE);
                tvTips.setVisibility(View.GONE);
                tvBind.setVisibility(View.VISIBLE);
                tvSetMain.setVisibility(View.GONE);
            } else {
                tvSetMain.setVisibility(View.VISIBLE);
                tvTips.setVisibility(View.VISIBLE);
                tvBind.setVisibility(View.GONE);
            }
            // Both buttons get the position as tag and the shared listener on every bind, so
            // recycled views point at their current row.
            tvBind.setTag(position);
            tvBind.setOnClickListener(this);
            tvSetMain.setTag(position);
            tvSetMain.setOnClickListener(this);
        }
    }
}
