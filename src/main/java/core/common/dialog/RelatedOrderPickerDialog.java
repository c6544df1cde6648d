/*
 * Builds its whole layout in code (title, search box, and a list limited to half the screen
 * height) and loads orders with an empty query as soon as the dialog is made. Each reply refills
 * the orders list and the adapter's strings in the same order, so a tapped position maps straight
 * back to its order. Picking stores the id and type, dismisses the dialog, then calls the listener
 * with this dialog and BUTTON_POSITIVE. Implementing DialogInterface is what lets the dialog pass
 * itself there.
 */
package core.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telrevex.pro.bean.OrderConfigBean;

import java.util.ArrayList;
import java.util.List;

import core.app.net.ResponseObserver;

/**
 * Lets the user pick the order to relate to a case: searches the orders by number and lists them;
 * a tap closes the dialog and tells the listener, which reads {@link #getOrderId()} and
 * {@link #getOrderType()} (1 a platform order, 0 a regular one).
 */
public class RelatedOrderPickerDialog extends DialogFragment implements DialogInterface {

    private String caseId;
    private DialogInterface.OnClickListener onPicked;
    /**
     * Set only by pick; zero until the user picks an order.
     */
    private long orderId;
    private int orderType;
    private final List<OrderConfigBean.Order> orders = new ArrayList<>();
    /**
     * Created in onCreateDialog before the first load, whose reply writes into it.
     */
    private ArrayAdapter<String> adapter;

    public RelatedOrderPickerDialog setCaseId(String caseId) {
        this.caseId = caseId;
        return this;
    }

    public RelatedOrderPickerDialog setOnPicked(DialogInterface.OnClickListener onPicked) {
        this.onPicked = onPicked;
        return this;
    }

    public long getOrderId() {
        return orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    /**
     * DialogInterface's cancel maps to a dismissal that tolerates saved state, the same call pick
     * uses.
     */
    @Override
    public void cancel() {
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // 16 dp in pixels; for example, a density of 3.0 gives 48.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText("选择关联订单");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(0xFF212121);
        root.addView(title);
        EditText search = new EditText(context);
        search.setHint("输入订单编号搜索");
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The search key runs a new query with the trimmed text and consumes the event. An empty
        // box sends the same empty query as the first load.
        search.setOnEditorActionListener((v, actionId, event) -> {
            load(v.getText().toString().trim());
            return true;
        });
        root.addView(search);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(orders.get(position)));
        // The list is fixed at half the display height, for example 1000 px on a 2000 px tall
        // screen.
        int height = context.getResources().getDisplayMetrics().heightPixels / 2;
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        Dialog dialog = new Dialog(context);
        dialog.setContentView(root);
        load("");
        return dialog;
    }

    private void load(String orderNo) {
        ApiClient.create(CaseApi.class)
                .queryOrders(orderNo, 1)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // Orders come from the reply's "chooseSceneOrderVos" array, parsed by Gson
                        // into Order beans. A null reply or missing array gives a null list, which
                        // leaves both lists empty.
                        List<OrderConfigBean.Order> list = data == null ? null : new Gson().fromJson(
                                data.get("chooseSceneOrderVos"), new TypeToken<List<OrderConfigBean.Order>>() {
                                }.getType());
                        orders.clear();
                        adapter.clear();
                        if (list != null) {
                            orders.addAll(list);
                            for (OrderConfigBean.Order order : list) {
                                // The row reads as the order number plus two spaces, then the
                                // name, and either part is dropped when empty or null. For
                                // example, number "A1" with no name gives "A1  ".
                                adapter.add((TextUtils.isEmpty(order.orderNum) ? "" : order.orderNum + "  ")
                                        + (order.orderName == null ? "" : order.orderName));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void pick(OrderConfigBean.Order order) {
        orderId = order.orderId;
        // Any value other than the exact string "1", null included, falls back to 0.
        orderType = "1".equals(order.orderType) ? 1 : 0;
        // Dismisses before notifying. The listener then reads getOrderId and getOrderType, which
        // are already set here.
        dismissAllowingStateLoss();
        if (onPicked != null) {
            onPicked.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
