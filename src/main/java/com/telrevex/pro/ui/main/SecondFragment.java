/*
 * Home tab showing business statistics and a grid of action tiles built from the menu codes the
 * server returns for the current user. reloadData runs on pull-to-refresh and on event code 44 and
 * requests menus and statistics side by side: the menu reply replaces menuCodes, rebuilds the grid
 * and ends the refresh and loading indicators, while the statistics reply fills the three
 * counters. Every tile click first passes the PermissionHelper check. The evidence case and pre-CA
 * order tiles also go through AuthChecker, whose outcome comes back through onActivityResult and
 * runs the saved pending callback.
 */
package com.telrevex.pro.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.HomeSortMenuBean;
import com.telrevex.pro.bean.HomeStatisticsBean;
import com.telrevex.pro.bean.UserBean;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import core.app.router.PageRouter;
import com.app.ui.AccessManager;
import core.app.ui.base.BaseFragment;
import com.app.auth.check.AuthChecker;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lib.util.PermissionHelper;
import com.lib.util.PermissionHelper;
import common.util.CommonUtils;

import jacky.widget.SimpleGridLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 首页中第二个Fragment
 */
public class SecondFragment extends BaseFragment {
    /**
     * Holds the three counters and is shown only when AccessManager allows viewing statistics.
     */
    @BindView(R.id.statisticsContainer)
    public View statisticsContainer;

    // 统计数字: 受理/出证/归档
    @BindView(R.id.button1)
    public TextView shouliView;
    @BindView(R.id.button2)
    public TextView chuzhengView;
    @BindView(R.id.button3)
    public TextView guidangView;

    @BindView(R.id.menuLayout)
    public SimpleGridLayout menuLayout;

    /**
     * Starts empty, so a rebuild before the first menu reply adds no tiles. Each reply replaces
     * the set rather than changing it.
     */
    public Set<String> menuCodes = Collections.emptySet();
    /**
     * Created at the end of rebuildMenu and null until the first rebuild, which is why the result
     * callbacks below check it.
     */
    private PermissionHelper permissionHelper;

    @BindView(R.id.refresh)
    public TwinklingRefreshLayout refreshLayout;

    // 取证案件、取证订单都需要检查权限，需要先保存pending callback。
    private AuthChecker.Callback pendingCallback;
    /**
     * Request code shared by both AuthChecker flows. Each click overwrites pendingCallback, so
     * only the most recent one runs on success.
     */
    private final static int REQUEST_CHECK = 3001;

    public SecondFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_second_fragment;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // The counters stay blank until the statistics reply fills them.
        shouliView.setText("");
        chuzhengView.setText("");
        guidangView.setText("");

        // Only pull-to-refresh is used: load-more is off and its callback is empty.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                reloadData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {

            }
        });

        statisticsContainer.setVisibility(AccessManager.getInstance().canViewStatistics() == true ? View.VISIBLE: View.GONE);

        // The refresh and loading indicators started here are ended in the onFinish of
        // loadMenuCodes.
        refreshLayout.startRefresh();;
        showLoading();
    }

    /**
     * 刷新所有需要加载服务器API的关联数据。 例如: 业务统计、 操作菜单
     */
    private void reloadData() {
        // The two requests run independently. Only the menu request ends the refresh, so
        // statistics may arrive after the indicator stops.
        loadMenuCodes();
        loadStatistics();
    }

    /**
     * 点击某个操作菜单!
     */

    private void onOrderCenterClick(View view) {
        PageRouter.open(getActivity(), "order/center");
    }

    private void onEvidenceCaseClick(View view) {
        // The navigation is saved rather than run, because AuthChecker reports back through
        // onActivityResult with REQUEST_CHECK. It runs only when that result is RESULT_OK.
        pendingCallback = new AuthChecker.Callback() {
            @Override
            public void onPassed() {
                ContainerActivity.startWithComponent(getActivity(), "EVIDENCE_CASE");
            }
        };
        AuthChecker.check(this, REQUEST_CHECK, pendingCallback);
    }

    private void onPreCaOrderClick(View view) {
        pendingCallback = new AuthChecker.Callback() {
            @Override
            public void onPassed() {
                ContainerActivity.startWithComponent(getActivity(), "PRE_CA_ORDER");
            }
        };
        AuthChecker.check(this, REQUEST_CHECK, pendingCallback);
    }

    private void onVideoExamineClick(View view) {
        PageRouter.open(getActivity(), "video_examine");
    }

    private void onAcceptListClick(View view) {
        PageRouter.open(getActivity(), "v20/NotaryAcceptListPage");
    }

    private void onFileListClick(View view) {
        PageRouter.open(getActivity(), "v20/NotaryFileListPage");
    }

    private void onApproveListClick(View view) {
        PageRouter.open(getActivity(), "v20/ApproveListPage");
    }

    private void onSpecialApproveClick(View view) {
        PageRouter.open(getActivity(), "v20/ParticularApproveListPage");
    }

    /**
     * Grid tile with an icon, a title and a disabled tip. Its click listener is wrapped so every
     * tap passes through permissionHelper before the given action runs.
     */
    public class MenuItemView extends ConstraintLayout {
        public ImageView iconView;
        public TextView titleView;
        public TextView disableTipView;

        public MenuItemView(Context context) {
            super(context);
            inflate(context, R.layout.item_second_fragment_menu, this);
            iconView = findViewById(R.id.iconView);
            titleView = findViewById(R.id.titleTextView);
            disableTipView = findViewById(R.id.disableTipTextView);

            final Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.bg_white_radius);
            setBackground(background);
            setLayoutParams(new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * 调用provided方法，验证用户授权，成功后才会触发原来的onClick回调
         */
        private void runIfAuthorized(OnClickListener provided, View v) {
            // A null listener still gets the wrapper from setOnClickListener, so such a tile
            // reacts to taps by doing nothing.
            if (provided == null) {
                return;
            }
            permissionHelper.check(new PermissionHelper.Callback() {
                @Override
                public void onSuccess() {
                    provided.onClick(v);
                }

                // A failed check is dropped without any message, so the tap has no visible effect.
                @Override
                public void onFailure(String code, String message) {

                }
            });
        }

        public void showDisabled(String title) {
            this.titleView.setText(title);
            // Disabled look: grey title and a visible tip. setEnabledTitle reverses both.
            this.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_DBDBDB));
            disableTipView.setVisibility(View.VISIBLE);
        }

        @Override
        public void setOnClickListener(@Nullable OnClickListener l) {
            // Every listener, null included, is replaced by a wrapper that routes through
            // runIfAuthorized. permissionHelper is read at tap time, so the one from the latest
            // rebuildMenu is used.
            super.setOnClickListener((View v) -> {
                runIfAuthorized(l, v);
            });
        }

        public void setEnabledTitle(String title) {
            disableTipView.setVisibility(View.GONE);
            titleView.setText(title);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_212121));
        }
    }

    public void rebuildMenu() {
        // Views are cleared before the context check, so a detached fragment ends up with an empty
        // grid rather than stale tiles.
        menuLayout.removeAllViews();
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // Sets a spacing of 15 dp and a run spacing of 8 dp, both converted to pixels for this
        // context.
        menuLayout.setSpacing(CommonUtils.dp2px(context, 15.0F));
        menuLayout.setRunSpacing(CommonUtils.dp2px(context, 8.0F));
        // 逐个检查有权限的操作
        if (menuCodes.contains("BUSINESS_GENERAL_ACCETANCE")) {
            // Tiles are added in the order of these checks, not in server order. Both this code
            // and V20_NOTARY_ACCEPT add a tile titled 通用受理, each with its own target.
            MenuItemView itemView = new MenuItemView(context);
            itemView.iconView.setImageResource(R.mipmap.ic_home_tysl2);
            itemView.setEnabledTitle("通用受理");
            itemView.setOnClickListener(v -> {
                // This tile passes the current user's real name and role codes to the accept page.
                // With no logged-in user the tap does nothing.
                UserBean user = App.getCurrentUser();
                if (user == null) {
                    return;
                }
                Map<String, Object> parameters = new HashMap<>();
                parameters.put("realName", user.realName);
                parameters.put("roleCodes", (user).roleCodes);
                PageRouter.open(context, "accept", parameters);
            });
            menuLayout.addView(itemView);
        }
        if (menuCodes.contains("ORDER_CENTER")) {
            MenuItemView itemView = new MenuItemView(context);
            itemView.iconView.setImageResource(R.mipmap.ic_home_second_order_center);
            itemView.setEnabledTitle("订单中心");
            itemView.setOnClickListener(v -> onOrderCenterClick(v));
            menuLayout.addView(itemView);
        }
        if (menuCodes.contains("EVIDENCE_CASE")) {
            MenuItemView itemView = new MenuItemView(context);
            itemView.iconView.setImageResource(R.mipmap.ic_home_qzaj);
            itemView.setEnabledTitle("取证案件");
            itemView.setOnClickListener(v -> onEvidenceCaseClick(v));
            menuLayout.addView(itemView);
        }
        if (menuCodes.contains("PRE_CA_ORDER")) {
            MenuItemView itemView = new MenuItemView(context);
            itemView.iconView.setImageResource(R.mipmap.ic_home_zqyw);
            itemView.setEnabledTitle("取证订单");
            itemView.setOnClickListener(v -> onPreCaOrderClick(v));
            menuLayout.addView(itemView);
        }
        if (menuCodes.contains("VIDEO_EXAMINE")) {
            MenuItemView itemView = new MenuItemView(context);
            itemView.iconView.setImageResource(R.mipmap.ic_home_sbdd);
            itemView.setEnabledTitle("视频审查");
            itemView.setOnClickListener(v -> onVideoExamineClick(v));
            menuLayout.addView(itemView);
        }
        if (menuCodes.contains("V20_NOTARY_ACCEPT")) {
            MenuItemView itemView = new MenuItemView(context);
            itemView.iconView.setImageResource(R.mipmap.ic_home_tysl2);
            itemView.setEnabledTitle("通用受理");
            itemView.setOnClickListener(v -> onAcceptListClick(v));
            menuLayout.addView(itemView);
        }
        if (menuCodes.contains("V20_NOTARY_QUERY")) {
            MenuItemView menu = new MenuItemView(context);
            menu.iconView.setImageResource(R.mipmap.ic_home_second_order_center);
            menu.setEnabledTitle("卷宗查询");
            menu.setOnClickListener(v -> onFileListClick(v));
            menuLayout.addView(menu);
        }
        if (menuCodes.contains("V20_APPROVAL")) {
            MenuItemView menu = new MenuItemView(context);
            menu.iconView.setImageResource(R.mipmap.ic_home_sbdd);
            menu.setEnabledTitle("审批");
            menu.setOnClickListener(v -> onApproveListClick(v));
            menuLayout.addView(menu);
        }
        if (menuCodes.contains("V20_SPECIAL_APPROVAL")) {
            MenuItemView menu = new MenuItemView(context);
            menu.iconView.setImageResource(R.mipmap.ic_home_sbdd);
            menu.setEnabledTitle("特殊审批");
            menu.setOnClickListener(v -> onSpecialApproveClick(v));
            menuLayout.addView(menu);
        }

        // Recreated on every rebuild; it must exist before a permission result arrives, since
        // that callback dereferences it unguarded.
        permissionHelper = new PermissionHelper(getActivity()) {
            @Override
            public void doRequestPermissions(String[] permissions, int requestCode) {
                // Permission requests and activity starts go through the fragment, so their
                // results return to this fragment's callbacks below.
                SecondFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public void doStartActivityForResult(Intent intent, int requestCode) {
                SecondFragment.this.startActivityForResult(intent, requestCode);
            }
        };
    }

    @Override
    public void onEvent(int code, Object message) {
        // Event code 44 triggers the same reload as pull-to-refresh, but without starting the
        // refresh animation.
        if (code == 44) {
            reloadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // permissionHelper sees each result first, and handling stops when it claims the result.
        // Otherwise a RESULT_OK for REQUEST_CHECK runs the saved callback.
        if (permissionHelper != null && permissionHelper.onActivityResult(requestCode, resultCode, data)) return;
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHECK && pendingCallback != null) {
            // 权限检查成功, 执行保存好的pending callback
            pendingCallback.onPassed();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null && permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) return;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only statistics reload when the tab becomes visible again. Menus stay as they are until
        // the next refresh or event 44.
        if (!hidden) {
            loadStatistics();
        }
    }

    public void loadStatistics() {
        // When statistics access is off, nothing is requested and the counters keep their text.
        if (AccessManager.getInstance().canViewStatistics()) {
        JsonObject apiResponse = new JsonObject();
        // Four business codes are requested, but only gzsslj, gzsczj and ywgdj are displayed, in
        // the three counters in that order.
        JsonArray array = new JsonArray();
        array.add("gzsslj");
        array.add("gzsczj");
        array.add("ywgdj");
        array.add("fybzj");
        apiResponse.add("businessCode", array);
        apiResponse.addProperty("type", "Statistics");
        // The current user is read here without a null check, so this request needs a logged-in
        // user.
        apiResponse.addProperty("userId", App.getCurrentUser().id);
        apiResponse.addProperty("applicationClientId", App.getCurrentUser().getOrgId());
        apiResponse.addProperty("notaryOfficeId", App.getCurrentUser().notaryOfficeId);
        HttpClient.create(ApiService.class)
                .getHomeStatistics(apiResponse)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<HomeStatisticsBean>() {
                    @Override
                    public void onSuccess(HomeStatisticsBean data) {
                        // A null body leaves the counters as they were.
                        if (data != null) {
                            shouliView.setText(data.gzsslj);
                            chuzhengView.setText(data.gzsczj);
                            guidangView.setText(data.ywgdj);
                        }
                    }
                });
        }
    }

    public void loadMenuCodes() {
        HttpClient.create(ApiService.class)
                .getHomeMenus(App.getCurrentUser().id, App.getCurrentUser().getApplicationId())
                .map(ResponseObserver.transform(list -> list))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<HomeSortMenuBean>>() {
                    @Override
                    public void onSuccess(List<HomeSortMenuBean> value) {
                        Set<String> codes = new HashSet<>();// 用set避免重复component
                        if (value != null) {
                            // Flattens each group's children into one set of component codes and
                            // skips groups without children. For example, groups with [A, B], null
                            // and [B] give {A, B}. A null reply gives an empty set, which clears
                            // the grid.
                            for (int i = 0; i < value.size(); ++i) {
                                List<HomeSortMenuBean.ChildrenDTO> children = value.get(i).children;
                                if (children == null) continue;
                                for (int j = 0; j < children.size(); ++j) {
                                    codes.add(children.get(j).component); // component是hardcode, 用于代表操作
                                }
                            }
                        }
                        // menuCodes must be assigned before rebuildMenu, which reads it.
                        menuCodes = codes;
                        rebuildMenu();
                    }

                    @Override
                    public void onFinish() {
                        // Stops the loading view and both refresh indicators once the menu request
                        // is done.
                        super.onFinish();
                        SecondFragment.this.hideLoading();
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                });
    }

}
