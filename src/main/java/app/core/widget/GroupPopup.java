/*
 * Shows a case's evidence groups in a modal ListPopupWindow. Groups are fetched from the server
 * when none were passed in. Whether evidence ids were set decides the rest: with ids, labels are
 * plain and a pick first moves the evidence on the server; without ids, labels carry counts and a
 * pick is reported at once. The selected index is shared by loading, rendering (the highlight
 * colour) and picking.
 */
package app.core.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telrevex.pro.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

import core.app.net.ResponseObserver;

/**
 * Drop-down of the evidence groups of a case.
 * <ul>
 * <li>Moving evidence: built with the current group id and given the evidence ids
 * ({@link #setEvidIds}); it loads the case's groups, and a pick moves the
 * evidence to that group on the server before the listener is told.</li>
 * <li>Filtering: built with the groups (with their counts); a pick is only reported.</li>
 * </ul>
 */
public class GroupPopup {

    public interface OnGroupSelectedListener {
        void onSelected(int position, String groupId, String groupName);
    }

    private final Context context;
    private final String caseId;
    private final OnGroupSelectedListener listener;
    /**
     * Null until loaded when built with a current group id; show() treats null as the signal to
     * fetch.
     */
    private List<GroupBean> groups;
    /**
     * Used to preselect a row after loading, and updated after a successful move.
     */
    private String currentGroupId;
    /**
     * -1 means no row is highlighted.
     */
    private int selected = -1;
    /**
     * When non-null, picks are moves: labels are plain and a server update precedes the listener
     * call.
     */
    private String[] evidIds;

    public GroupPopup(Context context, String caseId, String currentGroupId, OnGroupSelectedListener listener) {
        this.context = context;
        this.caseId = caseId;
        this.currentGroupId = currentGroupId;
        this.listener = listener;
    }

    public GroupPopup(Context context, String caseId, List<GroupBean> groups, OnGroupSelectedListener listener) {
        this.context = context;
        this.caseId = caseId;
        this.groups = groups;
        this.listener = listener;
    }

    public GroupPopup setEvidIds(String... evidIds) {
        this.evidIds = evidIds;
        return this;
    }

    /**
     * The position shown as chosen.
     */
    public GroupPopup setSelected(int position) {
        // Not range-checked; a value that matches no row simply highlights nothing.
        this.selected = position;
        return this;
    }

    public void show(View anchor) {
        // Groups passed in are shown as they are; the highlight is whatever setSelected gave.
        if (groups != null) {
            showGroups(anchor);
            return;
        }
        ApiClient.create(CaseApi.class)
                .getGroupList(caseId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // A null response or a missing groupList becomes an empty list, which
                        // showGroups then declines to show.
                        List<GroupBean> list = data == null ? null : new Gson().fromJson(data.get("groupList"),
                                new TypeToken<List<GroupBean>>() {
                                }.getType());
                        groups = list == null ? new ArrayList<>() : list;
                        // Every row is scanned and the last match wins. Default-group ids count as
                        // equal even when the strings differ, so any default id highlights the
                        // default row.
                        for (int i = 0; i < groups.size(); i++) {
                            if (TextUtils.equals(groups.get(i).getId(), currentGroupId)
                                    || (GroupBean.isDefaultGroup(currentGroupId) && GroupBean.isDefaultGroup(groups.get(i).getId()))) {
                                selected = i;
                            }
                        }
                        showGroups(anchor);
                    }
                });
    }

    private void showGroups(View anchor) {
        // With nothing to choose from, no empty popup is shown.
        if (context == null || groups.isEmpty()) {
            return;
        }
        // Counts appear only when no evidence ids are set, e.g. a group text with count 3 becomes
        // text（3）.
        boolean withCounts = evidIds == null;
        List<String> labels = new ArrayList<>();
        for (GroupBean group : groups) {
            labels.add(withCounts ? group.getText() + "（" + group.count + "）" : group.getText());
        }
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(position == selected ? 0xFF2A81FF : 0xFF212121);
                return view;
            }
        });
        // The popup is dismissed before handling the pick, so it closes whether or not a server
        // call follows.
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            onPicked(position);
        });
        popup.show();
    }

    private void onPicked(int position) {
        GroupBean group = groups.get(position);
        if (evidIds == null) {
            selected = position;
            if (listener != null) {
                listener.onSelected(position, group.getId(), group.getText());
            }
            return;
        }
        // Ids are joined into one request, e.g. [a, b] → "a,b". The selection and current group
        // change only on success, so a failed move leaves them as they were.
        ApiClient.create(CaseApi.class)
                .updateEvidGroup(TextUtils.join(",", evidIds), group.getId())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        selected = position;
                        currentGroupId = group.getId();
                        if (listener != null) {
                            listener.onSelected(position, group.getId(), group.getText());
                        }
                    }
                });
    }
}
