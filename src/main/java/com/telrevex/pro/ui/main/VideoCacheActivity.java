/*
 * Lets the user browse and delete leftover cache files of one of three kinds (video, image, screen
 * recording), chosen by which of three toggle views is selected. Loading runs scanCacheFiles on a
 * background stream, which also prunes database records and empties temporary directories, then
 * filters out any file still referenced by an evidence path before handing the list to
 * CacheFileAdapter. Checked rows are tracked by file name in selectedNames, which the adapter, the
 * select-all box and the delete routines all share. Deletion runs on an io thread after
 * confirmation and ends by reloading the list.
 */
package com.telrevex.pro.ui.main;

import android.Manifest;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;

import core.app.dialog.DialogBuilder;
import core.app.net.HttpClient;
import com.telrevex.pro.bean.EvidShotBean;
import core.app.ui.base.BaseActivity;
import com.zenvatro.log.Logger;
import d.l.f.SqlDatabase;
import jacky.utils.PermissionUtils;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import common.utils.FileOpener;
import helper.util.FileUtils;
import common.util.TimeUtils;
import common.util.ToastUtils;

import java.io.File;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class VideoCacheActivity extends BaseActivity {
    @BindView(R.id.clear_video)
    public View mBtnVideo;

    @BindView(R.id.clear_image)
    public View mBtnImage;

    @BindView(R.id.clear_screen)
    public View mBtnScreen;

    @BindView(R.id.tv_empty)
    public View mVIewEmpty;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.btn_select_all)
    public CheckBox mCbSelect;

    @BindView(R.id.select_evids)
    public TextView mTvSelect;

    @BindView(R.id.btn_clear)
    public View btnClear;

    /**
     * File names, not paths, of checked rows. loadCacheList replaces the set with a new one, while
     * the toggle and select-all handlers clear it in place; LinkedHashSet keeps insertion order.
     */
    private Set<String> selectedNames = new LinkedHashSet<>();

    /**
     * Created in initView; every method that reads it assumes initView has already run.
     */
    private CacheFileAdapter cacheAdapter;

    private void updateEmptyView() {
        mVIewEmpty.setVisibility(cacheAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Deletes each selected name directly under the image cache directory. If the set changes
     * during the loop, the exception is logged and the remaining names stay undeleted.
     */
    private void deleteImageCache() {
        try {
            for (String name : selectedNames) {
                File f = new File(FileUtils.getImageCacheDir(), name);
                FileUtils.delete(f, "delete cache-image");
            }
        } catch (ConcurrentModificationException e) {
            Logger.logException(e);
        }
    }

    /**
     * Each selected name is a recording directory, removed with its contents only when
     * FileUtils.canDelete allows that path.
     */
    private void deleteScreenCache() {
        try {
            for (String name : selectedNames) {
                File d = new File(FileUtils.getScreenCacheDir(), name);
                if (FileUtils.canDelete(d.getPath(), "delete cache-screen")) {
                    FileUtils.deleteDir(d, true);
                }
            }
        } catch (ConcurrentModificationException e) {
            Logger.logException(e);
        }
    }

    /**
     * Removes the three artifacts that share a base name. For example, "clip.mp4" gives the prefix
     * "clip", so the folder "clip", "clip.jpg" and "clip.mp4" are deleted. The prefix is taken by
     * dropping the last four characters, so names are expected to end in a four-character suffix
     * such as ".mp4" or ".jpg".
     */
    private void deleteVideoCache() {
        try {
            for (String name : selectedNames) {
                // 去掉最后的.mp4后缀
                String filePrefix = name.substring(0, name.length() - 4);
                // 删除同名文件夹
                FileUtils.deleteDir(new File(FileUtils.getVideoCacheDir(), filePrefix), true);

                // 删除.jpg
                File jpg = new File(FileUtils.getVideoCacheDir(), filePrefix + ".jpg");
                // The result of delete is ignored, so a missing thumbnail does not stop the loop.
                jpg.delete();

                // delete .mp4
                File f = new File(FileUtils.getVideoCacheDir(), name);
                FileUtils.delete(f, "delete cache-video");
            }
        } catch (ConcurrentModificationException e) {
            Logger.logException(e);
        }
    }

    /**
     * Count and total size cover only names that appear in the adapter's current data, while the
     * clear button is enabled whenever the set is non-empty. FileUtils.getSize runs once per
     * selected file on the calling thread.
     */
    private void updateSelectionInfo() {
        int count = 0;
        long totalSize = 0;
        for (File f : cacheAdapter.getData()) {
            if (selectedNames.contains(f.getName())) {
                ++count;
                totalSize += FileUtils.getSize(f);
            }
        }
        mTvSelect.setText(getString(R.string.select_evids, count, Formatter.formatFileSize(this, totalSize)));
        btnClear.setEnabled(!selectedNames.isEmpty());
    }

    /**
     * Emits exactly one set of candidate names and then completes. Before listing, it drops the
     * evidshot table if present, deletes shot rows whose evidenceId has no matching evidence row,
     * and empties the app's internal, external and temp cache directories.
     */
    private void scanCacheFiles(SqlDatabase db, ObservableEmitter<Set<String>> e) throws Exception {
        db.execSql("drop table if exists evidshot");

        // delete shot records whose evidence no longer exists
        String delSQL = String.format("delete from %s where %s not in (select %s from %s)",
                SqlDatabase.getTableName(EvidShotBean.class), "evidenceId", "evidenceId",
                SqlDatabase.getTableName(EvidBean.class));
        Logger.logSql(delSQL);
        db.execSql(delSQL);

        // clear cache directories
        FileUtils.deleteDir(getExternalCacheDir(), false);
        FileUtils.deleteDir(getCacheDir(), false);
        FileUtils.deleteDir(FileUtils.getTempDir(), false);

        File[] files;
        if (mBtnVideo.isSelected()) {
            // Keeps every .mp4. Any other entry is kept only if swapping "jpg" for "mp4" in its
            // name points to no existing file. For example, "a.jpg" next to "a.mp4" is skipped,
            // while a lone "b.jpg" is listed.
            files = FileUtils.getVideoCacheDir().listFiles((dir, name) -> {
                if (name.endsWith(".mp4")) {
                    return true;
                }
                // 是否有对应的.mp4
                File mp4 = new File(dir, name.replace("jpg", "mp4"));
                return !mp4.exists();
            });
        } else if (mBtnScreen.isSelected()) {
            // Screen recordings are listed as directories and images as plain files.
            files = FileUtils.getScreenCacheDir().listFiles(File::isDirectory);
        } else {
            files = FileUtils.getImageCacheDir().listFiles(File::isFile);
        }
        Set<String> set = new LinkedHashSet<>();
        // listFiles returns null when the directory is missing or unreadable; that case yields an
        // empty set.
        if (files != null) {
            for (File f : files) {
                set.add(f.getName());
            }
        }
        e.onNext(set);
        e.onComplete();
    }

    /**
     * Picks the deletion routine from the same toggle state that produced the list, then emits a
     * single token so the main-thread subscriber can refresh.
     */
    private void clearCache(ObservableEmitter<Integer> e) throws Exception {
        if (mBtnVideo.isSelected()) {
            deleteVideoCache();
        } else if (mBtnScreen.isSelected()) {
            deleteScreenCache();
        } else {
            deleteImageCache();
        }
        e.onNext(1);
        e.onComplete();
    }

    private void onCacheCleared(Object o) throws Exception {
        hideLoading();
        // setChecked(false) notifies the listener only when the box was checked, so
        // onCheckChang(false) is also called directly to clear the selection and redraw the rows
        // in every case.
        mCbSelect.setChecked(false);
        onCheckChang(false);
        updateEmptyView();
        Logger.logDebug("ondelete....");
        loadCacheList();
    }

    /**
     * The deletion work runs on an io thread, and onCacheCleared runs on the main thread.
     */
    private void onConfirmClear(DialogInterface dialogInterface, int i) {
        showLoading("缓存清理中。。。");
        Observable.<Integer>create(e -> clearCache(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onCacheCleared(o));
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it rescans the directory for the
     * selected kind, removes names still referenced by evidence records, and hands the rest to the
     * adapter.
     */
    private void loadCacheList() {
        if (isFinishing()) {
            return;
        }

        // 重新计算勾选文件列表
        selectedNames = new LinkedHashSet<>();
        SqlDatabase db = App.getDb();
        Observable.<Set<String>>create(e -> scanCacheFiles(db, e))
                .map(new Function<Set<String>, List<File>>() {
                    @Override
                    public List<File> apply(Set<String> strings) throws Exception {
                        // An empty scan skips the database query.
                        if (strings.isEmpty()) {
                            return Collections.emptyList();
                        }

                        String root;
                        if (mBtnVideo.isSelected()) {
                            root = FileUtils.getVideoCacheDir().getAbsolutePath();
                        } else if (mBtnScreen.isSelected()) {
                            root = FileUtils.getScreenCacheDir().getAbsolutePath();
                        } else {
                            root = FileUtils.getImageCacheDir().getAbsolutePath();
                        }

                        // 排除仍被证据引用的文件
                        String sql = String.format("select %s as p from %s where p like '%s/%%'", "evidencePath", SqlDatabase.getTableName(EvidBean.class),
                                root);
                        Cursor c = App.getDb().rawQuery(sql, null);
                        while (c.moveToNext()) {
                            String filePath = c.getString(0);
                            // A name counts as referenced if it occurs anywhere in the path. Each
                            // path removes at most one name, the first match in set order, and the
                            // break ends the iteration right after the removal.
                            for (String name : strings) {
                                if (filePath.lastIndexOf(name) != -1) {
                                    strings.remove(name);
                                    break;
                                }
                            }
                        }
                        c.close();

                        // remaining cache files
                        LinkedList<File> files = new LinkedList<>();
                        for (String name : strings) {
                            files.addLast(new File(root, name));
                        }
                        return files;
                    }
                })
                .compose(HttpClient.applySchedulers())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> files) throws Exception {
                        cacheAdapter.setData(files);
                        updateEmptyView();
                    }
                });
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        // Video is the default kind. The list is not loaded here; it loads once storage permission
        // is reported as granted.
        mBtnVideo.setSelected(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(cacheAdapter = new CacheFileAdapter());
        PermissionUtils.request(this, storagePermissionRequestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @OnClick({R.id.clear_video, R.id.clear_image, R.id.clear_screen})
    public void onCLick(View view) {
        int id = view.getId();
        // Exactly one of the three toggles ends up selected, and that state drives scanning,
        // deleting and the preview button.
        mBtnVideo.setSelected(id == R.id.clear_video);
        mBtnImage.setSelected(id == R.id.clear_image);
        mBtnScreen.setSelected(id == R.id.clear_screen);
        // Names chosen under the previous kind do not apply to the new one.
        selectedNames.clear();
        updateSelectionInfo();

        loadCacheList();
    }

    @OnCheckedChanged(R.id.btn_select_all)
    public void onCheckChang(boolean checked) {
        Logger.logValue("oncheck chang", checked);
        // Select-all copies every currently listed name, and unchecking empties the whole set.
        // notifyDataSetChanged makes bindItem redraw each row's checkbox from the set.
        if (checked) {
            for (File f : cacheAdapter.getData()) {
                selectedNames.add(f.getName());
            }
        } else {
            selectedNames.clear();
        }
        updateSelectionInfo();
        cacheAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.btn_clear)
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_clear) {
            // Deletion starts only from the dialog's positive button.
            new DialogBuilder()
                    .setTitle("确认清除")
                    .setMessage("确定清除选中证据的缓存吗?")
                    .setPositiveButton(null, (dialogInterface, i) -> onConfirmClear(dialogInterface, i))
                    .show(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On grant the list is loaded; on denial only a toast is shown and the list stays empty.
        if (PermissionUtils.isGranted(permissions, grantResults)) {
            loadCacheList();
            updateSelectionInfo();
        } else {
            ToastUtils.show("没有存储权限，不能进行下一步操作。请在权限管理界面开启！");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_cache_activity;
    }

    private static final int storagePermissionRequestCode = 1;

    /**
     * Each row shows a file's name, size and modification time, a checkbox that mirrors
     * selectedNames, and a preview button that opens the file.
     */
    public class CacheFileAdapter extends BaseAdapter<File> implements View.OnClickListener {
        public LayoutInflater inflater = getLayoutInflater();

        @Override
        public View createItemView(ViewGroup parentView, int viewType) {
            return inflater.inflate(R.layout.cache_item, parentView, false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's checkbox is toggled here, and its new state decides whether the name is
            // added or removed.
            CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
            cb.toggle();
            File f = getItem(position);
            String name = f.getName();
            if (cb.isChecked()) {
                selectedNames.add(name);
            } else {
                selectedNames.remove(name);
            }
            updateSelectionInfo();
        }

        @Override
        public void bindItem(ViewHolder holder, File file, int position) {
            boolean exists = file.exists();
            holder.getTextView(R.id.evid_title).setText(file.getName());
            holder.getTextView(R.id.evid_size).setText(FileUtils.formatSize(getActivity(), file));
            // The time is blank when the file no longer exists.
            holder.getTextView(R.id.evid_time).setText(exists ? TimeUtils.format(file.lastModified()) : "");
            CheckBox cb = (CheckBox) holder.getView(R.id.checkbox);
            // The checkbox state always comes from selectedNames, so recycled rows do not keep a
            // stale check.
            cb.setChecked(selectedNames.contains(file.getName()));

            String path = file.getPath();
            View see = holder.getView(R.id.btn_see);
            // The path is stored as the tag so that one listener, the adapter itself, serves all
            // rows.
            see.setTag(path);
            see.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            File file = new File((String) tag);
            // Under the screen kind the tag is a directory, so the first .mp4 that listFiles
            // returns inside it is opened; listFiles gives no guaranteed order. Nothing opens when
            // the folder holds no .mp4.
            if (mBtnScreen.isSelected()) {
                File[] files = file.listFiles((dir, name) -> name.endsWith(".mp4"));
                if (files != null && files.length != 0) {
                    FileOpener.open(getActivity(), files[0]);
                }
            } else {
                FileOpener.open(getActivity(), file);
            }
        }
    }
}
