/*
 * Shows one evidence record and lets the user edit its name, group and remark, play or delete its
 * local media, and start the certificate or payment-tip flow. initView reads the intent extras and
 * calls loadEvid. loadEvid binds the record from the local database or, failing that, from
 * CaseApi. bindEvid then creates and attaches an EvidDetailPresenter. Most handlers return early
 * until evidBean and presenter are set, since both stay null until a record is bound. Group and
 * name edits set dataChanged, so onBackPressed returns the new values to the caller along with the
 * list position.
 */
package com.telrevex.pro.ui.cases.detail;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.ui.cases.SaveEvidPayTipActivity;

import app.core.helper.task.ActionController;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import com.app.common.EventBus;
import app.core.ui.model.SliceUploadRecord;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import app.core.ui.page.evid.detail.EvidDetailPresenter;
import core.app.dialog.DialogBuilder;
import app.core.widget.GroupPopup;
import com.core.dialog.InputDialog;
import app.core.widget.ListPopup;

import common.util.ClipboardUtils;
import common.util.ToastUtils;

import jacky.widget.ProgressWheel;

public class EvidDetailActivity extends BaseActivity {

    /**
     * Request code for EvidRemarkActivity; onActivityResult copies the text that screen returns
     * into the remark view.
     */
    private static final int REQUEST_REMARK = 1;
    /**
     * Request code passed to SaveEvidPayTipActivity.launch from the btn_next branch of onClick.
     */
    private static final int REQUEST_CODE_SECOND = 2;
    @BindView(R.id.evid_name)
    public TextView mTvName;
    @BindView(R.id.evid_no)
    public TextView mTvNo;
    @BindView(R.id.evid_md5)
    public TextView mTvMd5;
    @BindView(R.id.evid_thumb)
    public ImageView mTvThumb;
    @BindView(R.id.evid_tag)
    public ImageView mTvTag;
    @BindView(R.id.evid_group)
    public TextView mTvGroup;
    @BindView(R.id.evid_remark)
    public TextView mTvRemark;
    @BindView(R.id.evid_time)
    public TextView mTvTakeTime;
    @BindView(R.id.evid_duration)
    public TextView mTvDuration;
    @BindView(R.id.org_name)
    public TextView mTvOrgName;
    @BindView(R.id.evid_cun)
    public TextView mTvCunTime;
    @BindView(R.id.evid_location)
    public View mVLocation;
    //存证验证
    @BindView(R.id.btn_next)
    public TextView mButton;
    @BindView(R.id.progress)
    public ProgressWheel mDownProgressBar;
    @BindView(R.id.layout_record)
    public View mLayoutReocrd;
    @BindView(R.id.btn_play)
    public ImageView btnPlay;
    @BindView(R.id.play_time)
    public TextView mPlayTime;
    @BindView(R.id.finish_time)
    public TextView mFinishTime;
    @BindView(R.id.play_progress)
    public SeekBar mPlayProgress;
    @BindView(R.id.calling)
    public TextView mTvCalling;
    @BindView(R.id.called)
    public TextView mTvCalled;
    @BindView(R.id.name_duration)
    public TextView mTvNameDuration;
    @BindView(R.id.evid_web)
    public TextView mTvWebUrl;
    @BindView(R.id.evid_storage_range)
    public TextView mTvStorageRange;
    
    /**
     * Created anew in bindEvid for each bound record, null until the first record arrives, and
     * released in onDestroy.
     */
    public EvidDetailPresenter presenter;
    /**
     * All read from intent extras in initView; evidIndex is the key for both the database lookup
     * and the API call, and onEvent can replace it with a new index.
     */
    public String evidIndex, evidText, mainId, sonId, orgId;
    public EvidBean evidBean;
    /**
     * Set by group and name edits; when true, onBackPressed returns RESULT_OK with the edited
     * values.
     */
    public boolean dataChanged;
    public boolean webBuy;
    /**
     * List position from the caller, echoed back in every result so the caller can find the row.
     */
    public int position;

    @Override
    public int getLayoutId() {
        return R.layout.evid_detail_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initTitleBar();

        Intent intent = getIntent();
        evidIndex = intent.getStringExtra("index");
        evidText = intent.getStringExtra("text");
        mainId = intent.getStringExtra("mainId");
        sonId = intent.getStringExtra("sonId");
        orgId = intent.getStringExtra("orgId");
        position = intent.getIntExtra("position", 0);
        webBuy = intent.getBooleanExtra("webbuy", false);

        // false keeps the slice upload cache; only the title reset dialog passes true.
        loadEvid(evidIndex, false);
    }

    @Override
    public void onEvent(int what, Object arg) {
        // Event 5 carrying a Pair moves this screen to a new index. Its first value must equal the
        // current evidIndex, and its second becomes the index that is reloaded. For example,
        // Pair("a1","b2") arriving while "a1" is shown reloads "b2"; any other first value is
        // ignored.
        if(what == 5 && arg instanceof Pair) {
            Pair pair = (Pair) arg;
            if(!TextUtils.equals(evidIndex, (CharSequence) pair.first)) {
                return;
            }
            loadEvid(evidIndex = (String) ((Pair) arg).second, false);
        }
    }

    @OnClick({R.id.btn_play, R.id.evid_group, R.id.evid_location, R.id.evid_name, R.id.evid_remark,
            R.id.evid_thumb, R.id.copy_evid_no, R.id.copy_evid_md5, R.id.btn_next})
    public void onClick(View v) {
        // Clicks that arrive before a record is bound do nothing.
        if(evidBean == null || presenter == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.evid_name:
                // Records already saved to the server can't be renamed, so no dialog opens.
                if(evidBean.isSaveToServer()) {
                    return;
                }
                new InputDialog(this, "修改证据名称：")
                    .setInput(mTvName.getText(), "请输入证据名称")
                    .setPositiveButton(null, (d, which) -> onNameConfirmed(d, which))
                    .show();
                break;
            case R.id.evid_group:
                // The chosen name is stored as groupId and the text as the display name. Only the
                // local bean and the view change here; dataChanged carries the choice back on
                // exit.
                new GroupPopup(this, evidText, evidBean.groupId, new GroupPopup.OnGroupSelectedListener() {
                    @Override
                    public void onSelected(int position, String name, String text) {
                        evidBean.groupId = name;
                        dataChanged = true;
                        evidBean.setGroupName(text);
                        mTvGroup.setText(text);
                    }
                }).setEvidIds(evidBean.evidId).show(v);
                break;
            case R.id.evid_remark:
                Intent intent = new Intent(this, EvidRemarkActivity.class);
                intent.putExtra("index", evidBean.evidId);
                intent.putExtra("text", mTvRemark.getText().toString());
                // The boolean extra is true only for a record that is neither saved to the server
                // nor a web record.
                intent.putExtra("type", !evidBean.isSaveToServer() && !evidBean.isWeb());
                startActivityForResult(intent, REQUEST_REMARK);
                break;
            case R.id.evid_location:
                intent = new Intent(this, EvidTrackActivity.class);
                intent.putExtra("index", evidBean.evidId);
                startActivity(intent);
                break;
            case R.id.copy_evid_md5:
                ClipboardUtils.copy(mTvMd5, null);
                break;
            case R.id.copy_evid_no:
                ClipboardUtils.copy(mTvNo, null);
                break;
            case R.id.btn_next:
                // Saved records go to certificate application; all others go to the payment tip
                // screen first.
                if(evidBean.isSaveToServer()) {
                    VerifyHelper.applyCertificate(this, evidText, orgId, evidBean.evidId);
                } else {
                    SaveEvidPayTipActivity.launch(this, REQUEST_CODE_SECOND, mainId, sonId, evidText, orgId, 370, evidBean);
                }
                break;
            case R.id.btn_play:
            // The play button and the thumbnail both start playback through the presenter.
            case R.id.evid_thumb:
                presenter.play();
                break;
        }
    }

    /**
     * Static entry that the network callback in loadEvid uses to bind the fetched record on this
     * activity.
     */
    public static void applyEvid(EvidDetailActivity activity, EvidBean evidBean) {
        activity.bindEvid(evidBean);
    }

    /**
     * Attaches a new presenter to this activity, then has it fill the views and the group label.
     */
    private void bindEvid(EvidBean evidBean) {
        this.evidBean = evidBean;
        presenter = EvidDetailPresenter.create(evidBean);
        presenter.attach(this);
        presenter.showEvid();
        presenter.bindGroup(mTvGroup, true);
        Intent intent = getIntent();
        boolean canDelEvid = intent.getBooleanExtra("canDelEvid", true);
        boolean flowFinish = intent.getBooleanExtra("flowFinish", false);
        // delEvid becomes null when the caller allows deletion (the default) and "1" when the
        // caller passes canDelEvid=false.
        evidBean.delEvid = canDelEvid ? null : "1";
        // The delete icon shows only while the flow is unfinished and the record is either local
        // or allowed by canDelEvid(mainId, sonId). For example, flowFinish=false with a
        // server-saved record that canDelEvid rejects shows no icon.
        if(!flowFinish && (!evidBean.isSaveToServer() || evidBean.canDelEvid(mainId, sonId))) {
            getTitleBar().setRightImage(R.mipmap.ic_delete_red2);
        }
        // The next-step button hides when the flow is finished, when the record is already on the
        // server, or when no mainId was passed.
        if(flowFinish || evidBean.isSaveToServer() || mainId == null) {
            mButton.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the optional controller, then returns RESULT_OK with the position and an empty name,
     * then finishes.
     */
    private void finishWithResult(ActionController controller) {
        if(controller != null) {
            controller.close();
        }
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("name", "");
        setResult(RESULT_OK, intent);
        finish();
    }

    private void uploadEvid(ActionController controller) {
        if(presenter == null) {
            return;
        }
        // Asks the presenter to delete the record under mainId and sonId; the screen finishes only
        // from the presenter's completion callback.
        presenter.delete(mainId, sonId, () -> finishWithResult(controller));
    }

    @Override
    public void onRightClick(View view) {
        // The title bar's right image is the delete icon set in bindEvid; no controller is passed
        // from here.
        uploadEvid(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful remark edit that carries data updates the view; dataChanged is not
        // touched.
        if(resultCode == RESULT_OK && requestCode == REQUEST_REMARK && data != null) {
            String text = data.getStringExtra("text");
            mTvRemark.setText(text);
        }
    }

    private void updateName(final String name) {
        dataChanged = true;
        mTvName.setText(name);
        // Posts event 28 on the app EventBus once the name view has been updated.
        EventBus.getInstance().post(28);
    }

    private void onNameConfirmed(DialogInterface dialog, int which) {
        String name = ((InputDialog) dialog).getInputText();
        // An empty name shows a toast and is never sent to the presenter.
        if(TextUtils.isEmpty(name)) {
            ToastUtils.show("请输入证据名称");
            return;
        }
        // Skips the rename request when the text is unchanged; updateName runs only from the
        // presenter's callback.
        if(!mTvName.getText().equals(name)) {
            presenter.rename(name, () -> updateName(name));
        }
    }

    @Override
    public void onBackPressed() {
        // With no edits the activity finishes without setting a result. With edits it returns the
        // group id, group name and name along with the position.
        if(dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("groupid", evidBean.groupId);
            intent.putExtra("groupname", evidBean.getGroupName());
            intent.putExtra("name", evidBean.evidName);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands permission results to the presenter.
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnLongClick({R.id.evid_thumb, R.id.evid_name, R.id.btn_play})
    public boolean onLoongCLick(View v) {
        // Long clicks are consumed even before a record is bound, so no click follows them.
        if(evidBean == null) {
            return true;
        }
        switch (v.getId()) {
            // The recording delete dialog opens for any bound record; confirming deletes only the
            // local file.
            case R.id.btn_play:
                new DialogBuilder()
                    .setLayout(R.layout.dialog_sign_layout)
                    .setStyle(R.style.DialogTranslucent)
                    .setCancelable(false)
                    .setTitle("证据删除")
                    .setMessage("确定删除本地录音证据吗？")
                    .setPositiveButton(null, (d, w) -> {
                        presenter.deleteLocalFile();
                    })
                    .show(this);
                break;
            case R.id.evid_thumb:
                // A long click on the thumbnail offers deletion only for server-saved photos or
                // videos; every other case is consumed silently.
                if(!evidBean.isSaveToServer()) {
                    return true;
                }
                String tip;
                if(evidBean.isPhoto()) {
                    tip = "确定删除本地图片证据吗？";
                } else {
                    if(!evidBean.isVideo()) {
                        return true;
                    }
                    tip = "确定删除本地录像证据吗？";
                }
                new DialogBuilder()
                    .setLayout(R.layout.dialog_sign_layout)
                    .setStyle(R.style.DialogTranslucent)
                    .setCancelable(false)
                    .setTitle("证据删除")
                    .setMessage(tip)
                    .setPositiveButton(null, (d, w) -> onDeleteImageConfirmed(d, w))
                    .show(this);
                break;
            case R.id.evid_name:
                ClipboardUtils.copy(mTvName, null);
                break;
        }
        return true;
    }

    /**
     * Once the local file is deleted, the thumbnail falls back to the default image.
     */
    private void onDeleteImageConfirmed(DialogInterface dialog, int which) {
        presenter.deleteLocalFile();
        mTvThumb.setImageResource(R.drawable.default_image_logo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is still null if no record was ever bound.
        if(presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onTitleClick(View view) {
        // Tapping the title asks for confirmation before the local cache data is reset.
        new DialogBuilder()
            .setTitle("温馨提示")
            .setMessage("重置本地缓存数据？")
            .setPositiveButton("重置", (d, w) -> onResetConfirmed(d, w))
            .show(this);
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        loadEvid(evidIndex, true);
    }

    /**
     * The local database wins: a stored record is bound at once and the network is not queried.
     */
    private void loadEvid(String evidIndex, boolean deleteCache) {
        EvidBean bean = App.getDb().findById(EvidBean.class, evidIndex);
        if(bean != null) {
            // A reset sets sliceUploadLength to 0 in every SliceUploadRecord row whose evidenceId
            // matches. It then broadcasts an intent carrying the index before rebinding.
            if(deleteCache) {
                //删除分块缓存
                ContentValues values = new ContentValues();
                values.put("sliceUploadLength", 0);
                App.getDb().update(SliceUploadRecord.class, values, String.format("%s=?", "evidenceId"), new String[]{evidIndex});
                Intent intent = new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED");
                intent.putExtra("android.intent.extra.INTENT", evidIndex);
                sendBroadcast(intent);
            }
            bindEvid(bean);
            return;
        }
        // The record is not in the local database, so it is fetched from CaseApi and bound on
        // success. The cache reset step never runs on this path.
        ApiClient.create(CaseApi.class)
            .getEvid(evidIndex)
            .compose(ApiClient.applySchedulers())
            .subscribe(new ResponseObserver<EvidBean>() {
                @Override
                public void onSuccess(EvidBean evidBean) {
                    EvidDetailActivity.applyEvid(EvidDetailActivity.this, evidBean);
                }
            });
    }

}
