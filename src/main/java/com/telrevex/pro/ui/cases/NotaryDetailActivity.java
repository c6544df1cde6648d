/*
 * Shows a read-only vertical list of title/content rows that arrive as an ArrayList<StepBean>
 * intent extra under the key "list". startFromPerson turns a PersonBean into five such rows and
 * passes them to startWithSteps, which launches the activity. initView then reads the same extra,
 * feeds it to StepAdapter and shows or hides the empty view based on the resulting item count.
 */
package com.telrevex.pro.ui.cases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.PersonBean;
import com.telrevex.pro.bean.StepBean;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import core.app.ui.base.BaseActivity;
import com.lib.util.ActivityNavigator;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import java.util.ArrayList;

public class NotaryDetailActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;
    @BindView(R.id.refresh_layout)
    public TwinklingRefreshLayout mRefresh;

    /**
     * The key "list" must match the one read back in initView, and the list travels as a
     * Serializable extra.
     */
    public static void startWithSteps(Context from, ArrayList<StepBean> steps) {
        Intent intent = new Intent(from, NotaryDetailActivity.class);
        intent.putExtra("list", steps);
        from.startActivity(intent);
    }

    /**
     * Builds the rows in a fixed display order, each with false as its third argument, so a person
     * always yields these five rows.
     */
    public static void startFromPerson(Context from, PersonBean personBean) {
        ArrayList<StepBean> beans = new ArrayList<>();
        beans.add(new StepBean("姓名", personBean.userName, false));
        beans.add(new StepBean("手机号",
                personBean.userMobile,
                false));
        beans.add(new StepBean("身份", personBean.getNotaryJob(),
                false));
        beans.add(new StepBean("公证机构", personBean.orgName, false));
        beans.add(new StepBean("加入时间", personBean
                .getCreateTime(), false));
        startWithSteps(from, beans);
    }

    @Override
    public int getLayoutId() {
        return R.layout.notary_text_activity;
    }
    @Override
    public void initView(Bundle savedInstanceState) {
        // Pull-to-refresh and load-more are both turned off because the rows come only from the
        // intent and nothing is reloaded.
        mRefresh.setEnableRefresh(false);
        mRefresh.setEnableLoadmore(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        BaseAdapter<StepBean> adapter = new StepAdapter();
        mRecyclerView.setAdapter(adapter);
        // The unchecked cast relies on startWithSteps having stored an ArrayList under "list".
        adapter.setData((ArrayList<StepBean>) getIntent().getSerializableExtra("list"));

        mEmptyView.setText("暂无数据");
        // This runs after setData so the count reflects the delivered rows; an empty list shows
        // the placeholder text.
        mEmptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Inner, non-static class, so createItemView can use the activity's layout inflater.
     */
    public class StepAdapter extends BaseAdapter<StepBean> {

        private StepAdapter() {
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_popup_window_item, parent, false);
            TextView textView = (TextView) ActivityNavigator.findView(view, R.id.number);
            // Every inflated row gets its number text restyled to opaque dark gray at size 14
            // (scaled pixels for this overload); bindItem then fills title and number from the
            // bean's title and content.
            textView.setTextColor(0xFF333333);
            textView.setTextSize(14);

            return view;
        }

        @Override
        public void bindItem(ViewHolder holder, StepBean item, int position) {
            holder.getTextView(R.id.title).setText(item.title);
            holder.getTextView(R.id.number).setText(item.content);
        }
    }
}
