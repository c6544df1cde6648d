/*
 * Runs a background scan in load(): it first rebuilds the owners map from the current user's
 * evidence records, then asks the subclass for its file list, and hands that list to
 * RestoreEvidActivity.updateFiles on the main thread. Each row can then ask getBelongTo which
 * record, if any, already holds it. restore() writes one file as a new record with the subclass's
 * evidType() and then calls load() again. Subclasses supply only listFiles() and evidType(), and
 * they use addFiles to build the list.
 */
package com.app.ui.base.evidence;

import android.text.TextUtils;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.ui.main.RestoreEvidActivity;

import app.screen.record.Md5Util;
import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 证据还原：扫描本机证据缓存中的某类文件，标出已归属于本地证据记录的文件；
 * 没有记录的文件可以还原为本地证据（未存证），之后在上传页提交。
 */
public abstract class EvidenceLoader {

    protected final RestoreEvidActivity activity;
    /** 文件名 -> 所属案件（或“本地证据”） */
    private final Map<String, String> owners = Collections.synchronizedMap(new HashMap<>());
    private Disposable task;

    protected EvidenceLoader(RestoreEvidActivity activity) {
        this.activity = activity;
    }

    /**
     * 要列出的文件（工作线程）
     */
    protected abstract LinkedList<File> listFiles();

    /**
     * 还原时的证据类型
     */
    protected abstract int evidType();

    /**
     * 扫描文件并刷新列表
     */
    public void load() {
        // The previous scan is disposed of first, so an older result cannot replace a newer list.
        release();
        task = Observable.fromCallable(() -> {
            // Owners are collected before files are listed, so every row can be looked up as soon
            // as the list arrives.
            collectOwners();
            return listFiles();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(files -> {
                    // The result can arrive after the screen has begun to close; the list is then
                    // dropped.
                    if (!activity.isFinishing()) {
                        activity.updateFiles(files);
                    }
                }, e -> ToastUtils.show("读取本地证据失败"));
    }

    public void release() {
        if (task != null) {
            task.dispose();
            task = null;
        }
    }

    /**
     * 文件已归属的证据（案件名），没有时为 null
     */
    public String getBelongTo(String fileName) {
        return owners.get(fileName);
    }

    /**
     * 把文件还原为当前用户的本地证据
     */
    public void restore(int position, String path) {
        UserBean user = App.getCurrentUser();
        File file = new File(path);
        if (user == null || !file.isFile()) {
            ToastUtils.show("文件不存在，无法还原");
            return;
        }
        // Hashing the file and writing to the database both run on the io scheduler.
        Observable.fromCallable(() -> {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            EvidBean evid = new EvidBean();
            // The name is cut at the last dot. "IMG_1.jpg" gives the name "IMG_1" and the id
            // "tmpIMG_1", and "a.b.mp4" gives "a.b". A name with its only dot at the start, such
            // as ".x", is kept whole.
            evid.evidName = dot > 0 ? name.substring(0, dot) : name;
            evid.evidId = "tmp" + evid.evidName;
            evid.evidType = evidType();
            evid.evidStatus = EvidBean.NO_SAVE;
            evid.localPath = file.getAbsolutePath();
            evid.fileSize = file.length();
            evid.startTime = file.lastModified();
            evid.finishTime = file.lastModified();
            evid.fileMd5 = Md5Util.fileMd5(file);
            evid.userId = user.userId;
            evid.createUserName = user.realName;
            evid.orgId = user.getOrgId();
            App.getDb().save(new EvidBean[]{evid});
            return evid;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(evid -> {
                    // Marks the row at once; the load() that follows rebuilds the map from the
                    // database.
                    owners.put(ownerKey(file), "本地证据");
                    ToastUtils.show("已还原为本地证据，可在证据上传中提交");
                    load();
                }, e -> ToastUtils.show("还原失败"));
    }

    /**
     * 列表中显示的名称：录屏是目录名，其他是文件名
     */
    protected String ownerKey(File file) {
        return file.getName();
    }

    private void collectOwners() {
        owners.clear();
        UserBean user = App.getCurrentUser();
        // With no signed-in user the map stays empty, so no row shows an owner.
        if (user == null) {
            return;
        }
        List<EvidBean> list = App.getDb().query(EvidBean.class, "userId=?", new String[]{user.userId});
        for (EvidBean evid : list) {
            if (TextUtils.isEmpty(evid.localPath)) {
                continue;
            }
            File file = new File(evid.localPath);
            String owner = TextUtils.isEmpty(evid.caseName) ? "本地证据" : evid.caseName;
            // Each record is keyed by its file name and by its folder's name, so a row that is a
            // folder also matches; for example, rec1/rec1.mp4 gives the keys rec1.mp4 and rec1.
            owners.put(file.getName(), owner);
            File parent = file.getParentFile();
            if (parent != null) {
                owners.put(parent.getName(), owner);
            }
        }
    }

    /**
     * 列出目录下满足条件的项，按修改时间新的在前
     */
    protected static void addFiles(LinkedList<File> out, File dir, java.io.FileFilter filter) {
        if (dir == null) {
            return;
        }
        // listFiles returns null when dir is not a directory or cannot be read; out is then left
        // unchanged.
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File f : files) {
            out.add(f);
        }
        // Sorts the whole list, including entries from earlier calls, newest first.
        Collections.sort(out, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    }
}
