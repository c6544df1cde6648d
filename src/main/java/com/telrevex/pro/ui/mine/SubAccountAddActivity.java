/*
 * A form screen that creates a sub-account under the current user, appending "@" plus that user's
 * account to the typed name. On save it validates field by field, stopping at the first toast. A
 * real-name section with ID fields and two photo pickers is inflated from a view stub only for
 * verified users. When that section is switched on, save uploads the portrait photo, whose
 * callback uploads the emblem photo, whose callback submits. Each upload result is cached against
 * its local path, so a retry with an unchanged file skips that upload. On success a dialog with
 * copyable account details leads to closing with RESULT_OK.
 */
package com.telrevex.pro.ui.mine;

import com.google.gson.JsonObject;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.pro.bean.UserRealName;

import core.app.dialog.DialogBuilder;
import core.app.dialog.DialogBuilder;
import core.app.dialog.ExampleDialog;
import core.app.dialog.ImagePickerDialog;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import com.lib.util.ActivityNavigator;

import support.util.ImageLoader;
import common.util.Validator;
import common.util.ToastUtils;

import jacky.widget.EditTextClear;

import java.io.File;

public class SubAccountAddActivity extends BaseActivity {
    @BindView(R.id.etAccount)
    public EditTextClear etAccount;
    @BindView(R.id.tvSuffix)
    public TextView tvSuffix;
    @BindView(R.id.etName)
    public EditTextClear etName;
    @BindView(R.id.etMobile)
    public EditTextClear etMobile;
    @BindView(R.id.ivCheck)
    public ImageView ivCheck;
    @BindView(R.id.btnSave)
    public Button btnSave;

    /**
     * Checks run in order with short-circuit &&, and each showIf result is negated, so the first
     * failing condition shows its toast and ends the chain. An empty name or mobile uses that
     * field's hint as the message. The real-name section is checked last.
     */
    private boolean isFormValid() {
        boolean valid = isAccountValid(etAccount.getText().toString())
                && !ToastUtils.showIf(etName.length() == 0, etName.getHint().toString())
                && !ToastUtils.showIf(etMobile.length() == 0, etMobile.getHint().toString())
                && !ToastUtils.showIf(!Validator.isPhoneValid(etMobile.getText().toString()), "手机号格式不正确！");
        return valid && isRealNameInputValid();
    }


    /**
     * Rejects empty input, then anything shorter than 3 characters, containing Chinese characters,
     * or not made only of letters and digits. For example, "ab" fails on length and "ab_1" fails
     * the letters-and-digits check. Returns true only when no toast fired.
     */
    private boolean isAccountValid(String account) {
        return !(ToastUtils.showIf(TextUtils.isEmpty(account), "请输入用户名")
                || ToastUtils.showIf(account.length() < 3 || Validator.containsChineseChars(account) || !Validator.isLettersAndDigits(account), "用户名请输入3-10位数字或英文"));
    }

    /**
     * Validates as soon as the field loses focus so the toast appears early. The result is ignored
     * here because save checks the account again.
     */
    private void onAccountFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            isAccountValid(etAccount.getText().toString());
        }
    }

    @OnClick({R.id.ivCheck, R.id.btnSave})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCheck:
                // The selected state of this icon is read only at submit time, where it becomes
                // the status value.
                ivCheck.setSelected(!ivCheck.isSelected());
                break;
            case R.id.btnSave:
                if (!isFormValid())
                    return;
                // The portrait upload runs first, and its callback starts the emblem upload, whose
                // callback submits. Each step skips the network when its file is already uploaded.
                if (isRealNameChecked()) {
                    uploadImageIfNeeded(true, this::uploadEmblemThenSubmit);
                } else {
                    submitSubAccount();
                }
                break;
        }
    }

    private void uploadEmblemThenSubmit() {
        uploadImageIfNeeded(false, this::submitSubAccount);
    }

    @Override
    public int getLayoutId() {
        return R.layout.sub_account_add_activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the picked image files when the screen is destroyed; null or empty paths are
        // skipped.
        deleteLocalFile(portraitPath);
        deleteLocalFile(emblemPath);
    }

    private void deleteLocalFile(String path) {
        if (path == null || path.length() == 0)
            return;
        new File(path).delete();
    }

    private String portraitPath;
    private String emblemPath;
    /**
     * Each pair holds the local path last uploaded at [0] and the URL the server returned for it
     * at [1]. Submit reads [1], which stays null until an upload succeeds.
     */
    private String[] portraitUrls = new String[2];
    private String[] emblemUrls = new String[2];

    public void uploadImageIfNeeded(boolean isPortrait, Runnable runnable) {
        String path = isPortrait ? portraitPath : emblemPath;
        String[] urls = isPortrait ? portraitUrls : emblemUrls;
        // A cache hit needs the same local path as the last upload and a non-empty remote URL; the
        // callback then runs immediately. Picking a new image changes the path and forces a new
        // upload.
        if (TextUtils.equals(path, urls[0]) && !TextUtils.isEmpty(urls[1])) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        String msg = isPortrait ? "上传头像照..." : "上传国徽照...";
        showLoading(msg);

        HttpClient.create(ApiService.class)
                .uploadFile(HttpClient.filePart("file", new File(path)))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject resp) {
                        hideLoading();
                        String fileUrl = ResponseObserver.getString(resp, "fileUrl");
                        String[] remoteUrls = isPortrait ? portraitUrls : emblemUrls;
                        // Records which local file this URL belongs to, so the check above can
                        // skip the upload next time.
                        remoteUrls[0] = path; //local path
                        remoteUrls[1] = fileUrl; //remote path
                        if (runnable != null) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }

    public void submitSubAccount() {
        // Save stays disabled until onComplete re-enables it, which blocks duplicate submissions
        // while the request is in flight.
        btnSave.setEnabled(false);
        // A selected check maps to "0" and an unselected one to "1", while the real-name flag
        // below uses "1" for on.
        String status = ivCheck.isSelected() ? "0" : "1";
        // The full account name is the typed name plus the suffix, so "abc" with suffix "@org"
        // gives "abc@org". That combined name is also what the account dialog shows.
        String account = etAccount.getText() + tvSuffix.getText().toString();

        String realNameChecked = isRealNameChecked() ? "1" : "0";
        String realName = getRealName();
        String idNumber = getIdNumber();
        // Both remote URLs are null when the real-name section is off, since no upload ran.
        String userPortrait = getPortraitRemoteUrl();
        String userEmblem = getEmblemRemoteUrl();
        showLoading("上传数据中...");
        HttpClient.create(ApiService.class)
                .createSubAccount(account, etName.getText().toString(), etMobile.getText().toString(), status, realNameChecked, realName, idNumber, userPortrait, userEmblem)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        ToastUtils.show("子账号创建成功");
                        hideLoading();
                        // Marks the stored user as having a child account and persists it, but
                        // only on the first creation.
                        UserBean bean = App.getCurrentUser();
                        UserRealName realNameInfo = bean != null ? bean.realNameInfo : null;
                        if (realNameInfo != null) {
                            if (!realNameInfo.hasChildAccount()) {
                                realNameInfo.setHasChildAccount();
                                App.getInstance().saveUser(bean);
                            }
                            boolean isRealName = bean.realNameInfo.isRealName();
                            // Verified users get the copyable account dialog. Otherwise a prompt
                            // offers organisation real-name verification, and any dismissal of it
                            // closes this screen with RESULT_OK.
                            if (isRealName) {
                                buildAccountInfoDialog(account, SubAccountAddActivity.this::onCreatedConfirm).show(getActivity());
                            } else {
                                String error = getString(R.string.org_no_real_name_but_has_child);
                                new DialogBuilder().setMessage(error).setIconRes(-1).setPositiveButton("企业实名认证", (dialog, which) -> VerifyHelper.startOrgRealNameVerify()).setNegativeButton("取消", null)
                                        .setOnDismissListener(dialog -> onCreatedDismiss(dialog)).show(getActivity());
                            }
                        } else {
                            // A user without real-name info gets the same account dialog.
                            buildAccountInfoDialog(account, SubAccountAddActivity.this::onCreatedPositive).show(getActivity());
                        }
                    }

                    @Override
                    public void onError(int code, String error) {
                        // Any server message containing the "already used" phrase is replaced with
                        // a fixed mobile-number message before the base handler shows it.
                        if (error != null && error.contains("已被使用"))
                            error = "手机号已被使用";
                        super.onError(code, error);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoading();
                        // Runs after success or the stream's end and undoes the disabling done at
                        // the start of submit.
                        btnSave.setEnabled(true);
                    }
                });
    }

    /**
     * All three completion handlers set RESULT_OK and close via onBackPressed. They differ only in
     * the listener signature they fit.
     */
    private void onCreatedPositive(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        onBackPressed();
    }

    private void onCreatedConfirm(DialogInterface dialog, int which) {
        setResult(RESULT_OK);
        onBackPressed();
    }

    private void onCreatedDismiss(DialogInterface dialog) {
        setResult(RESULT_OK);
        onBackPressed();
    }

    private void onImageClick(View v) {
        switch (v.getId()) {
            case R.id.ivRealNameState:
                // The state icon's selected flag mirrors the section: selecting shows the layout
                // and deselecting hides it. isRealNameChecked reads the same flag.
                boolean checked = realNameStateView.isSelected();
                realNameLayout.setVisibility(checked ? View.GONE : View.VISIBLE);
                realNameStateView.setSelected(!checked);
                break;
            case R.id.ivPortrait:
            case R.id.ivEmblem:
                boolean portrait = v.getId() == R.id.ivPortrait;
                ImagePickerDialog dialog = new ImagePickerDialog();
                dialog.setType(portrait ? "portrait" : "emblem");
                // The picker reports the chosen path and whether to show it rounded. That path
                // becomes the upload source on the next save.
                dialog.setCallback((path, rounded) -> showImage(portrait, path, rounded));
                dialog.show(getSupportFragmentManager(), "image");
                break;
            case R.id.tvExample:
                new ExampleDialog().show(getActivity());
                break;
        }
    }

    private void showImage(boolean portrait, String path, boolean rounded) {
        if (portrait) {
            // Storing a new path makes the upload cache miss on the next save.
            portraitPath = path;
            if (rounded) {
                ImageLoader.loadRounded(SubAccountAddActivity.this, portraitView, path);
            } else {
                ImageLoader.load(SubAccountAddActivity.this, portraitView, path);
            }
        } else {
            emblemPath = path;
            if (rounded) {
                ImageLoader.loadRounded(SubAccountAddActivity.this, emblemView, path);
            } else {
                ImageLoader.load(SubAccountAddActivity.this, emblemView, path);
            }
        }
    }

    /**
     * These are set only when the real-name stub is inflated in initView. The getters below fall
     * back to an empty string or false while they are null.
     */
    public EditText realNameInput;
    public EditText idNumberInput;
    public ImageView realNameStateView;
    public View realNameLayout;
    public ImageView portraitView;
    public ImageView emblemView;

    private void bindRealNameViews(View realName) {
        // Ids are searched within the inflated real-name view, so these lookups use that view as
        // their root.
        realNameInput = (EditText) ActivityNavigator.findView(realName, R.id.etName);
        idNumberInput = (EditText) ActivityNavigator.findView(realName, R.id.etIdNum);
        realNameStateView = (ImageView) ActivityNavigator.findView(realName, R.id.ivRealNameState);
        realNameLayout = ActivityNavigator.findView(realName, R.id.layoutRealName);
        portraitView = (ImageView) ActivityNavigator.findView(realName, R.id.ivPortrait);
        emblemView = (ImageView) ActivityNavigator.findView(realName, R.id.ivEmblem);
        portraitView.setOnClickListener(this::onImageClick);
        emblemView.setOnClickListener(this::onImageClick);
        realNameStateView.setOnClickListener(this::onImageClick);
        ActivityNavigator.findView(realName, R.id.tvExample).setOnClickListener(this::onImageClick);
        realNameLayout.setVisibility(View.GONE);
    }

    private boolean isRealNameInputValid() {
        // Passes at once when the section is off. Otherwise it checks name, ID number, ID format
        // and both photos in that order, stopping at the first toast.
        return !isRealNameChecked() || !(ToastUtils.showIf(TextUtils.isEmpty(realNameInput.getText().toString()), "请输入身份证姓名")
                || ToastUtils.showIf(TextUtils.isEmpty(idNumberInput.getText().toString()), "请输入身份证号码")
                || ToastUtils.showIf(!Validator.isIdCardValid(idNumberInput.getText().toString()), "请输入正确的身份证号码")
                || ToastUtils.showIf(portraitPath == null, "请上传人像页照片")
                || ToastUtils.showIf(emblemPath == null, "请上传国徽页照片"));

    }

    public String getIdNumber() {
        return idNumberInput == null ? "" : idNumberInput.getText().toString();
    }

    public String getRealName() {
        return realNameInput == null ? "" : realNameInput.getText().toString();
    }

    public boolean isRealNameChecked() {
        return realNameStateView == null ? false : realNameStateView.isSelected();
    }

    public String getEmblemRemoteUrl() {
        return emblemUrls[1];
    }

    public String getPortraitRemoteUrl() {
        return portraitUrls[1];
    }

    @Override
    public void initView(Bundle savedInstance) {
        UserBean bean = App.getCurrentUser();
        // The suffix is "@" followed by the current user's account, so account "org1" shows
        // "@org1".
        tvSuffix.setText(String.format("@%s", bean.userAccount));

        UserRealName realNameInfo = bean.realNameInfo;
        // For unverified users the stub stays uninflated and every real-name view field remains
        // null.
        if (realNameInfo != null && realNameInfo.isRealName()) {
            ViewStub layout = findViewById(R.id.layout);
            View realName = layout.inflate();
            bindRealNameViews(realName);
        }

        etAccount.setOnFocusChangeListener(this::onAccountFocusChanged);
    }

    /**
     * Static so the detail screen can reuse it. Only the account detail text goes to the
     * clipboard, not the instruction line in front of it. Both buttons forward to the listener
     * when one is given.
     */
    public static DialogBuilder buildAccountInfoDialog(String account, DialogInterface.OnClickListener listener) {
        String text = String.format("账号类型：机构账号\n账号：%s\n初始密码：a123456\n请登录公证云后进行账号激活", account);
        String message = "请复制以下文字给账号使用者\n" + text;
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        // Characters 0 to 13 are exactly the 13-character instruction line, ending before its
        // newline.
        builder.setSpan(new ForegroundColorSpan(0xFFFF596D), 0, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //高亮首行提示
        return new DialogBuilder().setLayout(R.layout.dialog_sign_layout).setStyle(R.style.DialogTranslucent)
                .setCancelable(false).setTitle("子账号还未激活").setMessage(builder).setCanceledOnTouchOutside(true)
                .setPositiveButton("复制", (dialog, which) -> {
                    ClipboardManager manager = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    // If no clipboard service is returned, only a failure toast is shown, and the
                    // listener still runs afterwards.
                    if (manager == null) {
                        ToastUtils.show("复制失败");
                    } else {
                        ClipData clipData = ClipData.newPlainText("", text);
                        manager.setPrimaryClip(clipData);
                        ToastUtils.show("复制成功");
                    }
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }).setNegativeButton("完成", (dialog, which) -> {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                });
    }
}
