/*
 * Feeds an expandable list: each group is one case, and its children are the evidence stored under
 * that case's id. Progress and tip text are read from the upload activity each time a row is
 * bound, so the host must notify after they change. Selection is a set of evidence ids shared with
 * callers. Ticking a check box updates it and fires the listener, while selectAll or direct edits
 * to the set do neither.
 */
package common.app.core.ui.cases.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.upload.UploadFileActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The upload list: one group per case, its evidence below with the upload progress and tips the
 * upload screen reports, and a check box to select the evidence for the batch actions.
 */
public class CaseEvidAdapter extends BaseExpandableListAdapter {

    /**
     * Called after a row's check box changes the selection. selectAll, setData and direct edits to
     * the set never trigger it.
     */
    public interface OnSelectChangedListener {
        void onSelectChanged();
    }

    private final UploadFileActivity activity;
    private final List<CaseBean> cases = new ArrayList<>();
    /**
     * Kept by reference, not copied like the case list, so entries the caller changes later show
     * up at the next refresh. Null means no case has any evidence.
     */
    private Map<String, List<EvidBean>> evidences;
    /**
     * Not cleared by setData, so ids stay selected across reloads, even for evidence that is no
     * longer listed.
     */
    private final Set<String> selectedIds = new HashSet<>();
    private OnSelectChangedListener listener;

    public CaseEvidAdapter(UploadFileActivity activity) {
        this.activity = activity;
    }

    /**
     * The cases and their evidence keyed by case id.
     */
    public void setData(List<CaseBean> caseList, Map<String, List<EvidBean>> evidMap) {
        // Copies the caller's list, so later changes to it don't reach the adapter until setData
        // runs again. A null list leaves no groups.
        cases.clear();
        if (caseList != null) {
            cases.addAll(caseList);
        }
        evidences = evidMap;
        notifyDataSetChanged();
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The selected evidence ids; callers may change the set and then notify.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Adds every id without refreshing or calling the listener, so the caller must notify
     * afterwards to redraw the check boxes. Duplicates are absorbed by the set, and a null list
     * does nothing.
     */
    public void selectAll(List<EvidBean> list) {
        if (list != null) {
            for (EvidBean bean : list) {
                selectedIds.add(bean.evidId);
            }
        }
    }

    private List<EvidBean> children(int groupPosition) {
        // A missing map, or a case with no entry, gives a fresh empty list, so that group shows
        // zero children instead of failing.
        List<EvidBean> list = evidences == null ? null : evidences.get(cases.get(groupPosition).caseId);
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public int getGroupCount() {
        return cases.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public CaseBean getGroup(int groupPosition) {
        return cases.get(groupPosition);
    }

    @Override
    public EvidBean getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int pad = dp(parent, 12);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(0xFF212121);
        view.setBackgroundColor(0xFFF5F5F5);
        CaseBean bean = getGroup(groupPosition);
        // Shows the name and the child count in full-width brackets: a case with three items reads
        // as its name followed by （3）. A null name leaves only the bracketed count.
        view.setText(String.format("%s（%d）", bean.caseName == null ? "" : bean.caseName, getChildrenCount(groupPosition)));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViews views;
        // Rows built by ChildViews carry it as their tag, so a recycled row is refilled instead of
        // rebuilt.
        if (convertView != null && convertView.getTag() instanceof ChildViews) {
            views = (ChildViews) convertView.getTag();
        } else {
            views = new ChildViews(parent);
        }
        EvidBean bean = getChild(groupPosition, childPosition);
        views.name.setText(bean.evidName);
        int progress = activity.getEvidProgress(bean.evidId, true);
        views.progress.setProgress(progress);
        // The bar shows only mid-upload: progress 0, 100 or anything outside 1–99 hides it, while
        // 45 shows it.
        views.progress.setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.GONE);
        String tips = activity.getEvidTips(bean.evidId);
        views.tips.setText(tips);
        views.tips.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
        // Clears the old listener first. Otherwise setChecked on a recycled row would fire the
        // listener bound to a different evidence and change its selection.
        views.check.setOnCheckedChangeListener(null);
        views.check.setChecked(selectedIds.contains(bean.evidId));
        views.check.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selectedIds.add(bean.evidId);
            } else {
                selectedIds.remove(bean.evidId);
            }
            if (listener != null) {
                listener.onSelectChanged();
            }
        });
        return views.root;
    }

    /**
     * Converts dp to pixels, rounding to the nearest: 12 dp at density 2.625 is 31.5, and adding
     * 0.5 gives 32.
     */
    private static int dp(View parent, int value) {
        return (int) (value * parent.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Builds one evidence row in code: a check box, then a column with name, progress bar and
     * tips. The instance is kept as the row's tag for reuse.
     */
    private static final class ChildViews {
        final LinearLayout root;
        final CheckBox check;
        final TextView name;
        final TextView tips;
        final ProgressBar progress;

        ChildViews(ViewGroup parent) {
            root = new LinearLayout(parent.getContext());
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(parent, 12);
            root.setPadding(pad, pad / 2, pad, pad / 2);
            root.setBackgroundColor(Color.WHITE);
            check = new CheckBox(parent.getContext());
            root.addView(check);
            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(parent.getContext());
            name.setTextColor(0xFF212121);
            tips = new TextView(parent.getContext());
            tips.setTextColor(0xFFFF5A5A);
            tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            progress = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progress.setMax(100);
            texts.addView(name);
            texts.addView(progress);
            texts.addView(tips);
            // Zero width with weight 1 lets the text column take all the width left after the
            // check box.
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.setTag(this);
        }
    }
}
