/*
 * Shows a searchable, letter-indexed list of organizations fetched for the device's current city,
 * and returns the one the user taps to the calling screen. initView sets up the views and asks for
 * fine-location permission. Once it is granted, LocationHelper is started, and the first location
 * (or a nonzero return from start) triggers loadOrgList. That call fills the main OrgAdapter and a
 * two-column header grid of current-city entries. orgListBean is the shared state read by search
 * filtering, side-bar scrolling and header visibility, so those do nothing useful until the
 * request succeeds. A tap in either list goes through returnSelectedOrg.
 */
package com.telrevex.pro.ui.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;
import com.telrevex.pro.bean.OrgBean;
import com.telrevex.pro.bean.OrgListBean;

import core.app.dialog.DialogBuilder;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import common.core.module.LocationHelper;
import core.app.ui.base.BaseActivity;
import com.lib.util.PermissionHelper;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import jacky.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotarySelectActivity extends BaseActivity {
    /**
     * Request code passed to PermissionHelper.request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 0;

    @BindView(R.id.et_search)
    public EditText etSearch;
    @BindView(R.id.recycler_view_search)
    public RecyclerView recyclerViewSearch;
    @BindView(R.id.tv_toast_letter)
    public TextView tvLetter;
    @BindView(R.id.side_bar)
    public SideBar sideBarLetter;
    @BindView(R.id.iv_clear_search)
    public ImageView ivClearSearch;

    /**
     * A single inflated header instance is added to and removed from searchAdapter, so
     * OrgAdapter's contains check can stop it from being inserted twice.
     */
    private View headerView;
    private OrgAdapter searchAdapter;
    private BaseAdapter<OrgBean> curCityAdapter;
    private Comparator<OrgBean> pinyinComparator;
    private LocationHelper locationManager;
    private OrgListBean orgListBean;

    /**
     * When the caller sets this extra to true, returnSelectedOrg does nothing, so taps never close
     * the screen or set a result.
     */
    private boolean isSwitchNotary;

    @Override
    public int getLayoutId() {
        return R.layout.notary_select_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setupViews();
        isSwitchNotary = getIntent().getBooleanExtra("IsSwitchNotary", false);

        bindViews();

        locationManager = new LocationHelper();

        // Nothing loads until the permission result comes back; if permission is denied, only a
        // dialog is shown and the lists stay empty.
        PermissionHelper.request(this, PERMISSION_REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @OnClick({R.id.iv_clear_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_search:
                etSearch.setText("");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (locationManager != null) {
            locationManager.stop();
            locationManager = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_LOCATION: {
                if (PermissionHelper.isGranted(permissions, grantResults)) {
                    // permission granted
                    if (locationManager.start(this, this::onLocationReady) != 0) {
                        loadOrgList();
                    }
                } else {
                    new DialogBuilder().setTitle("提示")
                            .setMessage("定位权限未开启")
                            .setPositiveButton(null, null).show(getActivity());
                }
            }
            break;
        }
    }

    private void onLocationReady(LocationHelper.LocationInfo location) {
        // The helper is stopped only after loadOrgList has read the city code from it.
        loadOrgList();
        locationManager.stop();
    }

    private void setupViews() {
        sideBarLetter.setTextView(tvLetter);
        recyclerViewSearch.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new OrgAdapter();
        recyclerViewSearch.setAdapter(searchAdapter);
        recyclerViewSearch.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        initHeaderView();
        initListeners();
    }

    private void initListeners() {
        // Sorts by the whole letter string with case-sensitive compareTo, which puts entries with
        // the same first letter next to each other for isFirstOfLetter.
        pinyinComparator = (orgBean, t1) -> orgBean.getLetterOfOrgName().compareTo(t1.getLetterOfOrgName());

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is lowercased before filtering, so the prefix test in filterOrgs
                // matches lowercase letter strings; Chinese characters are unchanged by
                // toLowerCase.
                String input = editable.toString().toLowerCase();
                filterOrgs(input);
            }
        });

        sideBarLetter.setOnLetterChangedListener(s -> {
            scrollToLetter(s);
        });
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.notary_select_header_view, null, false);
        RecyclerView recyclerViewCurCity = headerView.findViewById(R.id.recycler_view_cur_notary);
        recyclerViewCurCity.setLayoutManager(new GridLayoutManager(this, 2));
        // Adapter for the current-city grid inside the header; it has no header rows of its own,
        // so a tap position maps straight into items.
        curCityAdapter = new BaseAdapter<OrgBean>() {
            public LayoutInflater inflater = getLayoutInflater();

            @Override
            public View createItemView(ViewGroup parent, int layoutRes) {
                return inflater.inflate(R.layout.notary_select_header_view_item, parent, false);
            }

            @Override
            public void bindItem(ViewHolder holder, OrgBean item, int position) {
                holder.getTextView(R.id.tv_content).setText(item.orgName);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnSelectedOrg(items.get(position));
            }
        };
        recyclerViewCurCity.setAdapter(curCityAdapter);
    }

    /**
     * Empty input restores the full list and the header. Other input scans allOrgList and keeps an
     * entry if its name contains the text or its letter string starts with it. For example, typing
     * "ab" keeps an entry whose letter string begins with "ab", even if its name does not contain
     * "ab".
     */
    private void filterOrgs(String originName) {
        if (TextUtils.isEmpty(originName)) {
            ivClearSearch.setVisibility(View.GONE);
            showHeaderView(true);
            // Before the request succeeds orgListBean is null, so clearing the box leaves the
            // adapter as it is.
            if (orgListBean != null)
                searchAdapter.setData(orgListBean.allOrgList);
        } else {
            ivClearSearch.setVisibility(View.VISIBLE);
            showHeaderView(false);
            ArrayList<OrgBean> searchOrgs = new ArrayList<>();
            // Missing data gives a size of 0 and an empty result list, which OrgAdapter draws as
            // its single "no match" row.
            int allOrgSize = (orgListBean == null || orgListBean.allOrgList == null) ? 0 : orgListBean.allOrgList.size();
            for (int i = 0; i < allOrgSize; i++) {
                OrgBean orgBean = orgListBean.allOrgList.get(i);
                // 1.中文匹配
                // 2.字母匹配
                if (orgBean.orgName.contains(originName) ||
                        orgBean.getLetterOfOrgName().startsWith(originName)) {
                    searchOrgs.add(orgBean);
                }
            }
            searchAdapter.setData(searchOrgs);
        }
    }

    /**
     * @param letter 需要滚动到的字母的位置
     */
    private void scrollToLetter(String letter) {
        // The side bar can fire before any data arrives; this guard makes those touches do
        // nothing.
        if (orgListBean == null || orgListBean.allOrgList == null || orgListBean.allOrgList.size() <= 0) {
            return;
        }

        // "#" always jumps to the top instead of searching for a matching entry.
        if (letter.equals("#")) {
            recyclerViewSearch.scrollToPosition(0);
        } else {
            // Scrolls to the first entry whose getLetterFirst equals the touched letter; if no
            // entry matches, the list does not move.
            for (int i = 0; i < orgListBean.allOrgList.size(); i++) {
                if (letter.equals(orgListBean.allOrgList.get(i).getLetterFirst())) {
                    recyclerViewSearch.scrollToPosition(i);
                    return;
                }
            }
        }
    }

    private void loadOrgList() {
        // The loading indicator is cleared in onFinish, which runs whether the request succeeds or
        // fails.
        showLoading("请稍后...");

        String cityId = locationManager.getLocation().getCityCode();

        HttpClient.create(ApiService.class).getOrgList(cityId)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<OrgListBean>() {
                    @Override
                    public void onSuccess(final OrgListBean response) {
                        // Both lists are sorted in place before being stored, because the section
                        // headers in OrgAdapter rely on neighbouring entries sharing a first
                        // letter.
                        Collections.sort(response.allOrgList, pinyinComparator);
                        Collections.sort(response.currCityOrg, pinyinComparator);

                        orgListBean = response;
                        searchAdapter.setData(orgListBean.allOrgList);
                        curCityAdapter.setData(orgListBean.currCityOrg);
                        // Adds the header only when currCityOrg is non-empty; see showHeaderView.
                        showHeaderView(true);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoading();
                    }
                });
    }

    /**
     * Showing is conditional on current-city data, while hiding always removes the header and
     * refreshes the list; repeated show calls are harmless because addHeaderView ignores a view it
     * already holds.
     */
    private void showHeaderView(boolean show) {
        if (show) {
            if (orgListBean != null && orgListBean.currCityOrg != null && orgListBean.currCityOrg.size() > 0) {
                searchAdapter.addHeaderView(headerView);
            }
        } else {
            searchAdapter.removeHeaderView(headerView);
        }
    }

    private void returnSelectedOrg(OrgBean item) {
        if (!isSwitchNotary) {
            Intent data = new Intent();
            // RegisterOrgActivity.onActivityResult reads these two extra keys; the id ends up as
            // the tag of its notary field.
            data.putExtra("ResultNotaryID", item.orgId);
            data.putExtra("ResultNotaryName", item.orgName);

            setResult(RESULT_OK, data);

            finish();
        }
    }

    /**
     * Header views take the first adapter positions, followed by the entries. An empty or null
     * item list still yields one placeholder row, so with 1 header and 0 items the count is 2, and
     * with 1 header and 3 items it is 4.
     */
    public class OrgAdapter extends BaseAdapter<OrgBean> {
        private static final int ITEM_VIEW_TYPE = 0;
        /**
         * Header view types are Integer.MIN_VALUE plus the header index, so the first header gets
         * Integer.MIN_VALUE and none of them collide with ITEM_VIEW_TYPE 0.
         */
        private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;
        public LayoutInflater inflater = getLayoutInflater();

        private ArrayList<View> headerViews = new ArrayList<>();

        @Override
        public int getItemCount() {
            return getHeaderCount() + (items == null || items.size() == 0 ? 1 : items.size());
        }

        public void addHeaderView(View headerView) {
            if (headerView == null) return;

            if (!headerViews.contains(headerView)) {
                headerViews.add(headerView);
                notifyDataSetChanged();
            }
        }

        public void removeHeaderView(View headerView) {
            headerViews.remove(headerView);
            notifyDataSetChanged();
        }

        public int getHeaderCount() {
            return headerViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < getHeaderCount()) return position + HEADER_TYPE_BASE;
            return ITEM_VIEW_TYPE;
        }

        @Override
        public OrgBean getItem(int position) {
            OrgBean orgBean = null;
            // Returns null for header rows and for the placeholder row; bindItem checks both cases
            // before it uses item.
            if (position >= getHeaderCount() && items != null && items.size() != 0) {
                orgBean = this.items.get(position - getHeaderCount());
            }
            return orgBean;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Converts an adapter position to an index in items; header rows and the placeholder
            // row give out-of-range indexes and are ignored.
            int position = pos - getHeaderCount();
            if (items != null && position >= 0 && position < items.size()) {
                returnSelectedOrg(items.get(position));
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Any view type below Integer.MIN_VALUE plus the header count is a header, so the
            // stored header view itself is returned instead of a new inflated row.
            if (viewType < getHeaderCount() + HEADER_TYPE_BASE) {
                return headerViews.get(viewType - HEADER_TYPE_BASE);
            }

            return inflater.inflate(R.layout.notary_select_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, OrgBean item, final int pos) {
            // Header rows carry their own content and are not bound here.
            if (pos < getHeaderCount()) return;

            final int position = pos - getHeaderCount();

            TextView tvLetter = holder.getTextView(R.id.tv_letter);
            TextView tvOrgName = holder.getTextView(R.id.tv_notary_name);

            // An empty list is still drawn as one row, showing a "no matching information" message
            // with the letter label hidden.
            if (items == null || items.size() == 0) {
                tvOrgName.setText("没有符合的信息...");
                tvLetter.setVisibility(View.GONE);
                return;
            }

            tvOrgName.setText(item.orgName);

            // 当前item是否为某一个字母的第一个
            if (isFirstOfLetter(position)) {
                // The section label is the first character of the letter string, uppercased, and
                // it is shown only on the first entry of each group.
                tvLetter.setText(item.getLetterOfOrgName().substring(0, 1)
                        .toUpperCase());
                tvLetter.setVisibility(View.VISIBLE);
            } else {
                tvLetter.setVisibility(View.GONE);
            }
        }

        /**
         * 当前item是否为某一个字母的第一个
         *
         * @param position item的位置
         * @return 结果
         */
        private boolean isFirstOfLetter(int position) {
            // Position 0 always starts a section. Later positions compare their first letter with
            // the previous entry's, ignoring case, so "ab…" followed by "bc…" starts a new
            // section, while "ab…" followed by "Ac…" does not.
            if (position == 0) {
                return true;
            } else {
                String prevName = items.get(position - 1)
                        .getLetterOfOrgName().substring(0, 1);
                String curName = items
                        .get(position).getLetterOfOrgName()
                        .substring(0, 1);
                return curName.compareToIgnoreCase(prevName) != 0;
            }
        }
    }
}
