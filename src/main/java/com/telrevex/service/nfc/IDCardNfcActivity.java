/*
 * Runs one ID-card NFC read on a full screen and reports exactly one outcome to the listener held
 * by IdCardNFC. onCreate checks the adapter, sets up NFCTools and NFCPresenter, and reads any tag
 * NFCTools has already saved. Later tags arrive through onNewIntent, while NFCTools keeps
 * foreground dispatch on between onResume and onPause. The reported flag is shared by the success
 * path, fail, cancel and onDestroy, so whichever happens first wins and the rest stay silent.
 */
package com.telrevex.service.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;

import com.telrevex.pro.databinding.IdcardNfcActivityBinding;
import com.zenvatro.log.Logger;

import java.util.Map;

/**
 * 身份证 NFC 读卡页（{@link IdCardNFC#startIdCardNFCByYZWL} 在不用弹框时打开）：页面在前台时接管
 * NFC 标签分发，身份证靠近后用 {@link NFCPresenter} 读卡。读到后把结果交给 IdCardNFC 的监听并关闭；
 * 读失败时显示原因并继续等待；用户返回或点左上角时按“取消”回报。
 */
public class IDCardNfcActivity extends Activity {

    private IdcardNfcActivityBinding binding;
    private final NFCTools nfcTools = new NFCTools();
    private NFCPresenter presenter;
    /** 结果只回报一次（成功、取消或初始化失败） */
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = IdcardNfcActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.wbNfcGuideLeftButton.setOnClickListener(v -> cancel());
        binding.wbNfcImgfinish.setVisibility(View.GONE);

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // Without an adapter the page reports and finishes before NFCTools and the presenter are
        // set up, so presenter stays null and readCard and onDestroy skip it.
        if (adapter == null) {
            fail(NFCErrorCode.UNABLE_SUPPORT_NFC_ERROR, "当前设备不支持NFC");
            return;
        }
        // With NFC switched off only the tip changes and setup continues, but NFCTools.onResume
        // will not enable dispatch while the adapter is disabled.
        if (!adapter.isEnabled()) {
            showTips("请先在系统设置中打开NFC", null);
        } else {
            showTips("请将身份证贴近手机背面NFC感应区", "读卡过程中请勿移动身份证");
        }

        nfcTools.init(this);
        presenter = new NFCPresenter(this);
        // With progress 40 and a null remark the text is "40%"; with a remark it is the remark, a
        // space, then "40%".
        presenter.setCallback((progress, remark) ->
                binding.tipsBottom.setText(remark == null ? progress + "%" : remark + " " + progress + "%"));
        // A presenter that fails init reports INIT_NFC_ERROR, with its own error code added to the
        // message, and closes the page.
        if (!presenter.init()) {
            fail(NFCErrorCode.INIT_NFC_ERROR, "NFC读卡初始化失败(" + presenter.getErrorCode() + ")");
            return;
        }
        // 打开本页之前已经收到的标签直接读
        Intent pending = NFCTools.getTagIntent();
        if (pending != null) {
            readCard(pending);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        nfcTools.onResume(this);
    }

    @Override
    protected void onPause() {
        nfcTools.onPause(this);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent == null ? null : intent.getAction();
        // Only the three NFC discovery actions start a read; any other new intent is ignored.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            readCard(intent);
        }
    }

    private void readCard(Intent tagIntent) {
        // No read starts once a result is reported or when setup stopped early.
        if (presenter == null || reported) {
            return;
        }
        showTips("读取中，请勿移动身份证", null);
        presenter.readCard(tagIntent, new IdCardNFC.IdCardNFCResultListener() {
            @Override
            public void onLoginSuccess(Map<String, Object> resultMap) {
                if (reported) {
                    return;
                }
                reported = true;
                binding.wbNfcImgfinish.setVisibility(View.VISIBLE);
                IdCardNFC.IdCardNFCResultListener listener = listener();
                if (listener != null) {
                    listener.onLoginSuccess(resultMap);
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onLoginFailed(String code, String msg) {
                // 读失败不结束：提示后等待身份证再次靠近
                Logger.d("IDCardNfcActivity read failed", code, msg);
                showTips(msg, "请将身份证重新贴近NFC感应区");
            }
        });
    }

    private void showTips(String tips, String bottom) {
        binding.wbNfcTips.setText(tips);
        binding.wbNfcTipsBottom.setText(bottom == null ? "" : bottom);
    }

    private IdCardNFC.IdCardNFCResultListener listener() {
        return IdCardNFC.getInstance(getApplicationContext()).getIdCardNFCResultListener();
    }

    /**
     * Always shows the message and finishes, but calls the listener only if nothing was reported
     * yet, so a cancel after a success stays silent.
     */
    private void fail(String code, String msg) {
        showTips(msg, null);
        if (!reported) {
            reported = true;
            IdCardNFC.IdCardNFCResultListener listener = listener();
            if (listener != null) {
                listener.onLoginFailed(code, msg);
            }
        }
        finish();
    }

    private void cancel() {
        fail(NFCErrorCode.USER_CANCEL_NFC_ERROR, "用户取消NFC识别");
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter, then reports a cancel if no earlier result was sent, so a set
        // listener still hears back when the page goes away.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (!reported) {
            reported = true;
            IdCardNFC.IdCardNFCResultListener listener = listener();
            if (listener != null) {
                listener.onLoginFailed(NFCErrorCode.USER_CANCEL_NFC_ERROR, "用户取消NFC识别");
            }
        }
        super.onDestroy();
    }
}
