/*
 * Lets the user attach PDF and image files to one case variable value, upload them through the
 * bound UploadFileService, and write the resulting file list back to the case. initView reads the
 * CaseVarBean from the launching intent, fills the adapter with the value's existing files and
 * binds the service. Picking or shooting files goes through the permission request and then
 * onActivityResult, which saves each file as a local EvidBean in the database and in evidenceMap
 * before resuming the upload. onSaveResult and onEvent merge results into the list and call
 * syncFilesToCase, while a 500 ms timer redraws the list as long as uploads or downloads remain.
 * On destroy, entries that still have a localFilePath, their evidence rows and the material
 * directory are cleared, and after a reload the edited value is posted on the EventBus with code
 * 42.
 */
package com.telrevex.pro.ui.cases;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.bean.CaseVarBean;
import com.telrevex.pro.bean.CaseVarGroupBean;
import com.telrevex.pro.bean.CaseVarValueBean;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.ExtraFileBean;
import com.telrevex.pro.ui.cases.upload.UploadFileService;
import com.telrevex.pro.ui.web.MediaActivity;

import com.app.common.EventBus;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import d.app.core.base.cases.step.EvidFileHelper;
import core.app.dialog.DialogBuilder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import d.app.net.DownloadFileHandler;
import core.app.net.ResponseObserver;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import core.lib.db.DbHelper;
import com.zenvatro.log.Logger;
import app.lib.util.CryptoUtils;
import lib.kit.util.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import app.lib.util.DateUtils;
import tools.util.DirUtils;
import helper.util.FileUtils;
import support.util.ImageLoader;
import common.util.ToastUtils;
import helper.common.UriUtils;

import io.reactivex.internal.functions.Functions;

import jacky.widget.AutoLineLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 上传附件材料
 */

public class ExtraMaterialActivity extends BaseActivity implements UploadFileService.UploadListener {
    /**
     * Shows one tile per file plus a trailing add tile, laid out by AutoLineLayoutManager.
     */
    @BindView(R.id.recycler_view)
    public RecyclerView recyclerView;
    private ExtraMaterialAdapter adapter;
    private UploadFileService uploadService;
    /**
     * The single value being edited: initView takes the first entry of the intent's bean list, and
     * applyVarBean replaces it with the server's copy after a reload.
     */
    private CaseVarValueBean currentVarValue;

    /**
     * Adapter index from which a remote file was removed while its removal is being saved; -1
     * means nothing is pending. Event code 24 puts pendingFile back at this index, and
     * syncFilesToCase sends pendingFile's id while the index is set.
     */
    private int pendingIndex = -1;
    private ExtraFileBean pendingFile;
    /**
     * Local evidence keyed by ExtraFileBean.getExtraKey(), one entry per picked file still waiting
     * on the upload service. A non-empty map makes checkUploadsFinished report unfinished work;
     * entries leave through removeUploadedFile, handleItemAction and releaseUploads.
     */
    private final HashMap<String, EvidBean> evidenceMap = new HashMap<>();
    /**
     * Non-null only while the 500 ms refresh timer runs; startInterval uses it to avoid a second
     * timer, and checkUploadsFinished treats null as nothing in progress.
     */
    private Disposable intervalDisposable;
    /**
     * Taken from the intent (-1 if absent); passed to VerifyHelper.saveVarValues and echoed in the
     * event posted by releaseUploads.
     */
    private int groupPosition;
    /**
     * Besides being saved and echoed like groupPosition, this indexes the reloaded variable list
     * in loadFlowVars and loadLegacyVars.
     */
    private int position;
    /**
     * Target of the camera capture, created in onRequestPermissionsResult and read once by
     * onActivityResult as the fallback when the result intent carries no URI.
     */
    private File cameraFile;
    /**
     * Running downloads keyed by the file's extra key; a present key blocks a second download of
     * the same file and keeps the refresh timer alive.
     */
    private final HashMap<String, Disposable> downloadTasks = new HashMap<>();
    /**
     * Set when loadFlowVars runs; only then does releaseUploads post the edited value back.
     */
    private boolean loaded = false;

    @Override
    public int getLayoutId() {
        return R.layout.extra_material_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // 自动换行布局
        recyclerView.setLayoutManager(new AutoLineLayoutManager());

        adapter = new ExtraMaterialAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        // The "text", "groupPosition" and "position" keys are the ones written by start().
        CaseVarBean bean = (CaseVarBean) getIntent().getSerializableExtra("text");
        groupPosition = getIntent().getIntExtra("groupPosition", -1);//变量组的刷新位置
        position = getIntent().getIntExtra("position", -1);//变量组下，变量的刷新位置
        // With no configured value the method returns before binding the service, so
        // currentVarValue and uploadService stay null; onActivityResult checks the former.
        if (bean == null || bean.list == null || bean.list.size() == 0) {
            new DialogBuilder().setMessage("上传附件变量，没有配置数据").setNegativeButton("我知道了", null).setOnDismissListener(this::onDialogBack);
            return;
        }
        currentVarValue = bean.list.get(0);//只获取一个值

        List<ExtraFileBean> data;
        if (currentVarValue.fileList == null || currentVarValue.fileList.size() <= 0) {
            data = new ArrayList<>();
        } else {
            // A new list is built so that adapter edits do not touch the bean's own fileList until
            // syncFilesToCase rebuilds it.
            data = new ArrayList<>(currentVarValue.fileList);
        }
        adapter.setData(data);

        // The service arrives through the connection from createServiceConnection, which also
        // starts the refresh timer.
        startBindService();
    }

    private void onDialogBack(DialogInterface dialog) {
        onBackPressed();
    }

    @Override
    public Class<? extends Service> getServiceClass() {
        return UploadFileService.class;
    }

    @Override
    public ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to UploadFileService.LocalBinder to reach the service
                // instance; registering this activity as listener routes onSaveResult and
                // onEvidIdChanged here.
                uploadService = ((UploadFileService.LocalBinder) service).getService();
                uploadService.setListener(ExtraMaterialActivity.this);
                startInterval();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The listener is detached before dropping the reference, so the service keeps no
                // pointer back to this activity.
                if (uploadService != null) {
                    uploadService.setListener(null);
                }
                uploadService = null;
            }
        };
    }

    @Override
    public void onEvidIdChanged(String oldEvidId, String newEvidId) {

    }

    //将已上传的文件列表保存到变量值
    public void syncFilesToCase() {
        ArrayList<CaseVarValueBean> innerList = new ArrayList<>();
        currentVarValue.fileList = new ArrayList<>();
        for (ExtraFileBean bean : adapter.getData()) {
            if (bean == null || bean.filePath == null)
                continue;
            currentVarValue.fileList.add(bean);
        }
        innerList.add(currentVarValue);

        String fileId = null;
        // A file id is sent only while a remote removal started by handleItemAction is waiting for
        // its save result.
        if (pendingIndex >= 0 && pendingFile != null) {
            fileId = pendingFile.id;
        }
        VerifyHelper.saveVarValues(getActivity(), currentVarValue, this.groupPosition, this.position, innerList, fileId);
    }

    /**
     * 将本地文件生成证据并加入列表
     *
     * @param localFile     本地附件
     * @param localFilePath 本地文件
     */
    public void addLocalEvidence(ExtraFileBean localFile, File localFilePath) {
        // Without a database the picked file is dropped entirely: no evidence row, no map entry,
        // no list item.
        if (App.getDb() == null)
            return;
        EvidBean evid = new EvidBean();
        // The evidence id equals the item's extra key, which lets removeUploadedFile match service
        // callbacks (oldEvidId) back to the list item.
        evid.evidId = localFile.getExtraKey();
        evid.evidName = localFilePath.getName();
        evid.localPath = localFile.localFilePath;
        evid.userId = App.getCurrentUser() != null ? App.getCurrentUser().userId : "";
        evid.fileMd5 = CryptoUtils.FileDigest.md5(localFilePath);
        // The type constant 998 is the same value releaseUploads uses when purging leftover rows.
        evid.evidType = 998;
        evid.evidStatus = 99912;
        // The row is saved before resumeUpload is called in onActivityResult, so the service can
        // find it when it resumes.
        App.getDb().save(new EvidBean[]{evid});
        evidenceMap.put(localFile.getExtraKey(), evid);

        adapter.addData(new ExtraFileBean[]{localFile});
    }

    @Override
    public void onSaveResult(String oldEvidId, String newEvidId, boolean ok) {
        removeUploadedFile(oldEvidId);
    }

    /**
     * Finds the first adapter item whose extra key equals evidId, merges the stored evidence into
     * it with EvidFileHelper.applyEvid, deletes the row and saves the list. Null database or id,
     * or no matching item, leaves everything unchanged.
     */
    private void removeUploadedFile(String evidId) {
        DbHelper helper = App.getDb();
        if (helper == null || evidId == null) {
            return;
        }
        for (ExtraFileBean extraFile : adapter.getData()) {
            if (extraFile == null || !evidId.equals(extraFile.getExtraKey())) {
                continue;
            }
            EvidBean evid = helper.findById(EvidBean.class, evidId);
            // Removing the map entry before checkUploadsFinished lets that check see an empty map
            // and stop the timer once the last upload reports back.
            evidenceMap.remove(evidId);
            EvidFileHelper.applyEvid(evid, extraFile);
            adapter.notifyDataSetChanged();
            helper.delete(new EvidBean[]{evid});//清理本地缓存证据
            // The merged item now takes part in syncFilesToCase, which only keeps items with a
            // filePath.
            syncFilesToCase();
            checkUploadsFinished();
            // Only the first matching item is handled.
            break;
        }
    }

    @Override
    public void onEvent(int code, Object value) {
        super.onEvent(code, value);
        // Event 24: a remote file removed by handleItemAction is put back at its old index, and
        // every local file with zero upload progress is flagged saveInfoFailed. Example:
        // pendingIndex 2 puts pendingFile back at position 2 and resets the index to -1.
        if (24 == code) {
            if (pendingIndex >= 0) {
                adapter.getData().add(pendingIndex, pendingFile);
                pendingIndex = -1;
            }
            hideLoading();
            for (ExtraFileBean f : adapter.getData()) {
                if (f == null)
                    continue;
                // A count above zero means the service still reports progress for the file; local
                // files with zero are flagged, which shows the reSaveInfo button and makes
                // onBackPressed warn.
                int count = uploadService == null ? 0 : uploadService.computeProgress(f.getExtraKey(), null, true);
                if (count > 0 || f.localFilePath == null) {
                    continue;
                }
                f.saveInfoFailed = true;
            }
            adapter.notifyDataSetChanged();
        } else if (21 == code) {
            hideLoading();
            loadFlowVars();
        }
    }

    private void loadFlowVars() {
        final CaseVarValueBean bean = currentVarValue;
        // The flag is set before the request, so releaseUploads posts the value back even if the
        // request fails.
        loaded = true;
        // Values without a flowId are reloaded through the case variable list instead.
        if (bean.flowId == null) {
            loadLegacyVars();
            return;
        }
        ApiClient.create(CaseApi.class).getCaseFlow(bean.caseId, bean.flowId).compose(ApiClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                CaseFlowBean flow = new Gson().fromJson(response, CaseFlowBean.class);
                // groupToVarList fills varList so that the position from the intent can index it.
                flow.groupToVarList();//预先转换一下list
                applyVarBean(flow.varList.get(position));
                checkUploadsFinished();
            }
        });
    }


    /**
     * Merges the server's copy into the list: each adapter item is replaced by the server file
     * with the same filePath, or kept as is. Example: adapter [A(p1), B(p2)] and server fileList
     * [A'(p1)] give [A', B]. TextUtils.equals treats two null paths as equal, so an item without
     * filePath matches the first server file that also has none.
     */
    private void applyVarBean(CaseVarBean varBean) {
        CaseVarValueBean value = findSelectedValue(varBean);
        if (value == null) {
            return;
        }
        List<ExtraFileBean> fileList = new ArrayList<>();
        for (ExtraFileBean file : adapter.getData()) {
            if (file == null) {
                continue;
            }
            // A server value without a file list keeps every current item.
            if (value.fileList == null) {
                fileList.add(file);
                continue;
            }
            boolean remove = true;
            for (ExtraFileBean newFile : value.fileList) {
                if (TextUtils.equals(newFile.filePath, file.filePath)) {
                    remove = false;
                    fileList.add(newFile);
                    break;
                }
            }
            if (remove) {
                fileList.add(file);
            }
        }
        // Later saves write into the server's object rather than the one from the intent.
        currentVarValue = value;
        adapter.setData(fileList);
    }

    /**
     * Looks up the entry whose id equals currentVarValue.id. If the bean has grouped items, only
     * the groups are searched and null is returned when none match, even if the plain list would
     * match.
     */
    private CaseVarValueBean findSelectedValue(CaseVarBean varBean) {
        if (varBean.varGroupItem != null && varBean.varGroupItem.list != null && varBean.varGroupItem.list.size() > 0) {
            for (CaseVarGroupBean.GroupBean group : varBean.varGroupItem.list) {
                if (group == null || group.list == null) {
                    continue;
                }
                for (CaseVarValueBean item : group.list) {
                    if (item != null && TextUtils.equals(item.id, currentVarValue.id)) {
                        return item;
                    }
                }
            }
            return null;
        }
        if (varBean.list != null && varBean.list.size() > 0) {
            for (CaseVarValueBean item : varBean.list) {
                if (item != null && TextUtils.equals(item.id, currentVarValue.id)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22 is the adapter's CAMERA_REQUEST_CODE, used for both the permission request and the
        // picker launch.
        if (22 == requestCode && resultCode == RESULT_OK) {

            if (currentVarValue == null) {
                Logger.debug("上传附件，变量配置值为空");
                return;
            }
            // cameraFile is cleared right after use so a later picker result cannot fall back to
            // an old photo.
            String[] paths = parseResultUris(data, cameraFile);
            cameraFile = null;
            if (paths == null || paths.length == 0) {
                ToastUtils.show("未获取到选择文件的路径");
                if (data != null)
                    Logger.info("文件路径：data", data.getData(), "dataString", data.getDataString(), "clipData", data.getClipData());
                return;
            }
            StringBuilder noExistFile = new StringBuilder();
            StringBuilder formatError = new StringBuilder();
            for (String path : paths) {
                if (path == null) {
                    if (data != null)
                        Logger.info("文件路径：data", data.getData(), "dataString", data.getDataString(), "clipData", data.getClipData());
                    continue;
                }
                File file = new File(path);
                // The format check runs before the existence check, so a missing file with an
                // unsupported extension is reported only as a format error.
                if (!isSupportedFormat(path)) {
                    // Each path is prefixed with "、" and the leading separator is cut by
                    // substring(1). Example: x.doc and y.txt give "、x.doc、y.txt", shown as
                    // "x.doc、y.txt".
                    formatError.append("、").append(path);
                    continue;
                }
                if (!file.exists()) {
                    noExistFile.append("、").append(path);
                    continue;
                }
                ExtraFileBean fileBean = new ExtraFileBean();
                fileBean.fileName = file.getName();
                fileBean.localFilePath = path;
                addLocalEvidence(fileBean, file);
            }
            // The map also counts files picked earlier that are still pending, so the upload is
            // resumed whenever any local evidence exists.
            if (evidenceMap.size() > 0) {
                if (uploadService != null) {
                    uploadService.resumeUpload();
                } else {
                    ToastUtils.show("上传出问题，请重新进入页面");
                }
                // Started even without the service; startInterval itself then declines unless a
                // download is running.
                startInterval();
            }
            if (noExistFile.length() > 0 || formatError.length() > 0) {
                // The "> 1" checks skip a buffer holding only the separator; the two messages are
                // joined by a newline only when the format part is present.
                String a = noExistFile.length() > 1 ? "文件不存在：" + noExistFile.substring(1) : "";
                String b = formatError.length() > 1 ? "文件格式只支持pdf、jpg、jpeg、png：" + formatError.substring(1) : "";
                new DialogBuilder().setLayout(R.layout.dialog_sign_layout).setStyle(R.style.DialogTranslucent)
                        .setMessage(a + ((b.length() > 0) ? "\n" : "") + b).setNegativeButton("我知道了", null).show(getActivity());
            }
        }
    }

    private void startInterval() {
        if (intervalDisposable != null) {
            return;
        }
        // With no downloads running, the timer starts only if the service is bound and not idle.
        if (downloadTasks.size() == 0) {
            if (uploadService == null || uploadService.isIdle())
                return;
        }
        // Observable.interval ticks on RxJava's computation scheduler by default; observing on the
        // main thread keeps notifyDataSetChanged on the UI thread.
        intervalDisposable = Observable.interval(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onIntervalTick);
    }

    private void onIntervalTick(Long t) throws Exception {
        // Redrawing makes bindItem read fresh progress from the service or from the item's
        // download progress.
        adapter.notifyDataSetChanged();
    }

    private void stopInterval() {
        // The value returned by EventBus.dispose replaces the field, and startInterval only starts
        // a new timer when the field is null.
        intervalDisposable = EventBus.dispose(intervalDisposable);
        Logger.debug("stop interval");
    }

    @Override
    public void onBackPressed() {
        // checkUploadsFinished also stops the timer when nothing remains, so the check has a side
        // effect.
        if (!checkUploadsFinished()) {
            new DialogBuilder().setMessage("存在上传中的文件，是否关闭页面").setPositiveButton("确定", this::onExitConfirmed).show(this);
            return;
        }
        // The first saveInfoFailed item is enough to ask before leaving.
        for (ExtraFileBean d : adapter.getData()) {
            if (d == null || !d.saveInfoFailed)
                continue;
            new DialogBuilder().setMessage("存在未上传文件信息的文件，是否关闭页面").setPositiveButton("确定", this::onSaveExitConfirmed).show(this);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Both confirmations call finish() directly, skipping the checks in this method; onDestroy
     * still runs releaseUploads.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private void onSaveExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer stops before releaseUploads so no tick redraws the list while it is being
        // emptied.
        stopInterval();
        releaseUploads();
    }


    private void releaseUploads() {
        List<EvidBean> evidList = new ArrayList<>();
        // Evidence still in the map is taken out of the service's queue and its rows are deleted,
        // so an upload cannot complete for a screen that is gone.
        if (evidenceMap.size() > 0) {
            EvidBean[] arrays = evidenceMap.values().toArray(new EvidBean[0]);
            Collections.addAll(evidList, arrays);
            //删除上传队列中的证据
            if (uploadService != null) {
                uploadService.resetEvidStatus(evidList);
            }
            if (App.getDb() != null) {
                App.getDb().delete(arrays);
            }
            evidenceMap.clear();
        }
        //遍历没有上传完成的文件，从列表移除
        for (Iterator<ExtraFileBean> it = adapter.getData().iterator(); it.hasNext(); ) {
            ExtraFileBean extraFileBean = it.next();
            if (extraFileBean == null || extraFileBean.localFilePath == null)
                continue;
            it.remove();//必须使用迭代器的删除，不然蹦
        }
        //删除数据库
        if (App.getDb() != null) {
            // Purges any rows of evidence type 998 that remain, not only those in the map.
            App.getDb().deleteWhere(EvidBean.class, "evidenceType=?", new String[]{String.valueOf(998)});
        }
        //清理下载任务
        for (Iterator<Disposable> it = downloadTasks.values().iterator(); it.hasNext(); ) {
            Disposable d = it.next();
            if (d != null && !d.isDisposed())
                d.dispose();
            it.remove();
        }
        // The directory holds camera captures and downloaded files, so both go with it.
        DirUtils.delete(getMaterialDir(), false);

        // The posted object carries both positions and the value as JSON under "back", built from
        // currentVarValue after any reload and merge.
        if (loaded) {
            JsonObject response = new JsonObject();
            response.addProperty("groupPosition",groupPosition);
            response.addProperty("position",position);
            response.addProperty("back", new Gson().toJson(currentVarValue));
            EventBus.getInstance().post(42,response);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The adapter's add tile requests the camera and storage permissions with code 22; the
        // picker opens only once all are granted.
        if (22 == requestCode) {
            if (!SystemUtils.isGranted(permissions, grantResults)) {
                ToastUtils.show("相机权限或存储读写权限未开启");
                return;
            }
            // A millisecond timestamp in the name keeps captures taken in quick succession from
            // overwriting each other.
            cameraFile = new File(getMaterialDir(),
                    String.format("上传附件%s.jpg", DateUtils.now("yyyyMMddHHmmssSSS")));
            startActivityForResult(buildPickerIntent(getActivity(), cameraFile), 22);
        }
    }

    /**
     * 构建选择文件或拍照的选择器
     */
    private Intent buildPickerIntent(Context ctx, File file) {
        // The chooser offers the multi-select document picker as main intent and camera capture as
        // an extra initial option.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);//允许多选
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // 仅相册
        Intent intentPhoto = new Intent(Intent.ACTION_PICK)
                .setType("image/*");
        // 仅拍照
        Intent intentCam = new Intent();
        intentCam.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 以后，系统要求授予临时uri读写权限
            intentCam.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority must match a FileProvider declared for the package, or getUriForFile
            // throws.
            photoUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
        } else {
            photoUri = Uri.fromFile(file);
        }

        // The camera writes to this URI, and its result intent may carry no data, which is why
        // parseResultUris falls back to cameraFile.
        intentCam.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        Intent result = new Intent(Intent.ACTION_CHOOSER);
        result.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentCam});
        result.putExtra(Intent.EXTRA_INTENT, intent);
        result.putExtra(Intent.EXTRA_TITLE, "请选择要上传的文件");
        return result;
    }

    /**
     * 解析选择结果中的文件路径
     *
     * @param dataString 返回的数据
     * @param cameraFile 拍照保存的文件
     * @return 文件路径数组
     */
    private String[] parseResultUris(Intent dataString, File cameraFile) {
        String[] rs = null;
        // A null result intent is taken as a camera capture; null is returned if the photo file
        // does not exist.
        if (dataString == null) {
            if (cameraFile != null && cameraFile.exists()) {
                return new String[]{cameraFile.getPath()};
            }
            return null;
        }
        String path = dataString.getDataString();

        ClipData clipDta = dataString.getClipData();
        // A multi-selection in ClipData takes precedence over the single data URI; each item whose
        // path cannot be resolved falls back to the URI's raw path.
        if (clipDta != null && clipDta.getItemCount() > 0) {
            rs = new String[clipDta.getItemCount()];
            for (int i = 0; i < clipDta.getItemCount(); i++) {
                ClipData.Item item = clipDta.getItemAt(i);
                String pathRS = UriUtils.getPath(this, item.getUri());
                if (pathRS == null || pathRS.length() == 0) {
                    pathRS = item.getUri().getPath();
                }
                rs[i] = pathRS;
            }
        } else if (path != null) {
            // The data string is resolved to a file path, falling back to the raw URI string when
            // resolution fails.
            String pathRS = UriUtils.getPath(this, Uri.parse(path));
            if (pathRS == null || pathRS.length() == 0) {
                rs = new String[]{path};
            } else {
                rs = new String[]{pathRS};
            }
        } else if (dataString.getData() != null) {
            String pathRS = UriUtils.getPath(this, dataString.getData());
            if (pathRS == null || pathRS.length() == 0) {
                rs = new String[]{dataString.getData().getPath()};
            } else {
                rs = new String[]{pathRS};
            }
        } else if (cameraFile != null && cameraFile.exists()) {
            rs = new String[]{cameraFile.getPath()};
        }
        return rs;
    }


    /**
     * Accepts the four extensions named in the error dialog of onActivityResult.
     */
    private static boolean isSupportedFormat(String path) {
        return FileUtils.isFileType(path, ".pdf",
                ".jpg", ".jpeg", ".png");
    }

    /**
     * Inner class so it can read uploadService and call the activity's syncFilesToCase,
     * getActivity and handleItemAction.
     */
    public class ExtraMaterialAdapter extends BaseAdapter<ExtraFileBean> {

        private static final int CAMERA_REQUEST_CODE = 22;
        private final LayoutInflater inflater;
        private final int itemWidth;
        private final int itemHeight;
        private final int VIEW_TYPE_ADD = 1;

        public ExtraMaterialAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
            // Tile width is a third of the screen width, capped at 200 dp; height adds 18 dp.
            // Example: 1080 px wide at density 3 gives min(360, 600) = 360 px wide and 360 + 54 =
            // 414 px tall.
            int maxPx = SystemUtils.dp2px(layoutInflater.getContext(), 200.0F);
            itemWidth = Math.min(inflater.getContext().getResources().getDisplayMetrics().widthPixels / 3, maxPx);
            itemHeight = itemWidth + SystemUtils.dp2px(layoutInflater.getContext(), 18.0F);
        }

        @Override
        public int getItemCount() {
            // One slot more than the data for the add tile, so an empty list still shows one tile.
            return super.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // 最后一项显示 +号
            if (position == getItemCount() - 1)
                return VIEW_TYPE_ADD;
            return super.getItemViewType(position);
        }

        @Override
        public View createItemView(ViewGroup viewGroup, int viewType) {
            View item = inflater.inflate(R.layout.extra_material_item, viewGroup, false);
            item.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
            if (VIEW_TYPE_ADD == viewType) {
                // The add tile is wrapped in a full-width FrameLayout, while file tiles keep the
                // fixed size alone.
                FrameLayout addLayout = new FrameLayout(inflater.getContext());
                addLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                addLayout.addView(item);
                return addLayout;
            }
            return item;
        }

        @Override
        public ExtraFileBean getItem(int position) {
            // 避免"+"选项被当成数据item
            if (position >= getItemCount() - 1)
                return null;
            return (ExtraFileBean) super.getItem(position);
        }

        @Override
        public void bindItem(ViewHolder holder, ExtraFileBean item, int position) {
            ImageView iv = holder.getImageView(R.id.iv);
            ImageView delete = holder.getImageView(R.id.delete);
            TextView name = holder.getTextView(R.id.name);
            TextView reSaveInfo = holder.getTextView(R.id.reSaveInfo);
            ProgressBar progress = (ProgressBar) holder.getView(R.id.progress);
            View ivLayout = holder.getView(R.id.ivLayout);
            // 最后一项为添加按钮
            boolean isAdd = getItemViewType(position) == VIEW_TYPE_ADD;
            iv.setVisibility(isAdd ? View.GONE : View.VISIBLE);
            delete.setVisibility(isAdd ? View.GONE : View.VISIBLE);
            name.setVisibility(isAdd ? View.GONE : View.VISIBLE);

            holder.getView(R.id.add_tip).setVisibility(isAdd ? View.VISIBLE : View.GONE);
            // The position tag lets onDeleteClick route a tap to onItemClick.
            ivLayout.setTag(position);
            ivLayout.setOnClickListener(this::onDeleteClick);
            if (isAdd) {
                reSaveInfo.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                return;
            }
            if (null == item)
                return;
            // Service progress is preferred; zero falls back to item.progress, which downloadFile
            // updates. Example: an upload at 40 shows 40, and a file unknown to the service whose
            // download stands at 70 shows 70.
            int progressP = uploadService == null ? 0 : uploadService.computeProgress(item.getExtraKey(), null, true);
            if (progressP == 0)
                progressP = item.progress;
            progress.setVisibility(progressP > 0 ? View.VISIBLE : View.GONE);
            progress.setProgress(progressP);

            reSaveInfo.setVisibility(item.saveInfoFailed ? View.VISIBLE : View.GONE);
            reSaveInfo.setOnClickListener(this::onSaveRetryClick);

            name.setText(item.fileName);
            //展示图片回显
            if (item.localFilePath != null) {
                ImageLoader.load((BaseActivity) inflater.getContext(), iv, item.localFilePath);
            } else if (FileUtils.isFileType(item.filePath, "pdf")) {
                iv.setImageResource(R.mipmap.ic_material_pdf);
            } else if (FileUtils.isFileType(item.filePath)) {
                ImageLoader.load((BaseActivity) inflater.getContext(), iv, item.getFilePathUrl());
            } else if (item.filePath != null) {
                iv.setImageResource(R.mipmap.ic_empty_hint);
            }

            delete.setTag(position);
            delete.setOnClickListener(this::onRemoveClick);
        }

        private void onSaveRetryClick(View v) {
            syncFilesToCase();
        }

        /**
         * Tags missing on the view are ignored; otherwise removal goes through the activity's
         * handleItemAction.
         */
        private void onRemoveClick(View view) {
            if (view.getTag() == null)
                return;
            int position = (Integer) view.getTag();
            handleItemAction(position);
        }

        private void onDeleteClick(View v) {
            onItemClick((Integer) v.getTag());
        }

        private void onItemClick(int position) {
            // The add tile only requests permissions; the picker opens from
            // onRequestPermissionsResult.
            if (VIEW_TYPE_ADD == getItemViewType(position)) {
                SystemUtils.requestPermissions((FragmentActivity) inflater.getContext(), CAMERA_REQUEST_CODE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
            ExtraFileBean fileBean = getItem(position);
            // Local files open in MediaActivity when they pass isFileType, otherwise with
            // FileUtils.openFile; remote ones do the same via their URL or are downloaded first.
            if (fileBean.localFilePath != null) {
                if (FileUtils.isFileType(fileBean.localFilePath)) {
                    MediaActivity.start(getActivity(), fileBean.localFilePath);
                    return;
                }
                File attachmentFile = new File(fileBean.localFilePath);
                FileUtils.openFile(getActivity(), attachmentFile);
                return;
            }
            if (fileBean.filePath != null) {
                if (FileUtils.isFileType(fileBean.filePath)) {
                    MediaActivity.start(getActivity(), fileBean.getFilePathUrl());
                    return;
                }
                downloadFile(fileBean);
                return;
            }
            ToastUtils.show("不存在文件");
        }

    }

    /**
     * Returns true whenever the timer is not running, without looking at the maps; otherwise work
     * remains while either map has entries, and the timer stops once both are empty.
     */
    private boolean checkUploadsFinished() {
        if (intervalDisposable == null) {
            return true;
        }
        if (uploadService != null) {
            Logger.info("------Binder check finish ", uploadService.isIdle());
        }
        //仍有上传或下载任务
        if (evidenceMap.size() != 0 || downloadTasks.size() != 0) {
            return false;
        }
        stopInterval();
        return true;
    }

    private void handleItemAction(int position) {
        // getItem returns null for the add tile position, which goes straight to removeItem.
        ExtraFileBean legacy = adapter.getItem(position);
        if (legacy == null) {
            adapter.removeItem(position);
            return;
        }
        // Local files are taken out of the upload queue and the database and removed from list and
        // map, with no save to the server.
        if (legacy.localFilePath != null) {
            EvidBean evid = evidenceMap.get(legacy.getExtraKey());
            if (evid != null) {
                //删除上传队列中的证据
                List<EvidBean> arrays = new ArrayList<>();
                arrays.add(evid);
                if (uploadService != null) {
                    uploadService.resetEvidStatus(arrays);
                }
                if (App.getDb() != null) {
                    App.getDb().delete(new EvidBean[]{evid});
                }
            }
            adapter.removeItem(position);
            evidenceMap.remove(legacy.getExtraKey());
            return;
        }
        // 删除远程的附件：先从列表移除，再提交保存
        pendingFile = adapter.getItem(position);
        pendingIndex = position;
        adapter.removeItem(position);
        showLoading(getString(R.string.loading));
        syncFilesToCase();
    }

    private void downloadFile(ExtraFileBean file) {
        // showIf returns its condition, toasting only when it is true.
        if (ToastUtils.showIf(downloadTasks.get(file.getExtraKey()) != null, "正在下载中")) {
            return;
        }
        // A file of the same name already in the material directory is opened without downloading
        // again.
        File target = new File(getMaterialDir(), file.fileName);
        if (target.exists()) {
            FileUtils.openFile(getActivity(), target);
            return;
        }
        // The handler writes the stream to target; its progress callback stores into
        // file.progress, which bindItem shows on the next tick.
        DownloadFileHandler listener = new DownloadFileHandler(target, false, (progress, total) -> {
            file.progress = progress;
        });
        Action action = () -> onDownloadFinished(file, target);
        Disposable task = ApiClient.create(CaseApi.class).downloadFile(file.getFilePathUrl())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(listener)
                .observeOn(Schedulers.computation())
                .subscribe(Functions.emptyConsumer(), t -> action.run(), action);
        downloadTasks.put(file.getExtraKey(), task);
        // The map is now non-empty, so startInterval starts the timer even if the upload service
        // is idle.
        startInterval();
    }

    /**
     * Runs on the computation scheduler, which is why opening the file hops to the UI thread; it
     * only opens when the target exists after an error or completion.
     */
    private void onDownloadFinished(ExtraFileBean f, File file) throws Exception {
        Disposable d = downloadTasks.get(f.getExtraKey());
        EventBus.dispose(d);
        downloadTasks.remove(f.getExtraKey());
        checkUploadsFinished();
        if (file.exists()) {
            runOnUiThread(() -> openFile(file));
        }
    }

    private void openFile(File file) {
        FileUtils.openFile(getActivity(), file);
    }

    /**
     * Root-level "extraMaterial" directory, created on demand; it holds camera captures and
     * downloads and is deleted in releaseUploads.
     */
    private File getMaterialDir() {
        File dir = new File(DirUtils.getRootDir(), "extraMaterial");
        if (dir.exists() == false) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Opens this screen for one variable; the positions come back in the event posted by
     * releaseUploads.
     */
    public static void start(Activity activity, int groupPosition, int position, CaseVarBean valBean) {
        Intent intent = new Intent(activity, ExtraMaterialActivity.class);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("position", position);
        intent.putExtra("text", valBean);
        activity.startActivity(intent);
    }

    private void loadLegacyVars() {
        // Reloads the case's full variable list and group list, merges the groups into the list
        // with groupListAddToVarList, then picks the entry at position; a list shorter than
        // position + 1 leaves the screen unchanged.
        ApiClient.create(CaseApi.class).getCaseVars("1",currentVarValue.caseId,null)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        List<CaseVarBean> varBeanList = new Gson().fromJson(response.get("list"), new TypeToken<ArrayList<CaseVarBean>>() {
                        }.getType());

                        List<CaseVarGroupBean> groupList = new Gson().fromJson(response.get("tyGroupList"), new TypeToken<ArrayList<CaseVarGroupBean>>() {
                        }.getType());
                        CaseFlowBean.groupListAddToVarList(groupList, varBeanList);
                        if (varBeanList == null || varBeanList.size() <= position)
                            return;
                        applyVarBean(varBeanList.get(position));
                        checkUploadsFinished();
                    }
                });
    }
}
