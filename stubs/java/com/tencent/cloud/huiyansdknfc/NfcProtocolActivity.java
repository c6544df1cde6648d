// Stand-in for Tencent Huiyan NFC SDK: the screen with the user agreement of the NFC ID-card check, opened from the guide screen; a tap anywhere closes it.
package com.tencent.cloud.huiyansdknfc;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

public class NfcProtocolActivity extends Activity {

    static final String PROTOCOL_TEXT = "身份证NFC识别服务授权协议\n\n"
            + "为核验您的身份，本服务将通过手机NFC功能读取您本人居民身份证芯片中的信息，"
            + "并将读取结果加密后提交至身份核验服务进行比对。读取的信息仅用于本次身份核验，"
            + "不会用于其他用途。\n\n"
            + "继续操作即表示您同意上述信息的读取与使用。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(this);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setTextColor(0xFF333333);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setText(PROTOCOL_TEXT);
        text.setOnClickListener(v -> finish());
        scrollView.addView(text);
        setContentView(scrollView);
    }
}
