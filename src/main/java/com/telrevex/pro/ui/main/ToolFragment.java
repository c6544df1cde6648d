/*
 * Shows a four-column grid of menu entries fetched from the server for the current user, keeping
 * either the tool section or the approval section depending on the jump_type argument.
 * onViewCreated reads that argument, sets up the title bar, grid, adapter and pull-to-refresh,
 * then starts a refresh that calls loadMenus; tapping the hint text or receiving event 44 runs the
 * same load. loadMenus keeps only the matching top-level menu and hands the children of the first
 * remaining entry to SortMenuAdapter. Tapping an item goes through PermissionHelper before opening
 * a routed page, a native activity or a web page, and the ID-card OCR item opens only after camera
 * and storage permissions come back granted.
 */
package com.telrevex.pro.ui.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.HomeSortMenuBean;
import com.telrevex.pro.ui.interview.IntervieweeListActivity;
import com.telrevex.pro.ui.web.WebActivity;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import core.app.router.PageRouter;
import core.app.net.HttpClient;
import app.core.http.MenuApi;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseFragment;
import com.lib.util.PermissionHelper;
import com.lib.util.PermissionHelper;
import com.lib.util.ActivityNavigator;
import jacky.utils.AppUtils;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import app.widget.refresh.OnRefreshListener;

import io.reactivex.functions.Function;

import common.util.CommonUtils;
import utils.common.StatUtils;
import common.util.ToastUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolFragment extends BaseFragment {
    /**
     * Bundle key read in onViewCreated; its value picks which top-level menu component loadMenus
     * keeps, and an absent key means TYPE_TOOL.
     */
    public static final String JUMP_TYPE_KEY = "jump_type";
    public static final int TYPE_TOOL = 0;
    public static final int TYPE_APPROVAL = 1;
    /**
     * Request code shared by the permission request for the ID-card OCR item and by the result
     * handler, which opens the OCR page only for this code.
     */
    private static final int REQUEST_CODE_OCR_ID_CARD = 1003;

    @BindView(R.id.refresh)
    public TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    @BindView(R.id.hint_text)
    public TextView hintText;
    @BindView(R.id.tv_view)
    public ViewGroup vgOut;
    private SortMenuAdapter sortAdapter;
    /**
     * Set from the arguments in onViewCreated before the first load, and read inside the mapping
     * step of loadMenus.
     */
    public int jumpType = TYPE_TOOL;
    /**
     * Reset to true at the start of each mapping pass and set to false once a menu matching
     * jumpType is found.
     */
    public boolean emptyMenu = true;
    /**
     * Created in onViewCreated and consulted first in both result callbacks and in every item
     * click.
     */
    private PermissionHelper permissionHelper;

    /**
     * Assumes the view is a TextView; any other view type throws ClassCastException on the cast.
     */
    public static void copyText(View v) {
        ToastUtils.copy(((TextView) v).getText());
    }

    /**
     * The same requestCode comes back in onRequestPermissionsResult, which also reuses it for the
     * retry it passes to checkPermissionResult.
     */
    private void requestOcrPermissions(int requestCode) {
        AppUtils.requestPermissions(this, requestCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /**
     * Fetches menus for the current user's id and application id, filters them in the map step,
     * applies the schedulers from HttpClient, and updates the grid or hint text in the observer;
     * onFinish ends whichever loading indicator or refresh animation started this load.
     */
    public void loadMenus() {
        HttpClient.create(MenuApi.class)
                .getMenus(App.getCurrentUser().id, App.getCurrentUser().getApplicationId())
                .map(ResponseObserver.transform(new Function<List<HomeSortMenuBean>, List<HomeSortMenuBean>>() {
                    @Override
                    public List<HomeSortMenuBean> apply(@NotNull List<HomeSortMenuBean> list) throws Exception {
                        emptyMenu=true;
                        if (list == null)
                            return list;
                        // Walks from the last index down so remove(i) never shifts entries not yet
                        // visited; with components [TOOL, X, APPROVAL] and jumpType TYPE_TOOL,
                        // index 2 and then index 1 are removed, leaving [TOOL].
                        int i = list.size() - 1;
                        while (i >= 0) {
                            if (CommonUtils.isEqual(list.get(i).component,"TOOL")) {//工具箱
                                if(jumpType == TYPE_TOOL)
                                    emptyMenu=false;
                                else
                                    list.remove(i);
                            }else if (CommonUtils.isEqual(list.get(i).component,"APPROVAL")) {//审批
                                if(jumpType == TYPE_APPROVAL)
                                    emptyMenu=false;
                                else
                                    list.remove(i);
                            }else {
                                // Any component other than TOOL or APPROVAL is dropped regardless
                                // of jumpType.
                                list.remove(i);
                            }
                            i--;
                        }
                        return list;
                    }
                }))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<HomeSortMenuBean>>() {
                    @Override
                    public void onSuccess(List<HomeSortMenuBean> list) {
                        // Only the children of the first surviving entry are shown; a null or
                        // empty list, or a first entry without children, shows the no-permission
                        // hint in place of the grid.
                        if (list == null || list.size() <= 0 || list.get(0).children == null || list.get(0).children.size() <= 0) {
                            hintText.setText("没有权限");
                            hintText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            hintText.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            sortAdapter.setData(list.get(0).children);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the loading indicator shown by a hint tap and the pull-to-refresh
                        // animation, whichever of the two started this load.
                        ToolFragment.this.hideLoading();
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // A failed reload keeps the grid that is already loaded; only when nothing
                        // has been loaded yet does the hint switch to the tap-to-refresh text,
                        // whose click retries through onClick.
                        if (sortAdapter.getItemCount() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            hintText.setText("点击刷新");
                            hintText.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    @Override
    public void onEvent(int code, Object data) {
        switch (code) {
            // Event code 44 triggers a fresh menu load; every other code is ignored.
            case 44:
                loadMenus();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PermissionHelper gets the first claim on results of activities it started through
        // doStartActivityForResult.
        if (permissionHelper.onActivityResult(requestCode, resultCode, data))
            return;
    }

    @OnClick({R.id.hint_text})
    public void onClick(View v) {
        int id = v.getId();
        // The hint doubles as a retry button in both the no-permission state and the error state;
        // loading is shown here because this path does not go through the refresh layout.
        if (id == R.id.hint_text) {
            showLoading();
            loadMenus();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that PermissionHelper claims stop here; the rest come from
        // requestOcrPermissions.
        if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults))
            return;
        // checkPermissionResult receives a callback that re-requests with the same code; the OCR
        // page opens only when it returns true and the code is REQUEST_CODE_OCR_ID_CARD.
        if (CommonUtils.checkPermissionResult(getActivity(), permissions, grantResults, () -> requestOcrPermissions(requestCode))) {
            switch (requestCode) {
                case REQUEST_CODE_OCR_ID_CARD:
                    PageRouter.open(getActivity(), "ocrIdCard");
                    break;
            }
        }
    }

    /**
     * Grid adapter over the children of the first kept menu; it inflates phone or pad item layouts
     * and dispatches clicks by component name.
     */
    public class SortMenuAdapter extends BaseAdapter<HomeSortMenuBean.ChildrenDTO> {
        public LayoutInflater inflater;

        private SortMenuAdapter() {
            // Uses the fragment's inflater, so the adapter must be created while the fragment is
            // attached, as onViewCreated does.
            this.inflater = getLayoutInflater();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HomeSortMenuBean.ChildrenDTO item = getItem(position);
            // Items without a component do nothing on click: no stat event and no navigation.
            if (TextUtils.isEmpty(item.component))
                return;
            // Reads item.meta.title, so meta must be non-null for any item that has a component.
            StatUtils.onEvent(getActivity(), "app_tool_item_click", item.meta.title);
            permissionHelper.check(new PermissionHelper.Callback() {
                @Override
                public void onSuccess() {
                        // Known component names open fixed pages, and any other name falls through
                        // to a web page built from item.path and its title. The ID-card OCR item
                        // only requests permissions here; its page opens later in
                        // onRequestPermissionsResult.
                        switch (item.component) {
                            case "TOOL_OCR_ID_CARD":
                                requestOcrPermissions(REQUEST_CODE_OCR_ID_CARD);
                                break;
                            case "TOOL_OCR_RECORD_LIST":
                                PageRouter.open(getActivity(), "ocrRecord");
                                break;
                            case "TOOL_OCR_BANK_CARD":
                                PageRouter.open(getActivity(), "ocrBank");
                                break;
                            case "TOOL_OCR_DRIVER_LICENSE":
                                PageRouter.open(getActivity(), "ocrDriver");
                                break;
                            case "TOOL_OCR_PASSPORT":
                                PageRouter.open(getActivity(), "ocrPassport");
                                break;
                            case "TOOL_OCR_HOME_RETURN":
                                PageRouter.open(getActivity(), "ocrHome");
                                break;
                            case "TOOL_ADDRESS_BOOK":
                                PageRouter.open(getActivity(), "addressBook");
                                break;
                            case "TOOL_INTERVIEWEE_LIST":
                                ActivityNavigator.start(getActivity(), IntervieweeListActivity.class);
                                break;
                            default:
                                new WebActivity.Build(item.path, item.meta.title).show(getActivity());
                                break;
                        }
                }

                @Override
                public void onFailure(String s, String msg) {

                }
            });
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Chooses the pad or the phone item layout; on pads, bindItem also resizes each item.
            return inflater.inflate(App.isPad() ? R.layout.home_view_sort_menu_item_sub_pad : R.layout.home_view_sort_menu_item_sub, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, final HomeSortMenuBean.ChildrenDTO data, int position) {
            if (App.isPad()) {
                ViewGroup item = (ViewGroup) holder.getView(R.id.item);
                ViewGroup.LayoutParams lp = item.getLayoutParams();
                int minPadding = AppUtils.dp2px(getContext(), 74f);
                int maxPadding = AppUtils.dp2px(getContext(), 16f);
                // On pads each item gets a quarter of the screen width after subtracting 74dp plus
                // 16dp, matching the four-column grid; a 1280px screen at density 2 gives (1280 -
                // 180) / 4 = 275px.
                lp.width = (CommonUtils.getScreenWidth(getActivity()) - (minPadding + maxPadding)) / 4;
                item.setLayoutParams(lp);
            }
            TextView mTvName = holder.getTextView(R.id.title);
            ImageView mImgView = holder.getImageView(R.id.imageView);
            if (data != null) {
                if (!TextUtils.isEmpty(data.meta.title)) {
                    // Titles of six or more characters get a width of at most four ems, so they
                    // wrap; shorter titles allow up to six ems.
                    if (data.meta.title.length() >= 6) {
                        mTvName.setMaxEms(4);
                    } else {
                        mTvName.setMaxEms(6);
                    }
                    mTvName.setText(data.meta.title);
                } else {
                    mTvName.setText("");
                }
                if (!TextUtils.isEmpty(data.iconPath)) {
                    // Looks up a mipmap resource whose name equals iconPath; getIdentifier returns
                    // 0 when none exists, which falls back to the default icon.
                    int resId = getContext().getResources().getIdentifier(data.iconPath, "mipmap", getContext().getPackageName());
                    if (resId > 0) {
                        mImgView.setImageResource(resId);
                    } else {
                        mImgView.setImageResource(R.mipmap.ic_home_zrsp);
                    }
                } else {
                    mImgView.setImageResource(R.mipmap.ic_home_zrsp);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_view_stub;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Arguments without this key leave the tool menu as the default.
            jumpType = getArguments().getInt(JUMP_TYPE_KEY, TYPE_TOOL);
        }
        // Approval mode titles the bar, makes a tap on it finish the host activity and stretches
        // the outer container to the full screen width; tool mode hides the left title-bar item
        // instead.
        if (jumpType == TYPE_APPROVAL) {
            getTitleBar().setTitle("审批");
            getTitleBar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            ViewGroup.LayoutParams layoutParams = vgOut.getLayoutParams();
            layoutParams.width = CommonUtils.getScreenWidth(getActivity());
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            vgOut.setLayoutParams(layoutParams);
        } else {
            getTitleBar().hiddenLeft();
        }
        // The four columns here match the quarter-width computation that bindItem applies on pads.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The adapter must exist before the refresh below, because the callbacks in loadMenus use
        // sortAdapter.
        this.sortAdapter = new SortMenuAdapter();
        this.recyclerView.setAdapter(this.sortAdapter);
        this.refreshLayout.setEnableLoadmore(false);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout twinklingRefreshLayout) {
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadMenus();
            }
        });
        // Triggers onRefresh, which performs the first menu load.
        refreshLayout.startRefresh();
        // Routes the helper's permission requests and activity launches through this fragment so
        // their results come back to onRequestPermissionsResult and onActivityResult here.
        permissionHelper = new PermissionHelper(getActivity()) {
            @Override
            public void doRequestPermissions(String[] permissions, int requestCode) {
                ToolFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public void doStartActivityForResult(Intent intent, int requestCode) {
                ToolFragment.this.startActivityForResult(intent, requestCode);
            }
        };
        registerEvent();
    }
}
