/*
 * Shows a list of user accounts handed over in the launching intent and lets the user pick one to
 * continue a password reset. launchWithUsers stores the list under the "userList" extra, and
 * initView reads the same key back and gives it to a UserSelectAdapter. Tapping a row opens
 * ForgetPswOtherForCodeActivity for that user. The back button sets result -1 before the screen
 * closes.
 */
package com.telrevex.pro.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserItemBean;
import com.zenvatro.widget.LinearLayoutManager;

import core.app.ui.base.BaseActivity;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import java.util.ArrayList;

public class ForgetPswOtherForMultiActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;

    /**
     * The list must be Serializable to travel as an extra. ArrayList is, and its UserItemBean
     * elements have to be as well, because initView reads it back with getSerializableExtra under
     * the same "userList" key.
     */
    public static void launchWithUsers(Context context, ArrayList<UserItemBean> list) {
        Intent intent = new Intent(context, ForgetPswOtherForMultiActivity.class);
        intent.putExtra("userList", list);
        context.startActivity(intent);
    }

    @Override
    public void initView(Bundle bundle) {
        // This is a raw cast of the extra. If the screen was started without "userList", this is
        // null and null is what the adapter receives.
        ArrayList arrayList = (ArrayList) getIntent().getSerializableExtra("userList");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        UserSelectAdapter adapter = new UserSelectAdapter();
        adapter.setData(arrayList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackClick(View view) {
        super.onBackClick(view);
    }

    @OnClick({R.id.btnBack})
    public void onClick(View view) {
        // -1 is Activity.RESULT_OK. It is set before onBackClick closes the screen so that a
        // caller waiting for a result receives it.
        setResult(-1);
        onBackClick(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.forget_psw_other_for_multi_activity;
    }

    public class UserSelectAdapter extends BaseAdapter<UserItemBean> {
        private UserSelectAdapter() {
        }

        @Override
        public View createItemView(ViewGroup viewGroup, int i) {
            return ForgetPswOtherForMultiActivity.this.getLayoutInflater().inflate(R.layout.text_selected_item, viewGroup, false);
        }

        @Override
        public void bindItem(ViewHolder viewHolder, UserItemBean userItemBean, int i) {
            // Each row shows only the username; the position argument is not used here.
            viewHolder.getTextView(R.id.tv_content).setText(userItemBean.username);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            // getItem(i) returns the tapped row's UserItemBean, which becomes the argument for the
            // code-entry screen.
            ForgetPswOtherForCodeActivity.launch(ForgetPswOtherForMultiActivity.this.getActivity(), (UserItemBean) getItem(i));
        }
    }
}
