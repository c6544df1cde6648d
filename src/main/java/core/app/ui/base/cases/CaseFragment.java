/*
 * Shows the cases of the order held by the hosting OrderDetailActivity. Once the view exists it
 * builds a vertical list with dividers, fetches the cases for that order id, and fills the shared
 * cases list that the inner adapter reads. Each reply replaces the whole list. The empty view is
 * shown or hidden in onFinish from whatever the list then holds. Each row is a plain text view
 * carrying its CaseBean as tag, so a tap opens that case through VerifyHelper.
 */
package core.app.ui.base.cases;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.core.net.ApiClient;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.ui.main.OrderDetailActivity;

import app.core.ui.base.VerifyHelper;
import core.app.net.NfcApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情的“案件”页：列出该订单下的案件，点击打开案件详情
 */
public class CaseFragment extends BaseFragment {

    /**
     * Backing list shared by load and CaseAdapter. It is only cleared and refilled in onSuccess,
     * so the adapter's count and positions always follow its size.
     */
    private final List<CaseBean> cases = new ArrayList<>();
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.order_case_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new CaseAdapter());
        // Runs after the adapter is attached, so the reply's notifyDataSetChanged always has an
        // adapter to reach.
        load();
    }

    private void load() {
        // The order id comes from the host activity. In any other host nothing is fetched, the
        // list stays empty, and the empty view keeps the visibility the layout gives it.
        if (!(getActivity() instanceof OrderDetailActivity)) {
            return;
        }
        long orderId = ((OrderDetailActivity) getActivity()).orderId;
        ApiClient.create(NfcApi.class)
                .getOrderCases(orderId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<List<CaseBean>>() {
                    @Override
                    public void onSuccess(List<CaseBean> data) {
                        // Clearing first makes a repeated load replace rather than append. A null
                        // reply leaves the list empty.
                        cases.clear();
                        if (data != null) {
                            cases.addAll(data);
                        }
                        if (recyclerView != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (emptyView != null) {
                            // Decided from the list as it stands at finish: a null or empty reply
                            // shows emptyView, one or more cases hide it.
                            emptyView.setVisibility(cases.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    private class CaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Converts 16 dp to pixels for this screen, truncated to int; for example, a density
            // of 2.0 gives 32 px.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
            view.setPadding(pad, pad, pad, pad);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Set once per created holder, and the tag is read at click time, so a recycled row
            // opens the case it currently shows.
            view.setOnClickListener(v -> {
                Object tag = v.getTag();
                if (tag instanceof CaseBean) {
                    CaseBean bean = (CaseBean) tag;
                    VerifyHelper.openCase(getActivity(), bean.caseId, bean.orgId);
                }
            });
            // An anonymous holder is enough because binding reaches the view through
            // holder.itemView.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CaseBean bean = cases.get(position);
            TextView view = (TextView) holder.itemView;
            // Rebinding replaces the tag, which the click listener above reads.
            view.setTag(bean);
            // The status follows the name in full-width parentheses, and a null name or status
            // contributes nothing. For example, name "A" with status "B" reads "A（B）", and a null
            // status gives just "A".
            String status = bean.caseStatusDesc == null ? "" : "（" + bean.caseStatusDesc + "）";
            view.setText((bean.caseName == null ? "" : bean.caseName) + status);
        }

        @Override
        public int getItemCount() {
            return cases.size();
        }
    }
}
