package support.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.web.WebVideoActivity;

import common.util.ToastUtils;
import core.app.net.ResponseObserver;
import helper.image.ThumbLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 证据预览：图片全屏左右翻看（可带“详情”“删除”操作），视频用播放器播放
 */
public final class EvidPreview {

    /**
     * 预览中对当前证据的操作
     */
    public interface Action {
        void onAction(Context context, EvidBean bean, int position, PreviewDialog dialog);
    }

    private EvidPreview() {
    }

    /**
     * 从 position 开始预览列表中的图片类证据
     */
    public static PreviewDialog showPictures(Activity activity, int position, List<EvidBean> list, String title,
                                             Action onOpen, Action onDelete) {
        if (activity == null || activity.isFinishing() || list == null || list.isEmpty()) {
            return null;
        }
        PreviewDialog dialog = new PreviewDialog(activity, list, title, onOpen, onDelete);
        dialog.show(Math.max(0, Math.min(position, list.size() - 1)));
        return dialog;
    }

    /**
     * 播放视频证据：本机有文件时用系统播放器，否则取服务器地址在线播放
     */
    public static void playVideo(EvidBean evid, ProgressBar progressBar, Activity activity) {
        if (activity == null || evid == null) {
            return;
        }
        if (!TextUtils.isEmpty(evid.localPath) && new File(evid.localPath).isFile()) {
            File file = new File(evid.localPath);
            Uri uri;
            try {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                uri = Uri.fromFile(file);
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } catch (ActivityNotFoundException e) {
                ToastUtils.show("没有可以播放视频的应用");
            }
            return;
        }
        ArrayList<String> live = evid.isLiveVideo() ? evid.getLiveUrls() : null;
        if (live != null && !live.isEmpty()) {
            WebVideoActivity.start(activity, live.get(0), evid.evidName);
            return;
        }
        if (TextUtils.isEmpty(evid.evidId) || evid.isOfflineEvid()) {
            ToastUtils.show("视频文件不存在");
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiClient.create(CaseApi.class)
                .getEvidFileUrl(evid.evidId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<String>() {
                    @Override
                    public void onSuccess(String url) {
                        if (TextUtils.isEmpty(url)) {
                            ToastUtils.show("视频文件不存在");
                        } else {
                            WebVideoActivity.start(activity, url, evid.evidName);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 全屏图片预览框
     */
    public static class PreviewDialog {
        private final Activity activity;
        private final List<EvidBean> items;
        private final String title;
        private final Action onOpen;
        private final Action onDelete;
        private final Dialog dialog;
        private final ViewPager pager;
        private final TextView titleView;
        private final PagerAdapter adapter;

        PreviewDialog(Activity activity, List<EvidBean> source, String title, Action onOpen, Action onDelete) {
            this.activity = activity;
            this.items = new ArrayList<>(source);
            this.title = title == null ? "" : title;
            this.onOpen = onOpen;
            this.onDelete = onDelete;
            this.dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

            FrameLayout root = new FrameLayout(activity);
            root.setBackgroundColor(Color.BLACK);
            pager = new ViewPager(activity);
            pager.setId(View.generateViewId());
            root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            titleView = new TextView(activity);
            titleView.setTextColor(Color.WHITE);
            titleView.setGravity(Gravity.CENTER);
            int pad = dp(12);
            titleView.setPadding(pad, pad, pad, pad);
            titleView.setBackgroundColor(0x66000000);
            root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

            LinearLayout bar = new LinearLayout(activity);
            bar.setBackgroundColor(0x66000000);
            bar.setGravity(Gravity.CENTER);
            addButton(bar, "关闭", v -> close());
            if (onOpen != null) {
                addButton(bar, "详情", v -> fire(onOpen));
            }
            if (onDelete != null) {
                addButton(bar, "删除", v -> fire(onDelete));
            }
            root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

            adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return items.size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    ImageView image = new ImageView(activity);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ThumbLoader.load(null, image, items.get(position), new ResponseObserver<String>() {
                        @Override
                        public void onSuccess(String url) {
                            if (!activity.isFinishing()) {
                                Glide.with(activity).load(url).into(image);
                            }
                        }
                    });
                    container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    return image;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getItemPosition(@NonNull Object object) {
                    return POSITION_NONE;
                }
            };
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateTitle();
                }
            });
            dialog.setContentView(root);
        }

        void show(int position) {
            pager.setCurrentItem(position, false);
            updateTitle();
            dialog.show();
        }

        /**
         * 关闭预览
         */
        public void close() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * 从预览中移除一项（已删除的证据）；没有剩余时关闭
         */
        public void remove(int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            items.remove(position);
            adapter.notifyDataSetChanged();
            if (items.isEmpty()) {
                close();
                return;
            }
            pager.setCurrentItem(Math.min(position, items.size() - 1), false);
            updateTitle();
        }

        private void fire(Action action) {
            int position = pager.getCurrentItem();
            if (position < items.size()) {
                action.onAction(activity, items.get(position), position, this);
            }
        }

        private void updateTitle() {
            int position = pager.getCurrentItem();
            String name = position < items.size() ? items.get(position).evidName : "";
            titleView.setText((TextUtils.isEmpty(title) ? "" : title + "  ") + (name == null ? "" : name)
                    + "  " + (items.isEmpty() ? 0 : position + 1) + "/" + items.size());
        }

        private void addButton(LinearLayout bar, String text, View.OnClickListener listener) {
            TextView button = new TextView(activity);
            button.setText(text);
            button.setTextColor(Color.WHITE);
            button.setGravity(Gravity.CENTER);
            int pad = dp(14);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(listener);
            bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
        }
    }
}
