/*
 * Talks to ScreenRecordService through an IRecordService binder. initView() binds; the connection
 * then registers recordCallback under this package name and matches the start and recording panels
 * to the service's state. A start tap calls startRecord() on the service.
 * requestRecordPermissions() runs the microphone prompt and then the system capture prompt, and
 * onActivityResult() hands the granted MediaProjection to ScreenRecordService. After that,
 * callbacks drive the time, the count and the panels. onResult() delivers the JSON that
 * saveEvidence() turns into a draft EvidBean row and a list of the files produced.
 */
package com.telrevex.pro.ui.cases.screen;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evidence.remote.aidl.IRecordCallback;
import com.evidence.remote.aidl.IRecordService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.UserBean;

import butterknife.BindView;
import butterknife.OnClick;
import common.util.ToastUtils;
import core.app.ui.base.BaseActivity;
import helper.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录屏取证：绑定录屏服务，开始 / 结束录制，显示录制时长与截图数；录制结束后把录屏保存为本地证据（草稿）。
 * 由 MainActivity 在录屏进行中时打开，也是录屏通知的点击目标。
 */
public class RecordActivity extends BaseActivity {

    /** 当前打开的录屏页（录屏服务在界面线程上更新它） */
    public static RecordActivity instance;

    /**
     * start() writes these extra keys, and saveEvidence() reads them back when the recording is
     * saved.
     */
    public static final String EXTRA_CASE_ID = "caseId";
    public static final String EXTRA_CASE_NAME = "caseName";
    public static final String EXTRA_FLOW_ID = "caseFlowId";
    public static final String EXTRA_GROUP_ID = "groupId";
    public static final String EXTRA_ORG_ID = "orgId";

    /**
     * Request codes for the capture prompt and the microphone prompt; each result handler ignores
     * the other's code.
     */
    private static final int REQUEST_PROJECTION = 3101;
    private static final int REQUEST_AUDIO = 3102;
    /** 最长录制时长（秒） */
    private static final int MAX_DURATION = 60 * 60;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.btn_startShot)
    public View btnStart;
    @BindView(R.id.shot_num)
    public TextView mTvNum;
    @BindView(R.id.time)
    public TextView mTvTime;
    @BindView(R.id.tv_org)
    public TextView mTvOrg;
    @BindView(R.id.fl_record_recording)
    public FrameLayout mFlRecording;
    @BindView(R.id.rl_record_start)
    public FrameLayout mRlRecording;
    @BindView(R.id.sw_btn_record_mic_state)
    public ImageView mSwBtnMicState;

    /**
     * Null until the binding connects, and again after a failed setCallback or a disconnect.
     * startRecord() and stopRecord() check it.
     */
    private IRecordService recordService;
    /**
     * Read when recording starts and when asking for permissions; it cannot be changed while the
     * recording panel shows.
     */
    private boolean micOn = true;
    /**
     * Rows of the file list, cleared on each start and refilled by saveEvidence().
     */
    private final List<String> capturedItems = new ArrayList<>();
    private ItemAdapter itemAdapter;

    private final IRecordCallback recordCallback = new IRecordCallback() {
        @Override
        public void onStart() {
            // Every callback posts to the UI thread, so view updates run there whatever thread the
            // service calls from.
            runOnUiThread(() -> {
                showRecording(true);
                // 录屏开始后回到桌面，让用户操作要取证的界面
                moveTaskToBack(true);
            });
        }

        @Override
        public void onNotifyStart() {
            runOnUiThread(() -> showRecording(true));
        }

        @Override
        public void onProgress(int seconds, String time) {
            // time is shown exactly as given; seconds is not used.
            runOnUiThread(() -> mTvTime.setText(time));
        }

        @Override
        public void onRecording(int count, int state, String message) {
            runOnUiThread(() -> {
                showRecording(true);
                // count is shown as the number of screenshots; state and message are not used.
                mTvNum.setText(String.valueOf(count));
            });
        }

        @Override
        public void onFileSize(int size) {
            runOnUiThread(() -> ToastUtils.show("录屏文件已达 " + size + "MB"));
        }

        @Override
        public void onStop(int code) {
            runOnUiThread(() -> {
                showRecording(false);
                // Codes 0, 1 and 3 end quietly; any other code is shown in a toast.
                if (code != 0 && code != 1 && code != 3) {
                    ToastUtils.show("录屏已停止（" + code + "）");
                }
            });
        }

        @Override
        public void onResult(String json, int code) {
            // code is ignored. Every result goes to saveEvidence(), which checks the file itself.
            runOnUiThread(() -> saveEvidence(json));
        }

        public IBinder asBinder() {
            return null;
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a binder that itself implements IRecordService is accepted; anything else
            // leaves recordService null.
            if (!(service instanceof IRecordService)) {
                return;
            }
            recordService = (IRecordService) service;
            try {
                recordService.setCallback(getPackageName(), recordCallback);
                // Shows the recording panel at once if a recording was already running when this
                // screen opened.
                showRecording(recordService.isRecording(getPackageName()));
            } catch (RemoteException e) {
                // A failed registration drops the service, so the next start tap binds again.
                recordService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recordService = null;
            showRecording(false);
        }
    };

    /**
     * 打开录屏页，录制结果保存到指定案件流程下
     */
    public static void start(Context context, String caseId, String caseName, String flowId, String groupId, String orgId) {
        // All five extras are always put, even when null, so hasExtra(EXTRA_ORG_ID) is true for
        // screens opened here.
        Intent intent = new Intent(context, RecordActivity.class)
                .putExtra(EXTRA_CASE_ID, caseId)
                .putExtra(EXTRA_CASE_NAME, caseName)
                .putExtra(EXTRA_FLOW_ID, flowId)
                .putExtra(EXTRA_GROUP_ID, groupId)
                .putExtra(EXTRA_ORG_ID, orgId);
        // Callers that are not an Activity need FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.record_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Set before binding so that code outside this class can reach this screen. onDestroy()
        // clears it only if it still points here.
        instance = this;
        UserBean user = App.getCurrentUser();
        mTvOrg.setText(user == null || TextUtils.isEmpty(user.applicationClientName) ? "" : user.applicationClientName);
        mTvTime.setText("00:00:00");
        mTvNum.setText("0");
        mSwBtnMicState.setSelected(micOn);
        itemAdapter = new ItemAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(itemAdapter);
        // The screen starts in the idle state until the connection reports the service's real
        // state.
        showRecording(false);
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later in connection.
        bindService(new Intent(this, ScreenRecordService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @OnClick({R.id.btn_startShot, R.id.sw_btn_record_mic_state, R.id.btn_endShot})
    public void onCick(View view) {
        int id = view.getId();
        if (id == R.id.btn_startShot) {
            startRecord();
        } else if (id == R.id.btn_endShot) {
            stopRecord();
        } else if (id == R.id.sw_btn_record_mic_state) {
            // The mic choice is passed when a recording starts, so it is locked while the
            // recording panel is visible.
            if (mFlRecording.getVisibility() == View.VISIBLE) {
                ToastUtils.show("录制中不能切换麦克风");
                return;
            }
            micOn = !micOn;
            mSwBtnMicState.setSelected(micOn);
        }
    }

    /**
     * 录屏服务请求录屏授权（先麦克风权限，再系统录屏确认）
     */
    public void requestRecordPermissions() {
        // Asks for the microphone only when it will be used. With the mic off or the permission
        // already granted, it goes straight to the capture prompt.
        if (micOn && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
            return;
        }
        requestProjection();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_AUDIO) {
            // A denial or a cancel (empty results) switches the mic off and carries on, recording
            // the picture only.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 没有麦克风权限时只录画面
                micOn = false;
                mSwBtnMicState.setSelected(false);
            }
            // Runs whatever the outcome, so the capture prompt always follows the microphone
            // prompt.
            requestProjection();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PROJECTION) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // A cancelled prompt (not RESULT_OK), missing data or no manager all give a null
        // projection.
        MediaProjection projection = resultCode == Activity.RESULT_OK && data != null && manager != null
                ? manager.getMediaProjection(resultCode, data) : null;
        if (projection == null) {
            ToastUtils.show("未获得录屏授权");
            // Reports code 1 to the service and returns to the idle panel.
            ScreenRecordService.stopWithCode(1);
            showRecording(false);
            return;
        }
        // The projection and mic flag go to the service through its static entry, not through the
        // binder.
        ScreenRecordService.startWithProjection(projection, micOn);
        showRecording(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer RecordActivity may already have replaced instance, so it is cleared only while
        // it still points here.
        if (instance == this) {
            instance = null;
        }
        try {
            // unbindService throws IllegalArgumentException when this connection was never bound.
            unbindService(connection);
        } catch (IllegalArgumentException ignore) {
            // 未绑定成功
        }
    }

    private void requestProjection() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager == null) {
            ToastUtils.show("当前设备不支持录屏");
            // Reports code 2 to the service when the device gives no projection manager.
            ScreenRecordService.stopWithCode(2);
            return;
        }
        // The user's answer arrives in onActivityResult with REQUEST_PROJECTION.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_PROJECTION);
    }

    private void startRecord() {
        // A tap before the binding connects binds again and asks for another tap instead of
        // waiting.
        if (recordService == null) {
            ToastUtils.show("录屏服务未就绪，请稍后再试");
            bindService(new Intent(this, ScreenRecordService.class), connection, Context.BIND_AUTO_CREATE);
            return;
        }
        File dir = FileUtils.getScreenCacheDir();
        try {
            // The previous recording's file list is emptied before the new one starts.
            capturedItems.clear();
            itemAdapter.notifyDataSetChanged();
            // Passes the cache folder, the 3600-second limit, the current time and the mic flag as
            // 1 or 0.
            recordService.startRecord(getPackageName(), dir.getAbsolutePath(), MAX_DURATION,
                    System.currentTimeMillis(), true, false, micOn ? 1 : 0);
        } catch (RemoteException e) {
            ToastUtils.show("录屏启动失败");
        }
    }

    private void stopRecord() {
        // Without a bound service there is nothing to stop, and no message is shown.
        if (recordService == null) {
            return;
        }
        try {
            recordService.stopRecord(getPackageName());
        } catch (RemoteException e) {
            ToastUtils.show("录屏停止失败");
        }
    }

    private void showRecording(boolean recording) {
        // Skips the update while the bound views are null.
        if (mFlRecording == null) {
            return;
        }
        mFlRecording.setVisibility(recording ? View.VISIBLE : View.GONE);
        mRlRecording.setVisibility(recording ? View.GONE : View.VISIBLE);
        // The start button is disabled during a recording so a second start cannot be sent.
        btnStart.setEnabled(!recording);
    }

    /**
     * 录屏结果（文件、时间、位置、截图）保存为本地证据草稿，之后在上传页提交
     */
    private void saveEvidence(String json) {
        JsonObject result;
        try {
            // Malformed or non-object JSON throws a RuntimeException here, and nothing is saved.
            result = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            ToastUtils.show("录屏结果解析失败");
            return;
        }
        String path = getString(result, "file");
        UserBean user = App.getCurrentUser();
        // Nothing is saved when the "file" value is missing, the file is gone or no user is signed
        // in; all three show the same toast.
        if (TextUtils.isEmpty(path) || !new File(path).exists() || user == null) {
            ToastUtils.show("录屏文件不存在");
            return;
        }
        Intent intent = getIntent();
        EvidBean evid = new EvidBean();
        // A result name of "rec_1.mp4" gives evidName "rec_1" and evidId "tmprec_1"; a missing
        // name gives "" and "tmp".
        evid.evidName = getString(result, "name").replace(".mp4", "");
        evid.evidId = "tmp" + evid.evidName;
        evid.evidType = 15;
        evid.evidStatus = EvidBean.NO_SAVE;
        evid.localPath = path;
        // fileSize, startTime and endTime fall back to the file's length and the current time when
        // the result leaves them out.
        evid.fileSize = result.has("fileSize") ? result.get("fileSize").getAsLong() : new File(path).length();
        evid.startTime = result.has("startTime") ? result.get("startTime").getAsLong() : System.currentTimeMillis();
        evid.finishTime = result.has("endTime") ? result.get("endTime").getAsLong() : System.currentTimeMillis();
        evid.lat = getString(result, "lat");
        evid.lon = getString(result, "lon");
        evid.userId = user.userId;
        evid.createUserName = user.realName;
        evid.caseId = intent.getStringExtra(EXTRA_CASE_ID);
        evid.caseName = intent.getStringExtra(EXTRA_CASE_NAME);
        evid.caseFlowId = intent.getStringExtra(EXTRA_FLOW_ID);
        String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
        // An empty group id leaves groupId untouched.
        if (!TextUtils.isEmpty(groupId)) {
            evid.groupId = groupId;
        }
        // start() always puts the org extra, so screens opened through it use that value even when
        // it is null. The user's org is used only when the extra is absent.
        evid.orgId = intent.hasExtra(EXTRA_ORG_ID) ? intent.getStringExtra(EXTRA_ORG_ID) : user.getOrgId();
        // The row is saved with NO_SAVE status, as a local draft to be submitted later.
        App.getDb().save(new EvidBean[]{evid});

        capturedItems.clear();
        // The list shows the video's file name first, then one row per screenshot.
        capturedItems.add(new File(path).getName());
        JsonElement array = result.get("array");
        if (array != null && array.isJsonArray()) {
            JsonArray items = array.getAsJsonArray();
            for (JsonElement item : items) {
                if (item.isJsonObject()) {
                    String name = getString(item.getAsJsonObject(), "fileName");
                    // Each screenshot row uses "fileName", or "name" when that is empty or
                    // missing; entries that are not objects are skipped.
                    capturedItems.add(TextUtils.isEmpty(name) ? getString(item.getAsJsonObject(), "name") : name);
                }
            }
            // The count is the array size, which includes any non-object entries skipped above.
            mTvNum.setText(String.valueOf(items.size()));
        }
        itemAdapter.notifyDataSetChanged();
        // Tells the opening screen that an evidence row was added.
        setResult(Activity.RESULT_OK);
        ToastUtils.show("录屏证据已保存，可在证据列表中提交");
    }

    private static String getString(JsonObject object, String key) {
        JsonElement e = object.get(key);
        // Missing keys and JSON null both become "", so callers never get null.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * 本次录屏生成的文件（录屏视频与截图）
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Converts 12 dp of padding to pixels for this display.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            view.setPadding(padding, padding, padding, padding);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(capturedItems.get(position));
        }

        @Override
        public int getItemCount() {
            // Empty until a start clears the list and a result refills it.
            return capturedItems.size();
        }
    }
}
