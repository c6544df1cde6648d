/*
 * Builds a two-column drop-down in which the case types on the left lead to the configs of the
 * chosen type on the right. The type list is fetched once and then kept in types, so later show
 * calls reuse it. The config list is fetched again each time a type is clicked, and when the popup
 * reopens with a type already chosen. The index of each column's choice is held in the popup, and
 * pick ends each selection by reporting it and closing the window. The first entry of both lists
 * is a "全部" row whose id is "".
 */
package core.app.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.pro.bean.StepBean;

import java.util.ArrayList;
import java.util.List;

import core.app.net.ResponseObserver;

/**
 * Two-column drop-down for the case list: the left column lists the case types, the right one the
 * case configs of the chosen type. Picking a config (or "全部" of a type) reports the type and the
 * config as StepBeans (title shown, content the id; "" for all).
 */
public class StepPopup {

    public interface OnStepSelectListener {
        void onStepSelect(StepBean from, StepBean to);
    }

    private static final String ROOT_CODE = "1";

    private final Activity activity;
    private OnStepSelectListener listener;
    private Runnable onDismiss;
    /**
     * Index 0 is always the synthetic "全部" type, so the server's types start at 1.
     */
    private final List<StepBean> types = new ArrayList<>();
    private int selectedType;
    private int selectedConfig;
    /**
     * configColumn and window belong to the window currently shown and are replaced on every show;
     * config replies that arrive late fill whichever column is current.
     */
    private LinearLayout configColumn;
    private PopupWindow window;

    public StepPopup(Activity activity) {
        this.activity = activity;
    }

    public StepPopup setOnStepSelectListener(OnStepSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    public void show(View anchor) {
        // Types are fetched only while the cache is empty; a failed fetch leaves it empty, so the
        // next show tries again.
        if (!types.isEmpty()) {
            showTypes(anchor);
            return;
        }
        ApiClient.create(CaseApi.class)
                .getCaseTypes(ROOT_CODE)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        types.clear();
                        types.add(new StepBean("全部", "", false));
                        types.addAll(read(data, "caseTypes", "caseTypeName", "caseType"));
                        showTypes(anchor);
                    }
                });
    }

    private static List<StepBean> read(JsonObject data, String listKey, String titleKey, String idKey) {
        List<StepBean> result = new ArrayList<>();
        // Reads the array under listKey and keeps only its object entries, taking the title and id
        // from the given fields; a null payload or a missing field gives an empty list.
        JsonElement list = data == null ? null : data.get(listKey);
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : (JsonArray) list) {
                if (e.isJsonObject()) {
                    JsonObject o = e.getAsJsonObject();
                    result.add(new StepBean(ResponseObserver.getString(o, titleKey),
                            ResponseObserver.getString(o, idKey), false));
                }
            }
        }
        return result;
    }

    private void showTypes(View anchor) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout typeColumn = PopupLists.column(activity);
        configColumn = PopupLists.column(activity);
        // The two columns get equal weight, so each takes half the width; the config column starts
        // empty on a light grey background until a type is clicked.
        configColumn.setBackgroundColor(0xFFF7F7F7);
        row.addView(typeColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(configColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        window = PopupLists.window(row);
        CharSequence[] labels = new CharSequence[types.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = types.get(i).title;
        }
        fillTypes(typeColumn, labels);
        // When a real type was chosen earlier, its configs are fetched again so the right column
        // is not empty on reopening.
        if (selectedType > 0) {
            loadConfigs(selectedType);
        }
        PopupLists.limitHeight(window, activity);
        window.setOnDismissListener(() -> {
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
        window.showAsDropDown(anchor);
    }

    private void fillTypes(LinearLayout typeColumn, CharSequence[] labels) {
        PopupLists.fill(typeColumn, labels, selectedType, position -> {
            // The first type row needs no configs: it reports "全部" for both the type and the
            // config and closes the popup.
            if (position == 0) {
                pick(0, new StepBean("全部", "", false));
                return;
            }
            selectedType = position;
            // The type column is refilled to move the highlight to the clicked row, and then that
            // type's configs are fetched.
            fillTypes(typeColumn, labels);
            loadConfigs(position);
        });
    }

    private void loadConfigs(int typePosition) {
        StepBean type = types.get(typePosition);
        ApiClient.create(CaseApi.class)
                .getCaseConfigs(type.content, ROOT_CODE)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        List<StepBean> configs = new ArrayList<>();
                        configs.add(new StepBean("全部", "", false));
                        configs.addAll(read(data, "list", "caseConfigName", "caseConfigId"));
                        CharSequence[] labels = new CharSequence[configs.size()];
                        for (int i = 0; i < labels.length; i++) {
                            labels[i] = configs.get(i).title;
                        }
                        if (configColumn != null) {
                            // selectedConfig is highlighted only while this type is the selected
                            // one; otherwise no row is highlighted.
                            PopupLists.fill(configColumn, labels, typePosition == selectedType ? selectedConfig : -1,
                                    position -> {
                                        selectedConfig = position;
                                        // The config itself is reported, including its own "全部"
                                        // row, whose content is "".
                                        pick(typePosition, configs.get(position));
                                    });
                        }
                    }
                });
    }

    private void pick(int typePosition, StepBean config) {
        selectedType = typePosition;
        if (listener != null) {
            // typePosition indexes the cached types; the "全部" fallback is used only when that
            // cache is empty.
            listener.onStepSelect(types.isEmpty() ? new StepBean("全部", "", false) : types.get(typePosition), config);
        }
        if (window != null) {
            window.dismiss();
        }
    }
}
