/*
 * initView() picks one of two modes. A "text" list extra means screenshot mode, with paths and ids
 * taken from extras; otherwise photo mode loads the user's unsubmitted photos from the database.
 * paths and ids are parallel lists that the pager adapter, deleteCurrent() and the title all index
 * by the pager's current item, so every removal must drop the same index from both.
 * deleteCurrent() removes the database row, then the file, then the list entries. onBackPressed()
 * turns what remains into the result.
 */
package com.telrevex.pro.ui.cases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.EvidShotBean;
import com.telrevex.pro.bean.UserBean;

import common.util.ToastUtils;
import core.app.ui.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览，左右滑动查看，可删除本地图片。两种打开方式：
 * <ul>
 * <li>拍照页：extras index=案件 id、back=流程 id，显示该案件流程下本人拍摄、尚未提交的照片；
 * 返回时 text 为剩余最新一张照片的路径（没有时为空）。</li>
 * <li>录屏证据详情：text=截图路径列表、orgName=截图记录 id 列表、position=初始位置、
 * groupPosition=true 表示只读。</li>
 * </ul>
 */
public class TakePhotoPreviewActivity extends BaseActivity {

    /**
     * Image files in page order; in photo mode the newest comes first.
     */
    private final List<String> paths = new ArrayList<>();
    /** 截图记录 id（录屏模式）或证据 id（拍照模式），与 paths 一一对应 */
    private final List<String> ids = new ArrayList<>();
    private boolean shotMode;
    /**
     * Set only from the screenshot extras, so photo mode is always editable.
     */
    private boolean readOnly;
    /**
     * Any deletion sets this. It decides RESULT_OK and, in screenshot mode, whether a result is
     * sent at all.
     */
    private boolean changed;

    private ViewPager viewPager;
    private TextView titleView;
    private View deleteView;
    private ImagePagerAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.take_photo_preview_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        ArrayList<String> shotPaths = intent.getStringArrayListExtra("text");
        int position = 0;
        if (shotPaths != null) {
            shotMode = true;
            ArrayList<String> shotIds = intent.getStringArrayListExtra("orgName");
            for (int i = 0; i < shotPaths.size(); i++) {
                paths.add(shotPaths.get(i));
                // A missing or short id list is padded with empty ids so the two lists stay
                // aligned. An empty id later skips the database delete.
                ids.add(shotIds != null && i < shotIds.size() ? shotIds.get(i) : "");
            }
            readOnly = intent.getBooleanExtra("groupPosition", false);
            // A negative position becomes 0; a position that is too large is ignored below.
            position = Math.max(0, intent.getIntExtra("position", 0));
        } else {
            loadCasePhotos(intent.getStringExtra("index"), intent.getStringExtra("back"));
        }

        viewPager = findViewById(R.id.view_pager);
        titleView = findViewById(R.id.tv_title);
        deleteView = findViewById(R.id.btn_delete);
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
        deleteView.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        deleteView.setOnClickListener(v -> deleteCurrent());

        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // With 3 images, position 5 leaves the pager on page 0.
        if (position < paths.size()) {
            viewPager.setCurrentItem(position, false);
        }
        updateTitle();
        if (paths.isEmpty()) {
            // The screen stays open with "0/0" in the title.
            ToastUtils.show("没有可预览的图片");
        }
    }

    @Override
    public void onBackPressed() {
        // Photo mode always sends a result, as RESULT_CANCELED when nothing was deleted.
        // Screenshot mode sends one only after a deletion.
        if (changed || !shotMode) {
            Intent data = new Intent();
            // In photo mode the first path is the newest remaining photo, or "" when all of them
            // were deleted.
            data.putExtra("text", paths.isEmpty() ? "" : paths.get(0));
            setResult(changed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
        super.onBackPressed();
    }

    /**
     * 本人在该案件流程下拍摄、尚未提交的照片，最新的在前
     */
    private void loadCasePhotos(String caseId, String flowId) {
        UserBean user = App.getCurrentUser();
        if (user == null || TextUtils.isEmpty(caseId)) {
            return;
        }
        // With a flow id, the query ends "and flowId=? order by createTime desc" and takes four
        // arguments. Without one, both the condition and its argument are left out, so the
        // placeholders and args stay matched.
        String where = "userId=? and caseId=? and evidenceType=?"
                + (TextUtils.isEmpty(flowId) ? "" : " and flowId=?") + " order by createTime desc";
        String[] args = TextUtils.isEmpty(flowId)
                ? new String[]{user.userId, caseId, "5"}
                : new String[]{user.userId, caseId, "5", flowId};
        List<EvidBean> photos = App.getDb().query(EvidBean.class, where, args);
        for (EvidBean photo : photos) {
            // Rows with no path, or whose file is missing, are skipped as a pair, so paths and ids
            // stay aligned.
            if (photo.localPath != null && new File(photo.localPath).exists()) {
                paths.add(photo.localPath);
                ids.add(photo.evidId);
            }
        }
    }

    private void deleteCurrent() {
        // Read-only mode and an empty pager both return here; when empty, getCurrentItem() has no
        // entry to index.
        if (readOnly || paths.isEmpty()) {
            return;
        }
        int index = viewPager.getCurrentItem();
        String path = paths.get(index);
        String id = ids.get(index);
        if (shotMode) {
            if (!TextUtils.isEmpty(id)) {
                App.getDb().delete(EvidShotBean.class, id);
            }
        } else {
            EvidBean evid = App.getDb().findById(EvidBean.class, id);
            // Only photos still in NO_SAVE or OFFLINE status may be deleted. A row that is not
            // found passes this check and is deleted by id below.
            if (evid != null && evid.evidStatus != EvidBean.NO_SAVE && evid.evidStatus != EvidBean.OFFLINE) {
                ToastUtils.show("已提交的证据不能删除");
                return;
            }
            App.getDb().delete(EvidBean.class, id);
        }
        File file = new File(path);
        // A failed file delete only shows a warning; the row is already gone and the entry is
        // still removed from the lists.
        if (file.exists() && !file.delete()) {
            ToastUtils.show("文件删除失败");
        }
        paths.remove(index);
        ids.remove(index);
        changed = true;
        adapter.notifyDataSetChanged();
        if (paths.isEmpty()) {
            // Deleting the last image closes the screen through the same result path as the back
            // button.
            onBackPressed();
            return;
        }
        // Deleting the third of 3 images (index 2) leaves 2; min(2, 1) moves to page 1 and the
        // title reads "2/2".
        viewPager.setCurrentItem(Math.min(index, paths.size() - 1), false);
        updateTitle();
    }

    private void updateTitle() {
        if (titleView == null) {
            return;
        }
        // Pages are 0-based, so the second page of 3 shows "2/3".
        titleView.setText(paths.isEmpty() ? "0/0" : (viewPager.getCurrentItem() + 1) + "/" + paths.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Glide loads the file away from the main thread and ties the request to this
            // activity's lifecycle.
            Glide.with(TakePhotoPreviewActivity.this).load(new File(paths.get(position))).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged() rebuild every page, so a deleted image
            // does not linger at its old position.
            return POSITION_NONE;
        }
    }
}
