/*
 * Lets the user pick people from a searchable list and submit them as cooperators for the item
 * named by the "index" intent extra. initView reads that extra, sets up the list and loads users
 * with an empty search key. Each search reloads the list through loadUsers and showUsers, and
 * showUsers also clears the selection. The selection lives in selectedIds, which the select-all
 * box, row clicks in UserAdapter and bindItem all share, and updateSelectNum redraws the count
 * after each change. The add button joins the ids and calls addCooperators, which returns
 * RESULT_OK and closes the screen on success.
 */
package com.telrevex.pro.ui.cases;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.PersonBean;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lib.util.ActivityNavigator;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import common.util.ToastUtils;

import jacky.widget.SearchLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AddPersonActivity extends BaseActivity {


    @BindView(R.id.layout_search)
    public SearchLayout mSearchView;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.btn_select_all)
    public CheckBox mSelect;

    @BindView(R.id.select_num)
    public TextView mSelectNum;

    @BindView(R.id.empty_view)
    public View mEmptyView;

    /**
     * Value of the "index" intent extra, sent with both the user search and the add request; it
     * stays null if the extra is absent.
     */
    public String index;

    /**
     * Created in initView; its item count is the total shown by the selection counter.
     */
    public UserAdapter adapter;
    /**
     * 选中的ID
     */
    public Set<String> selectedIds = new HashSet<>();

    /**
     * Called by UserAdapter after a row click to redraw the selection counter.
     */
    public static void refreshSelection(AddPersonActivity activity){
        activity.updateSelectNum();
    }

    @Override
    public int getLayoutId() {
        return R.layout.add_person_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        readIntent(intent);
        String title = intent.getStringExtra("title");
        getTitleBar().setTitle(title);
        ActivityNavigator.findView(this, R.id.tv_zjcyr).setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter = new UserAdapter());

        // Initial load with an empty search key.
        loadUsers("");

        mSearchView.setHint("输入用户名、手机号");
        // Every editor action, whatever its id, runs a search with the current text and is
        // reported as handled.
        mSearchView.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v,actionId,event));
        // Checking this box selects every non-main account; unchecking it clears the whole
        // selection.
        mSelect.setOnCheckedChangeListener(((buttonView, isChecked) -> onSelectAllChanged(buttonView,isChecked)));
    }

    @OnClick({R.id.btn_add})
    public void onCick(View v) {
        switch (v.getId()) {
            case R.id.btn_add: {
                confirmSelection();
                break;
            }
        }
    }

    private void confirmSelection() {
        // Stops with a toast when nothing is chosen, so an empty id list is never sent.
        if (selectedIds.isEmpty()) {
            ToastUtils.show("您还没有选择协作人");
            return;
        }
        // Joins the ids by prefixing each with a comma and then dropping the first character, so
        // {"7","9"} gives ",7,9" and then "7,9"; HashSet order is unspecified, so the order of the
        // ids may vary.
        StringBuilder sb = new StringBuilder();
        for (String userId : selectedIds) {
            sb.append(',').append(userId);
        }
        addCooperators(sb.substring(1));
    }

    private void updateSelectNum() {
        // Shows the selected count over the number of rows, so 2 chosen out of 5 loaded gives
        // 已选2/5.
        mSelectNum.setText(String.format(Locale.getDefault(), "已选%d/%d", selectedIds.size(),adapter.getItemCount()));
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        loadUsers(v.getText().toString());
        return true;
    }

    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        selectAll(isChecked);
    }

    public void onAddSuccess() {
        ToastUtils.show("协作人添加成功");
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Main accounts are skipped, so select-all never adds them; notifyDataSetChanged makes
     * bindItem recheck every row from selectedIds.
     */
    private void selectAll(boolean isSelected) {
        if (isSelected) {// 全选
            for (PersonBean user : adapter.getData()) {
                if(user.isMainAccount()){
                    continue;
                }
                selectedIds.add(user.userId);
            }
        } else {
            selectedIds.clear();
        }
        updateSelectNum();
        adapter.notifyDataSetChanged();
    }

    public void readIntent(Intent intent) {
        index = intent.getStringExtra("index");
    }

    /**
     * Sends the stored index and the key; the JSON reply is mapped through parseUserList before
     * showUsers gets the list.
     */
    public void loadUsers(String key) {
        ApiClient.create(CaseApi.class)
                .searchUsers(index, key)
                .map(ResponseObserver.transform(this::parseUserList))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<PersonBean>>() {
                    @Override
                    public void onSuccess(List<PersonBean> bean) {
                        showUsers(bean);
                    }
                });
    }

    /**
     * Reads the userList member and converts it with Gson, using the TypeToken so the list keeps
     * its PersonBean element type.
     */
    private Object parseUserList(JsonObject resp) throws Exception {
        JsonElement list = resp.get("userList");
        Gson gson = new Gson();
        return gson.fromJson(list, new TypeToken<List<PersonBean>>() {}.getType());
    }


    /**
     * 显示搜索的结果
     *
     * @param users 搜索结果
     */
    public void showUsers(List<PersonBean> users) {
        adapter.setData(users);
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        // Drops ids from the previous result so the counter starts at zero; it runs after setData,
        // so the total counts the new rows.
        selectedIds.clear();
        updateSelectNum();
    }

    /**
     * items is the comma-separated id list from confirmSelection; on success onAddSuccess sets
     * RESULT_OK and finishes.
     */
    public void addCooperators(String items) {
        ApiClient.create(CaseApi.class)
                .addCooperators(index, items)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>(){
                    @Override
                    public void onSuccess(Object bean) {
                        // 成功返回
                        onAddSuccess();
                    }
                });
    }


    /**
     * Renders each PersonBean as a checkable row and keeps the outer activity's selectedIds in
     * step with row clicks.
     */
    public class UserAdapter extends BaseAdapter<PersonBean> {

        public LayoutInflater inflater = getLayoutInflater();

        private UserAdapter() {}

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.add_person_item, parent, false);

        }

        /**
         * The row checkbox's new checked state decides whether the user's id is added to or
         * removed from selectedIds; main accounts leave the set unchanged.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox checkBox = (CheckBox) ActivityNavigator.findView(view, R.id.checkbox);
            checkBox.toggle();
            PersonBean user = getItem(position);
            if(user.isMainAccount()){
                return;
            }
            if (checkBox.isChecked()) {
                selectedIds.add(user.userId);
            } else {
                selectedIds.remove(user.userId);
            }
            refreshSelection(AddPersonActivity.this);
        }

        @Override
        public void bindItem(ViewHolder holder, PersonBean item, int position) {
            CheckBox checkBox = holder.getView(R.id.checkbox);
            // The check state comes from selectedIds, not from the view, so a recycled row doesn't
            // keep the check of the row it showed before.
            checkBox.setChecked(selectedIds.contains(item.userId));
            String accountLabel = "服务方账号：";
            // userType 2 and 4 get their own labels; any other value keeps the default label.
            if(item.userType == 2){
                accountLabel = "个人账号：";
            }else if(item.userType ==4){
                accountLabel = "机构账号：";
            }
            boolean mainAccount = item.isMainAccount();
            // Main accounts get a disabled checkbox and show the tv_tips note instead.
            checkBox.setEnabled(!mainAccount);
            holder.getTextView(R.id.tv_tips).setVisibility(mainAccount ? View.VISIBLE : View.GONE);
            holder.getTextView(R.id.name).setText(item.userName);
            holder.getTextView(R.id.account).setText(formatLine(accountLabel, item.userAccount));
            holder.getTextView(R.id.mobile).setText(formatLine("电话：", item.userMobile));
            // The time row is hidden only when lastCooperateTime is null; an empty string stays
            // visible and shows "--".
            holder.getTextView(R.id.time).setVisibility(item.lastCooperateTime == null ? View.GONE : View.VISIBLE);
            holder.getTextView(R.id.time).setText(formatLine("最近协作：", item.lastCooperateTime));
        }

        /**
         * Appends value to the label, or "--" when value is null or empty.
         */
        private String formatLine(String tips, String value) {
            return tips + (TextUtils.isEmpty(value) ? "--" : value);
        }
    }
}
