/*
 * Shows the list of set-aside cases in a HideCaseListFragment hosted in R.id.container, with a
 * title-bar menu whose one item toggles batch selection. The fragment builds on the common case
 * list. It replaces tab 2 with its own filter popup and loads pages through CaseApi.queryCases
 * using the chosen filters. It moves cases out either one at a time from a swipe delete or in bulk
 * from the selection, always after a confirm dialog. A successful move sets moved, and the
 * activity then posts event 22 to EventBus when back is pressed.
 */
package com.telrevex.pro.ui.cases;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import core.app.dialog.DialogBuilder;
import com.core.dialog.MenuPopup;
import com.app.dialog.FilterPopup;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseBean;
import com.telrevex.pro.ui.main.CaseListFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.SwipeItemLayout;

import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搁置案件列表
 */
public class HideCaseListActivity extends BaseActivity {

    /**
     * Set in initView and read by touch dispatch, the menu and back handling.
     */
    public HideCaseListFragment listFragment;

    @Override
    public int getLayoutId() {
        return R.layout.wait_handle_case_list_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here; adding a new one would stack a second copy in the container.
        if (savedInstanceState != null) {
            listFragment = (HideCaseListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        if (listFragment == null) {
            listFragment = new HideCaseListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, listFragment);
            transaction.commit();
        }
        getTitleBar().setRightImage(R.mipmap.ic_more);
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void onRightClick(View view) {
        showMoreMenu(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is handed to the fragment's handleTouch, which calls closeAllItems on the
        // list, before normal dispatch goes on.
        if (listFragment != null) {
            listFragment.handleTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void showMoreMenu(View v) {
        List<MenuPopup.Item> menuList = new ArrayList<>();
        menuList.add(new MenuPopup.Item(R.mipmap.more_case_apply, "批量移出"));
        // The single menu item leads to onMoreItemSelected, which ignores the position.
        new MenuPopup(getActivity(), this::onMoreItemSelected).setItems(menuList).show(v);
    }

    private void onMoreItemSelected(AdapterView parent, View view, int pos, long id) {
        // Any choice toggles select mode, since the menu has only one item.
        listFragment.toggleSelectMode();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked after super has handled back; listFragment is set by initView before this can
        // run.
        if (listFragment.moved) {
            EventBus.getInstance().post(22);
        }
    }

    public static class HideCaseListFragment extends CaseListFragment {

        /**
         * Created on the first open of tab 2 and reused after that.
         */
        private FilterPopup moreMenu;
        /**
         * Filter values copied from the popup's view tags. They stay null until the popup is
         * applied and are passed to queryCases as they are.
         */
        private String creatorFilter;
        private String relateOrderFilter;
        private String applyGroupFilter;
        private String reviewExistFilter;
        private String overdueSoonFilter;
        private String overdueFilter;
        /**
         * Set after any successful move and never reset in this class.
         */
        private boolean moved;

        @Override
        public void openTabPopup(int index, View view) {
            // Tab 2 is the tab left at that index after initTabs drops one of four. It opens this
            // fragment's filter popup instead of the base popup.
            if (index == 2) {
                dismissSearch();
                if (moreMenu == null) {
                    // The callback gets a view whose tags carry the chosen values; dismissing the
                    // popup clears tab 2's selected state.
                    moreMenu = new FilterPopup(getContext(), 4, view1 -> applyTagFilters(view1));
                    moreMenu.getPopupWindow().setOnDismissListener(() -> resetTabSelection());
                }
                moreMenu.show(view);
            } else {
                super.openTabPopup(index, view);
            }
        }

        private void applyTagFilters(View tb) {
            // Each of the six tags must be set on the view, because toString is called on every
            // one.
            creatorFilter = tb.getTag(R.id.case_creator).toString();
            relateOrderFilter = tb.getTag(R.id.relate_order).toString();
            applyGroupFilter = tb.getTag(R.id.case_apply_group).toString();
            reviewExistFilter = tb.getTag(R.id.review_is_exist).toString();
            overdueSoonFilter = tb.getTag(R.id.overdue_soon_cb).toString();
            overdueFilter = tb.getTag(R.id.overdue_cb).toString();

            // The refresh starts only after all six values are stored, so the reload sees the new
            // filters.
            mRefreshLayout.startRefresh();
        }

        private void resetTabSelection() {
            setTabState(2, false, "");
        }

        @Override
        public void initTabs() {
            super.initTabs();
            // Removes a tab only when exactly four exist, so a repeat call with three tabs leaves
            // them alone.
            if (mTabLayout.getTabCount() == 4) {
                mTabLayout.removeTabAt(2);
            }
        }

        @Override
        public void loadCases(String term, int page) {
            ApiClient.create(CaseApi.class).queryCases(term, selectedStatusKey,
                    creatorFilter, relateOrderFilter, applyGroupFilter,
                    reviewExistFilter, null, "1", page, overdueFilter, overdueSoonFilter, stepFromContent, stepToContent)
                    .map(ResponseObserver.transform(this::parseCaseList)).compose(ApiClient.applySchedulers())
                    .subscribe(new ResponseObserver<List<CaseBean>>() {
                        @Override
                        public void onSuccess(List<CaseBean> cases) {
                            // currentPage moves forward only when the page had rows. For example,
                            // loading page 3 that comes back empty leaves currentPage at 2. A page
                            // above 1 appends to the list, and page 1 replaces it.
                            if (!cases.isEmpty())
                                currentPage = page;
                            adapter.updateData(cases, page > 1);
                        }

                        @Override
                        public void onFinish() {
                            // Runs after success or failure alike, stopping both refresh
                            // indicators and updating the empty view.
                            mRefreshLayout.finishLoadmore();
                            mRefreshLayout.finishRefreshing();
                            updateEmptyView();
                        }
                    });
        }

        private Object parseCaseList(JsonObject resp) throws Exception {
            // Only the caseList member of the response is parsed into the list of CaseBean.
            JsonElement element = resp.get("caseList");
            return new Gson().fromJson(element, new TypeToken<List<CaseBean>>() {
            }.getType());
        }

        @Override
        public void onItemAction(View view, int id, int pos, CaseBean caseBean) {
            // Any open swipe row is closed first; only the delete action is handled, and it moves
            // just that one case.
            SwipeItemLayout.closeAllItems(mRecyclerView, null);
            if (R.id.delete == id) {
                showMoveConfirm(caseBean.caseId);
            }
        }

        /**
         * caseIds null means the current selection; otherwise it is a single case id.
         */
        private void showMoveConfirm(final String caseIds){
            new DialogBuilder()
                    .setLayout(R.layout.dialog_sign_layout)
                    .setStyle(R.style.DialogTranslucent)
                    .setMessage("确认移出当前案件，并加入案件列表？")
                    .setPositiveButton(null, (dialog, which) -> onConfirmMove(caseIds, dialog, which))
                    .show(getActivity());
        }

        /**
         * The dialog and button arguments are not used.
         */
        private void onConfirmMove(String caseIds, DialogInterface dialogInterface, int b){
            moveCases(caseIds);
        }

        // A null id moves out all selected cases
        private void moveCases(String caseIds){
            // For example, selected ids a and b build ",a,b", and substring(1) gives "a,b". At
            // least one id must be selected, since substring(1) on an empty builder throws;
            // submitSelection checks this.
            String cids = caseIds;
            if (null == cids) {
                StringBuilder sb = new StringBuilder();
                for (String cid : adapter.getSelectedIds()) {
                    sb.append(",").append(cid);
                }
                cids = sb.substring(1);
            }
            // Loading is shown before the request and hidden in onFinish, whatever the outcome.
            showLoading(getString(R.string.loading));
            ApiClient.create(CaseApi.class).moveOutCases(cids)
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject response) {
                            ToastUtils.show("成功移出搁置案件");
                            // Flags the move for the activity's back handling; the selection is
                            // cleared before the refresh so old ids are not kept.
                            moved = true;
                            adapter.clearSelection();
                            mRefreshLayout.startRefresh();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            hideLoading();
                        }
                    });
        }

        /**
         * Called by the activity for every touch it dispatches.
         */
        public void handleTouch(MotionEvent ev) {
            SwipeItemLayout.closeAllItems(mRecyclerView, ev);
        }

        @Override
        public boolean canSwipe() {
            return true;
        }

        @Override
        public void submitSelection() {
            // Guards the bulk move: with no adapter or no selected id it shows only a toast, so
            // moveCases never gets an empty selection.
            if (null == adapter || adapter.getSelectedIds().size() == 0) {
                ToastUtils.show("您没有选择案件");
            } else {
               showMoveConfirm(null);
            }
        }

        @Override
        public boolean isReadOnly() {
            return true;
        }
    }
}
