/*
 * Shows the user's orders as a drop-down built with PopupLists. Each call to show fetches the
 * orders from the server; on success it builds parallel value and title arrays with an "all" row
 * first and opens the list under the anchor. Picking a row stores its value so the next show
 * highlights it, tells the listener, and closes the window. onDismiss runs whenever the window
 * closes, and also when the fetch fails and no window ever opens.
 */
package core.app.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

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
 * Drop-down of the user's orders for the case list: picking one shows only the cases of that
 * order; the first row ("全部案件", value "") shows all. The orders are loaded each time it opens.
 */
public class OrderPopup {

    public interface OnOrderSelectListener {
        void onOrderSelect(String value, String title);
    }

    private final Activity activity;
    /**
     * The order id as a string; "" or null leaves the "all" row highlighted, because only an exact
     * match moves the highlight.
     */
    private String selectedValue;
    private OnOrderSelectListener listener;
    private Runnable onDismiss;

    public OrderPopup(Activity activity) {
        this.activity = activity;
    }

    public OrderPopup setSelectedValue(String value) {
        this.selectedValue = value;
        return this;
    }

    public OrderPopup setOnOrderSelectListener(OnOrderSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public OrderPopup setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    public void show(View anchor) {
        ApiClient.create(CaseApi.class)
                .queryOrders("", 1)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // The orders are read from the "chooseSceneOrderVos" field. A null
                        // payload, or a missing field that Gson turns into null, gives an empty
                        // list, so only the "all" row is shown.
                        List<OrderConfigBean.Order> orders = data == null ? null : new Gson().fromJson(
                                data.get("chooseSceneOrderVos"),
                                new TypeToken<List<OrderConfigBean.Order>>() {
                                }.getType());
                        showOrders(anchor, orders == null ? new ArrayList<>() : orders);
                    }

                    @Override
                    public void onFailure(int code, String message, JsonObject data) {
                        // Keeps the default failure handling and then runs onDismiss, so a caller
                        // waiting for the popup to close is not left hanging when it never opened.
                        super.onFailure(code, message, data);
                        if (onDismiss != null) {
                            onDismiss.run();
                        }
                    }
                });
    }

    private void showOrders(View anchor, List<OrderConfigBean.Order> orders) {
        // The reply arrives asynchronously and the activity may have finished in the meantime;
        // nothing is shown then, and onDismiss is not run.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Both arrays are one longer than the order list because index 0 is the "all" row; order i
        // sits at i + 1.
        String[] values = new String[orders.size() + 1];
        String[] titles = new String[orders.size() + 1];
        values[0] = "";
        titles[0] = "全部案件";
        int selected = 0;
        for (int i = 0; i < orders.size(); i++) {
            OrderConfigBean.Order order = orders.get(i);
            values[i + 1] = String.valueOf(order.orderId);
            // Orders without a name are labelled by their order number.
            titles[i + 1] = TextUtils.isEmpty(order.orderName) ? order.orderNum : order.orderName;
            if (TextUtils.equals(values[i + 1], selectedValue)) {
                selected = i + 1;
            }
        }
        LinearLayout column = PopupLists.column(activity);
        PopupWindow window = PopupLists.window(column);
        PopupLists.fill(column, titles, selected, position -> {
            selectedValue = values[position];
            if (listener != null) {
                listener.onOrderSelect(values[position], titles[position]);
            }
            window.dismiss();
        });
        // Applied after fill, so that the measured height includes every row; a long order list is
        // cut to half the screen and scrolls.
        PopupLists.limitHeight(window, activity);
        window.setOnDismissListener(() -> {
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
        window.showAsDropDown(anchor);
    }
}
