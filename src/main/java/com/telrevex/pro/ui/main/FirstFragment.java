/*
 * Builds the home tab of the main screen: a looping banner carousel, a list of menu groups
 * followed by an optional statistics row, and a short industry-news list, all refreshed together
 * through a pull-to-refresh layout. loadAll fires three independent requests whose callbacks fill
 * adapters created in onViewCreated, so views and adapters must exist before the first refresh
 * runs. loadSortMenus fetches statistics and then the menu groups, and derives the static set of
 * component codes that isCaseModuleEnabled and the message badge rely on. Menu taps pass through a
 * permission helper and then route by component code to other pages, while scan and ID-card taps
 * go through runtime permission requests handled in onRequestPermissionsResult.
 */
package com.telrevex.pro.ui.main;

import com.telrevex.http.ResponseBody;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.BannerBean;
import com.telrevex.pro.bean.HomeSortMenuBean;
import com.telrevex.pro.bean.HomeStatisticsBean;
import com.telrevex.pro.bean.NewsListBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.OnlyScanActivity;
import com.telrevex.pro.ui.cases.QrCodeRecognitionActivity;
import com.telrevex.pro.ui.interview.IntervieweeListActivity;
import com.telrevex.pro.ui.web.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.LinearLayoutManager;
import com.zenvatro.widget.LoopViewPager;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import jacky.utils.AppUtils;
import app.util.EventTracker;
import support.util.ImageLoader;
import common.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.telrevex.pro.AppConfig;
import core.app.ui.base.BaseFragment;
import lib.core.app.base.check.ClickGuard;
import lib.core.message.MessageCenter;
import lib.core.message.cases.CaseUserLoader;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.router.PageRouter;
import app.common.adapter.BaseAdapter;
import core.widget.adapter.BasePagerAdapter;
import com.common.adapter.ViewHolder;
import com.zenvatro.log.Logger;
import com.lib.util.PermissionHelper;
import com.lib.util.PermissionHelper;
import com.lib.util.ActivityNavigator;
import lib.kit.util.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fragment whose layout fields are bound with ButterKnife; the three tab buttons are assigned only
 * when the buttons stub is inflated, so they stay null otherwise.
 */
public class FirstFragment extends BaseFragment {

    public TextView firstButton;
    public TextView secondButton;
    public TextView thirdButton;
    @BindView(R.id.ivScan)
    public View ivScan;
    @BindView(R.id.content_view)
    public View content_view;
    @BindView(R.id.viewpager)
    public LoopViewPager mViewPager;
    @BindView(R.id.btn_msg)
    public View mMsg;
    @BindView(R.id.messageButton)
    public View messageButton;
    @BindView(R.id.refresh)
    public TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.hint_text)
    public TextView hint_text;
    @BindView(R.id.msg_red_tag_img)
    public View msg_red_tag_img;
    /**
     * Shared row list that is handed to sortMenuAdapter as its data; loadSortMenus rebuilds it
     * with menu groups first and the statistics row last, and loadStatistics depends on that order
     * by replacing only the last element.
     */
    public List<HomeSortMenuBean> sortMenus = new ArrayList<>();
    private SortMenuAdapter sortMenuAdapter;
    private BannerAdapter bannerAdapter;
    private NewsAdapter newsAdapter;
    private PermissionHelper permissionHelper;

    /**
     * Stub type codes used by inflateStub; STUB_TYPE_SORT_MENU (1) is also reused as the itemType
     * of the statistics row, which SortMenuAdapter treats like any non-zero type and renders with
     * the statistics layout.
     */
    private static final int STUB_TYPE_SORT_MENU = 1;
    private static final int STUB_TYPE_UNUSED_2 = 2;
    private static final int STUB_TYPE_UNUSED_3 = 3;
    private static final int STUB_TYPE_BUTTONS = 4;
    private static final int STUB_TYPE_NEWS = 5;

    /** 向消息中心页面请求结果码 */
    private static final int REQUEST_MSG_CENTER = 1001;
    /**
     * Request code for the camera request made by the scan icon; a granted result opens either the
     * case QR scanner or the plain scan screen.
     */
    private static final int REQUEST_SCAN_PERMISSION = 1002;
    /**
     * Request code for the storage and camera request made by the ID-card OCR menu item; a granted
     * result opens the "ocrIdCard" route.
     */
    private static final int REQUEST_OCR_ID_CARD = 1003;
    private CaseUserLoader.AuthCallback authCallback;
    /** 首页菜单中包含的组件编码 */
    private static Set<String> componentCodes = Collections.emptySet();


    @Override
    public int getLayoutId() {
        return R.layout.main_first_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Scan icon visibility follows the app configuration; onEvent repeats this check so a
        // configuration change is reflected without recreating the view.
        ivScan.setVisibility(AppConfig.getInstance().isScanEnabled() ? View.VISIBLE : View.GONE);
        // Horizontal space left around the banner: 30dp on phones and 74dp plus 30dp on tablets,
        // converted to pixels.
        int padding = App.isPad() ? SystemUtils.dp2px(getContext(), 74) + SystemUtils.dp2px(getContext(), 30) : SystemUtils.dp2px(getContext(), 30);
        int bannerWidth = AppUtils.getScreenWidth(getActivity()) - padding;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewPager.getLayoutParams();
        layoutParams.width = bannerWidth;
        if (App.isPad()) {
            // Height keeps a fixed aspect ratio for the banner images; e.g. tablet at density 2
            // with a 2048px screen: padding 148+60=208, width 1840, height 1840/1866*210 = 207px.
            // On a phone at density 3 with a 1080px screen: width 990, height 990/718*310 = 427px.
            layoutParams.height = (int) (bannerWidth / (1866 * 1f) * 210);
        } else {
            layoutParams.height = (int) (bannerWidth / (718 * 1f) * 310);
        }
        mViewPager.setLayoutParams(layoutParams);
        // The banner adapter must be attached before any banner request completes, because
        // loadBanners writes pages into bannerAdapter directly.
        mViewPager.setAdapter(bannerAdapter = new BannerAdapter());
        mViewPager.notifyChanged();
        // Only the sort-menu and news stubs are inflated here; this is what creates
        // sortMenuAdapter and newsAdapter, which the load callbacks use, so it has to happen
        // before the refresh starts.
        inflateStub(view, R.id.view_stub_1, R.layout.home_view_sort_menu, STUB_TYPE_SORT_MENU);
        inflateStub(view, R.id.view_stub_5, R.layout.home_view_stub_zixun, STUB_TYPE_NEWS);
        //关闭加载更多
        refreshLayout.setEnableLoadmore(false);
        //启用刷新
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadAll();
            }
        });
        // Starts the refresh whose listener calls loadAll, which makes the initial load go through
        // the same path as a user pull-to-refresh.
        refreshLayout.startRefresh();

        // Permission helper whose requests and activity launches are routed through this fragment,
        // so their results come back to this fragment's callbacks rather than only the activity's.
        permissionHelper = new PermissionHelper(getActivity()) {
            @Override
            public void doRequestPermissions(String[] permissions, int requestCode) {
                FirstFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public void doStartActivityForResult(Intent intent, int requestCode) {
                FirstFragment.this.startActivityForResult(intent, requestCode);
            }
        };

        // The loading indicator shown here is hidden in the onFinish of loadSortMenus, not by the
        // banner or news requests.
        showLoading();
    }

    @Override
    public void onEvent(int tag, Object event) {
        // Event tag 44 triggers a full reload of all three sections and a recheck of the scan icon
        // setting.
        if (tag == 44) {
            loadAll();
            ivScan.setVisibility(AppConfig.getInstance().isScanEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs the banner, menu and news requests in parallel; none waits for another, so they can
     * complete in any order.
     */
    private void loadAll() {
        loadBanners();
        loadSortMenus();
        loadNews();
    }

    /**
     * Sets the icon as the top compound drawable (start, top, end, bottom order), then the label
     * and click listener.
     */
    private void bindTabButton(TextView textView, @DrawableRes int iconRes, String text, View.OnClickListener listener) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, iconRes, 0, 0
        );
        textView.setText(text);
        textView.setOnClickListener(listener);
    }

    /**
     * Inflates the given ViewStub with the chosen layout and wires up the inflated content
     * according to stubType; a stub can be inflated only once, so each stub id must be passed at
     * most once per view.
     */
    private void inflateStub(View parent, @IdRes int stubId, @LayoutRes int layoutResId, int stubType) {
        ViewStub vgStub = parent.findViewById(stubId);
        vgStub.setLayoutResource(layoutResId);
        View vgContainer = vgStub.inflate();
        switch (stubType) {
            // Tablets show the menu groups in two columns, phones in a single vertical list.
            case STUB_TYPE_SORT_MENU:
                RecyclerView recyclerView = (RecyclerView) ActivityNavigator.findView(vgContainer, R.id.recycler_view);
                if (App.isPad()) {
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(),2));
                } else {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                }
                recyclerView.setAdapter(sortMenuAdapter = new SortMenuAdapter());
                break;
            // Clears the three tab button labels; they are expected to be filled later, for
            // example through bindTabButton.
            case STUB_TYPE_BUTTONS:
                firstButton = (TextView) ActivityNavigator.findView(vgContainer, R.id.button1);
                secondButton = (TextView) ActivityNavigator.findView(vgContainer, R.id.button2);
                thirdButton = (TextView) ActivityNavigator.findView(vgContainer, R.id.button3);
                firstButton.setText("");
                secondButton.setText("");
                thirdButton.setText("");
                break;
            // On tablets the side image is shown and the "more" button hidden; on phones the
            // reverse, so only one of button2 and vg_more is the visible entry to the news list.
            case STUB_TYPE_NEWS:
                View imgNews = ActivityNavigator.findView(vgContainer, R.id.img_news_right);
                imgNews.setVisibility(App.isPad() ? View.VISIBLE : View.GONE);
                View moreButton = ActivityNavigator.findView(vgContainer, R.id.button2);
                moreButton.setVisibility(!App.isPad() ? View.VISIBLE : View.GONE);
                // Routes the "more" click to onClick, where the button2 case opens the news list.
                moreButton.setOnClickListener(this::onClick);

                RecyclerView recycler_view = (RecyclerView) ActivityNavigator.findView(vgContainer, R.id.recycler_view);
                recycler_view.setLayoutManager(new LinearLayoutManager(getContext()));
                recycler_view.setAdapter(newsAdapter = new NewsAdapter());

                // The vg_more container is clickable only on tablets, matching the visible image
                // there.
                if (App.isPad()) {
                    ViewGroup vg_more = (ViewGroup) ActivityNavigator.findView(vgContainer, R.id.vg_more);
                    vg_more.setOnClickListener(this::onClick);
                }
                break;
        }
    }

    @OnClick({2131296402, 2131296396, 2131296401, 2131296421, 2131296807, 2131296704})
    public void onClick(View v) {
        // Click ids are resolved from the layout bindings; each case below handles one bound view
        // or a group of views that share the same behaviour.
        switch (v.getId()) {
            case R.id.hint_text:
                //点击后重新加载数据
                showLoading();
                loadAll();
                break;
            case R.id.btn_msg:
                // The message button stays disabled until onResume re-enables it, so repeated taps
                // before the message center opens do not launch it twice.
                mMsg.setEnabled(false);
                Map<String, Object> dataMsg = new HashMap<>();
                dataMsg.put("isOpenEvidenceCase",isCaseModuleEnabled());
                // Opens the message center for a result; the case-module flag passed along may
                // also trigger a reload of the user's case information inside isCaseModuleEnabled.
                PageRouter.openForResult(this,"msgcenter",dataMsg,REQUEST_MSG_CENTER);
                break;
            case R.id.ivScan:
                // Only asks for camera permission here; the actual scan screen is opened from
                // onRequestPermissionsResult once the request is answered.
                SystemUtils.requestPermissions(this, REQUEST_SCAN_PERMISSION, Manifest.permission.CAMERA);
                break;
            case R.id.btn_apply:
            case R.id.btn_case:
            case R.id.btn_check:
                // The clicked view id itself is passed as the index, so each of the three buttons
                // selects its own page in the container.
                ContainerActivity.startWithIndex(getActivity(), v.getId());
                break;
            case R.id.button2:
            case R.id.vg_more:
                //埋点--行业资讯查看更多
                EventTracker.onEvent(getActivity(), "app_home_item_click", "行业资讯--更多");
                //点击更多重新加载菜单
                loadSortMenus();
                PageRouter.open(getActivity(), "newslist");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the result code, returning from the message center refreshes the unread badge.
        if (requestCode == REQUEST_MSG_CENTER) {
            refreshMessageBadge();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 3001) {
            authCallback.onAuthorized();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Task that re-requests storage and camera with the same request code; it is handed to the
        // result check rather than run here.
        Runnable task = () -> {
            requestStorageAndCamera(requestCode);
        };
        // Only when the permission check reports success is the pending action for the request
        // code carried out; otherwise nothing opens.
        if (AppUtils.checkPermissionsResult(getActivity(), permissions, grantResults, task)) {
            switch (requestCode) {
                case REQUEST_SCAN_PERMISSION:
                    // Case-enabled users get the QR scanner in case mode; other users get the
                    // plain scan screen.
                    if (isCaseModuleEnabled()) {
                        QrCodeRecognitionActivity.startScanForCase(getActivity(), true, 0);
                    } else {
                        ActivityNavigator.start(getContext(), OnlyScanActivity.class);
                    }

                    break;
                case REQUEST_OCR_ID_CARD:
                    PageRouter.open(getActivity(), "ocrIdCard");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Statistics are reloaded each time the fragment becomes visible again, so the numbers do
        // not go stale while another tab is shown.
        if (!hidden) {
            loadStatistics();
        }
    }

    @Override
    public void onResume() {
        // Re-enables the message button that onClick disabled when opening the message center.
        mMsg.setEnabled(true);
        super.onResume();
    }

    /**
     * Turns the statistics response into a single statistics row with three title/value cells,
     * using three of the four codes the request asks for; when statistics are disabled it still
     * returns a row of the same itemType but with an empty list, so the statistics layout is shown
     * with no cells.
     */
    private HomeSortMenuBean toStatisticsMenu(HomeStatisticsBean statisticsBean) {
        if (AppConfig.getInstance().isStatisticsEnabled()) {
            List<HomeSortMenuBean.StatisticsMeta> statisticsList = new ArrayList<>();
            HomeSortMenuBean.StatisticsMeta statisticsMeta = new HomeSortMenuBean.StatisticsMeta();
            statisticsMeta.statisticsTitle = getString(R.string.statics_jrsll);
            statisticsMeta.statisticsValue = statisticsBean.gzsslj;
            statisticsList.add(statisticsMeta);
            statisticsMeta = new HomeSortMenuBean.StatisticsMeta();
            statisticsMeta.statisticsTitle = getString(R.string.statics_jrczl);
            statisticsMeta.statisticsValue = statisticsBean.gzsczj;
            statisticsList.add(statisticsMeta);
            statisticsMeta = new HomeSortMenuBean.StatisticsMeta();
            statisticsMeta.statisticsTitle = getString(R.string.statics_jrbzsf);
            statisticsMeta.statisticsValue = statisticsBean.fybzj;
            statisticsList.add(statisticsMeta);
            HomeSortMenuBean sortMenuBean = new HomeSortMenuBean();
            sortMenuBean.statisticsList = statisticsList;
            sortMenuBean.itemType = STUB_TYPE_SORT_MENU;
            return sortMenuBean;
        }
        HomeSortMenuBean sortMenuBean = new HomeSortMenuBean();
        sortMenuBean.statisticsList = new ArrayList<>();
        sortMenuBean.itemType = STUB_TYPE_SORT_MENU;
        return sortMenuBean;
    }


    /**
     * 首页菜单中包含 EVIDENCE_CASE 或 PRE_CA_ORDER 组件时返回 true
     */
    public static boolean isCaseModuleEnabled() {
        // Returns true when any loaded menu contains either case component code; as a side effect,
        // if the current user has no case information yet, it starts a background reload of that
        // information and does not wait for it, so the result does not depend on that load.
        if (componentCodes.contains("EVIDENCE_CASE") ||
                componentCodes.contains("PRE_CA_ORDER")) {
            //用户缺少公证案件信息时重新加载
            UserBean user = App.getCurrentUser();
            // A null user skips the reload but the method still returns true.
            if (user != null && user.notaryCaseUserInfo == null) {
                CaseUserLoader.load(null);
            }
            return true;
        }
        return false;
    }

    /**
     * Re-asks for both storage and camera under the original request code, so a granted retry
     * lands in the same branch of onRequestPermissionsResult.
     */
    private void requestStorageAndCamera(int requestCode) {
        SystemUtils.requestPermissions(
                this,
                requestCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        );
    }

    /**
     * When case components are present, loads the user's case information first so the unread
     * count query reflects it; the badge is refreshed whether that load succeeds or fails.
     */
    private void checkAuthAndRefreshMessages() {
        if (componentCodes.contains("EVIDENCE_CASE") ||
                componentCodes.contains("PRE_CA_ORDER")) {
            CaseUserLoader.load(new CaseUserLoader.LoadCallback() {
                @Override
                public void onLoaded() {
                    refreshMessageBadge();
                }

                @Override
                public void onFailed() {
                    refreshMessageBadge();
                }
            });
        } else {
            refreshMessageBadge();
        }
    }

    /**
     * Pager adapter for the banner carousel; every page is a full-bleed image sharing this adapter
     * as its click listener.
     */
    public class BannerAdapter extends BasePagerAdapter<BannerBean> implements View.OnClickListener {
        public BannerAdapter() {
            super(true);
        }

        @Override
        public View instantiateView(ViewGroup parent, int position) {
            Context context = getContext();
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(this);
            BannerBean var = (BannerBean) getPageItem(position);
            ImageLoader.load(FirstFragment.this, imageView, var.imageId);
            // Stores the banner's target URL on the view, because one listener serves all pages
            // and reads the URL back from the clicked view.
            imageView.setTag(R.id.img_signal, var.actionUrl);
            return imageView;
        }

        /**
         * Always records the tap for tracking; only a non-empty URL opens the web page.
         */
        @Override
        public void onClick(View v) {
            EventTracker.onEvent(getActivity(), "app_home_item_click", "横幅");
            String actionUrl = (String) v.getTag(R.id.img_signal);
            Logger.debug("banner url", actionUrl);
            if (StringUtils.isNotEmpty(actionUrl)) {
                //点击横幅跳转网页
                new WebActivity.Build(actionUrl, "").fixedUrl(true).show(getContext());
            }
        }
    }

    /**
     * Adapter for the home rows: menu groups with itemType 0 and any other itemType rendered as
     * the statistics row.
     */
    public class SortMenuAdapter extends BaseAdapter<HomeSortMenuBean> {
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            // Reads the itemType of the row at that index; e.g. with three groups and a statistics
            // row, view type 3 finds itemType 1 and inflates the statistics layout.
            int type = getData().get(viewType).itemType;
            LayoutInflater inflater = getLayoutInflater();
            if (type == 0) {
                return inflater.inflate(R.layout.home_view_sort_menu_item, parent, false);
            } else {
                return inflater.inflate(R.layout.home_statics_item, parent, false);
            }
        }

        /**
         * Binds either a menu group with a title, icon and nested grid of items, or the statistics
         * row with a three-column grid; layout params are reset in both branches because each
         * branch sets different margins and sizes.
         */
        @Override
        public void bindItem(ViewHolder holder, HomeSortMenuBean var, int position) {
            int type = var.itemType;
            if (type == 0) {
                TextView titleText = holder.getTextView(R.id.title);
                titleText.setText(var.meta.title);
                holder.getImageView(R.id.img_right).setVisibility(View.GONE);
                holder.getView(R.id.vg_title).setVisibility(View.VISIBLE);

                ImageView img_title = holder.getImageView(R.id.img_title);
                // The group icon is chosen by component code, and any unknown code falls back to
                // the business icon.
                switch (var.component){
                    case "BUSSINESS":
                        img_title.setImageResource(R.mipmap.ic_home_bussiness);
                        break;
                    case "APPROVAL":
                        img_title.setImageResource(R.mipmap.ic_home_approve);
                        break;
                    case "TOOL":
                        img_title.setImageResource(R.mipmap.ic_home_tools);
                        break;
                    default:
                        img_title.setImageResource(R.mipmap.ic_home_bussiness);
                        break;
                }

                holder.getView(R.id.vg_title).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                RecyclerView recycler_view = (RecyclerView) holder.getView(R.id.recycler_view);
                // Tablets lay a group's items in one horizontal row with only a left margin;
                // phones use a four-column grid with margins on both sides.
                if (App.isPad()) {
                    recycler_view.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recycler_view.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.leftMargin = SystemUtils.dp2px(getContext(), 14);
                    layoutParams.rightMargin = 0;
                    layoutParams.bottomMargin =0;
                    recycler_view.setBackground(getResources().getDrawable(R.drawable.bg_white_radius));
                    recycler_view.setLayoutParams(layoutParams);

                } else {
                    recycler_view.setLayoutManager(new GridLayoutManager(getContext(),4));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recycler_view.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.leftMargin = SystemUtils.dp2px(getContext(), 14);
                    layoutParams.rightMargin = SystemUtils.dp2px(getContext(), 14);
                    layoutParams.bottomMargin =0;
                    recycler_view.setBackground(getResources().getDrawable(R.drawable.bg_white_radius));
                    recycler_view.setLayoutParams(layoutParams);
                }
                // A fresh item adapter is created on every bind and takes the group's children as
                // its data.
                SortMenuItemAdapter itemAdapter = new SortMenuItemAdapter();
                itemAdapter.setData(var.children);
                recycler_view.setAdapter(itemAdapter);
            } else {
                // Statistics rows hide the group header and stretch the grid full width with no
                // margins; height fills the parent on tablets and wraps its content on phones.
                holder.getView(R.id.vg_title).setVisibility(View.GONE);
                RecyclerView rv= (RecyclerView) holder.getView(R.id.recycler_view);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rv.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = App.isPad() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.topMargin=0;
                layoutParams.bottomMargin =0;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                rv.setBackground(getResources().getDrawable(R.mipmap.ic_home_tongji));
                rv.setLayoutParams(layoutParams);
                rv.setLayoutManager(new GridLayoutManager(getContext(),3));
                StatisticsAdapter itemAdapter = new StatisticsAdapter();
                itemAdapter.setData(var.statisticsList);
                rv.setAdapter(itemAdapter);
            }
        }
    }

    /**
     * Adapter for the items inside one menu group; taps check permissions and then open a page
     * chosen by the item's component code.
     */
    public class SortMenuItemAdapter extends BaseAdapter<HomeSortMenuBean.ChildrenDTO> {
        public LayoutInflater inflater;

        private SortMenuItemAdapter() {
            this.inflater = getLayoutInflater();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.home_view_sort_menu_item_sub, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, HomeSortMenuBean.ChildrenDTO var, int position) {
            View item = holder.getView(R.id.item);
            if (App.isPad()) {
                ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
                // Only the 30dp term is halved by operator precedence; e.g. at density 2 on a
                // 2048px-wide screen: padding 148+30 = 178, width 1024-178 = 846, item width
                // 846/5.5 = 153px, so about five and a half items fit in a half-screen row.
                int padding = SystemUtils.dp2px(getContext(), 74) + SystemUtils.dp2px(getContext(), 30) / 2;
                int bannerWidth = AppUtils.getScreenWidth(getActivity()) / 2 - padding;
                double itemWidth = bannerWidth / (5 + 0.5);
                layoutParams.width = (int) itemWidth;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                item.setLayoutParams(layoutParams);
            }
            TextView titleText = holder.getTextView(R.id.title);
            ImageView imageView = holder.getImageView(R.id.imageView);
            if (var != null) {
                if (!TextUtils.isEmpty(var.meta.title)) {
                    // Titles of six or more characters are capped at 4 ems so they wrap onto two
                    // lines; shorter ones get up to 6 ems.
                    if (var.meta.title.length() >= 6) {
                        titleText.setMaxEms(4);
                    } else {
                        titleText.setMaxEms(6);
                    }
                    titleText.setText(var.meta.title);
                } else {
                    titleText.setText("");
                }

                if (!TextUtils.isEmpty(var.iconPath)) {
                    // The icon name is looked up as a mipmap resource by name; a result of 0 means
                    // not found and falls back to the common icon, as does an empty name.
                    int icon = getContext().getResources().getIdentifier(var.iconPath, "mipmap", getContext().getPackageName());
                    if (icon > 0) {
                        imageView.setImageResource(icon);
                    } else {
                        imageView.setImageResource(R.mipmap.ic_home_menu_common);
                    }
                } else {
                    imageView.setImageResource(R.mipmap.ic_home_menu_common);
                }
            }
        }

        /**
         * Items with no component code ignore taps; ClickGuard may also drop a tap before tracking
         * or routing happen.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HomeSortMenuBean.ChildrenDTO sub = (HomeSortMenuBean.ChildrenDTO) getItem(position);
            //没有组件类型时不处理点击
            if (TextUtils.isEmpty(sub.component)) {
                return;
            }
            if (ClickGuard.isBlocked(FirstFragment.this.getActivity())) {
                return;
            }

            EventTracker.onEvent(FirstFragment.this.getActivity(), "app_home_item_click", sub.meta.title);

            // Routing runs only inside the permission helper's success callback; a failure is
            // silently ignored.
            permissionHelper.check(new PermissionHelper.Callback() {
                @Override
                public void onSuccess() {
                    switch (sub.component) {
                        case "ORDER_CENTER": //服务订单
                            PageRouter.open(FirstFragment.this.getActivity(), "order/center");
                            break;
                        case "TOOL_ADDRESS_BOOK"://通讯录
                            PageRouter.open(FirstFragment.this.getActivity(), "addressBook");
                            break;
                        // Acceptance page receives the current user's real name and role codes;
                        // this branch reads the current user without a null check.
                        case "BUSINESS_GENERAL_ACCETANCE": //受理
                            Map<String, Object> map = new HashMap<>();
                            map.put("realName", App.getCurrentUser().realName);
                            map.put("roleCodes", App.getCurrentUser().roleCodes);
                            PageRouter.open(
                                    FirstFragment.this.getActivity(),
                                    "accept",
                                    map
                            );
                            break;
                        case "APPROVAL_DIRECTOR"://审批
                            PageRouter.open(FirstFragment.this.getActivity(), "approve");
                            break;
                        case "APPROVAL_NOT_HANDLED"://待办任务
                            PageRouter.open(FirstFragment.this.getActivity(), "noapproval");
                            break;
                        case "APPROVAL_REDUCTION"://减免审批
                            PageRouter.open(FirstFragment.this.getActivity(), "reduceapproval");
                            break;
                        case "APPROVAL_STOP"://终止审批
                            PageRouter.open(FirstFragment.this.getActivity(), "terminalapproval");
                            break;
                        case "APPROVAL_REFUND"://退款审批
                            PageRouter.open(FirstFragment.this.getActivity(), "refundapproval");
                            break;
                        // Unlike other OCR tools, the ID-card reader asks for storage and camera
                        // first; the page is opened from onRequestPermissionsResult under
                        // REQUEST_OCR_ID_CARD.
                        case "TOOL_OCR_ID_CARD"://身份证识别
                            //申请存储权限和照相机权限
                            SystemUtils.requestPermissions(
                                    FirstFragment.this,
                                    REQUEST_OCR_ID_CARD,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                            );
                            break;
                        case "TOOL_OCR_PASSPORT":
                            PageRouter.open(FirstFragment.this.getActivity(), "ocrPassport");
                            break;
                        case "TOOL_OCR_HOME_RETURN"://回乡证
                            PageRouter.open(FirstFragment.this.getActivity(), "ocrHome");
                            break;
                        case "TOOL_OCR_DRIVER_LICENSE"://驾驶证
                            PageRouter.open(FirstFragment.this.getActivity(), "ocrDriver");
                            break;
                        case "TOOL_OCR_BANK_CARD"://银行卡
                            PageRouter.open(FirstFragment.this.getActivity(), "ocrBank");
                            break;
                        case "TOOL_OCR_RECORD_LIST"://识别记录
                            PageRouter.open(FirstFragment.this.getActivity(), "ocrRecord");
                            break;
                        case "TOOL_INTERVIEWEE_LIST"://待面谈列表
                            ActivityNavigator.start(getActivity(), IntervieweeListActivity.class);
                            break;
                        // Opens nothing when the case module is off or the user still lacks case
                        // information; the isCaseModuleEnabled call may start that information's
                        // reload, so a later tap can succeed where the first one did not. A null
                        // user is not blocked here.
                        case "EVIDENCE_CASE":
                            if (!isCaseModuleEnabled()){
                                return;
                            }
                            UserBean userBean = App.getCurrentUser();
                            if (userBean != null && userBean.notaryCaseUserInfo == null) {
                                return;
                            }
                            ContainerActivity.startWithComponent(getActivity(), "EVIDENCE_CASE");
                            break;
                        case "PRE_CA_ORDER":
                            if (!isCaseModuleEnabled()){
                                return;
                            }
                            UserBean userPreCaOrder = App.getCurrentUser();
                            if (userPreCaOrder != null && userPreCaOrder.notaryCaseUserInfo == null) {
                                 return;
                            }
                            ContainerActivity.startWithComponent(getActivity(), "PRE_CA_ORDER");
                            break;
                        case "V20_APPROVAL"://业务审批
                            PageRouter.open(getActivity(), "v20/ApproveListPage");
                            break;
                        case "V20_SPECIAL_APPROVAL"://特批审批
                            PageRouter.open(getActivity(), "v20/ParticularApproveListPage");
                            break;
                        case "V20_NOTARY_ACCEPT":
                            PageRouter.open(FirstFragment.this.getActivity(), "v20/NotaryAcceptListPage");
                            break;
                        case "V20_NOTARY_ADD":
                            PageRouter.open(getActivity(), "v20/NotaryAddAcceptMainPage");
                            break;
                        case "V20_NOTARY_QUERY"://公证档案查询
                            PageRouter.open(FirstFragment.this.getActivity(), "v20/NotaryFileListPage");
                            break;
                        case "VIDEO_EXAMINE":
                            PageRouter.open(FirstFragment.this.getActivity(), "video_examine");
                            break;
                        // Any component code not listed above shows a toast instead of opening a
                        // page.
                        default:
                            Toast.makeText(getActivity(), "请先升级到最新版本", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                @Override
                public void onFailure(String permission, String permissionDeniedMultiMessage) {

                }
            });
        }
    }

    /**
     * Adapter for the statistics cells, each showing a title and its value as text.
     */
    public class StatisticsAdapter extends BaseAdapter<HomeSortMenuBean.StatisticsMeta> {
        public LayoutInflater inflater;

        private StatisticsAdapter() {
            this.inflater = getLayoutInflater();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.item_statics, parent, false);
        }


        @Override
        public void bindItem(ViewHolder holder, HomeSortMenuBean.StatisticsMeta var, int position) {
            holder.getTextView(R.id.tv_title).setText(var.statisticsTitle);
            holder.getTextView(R.id.tv_value).setText(var.statisticsValue);
        }
    }
    /**
     * Adapter for the short news list; tapping an item first fetches its detail to get the page
     * URL.
     */
    public class NewsAdapter extends BaseAdapter<NewsListBean> {
        public LayoutInflater inflater;
        private NewsAdapter() {
            this.inflater = getLayoutInflater();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.home_news_item, parent, false);
        }


        @Override
        public void bindItem(ViewHolder holder, NewsListBean var, int position) {
            TextView title = holder.getTextView(R.id.title);
            TextView time = holder.getTextView(R.id.time);
            View line = holder.getView(R.id.line);
            if(var!=null){
                title.setText(var.title);
                time.setText(var.publishDate);
            }
            // Hides the divider under the last item only; e.g. with three items, position 2 has no
            // line and positions 0 and 1 do.
            if(line!=null){
                if(position==getItemCount()-1){
                    line.setVisibility(View.GONE);
                }else{
                    line.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //埋点--新闻查看
            EventTracker.onEvent(getActivity(), "app_home_item_click", "行业资讯");
            NewsListBean var = (NewsListBean) getItem(position);
            openNewsUrl(var.id);
        }
        /**
         * Requests the news detail by id and opens the returned URL in the web page; nothing opens
         * if the request fails.
         */
        private void openNewsUrl(String id){
            //根据资讯id获取网页访问地址
            HttpClient.create(ApiService.class)
                    .getNewsDetail(id)
                    .compose(HttpClient.applySchedulers())
                    .subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject body) {
                            // The web address comes from the "url" field of the detail response.
                            String url =  getString(body, "url");
                            //访问网页路径
                            new WebActivity.Build(url, "").fixedUrl(true).show(getActivity());
                        }
                    });
        }
    }
    /**
     * 加载横幅
     */
    public void loadBanners() {
        // Requests the first five enabled banners for the current application, using a location
        // code that depends on whether the device is a tablet.
        JsonObject params = new JsonObject();
        params.addProperty("page", 1);
        params.addProperty("size", 5);
        params.addProperty("enable", 1);
        // PAD_HOME 平板首页横幅，APP_HOME 手机首页横幅
        params.addProperty("locationCode", App.isPad() ? "PAD_HOME" : "APP_HOME");
        // 查询关联应用id
        params.addProperty("applicationId", App.getCurrentUser().getApplicationId());
        HttpClient.create(ApiService.class)
                .getBanners(params)
                .map(ResponseObserver.transform(new Function<JsonObject, List<BannerBean>>() {
                    @Override
                    public List<BannerBean> apply(@NotNull JsonObject body) throws Exception {
                        // Banners are read from the "records" array of the response and parsed
                        // with Gson into a list.
                        JsonElement jNull = body.get("records");

                        return new Gson().fromJson(jNull, new TypeToken<ArrayList<BannerBean>>() {
                        }.getType());
                    }
                }))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<BannerBean>>() {
                    @Override
                    public void onSuccess(List<BannerBean> body) {
                        // A null or empty list hides the carousel instead of showing an empty
                        // pager.
                        if (body != null && body.size() > 0) {
                            bannerAdapter.setPages(body);
                            mViewPager.notifyChanged();
                            mViewPager.setVisibility(View.VISIBLE);
                        } else {
                            mViewPager.setVisibility(View.GONE);
                        }
                    }
                });
    }
    /**
     * 加载统计
     */
    public void loadStatistics() {
        // Requests the same statistics as loadSortMenus, but only when statistics are enabled in
        // the configuration.
        if(AppConfig.getInstance().isStatisticsEnabled()){
            JsonObject params = new JsonObject();
            JsonArray businessCodeJsonArr = new JsonArray();
            businessCodeJsonArr.add("gzsslj");
            businessCodeJsonArr.add("gzsczj");
            businessCodeJsonArr.add("ywgdj");
            businessCodeJsonArr.add("fybzj");
            params.add("businessCode", businessCodeJsonArr);
            params.addProperty("type", "Statistics");
            params.addProperty("userId", App.getCurrentUser().id);
            params.addProperty("applicationClientId", App.getCurrentUser().getOrgId());
            params.addProperty("notaryOfficeId", App.getCurrentUser().notaryOfficeId);

            HttpClient.create(ApiService.class)
                    .getStatistics(params)
                    .compose(HttpClient.applySchedulers())
                    .subscribe(new ResponseObserver<HomeStatisticsBean>() {
                        @Override
                        public void onSuccess(HomeStatisticsBean body) {
                            if(body!=null){
                                HomeSortMenuBean sortMenuBean = toStatisticsMenu(body);
                                // Replaces the last row, which loadSortMenus always puts the
                                // statistics row into; an empty list is left untouched, so
                                // statistics are not shown before the menus have loaded.
                                if(sortMenus!=null && sortMenus.size()>0){
                                    sortMenus.remove(sortMenus.size()-1);
                                    sortMenus.add(sortMenuBean);
                                    sortMenuAdapter.setData(sortMenus);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 加载资讯
     */
    public void loadNews() {
        // Requests the first three published industry news items for the current user and
        // organisation.
        JsonObject params = new JsonObject();
        params.addProperty("page", 1);
        params.addProperty("size", 3);
        params.addProperty("status",1);
        params.addProperty("type", 5);
        params.addProperty("category", "INDUSTRY_NEWS");
        params.addProperty("userId", App.getCurrentUser().id);
        params.addProperty("applicationClientId", App.getCurrentUser().getOrgId());

        HttpClient.create(ApiService.class)
                .getNewsList(params)
                .map(ResponseObserver.transform(new Function<JsonObject, List<NewsListBean>>() {
                    @Override
                    public List<NewsListBean> apply(@NotNull JsonObject body) throws Exception {
                        JsonElement jNull = body.get("records");

                        return new Gson().fromJson(jNull, new TypeToken<ArrayList<NewsListBean>>() {
                        }.getType());
                    }
                }))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<NewsListBean>>() {
                    @Override
                    public void onSuccess(List<NewsListBean> body) {
                        // Replaces the news list with the response, including when the response is
                        // empty.
                        newsAdapter.setData(body);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Queries the unread message count, including case messages when the case module is enabled.
     */
    public void refreshMessageBadge() {
        MessageCenter.getInstance()
                .getService()
                .getUnreadCount(isCaseModuleEnabled())
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Integer>() {
                    @Override
                    public void onSuccess(Integer count) {
                        // Any count other than zero shows the red dot.
                        msg_red_tag_img.setVisibility(count != 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * 加载排序菜单
     */
    public void loadSortMenus() {
        if(sortMenus!=null || sortMenus.size()>0){
           sortMenus.clear();
        }

        JsonObject params = new JsonObject();
        JsonArray businessCodeJsonArr = new JsonArray();
        businessCodeJsonArr.add("gzsslj");
        businessCodeJsonArr.add("gzsczj");
        businessCodeJsonArr.add("ywgdj");
        businessCodeJsonArr.add("fybzj");
        params.add("businessCode", businessCodeJsonArr);
        params.addProperty("type", "Statistics");
        params.addProperty("userId", App.getCurrentUser().id);
        params.addProperty("applicationClientId", App.getCurrentUser().getOrgId());
        params.addProperty("notaryOfficeId", App.getCurrentUser().notaryOfficeId);

        // Collects the statistics row inside the flatMap so the final callback can append it after
        // the menu groups.
        final List<HomeSortMenuBean> statisticsRows = new ArrayList<>();
        //先加载统计数据、再加载排序菜单
        HttpClient.create(ApiService.class)
                .getStatistics(params)//获取今日受理数、出证数、保证赔付
                .flatMap(new Function<ResponseBody<HomeStatisticsBean>, Observable<?>>() {

                    // Runs after the statistics request succeeds and chains the menu request, so a
                    // failed statistics call also prevents the menus from loading.
                    @Override
                    public Observable<ResponseBody<List<HomeSortMenuBean>>> apply(@NonNull ResponseBody<HomeStatisticsBean> statisticsBeanResponseBody) throws Exception {

                        if(AppConfig.getInstance().isStatisticsEnabled()){
                            HomeSortMenuBean statisticsBean = toStatisticsMenu(statisticsBeanResponseBody.data);
                            statisticsRows.add(statisticsBean);
                        }
                        return HttpClient
                                .create(ApiService.class)
                                .getHomeMenus(App.getCurrentUser().id, App.getCurrentUser().getApplicationId());
                    }
                })
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<List<HomeSortMenuBean>>() {
                    @Override
                    public void onSuccess(List<HomeSortMenuBean> body) {
                        // Rebuilds the list from scratch: the statistics row first, then the
                        // groups inserted at index 0, leaving the groups first and the statistics
                        // row last; e.g. three groups give [g1, g2, g3, stats].
                        sortMenus.clear();
                        sortMenus.addAll(statisticsRows);
                        if (body != null && body.size() > 0) {
                            sortMenus.addAll(0,body);
                        }
                        sortMenuAdapter.setData(sortMenus);
                        content_view.setVisibility(View.VISIBLE);
                        hint_text.setVisibility(View.GONE);
                        // Collects every child component code across all groups; duplicates
                        // collapse in the set, and an empty response leaves the set empty.
                        Set<String> set = new HashSet<>();
                        if(body!=null){
                            for (int i = 0; i < body.size(); i++) {
                                List<HomeSortMenuBean.ChildrenDTO> childrenDTOS = body.get(i).children;
                                if(childrenDTOS!=null){
                                    for (int j = 0; j < childrenDTOS.size(); j++) {
                                        set.add(childrenDTOS.get(j).component);
                                    }
                                }
                            }
                        }
                        // Replaces the static set that isCaseModuleEnabled reads, so case checks
                        // follow the latest menus loaded.
                        componentCodes = set;
                        // Runs after componentCodes is updated, because the badge query depends on
                        // whether case components are present.
                        checkAuthAndRefreshMessages();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        FirstFragment.this.hideLoading();
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        // The retry hint replaces the content only when nothing has been loaded
                        // yet; a failed refresh keeps the existing menus on screen.
                        if(sortMenuAdapter.getItemCount()==0){
                            content_view.setVisibility(View.GONE);
                            hint_text.setText("点击刷新");
                            hint_text.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * 工具点击处理
     */
    public void onToolClick(View button) {
        // Delegates the tool button click to ToolFragment.copyText with the clicked view.
        ToolFragment.copyText(button);
    }

    /**
     * 处理审批列表点击
     */
    public void onApproveClick(View button) {
        // Only button1 reacts, opening the approval list; other buttons are ignored.
        if (button.getId() == R.id.button1) {
            PageRouter.open(getActivity(), "approve");
        }
    }
}
