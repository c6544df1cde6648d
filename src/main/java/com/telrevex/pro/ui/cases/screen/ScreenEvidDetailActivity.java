/*
 * Shows one screen-capture evidence record: a header row with its name, remark, times, group and
 * number, then one row per captured file with its upload or download progress. loadEvid prepares
 * the local upload cache, fetches the record from the server, adjusts it in the stream, and hands
 * it to bindEvidInfo, which fills the header, the action button and the adapter. A bound
 * UploadFileService reports save results back and takes download requests. A 500 ms timer redraws
 * the list while uploads or downloads run. The status value 1, 2 or 3 decides which actions,
 * buttons and row states appear.
 */
package com.telrevex.pro.ui.cases.screen;

import com.google.gson.JsonObject;
import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.JPushReceiver2;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.EvidShotBean;
import com.telrevex.pro.ui.cases.SaveEvidPayTipActivity;
import com.telrevex.pro.ui.cases.TakePhotoPreviewActivity;
import com.telrevex.pro.ui.cases.detail.EvidRemarkActivity;
import com.telrevex.pro.ui.cases.detail.EvidTrackActivity;
import com.telrevex.pro.ui.cases.upload.UploadFileService;
import com.zenvatro.widget.SwipeItemLayout;

import core.app.dialog.DialogBuilder;
import app.core.widget.GroupPopup;
import com.core.dialog.InputDialog;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import app.core.ui.model.SliceUploadRecord;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import d.app.core.base.cases.step.EvidFileHelper;
import d.g.i.t.g0.p5.EvidPresenter;
import d.g.i.t.g0.r5.RenameConsumer;
import common.util.db.DbManager;
import com.kit.log.LogUtils;
import com.lib.util.ActivityNavigator;
import jacky.utils.PermissionUtils;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import common.util.CommonUtils;
import common.util.StorageUtils;
import common.util.TimeUtils;
import common.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the upload service's listener once the service connects, so onSaveResult and
 * onEvidIdChanged only arrive while bound.
 */
public class ScreenEvidDetailActivity extends BaseActivity implements UploadFileService.UploadListener {
    /**
     * Request codes that keep the results of the remark, refresh and preview screens, and the
     * storage permission request, apart.
     */
    private static final int REQUEST_REMARK = 1;
    private static final int REQUEST_REFRESH = 2;
    private static final int REQUEST_PERMISSION = 3;
    private static final int REQUEST_PREVIEW = 4;

    /**
     * Row index the caller passed in; it is returned unchanged so the caller can update or remove
     * that row.
     */
    public int position;
    public boolean canDeleteEvid;
    public TextView titleView;
    public TextView remarkView;
    public TextView timeView;
    public TextView durationView;
    public TextView storageTimeView;
    public View locationView;
    public TextView noView;
    /**
     * Null until the first load succeeds; onClick checks for that, but getShotFile and the adapter
     * read it directly.
     */
    public EvidBean evid;
    private EvidDetailAdapter detailAdapter;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    public TextView groupView;
    public View copyNoView;
    /**
     * Replaced when an id-change event for the old id arrives, so later reloads use the new server
     * id.
     */
    public String currentEvidId;
    public String evidTitleText;
    /**
     * Set after a rename, a group change or a refresh result; onBackPressed then returns the new
     * name and group to the caller.
     */
    public boolean dataChanged = false;
    /**
     * When true, both the delete icon and the action button stay hidden.
     */
    public boolean flowFinished;
    public EvidPresenter evidPresenter;
    public String mainId;
    public String sonId;
    public String orgId;
    public boolean webBuy;
    /**
     * Null until the service connects and after it disconnects; progress display, download
     * requests and service notifications are skipped while null.
     */
    private UploadFileService uploadService;
    /**
     * Remark passed in by the caller; when non-empty it is shown in place of the server's remark.
     */
    private String intentComments;
    @BindView(R.id.btn_opera)
    public TextView mBtnOp;
    /**
     * Non-null means the refresh timer has been started; startRefreshTimer checks it to avoid a
     * second timer.
     */
    public Disposable refreshDisposable;

    @Override
    public void initView(Bundle savedInstanceState) {
        initTitleBar();
        Intent intent = getIntent();
        // Reads the extras the caller put in; canDelEvid defaults to true and webbuy and
        // flowFinish default to false.
        position = intent.getIntExtra("position", 0);
        currentEvidId = intent.getStringExtra("index");
        canDeleteEvid = intent.getBooleanExtra("canDelEvid", true);
        evidTitleText = intent.getStringExtra("text");
        mainId = intent.getStringExtra("mainId");
        sonId = intent.getStringExtra("sonId");
        orgId = intent.getStringExtra("orgId");
        webBuy = intent.getBooleanExtra("webbuy", false);
        flowFinished = intent.getBooleanExtra("flowFinish", false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created and attached here, so detailAdapter is set before any load can
        // finish.
        mRecyclerView.setAdapter(detailAdapter = new EvidDetailAdapter());
        DividerItemDecoration decoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        decoration.setDrawable(getDrawable(R.drawable.line_height_bg));
        mRecyclerView.addItemDecoration(decoration);

        intentComments = intent.getStringExtra("comments");
        // 每次进入都要强制检查缓存
        loadEvid(currentEvidId, true, false);
    }

    @Override
    public void onRightClick(View v) {
        // evidPresenter is only set after a successful load, so the delete icon does nothing until
        // then.
        if (evidPresenter == null) {
            return;
        }
        // After the server delete succeeds, the row position goes back with RESULT_OK and the
        // screen closes.
        evidPresenter.deleteEvid(mainId, sonId, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onTitleClick(View v) {
        // Asks before wiping local upload progress; confirming reloads with force set.
        new DialogBuilder()
                .setTitle("温馨提示")
                .setMessage("重置本地缓存数据？")
                .setPositiveButton("重置", (dialog, which) -> onResetConfirm(dialog, which))
                .show(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch first closes any swiped-open row, then dispatches normally.
        SwipeItemLayout.closeAllItems(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSaveResult(String evidId, String newEvidId, boolean success) {
        // Only a successful save of the record on screen counts; the refresh timer is disposed and
        // the record reloaded without a cache check.
        if (evidId.equals(currentEvidId) && success) {
            refreshDisposable = EventBus.dispose(refreshDisposable);
            loadEvid(currentEvidId, false, false);
        }
    }

    @Override
    public void onEvidIdChanged(String oldId, String newId) {
    }

    @Override
    public void onEvent(int event, Object object) {
        // Event 5 with a Pair carries an old and a new evidence id; other event shapes are
        // ignored.
        if (event == 5 && object instanceof Pair) {
            // 证据ID变更后按新ID重新加载
            Pair<String, String> pair = (Pair<String, String>) object;
            // The change must be for the record on screen, otherwise nothing happens.
            if (!TextUtils.equals(currentEvidId, pair.first)) {
                return;
            }
            // Stores the new id first, then reloads with a forced cache check.
            loadEvid(currentEvidId = pair.second, true, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_REMARK) {
            // The remark screen hands back the edited text; only the view and the in-memory record
            // change, dataChanged is left as is.
            if (data != null) {
                String comments = data.getStringExtra("text");
                remarkView.setText(comments);
                evid.comments = comments;
            }
        } else if (requestCode == REQUEST_REFRESH) {
            // Marks the result for the caller and redraws the header from the in-memory record
            // without a server call.
            dataChanged = true;
            bindEvidInfo();
        } else if (requestCode == REQUEST_PREVIEW) {
            // Preview results trigger a fresh server load of the record.
            loadEvid(evid.evidId, false, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Only when something changed does the caller get position, group id, group name and name
        // back.
        if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("groupid", evid.groupId);
            intent.putExtra("groupname", evid.getGroupName());
            intent.putExtra("name", evid.evidName);
            setResult(RESULT_OK, intent);
        }
        // Detaches the listener so the service stops calling into a screen that is going away.
        if (uploadService != null) {
            uploadService.setListener(null);
        }
        uploadService = null;
        super.onBackPressed();
    }

    @OnClick({R.id.btn_opera})
    public void onClick(View view) {
        // Header views and the button can be tapped before the first load ends, so a null record
        // ends the handling.
        if (evid == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_opera:
                // Status 1 opens the pay tip screen and status 3 asks for a certificate; any other
                // status does nothing.
                switch (evid.getStatus()) {
                    case 1:
                        SaveEvidPayTipActivity.launch(this,
                                2, mainId, sonId, evidTitleText, orgId, 370, evid);
                        break;
                    case 3:
                        VerifyHelper.applyCertificate(getActivity(), evidTitleText, orgId, evid.evidId);
                        break;
                }
                break;
            // The remaining cases come from the header views, which the adapter wires to this
            // method when it binds row 0.
            case R.id.evid_title:
                // The dialog opens with the current name, and onRenameConfirm checks the entered
                // text.
                new InputDialog(this, "证据名称")
                        .setInput(evid.evidName, "请输入证据名称")
                        .setPositiveButton(null, (dialog1, which) -> onRenameConfirm(dialog1, which))
                        .show();
                break;
            case R.id.evid_remark:
                Intent intent = new Intent(this, EvidRemarkActivity.class);
                intent.putExtra("index", evid.evidId);
                intent.putExtra("text", evid.comments);
                startActivityForResult(intent, REQUEST_REMARK);
                break;
            case R.id.evid_location:
                // Reuses the intent variable declared in the remark case, as a Java switch shares
                // one scope.
                intent = new Intent(this, EvidTrackActivity.class);
                intent.putExtra("index", evid.evidId);
                startActivity(intent);
                break;
            case R.id.copy_evid_no:
                CommonUtils.copyText(noView, null);
                break;
            case R.id.evid_group:
                // Picking a group changes only the in-memory record and the label, and sets
                // dataChanged for the back result.
                new GroupPopup(this, evidTitleText, evid.groupId, new GroupPopup.OnGroupSelectedListener() {
                    @Override
                    public void onSelected(int position, String groupId, String name) {
                        evid.groupId = groupId;
                        dataChanged = true;
                        evid.setGroupName(name);
                        groupView.setText(name);
                    }
                }).setEvidIds(evid.evidId).show(view);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the refresh timer so it does not tick after the screen is gone.
        EventBus.dispose(refreshDisposable);
    }

    private void renameEvid(String newName) {
        // Sends the new name to the server and runs the response through RenameConsumer, then
        // schedules it with applySchedulers.
        ApiClient.create(CaseApi.class)
                .renameEvid(evid.evidId, newName)
                .map(new RenameConsumer(this, newName))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object body) {
                        // The in-memory name and the title change only when the server call
                        // succeeds.
                        evid.evidName = newName;
                        titleView.setText(evid.evidName);
                    }
                });
    }

    /**
     * Row 0 is the header and each later row shows one entry of the record's screenshot list; the
     * adapter also handles the preview and delete taps of those rows.
     */
    public class EvidDetailAdapter extends BaseAdapter<EvidShotBean> implements View.OnClickListener {
        public LayoutInflater inflater = getLayoutInflater();
        /**
         * File whose download was last requested; downloadEvidFiles and onRequestPermissionsResult
         * read it, so it must be set before either runs.
         */
        public EvidShotBean pendingShot;

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty list still shows the header and its views
            // still get captured.
            return super.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is the header and 1 is a file row; createItemView picks the layout from
            // this.
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each header bind stores its views in the activity's fields, which bindEvidInfo and
            // onClick use; until it runs, bindEvidInfo returns early.
            if (position == 0) {
                titleView = holder.getTextView(R.id.evid_title);
                remarkView = holder.getTextView(R.id.evid_remark);
                timeView = holder.getTextView(R.id.evid_time);
                durationView = holder.getTextView(R.id.evid_duration);
                storageTimeView = holder.getTextView(R.id.evid_cun_time);
                locationView = holder.getView(R.id.evid_location);
                groupView = (TextView) holder.getView(R.id.evid_group);
                noView = (TextView) holder.getView(R.id.evid_no);
                copyNoView = holder.getView(R.id.copy_evid_no);
                titleView.setOnClickListener(view -> ScreenEvidDetailActivity.this.onClick(view));
                remarkView.setOnClickListener(view -> ScreenEvidDetailActivity.this.onClick(view));
                locationView.setOnClickListener(view -> ScreenEvidDetailActivity.this.onClick(view));
                groupView.setOnClickListener(view -> ScreenEvidDetailActivity.this.onClick(view));
                copyNoView.setOnClickListener(view -> ScreenEvidDetailActivity.this.onClick(view));
            } else {
                // Shifts by one so bindItem and getItem use data indexes; adapter row 3 shows data
                // entry 2.
                super.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(viewType == 1 ? R.layout.evid_detail_item : R.layout.evid_detail_header, parent, false);
        }

        @Override
        public void onClick(View v) {
            // The tag is the data index that bindItem stored, not the adapter row.
            int position = (int) v.getTag();
            EvidShotBean shot = getItem(position);
            if (v.getId() == R.id.delete) {
                confirmDelete(position);
            } else {
                File file = getShotFile(shot);
                int evidStatus = evid.getStatus();
                // An existing file opens only when the status is 1, or 3 with the download at 100
                // percent; other cases do nothing.
                if (file != null && file.exists()) {
                    if (evidStatus == 1 || (evidStatus == 3 && shot.progress == 100)) {
                        // Videos go to a player and everything else to the image preview; status 1
                        // is sent as the isOriginal flag.
                        if (shot.fileName.endsWith(".mp4")) {
                            CommonUtils.openVideo(getActivity(), file, evid.evidName);
                        } else {
                            openPreview(evidStatus == 1, position);
                        }
                    }
                } else {
                    // 文件不存在
                    if (evidStatus == 1) {
                        // With status 1 a missing file is looked up by name in the app's private
                        // files directory; if found, offline sync is started.
                        java.io.File offlineFile = new java.io.File(getFilesDir(), shot.fileName);
                        if (offlineFile.exists()) {
                            ToastUtils.show("证据文件处理中，预计需要花费二分钟");
                            JPushReceiver2.syncOfflineEvid();
                        } else {
                            ToastUtils.show("证据文件不存在");
                        }
                    } else if (evidStatus == 3) {
                        // With status 3 the file has to be downloaded, so the shot is kept and
                        // storage permission asked for; the download starts in
                        // onRequestPermissionsResult.
                        pendingShot = shot;
                        PermissionUtils.request(getActivity(), REQUEST_PERMISSION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            }
        }

        private void confirmDelete(int position) {
            // Offline records refuse deletion before any dialog shows.
            if (evid.isOfflineEvid()) {
                ToastUtils.show("当前证据为离线证据，无法删除");
                return;
            }
            new DialogBuilder()
                    .setTitle("温馨提示")
                    .setMessage("您确定删除该截图证据吗？")
                    .setNegativeButton(null, (dialog, which) -> onCancelDelete(dialog, which))
                    .setPositiveButton(null, (dialog, which) -> onConfirmDelete(position, dialog, which))
                    .show(getActivity());
        }

        private void onCancelDelete(DialogInterface dialog, int which) {
            // Cancelling closes the swiped row so the delete button hides again.
            SwipeItemLayout.closeAllItems(mRecyclerView, null);
        }

        private void onConfirmDelete(int position, DialogInterface dialog, int which) {
            SwipeItemLayout.closeAllItems(mRecyclerView, null);
            deleteShot(position);
        }

        private void deleteShot(int position) {
            // The shot is fetched before the request so its id, md5 and file name are still at
            // hand after the row is removed.
            showLoading("删除中...");
            EvidShotBean shot = getItem(position);
            ApiClient.create(CaseApi.class)
                    .deleteScreenshot(evid.evidId, shot.id + "")
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject body) {
                            // On success the adapter row, the same index in the record's list and
                            // the local file are all removed.
                            hideLoading();
                            detailAdapter.removeItem(position);
                            evid.screenshots.remove(position);
                            EvidFileHelper.deleteShotFile(evid.evidId, shot.md5, shot.fileName, getShotFile(shot));
                            ToastUtils.show("删除成功");
                        }

                        @Override
                        public void onFinish() {
                            // Hides the loading view on completion, success or failure alike.
                            hideLoading();
                            super.onFinish();
                        }
                    });
        }

        @Override
        public void bindItem(ViewHolder holder, EvidShotBean item, int position) {
            holder.getTextView(R.id.evid_title).setText(item.fileName);
            holder.getTextView(R.id.evid_time).setText("取证时间：" + TimeUtils.format(item.startTime));
            holder.getTextView(R.id.evid_size).setText(StorageUtils.formatFileSize(getActivity(), item.fileSize));
            TextView durationView = holder.getTextView(R.id.evid_duration);
            TextView progressTip = holder.getTextView(R.id.progress_tip);
            View delView = holder.getView(R.id.delete);

            // Duration in whole seconds; a start of 1000 ms and a finish of 66000 ms give 65,
            // shown as hours, minutes and seconds, while zero or less leaves the label blank.
            long duration = (item.finishTime - item.startTime) / 1000;
            if (duration > 0) {
                durationView.setText("时长：" + TimeUtils.toHourMinuteSecond((int) duration));
            } else {
                durationView.setText("");
            }
            TextView previewBtn = (TextView) holder.getView(R.id.evid_preview);
            previewBtn.setOnClickListener(this);
            previewBtn.setTag(position);
            // The report row gets no preview button.
            previewBtn.setVisibility("report.txt".equals(item.fileName) ? View.GONE : View.VISIBLE);
            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.evid_progress);
            switch (evid.getStatus()) {
                // Status 1: files count as local, so there is no progress bar and the button reads
                // as preview.
                case 1:
                    progressTip.setText("");
                    previewBtn.setText(R.string.preview);
                    progressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    // Status 2: progress comes from the upload service and is kept on the item;
                    // with no service bound the row is left as it was.
                    if (uploadService != null) {
                        int progress = uploadService.computeProgress(evid.evidId, item.fileName, false);
                        item.progress = progress;
                        // 100 or more shows the done text in green; 42 shows "42%" in grey.
                        if (progress >= 100) {
                            progressTip.setText("存证完成");
                            progressTip.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.color_01D171));
                        } else {
                            progressTip.setText(progress + "%");
                            progressTip.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_bb));
                        }
                        previewBtn.setText(R.string.preview);
                        progressBar.setProgress(progress);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // Status 3: the local file's length against the expected size decides whether
                    // the download is done.
                    java.io.File file = getShotFile(item);
                    if (file != null && file.exists()) {
                        // Either a progress already set to 100 or an equal length counts as done,
                        // and the progress is pinned at 100 for the click check.
                        if (item.progress == 100 || file.length() == item.fileSize) {
                            item.progress = 100;
                            previewBtn.setText(R.string.preview);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            // Partial download percentage, rounded down: 512 of 2048 bytes gives
                            // 25.
                            int progress = (int) (file.length() * 100 / item.fileSize);
                            item.progress = progress;
                            previewBtn.setText("下载中..." + progress + "%");
                            progressBar.setProgress(progress);
                            progressBar.setVisibility(View.VISIBLE);
                            // 文件未下载完整，继续提交下载任务
                            pendingShot = item;
                            downloadEvidFiles(false);
                        }
                    } else {
                        // No local file yet: the button offers a download and no progress shows.
                        previewBtn.setText("下载文件");
                        progressTip.setText("");
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
            }
            // Only status 1 rows that are neither videos nor the report can swipe to delete.
            boolean canSwipe = !item.fileName.endsWith(".mp4") && !item.fileName.endsWith("report.txt")
                    && evid.getStatus() == 1;
            View itemView = holder.itemView;
            if (itemView instanceof SwipeItemLayout) {
                ((SwipeItemLayout) itemView).setCanSwipe(canSwipe);
            }
            delView.setVisibility(canSwipe ? View.VISIBLE : View.GONE);
            delView.setOnClickListener(this);
            // The delete button gets the same data-index tag that the preview button uses.
            delView.setTag(position);
        }

        private void openPreview(boolean isOriginal, int position) {
            // Builds parallel lists of paths and ids for existing .jpg files only, keeping the
            // order of the data.
            ArrayList<String> paths = new ArrayList<>();
            ArrayList<String> ids = new ArrayList<>();
            int index = 0, i = 0;
            for (EvidShotBean shot : getData()) {
                File file = getShotFile(shot);
                if (file.exists() && shot.fileName.endsWith(".jpg")) {
                    paths.add(file.getPath());
                    ids.add(String.valueOf(shot.id));
                }
                // Maps the tapped data index to its place in the filtered list: with a.jpg, b.mp4,
                // c.jpg and a tap on 2, paths hold a and c and index becomes 1.
                if (i == position) {
                    index = paths.size() - 1;
                }
                i++;
            }
            // Nothing to show when no local .jpg exists, so the preview screen is not opened.
            if (paths.size() == 0) {
                ToastUtils.show("当前无本地截图可以预览");
                return;
            }
            Intent intent = new Intent(getActivity(), TakePhotoPreviewActivity.class);
            intent.putExtra("index", evidTitleText);
            intent.putExtra("mainId", mainId);
            intent.putExtra("sonId", sonId);
            intent.putExtra("orgId", orgId);
            // The preview screen gets the record ids, the paths, the ids and the start index as
            // the extras named here; its result returns as REQUEST_PREVIEW.
            intent.putExtra("groupPosition", !isOriginal);
            intent.putExtra("type", 1);
            intent.putExtra("text", paths);
            intent.putExtra("orgName", ids);
            intent.putExtra("position", index);

            startActivityForResult(intent, REQUEST_PREVIEW);
        }
    }

    // 重命名成功后同步本地数据库
    public Object updateEvidName(String name, Object s) {
        // Marks the change for the back result and rewrites the local EvidBean row found by
        // evidenceId; s comes back unchanged, so the method can sit inside a mapping step.
        dataChanged = true;
        ContentValues values = new ContentValues();
        values.put("evidenceName", name);
        App.getDb().update(EvidBean.class, values, "evidenceId=?", new String[]{evid.evidId});
        return s;
    }

    private void onRenameConfirm(DialogInterface dialog, int which) {
        // An empty name shows a prompt, an unchanged name does nothing, and only a different name
        // goes to the server.
        InputDialog inputDialog = (InputDialog) dialog;
        String name = inputDialog.getInputText();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show("请输入证据名称");
        } else if (!evid.evidName.equals(name)) {
            renameEvid(name);
        }
    }

    private void onResetConfirm(DialogInterface dialog, int which) {
        // Reset reloads with both flags set: the force check and the wipe of local upload
        // progress.
        loadEvid(currentEvidId, true, true);
    }

    private void onRefreshTick(Long tick) throws Exception {
        // The tick value is unused; every tick rebinds all rows so progress text and bars refresh.
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * @param forceCheck 强制检查缓存
     */
    private void loadEvid(String id, boolean forceCheck, boolean force) {
        // Ids starting with "tmp" belong to offline records; offline sync is started and nothing
        // is loaded.
        if (id.startsWith("tmp")) {
            ToastUtils.show("离线证据，请稍候");
            JPushReceiver2.syncOfflineEvid();
            return;
        }

        // force picks the reset text and also turns on the cache wipe in the first step.
        showLoading(force ? "数据重置中" : "数据加载中");
        Observable.just(id)
                .map(id1 -> {
                    DbManager db = App.getDb();
                    // A reset zeroes every stored slice upload length for this evidence and sends
                    // a broadcast carrying its id.
                    if (force) {
                        ContentValues clearValues = new ContentValues();
                        clearValues.put("sliceUploadLength", 0);
                        db.update(SliceUploadRecord.class, clearValues,
                                String.format("%s=?", "evidenceId"),
                                new String[]{currentEvidId});

                        Intent pushIntent = new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED");
                        pushIntent.putExtra(Intent.EXTRA_INTENT, currentEvidId);
                        sendBroadcast(pushIntent);
                    }
                    // Any local copy of the record has its upload cache cleared before the server
                    // is asked.
                    EvidBean localEvid = db.findById(EvidBean.class, id1);
                    if (localEvid != null) {
                        StorageUtils.clearUploadCache(localEvid);
                    }
                    return id1;
                })
                .flatMap(id1 -> ApiClient.create(CaseApi.class)
                        .getEvidDetail(id1))
                .map(ResponseObserver.transform(new Function<EvidBean, EvidBean>() {
                    @Override
                    public EvidBean apply(EvidBean body) throws Exception {
                        // Status 3 syncs the local copy through a presenter; other statuses bring
                        // slice records in line with the server.
                        int evidStatus = body.getStatus();
                        if (evidStatus == 3) {
                            EvidPresenter.from(body).syncLocal();
                            // 证据已存证，通知列表刷新
                            if (evid != null && evid.getStatus() == 1) {
                                EventBus.getInstance().post(5);
                            }
                        } else {
                            updateSliceStatus(body.screenshots, body.evidId, forceCheck);

                            LogUtils.info("screen evid is uploading:", evidStatus);
                            // A status 2 record is handed to the service, when bound, as the
                            // single changed record.
                            if (evidStatus == 2 && uploadService != null) {
                                ArrayList<EvidBean> list = new ArrayList<>();
                                list.add(body);
                                uploadService.onEvidencesChanged(list);
                            }
                        }
                        // Runs for every status, so the report file can show up in the list.
                        appendReportFile(body);
                        return body;
                    }
                }))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<EvidBean>() {

                    @Override
                    public void onSuccess(EvidBean body) {
                        // The loaded record replaces the old one, evidType is set to 15, and a new
                        // presenter is built before the header is redrawn.
                        evid = body;
                        evid.evidType = 15;
                        evidPresenter = EvidPresenter.from(body);
                        bindEvidInfo();
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading view whether the load succeeded or failed.
                        hideLoading();
                    }
                });
    }

    private void updateSliceStatus(List<EvidShotBean> shots, String evidId, boolean forceCheck) {
        // With no shots nothing changes, and the service keeps its entry for this evidence.
        if (shots == null || shots.isEmpty()) {
            return;
        }
        if (uploadService != null) {
            // Drops the service's entry for this evidence before the stored slice records are
            // rewritten.
            uploadService.removeEvid(evidId);
        }
        DbManager db = App.getDb();
        if (db == null) {
            return;
        }
        // All slice updates for the record are committed together.
        db.beginTransaction();
        for (EvidShotBean shot : shots) {
            if (shot.fileName.endsWith(".mp4")) {
                // For videos only a forced check of a file the server wants again resets the
                // slices named "small_"; videos never get the per-file update below.
                if (forceCheck && shot.isReupload()) {
                    // 服务器要求重传时，重置分片的上传进度
                    String sql = String.format(Locale.CHINESE, "update %s set %s=0 where %s like '%s' and %s=?",
                            DbManager.getTableName(SliceUploadRecord.class), "sliceUploadLength",
                            "sliceFileName", "small_%", "evidenceId");
                    LogUtils.debug(sql);
                    // The update runs through rawQuery, and the returned cursor is closed.
                    Cursor cursor = db.rawQuery(sql, new String[]{evidId});
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                continue;
            }

            ContentValues values = new ContentValues();
            // Other files get their full size when the server reports them uploaded, otherwise 0,
            // matched by evidence id and file name.
            values.put("sliceUploadLength", shot.isUploadOk() ? shot.fileSize : 0L);
            db.update(SliceUploadRecord.class,
                    values, String.format("%s=? and %s = ?", "evidenceId", "sliceFileName"),
                    new String[]{evidId, shot.fileName});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void appendReportFile(EvidBean body) {
        // The report lives in the record's folder, whose name comes from its start time.
        java.io.File file = new java.io.File(StorageUtils.getEvidRootDir(), EvidBean.getEvidDirName(body.startTime));
        java.io.File reportFile = new java.io.File(file, "report.txt");
        // The report is added only when it exists and the list is non-null; its size and time come
        // from the file.
        if (reportFile.exists() && body.screenshots != null) {
            EvidShotBean shot = new EvidShotBean();
            shot.setShotFile(reportFile);
            shot.fileSize = reportFile.length();
            shot.fileName = "report.txt";
            shot.startTime = reportFile.lastModified();
            body.screenshots.add(shot);
        }
    }

    private File getShotFile(EvidShotBean shot) {
        // Paths depend on the record's start time, so evid must be loaded first.
        return shot.getShotFile(evid.startTime);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the storage request of this screen is handled here.
        if (requestCode == REQUEST_PERMISSION) {
            if (PermissionUtils.isAllGranted(permissions, grantResults)) {
                // 可以下载文件了
                detailAdapter.pendingShot.progress = 0;
                downloadEvidFiles(true);
            } else {
                // A refusal only tells the user that downloads won't work; nothing is retried.
                new DialogBuilder()
                        .setTitle("温馨提示")
                        .setMessage("文件存储权限申请失败，您将不能下载文件")
                        .setSingleButton(null, null)
                        .show(getActivity());
            }
        }
    }

    private void downloadEvidFiles(boolean requestDownloadFile) {
        // Without a bound service the request is dropped without a message.
        if (uploadService == null) {
            return;
        }

        // addDownloadTask reports whether the task was queued for the pending shot's file in the
        // record's folder.
        boolean pushed = uploadService.addDownloadTask(evid.evidId, EvidBean.getEvidDirName(evid.startTime),
                detailAdapter.pendingShot.fileName);
        if (pushed) {
            // A queued task starts the refresh timer if it is not running yet, so progress shows.
            startRefreshTimer();
            ToastUtils.show("证据下载请求已经提交，等待服务器响应");
        } else if (requestDownloadFile) {
            ToastUtils.show("后台上传任务太多，请稍候在进行下载任务");
        }
    }

    @Override
    public Class<? extends Service> getServiceClass() {
        return UploadFileService.class;
    }

    @Override
    public ServiceConnection createServiceConnection() {
        // On connect the service is stored and this screen registered as its listener; rows bound
        // before that show no upload progress until their next bind.
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                uploadService = ((UploadFileService.LocalBinder) service).getService();
                uploadService.setListener(ScreenEvidDetailActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clears the listener and the reference so later calls see no service.
                if (uploadService != null) {
                    uploadService.setListener(null);
                }
                uploadService = null;
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.screen_evid_detail_activity;
    }

    private void bindEvidInfo() {
        // The header views exist only once row 0 has been bound.
        if (titleView == null) {
            return;
        }

        // The delete icon hides once the flow has finished, or when the record is saved to the
        // server and deleting is not allowed.
        if (flowFinished || (evid.isSaveToServer() && !canDeleteEvid)) {
            getTitleBar().hiddenRight();
        } else {
            getTitleBar().setRightImage(R.mipmap.ic_delete_red2);
        }
        titleView.setText(evid.evidName);
        groupView.setText(evid.getGroupName());
        detailAdapter.setData(evid.screenshots);
        timeView.setText(evid.createTime);
        durationView.setText(evid.getFormatterDuration());
        // A non-empty remark from the caller wins over the server's remark.
        remarkView.setText(intentComments == null || intentComments.length() == 0 ? evid.comments : intentComments);
        noView.setText(evid.storageNo);
        locationView.setVisibility(evid.isHavePosition ? View.VISIBLE : View.GONE);

        if (TextUtils.isEmpty(evid.storageNo)) {
            ActivityNavigator.setVisibility(noView, View.GONE);
        }

        // The group label is always hidden here.
        ActivityNavigator.setVisibility(groupView, View.GONE);

        int status = evid.getStatus();
        // For status 2, a local row with an evidStatus other than 99912 or 9997 makes the screen
        // treat the record as status 1 and zero its evidStatus.
        if (status == 2) {
            // 本地上次记录为正在存证，看当前是否退出存证了
            EvidBean localEvid = App.getDb() == null ? null
                    : App.getDb().findById(EvidBean.class, evid.evidId);
            if (localEvid != null && localEvid.evidStatus != 99912 && localEvid.evidStatus != 9997) {
                evid.evidStatus = 0;
                status = 1;
            }
        }
        // For status 3 the button is styled and then hidden, the storage time row is shown and the
        // list rebinds to show download state.
        if (status == 3) {
            mBtnOp.setText("申请出证");
            mBtnOp.setTextColor(Color.WHITE);
            mBtnOp.setBackgroundResource(R.drawable.round_blue_btn);

            mBtnOp.setVisibility(View.GONE);
            ((View) storageTimeView.getParent()).setVisibility(View.VISIBLE);
            storageTimeView.setText(evid.storageTime);
            detailAdapter.notifyDataSetChanged();
        } else {
            ((View) storageTimeView.getParent()).setVisibility(View.GONE);
            // For status 2 the button shows the storing text and the refresh timer starts.
            if (status == 2) {
                mBtnOp.setText("存证中...");
                mBtnOp.setTextColor(ContextCompat.getColor(this, R.color.defaultColor));
                mBtnOp.setBackgroundResource(R.drawable.round_blue_light_btn);
                startRefreshTimer();
            }
        }
        // Hidden also when no mainId was passed in.
        if (flowFinished || mainId == null) {
            mBtnOp.setVisibility(View.GONE);
        }
        // Outside status 1 the title, group and remark get the editable flags shown; in status 1
        // only group and remark are set and the title is left as it is.
        if (status != 1) {
            evidPresenter.setEditable(titleView, false, false);
            evidPresenter.setEditable(groupView, true, true);
            evidPresenter.setEditable(remarkView, true, true);
        } else {
            evidPresenter.setEditable(groupView, false, false);
            evidPresenter.setEditable(remarkView, false, false);
        }
    }

    // 每500毫秒刷新一次列表进度
    private void startRefreshTimer() {
        // Only one timer runs; it lasts until onSaveResult or onDestroy disposes it.
        if (refreshDisposable != null) {
            return;
        }
        // Ticks are delivered on the main thread, since they touch the adapter.
        refreshDisposable = Observable.interval(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> onRefreshTick(tick));
    }
}
