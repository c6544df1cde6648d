/*
 * Renders a list of names into a TextView, one name per line, and makes each name with a non-empty
 * matching URL a tappable link that opens the video page with that URL and the name as its title;
 * names without a URL stay plain text.
 */
package app.base.ui.common.media;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.telrevex.pro.ui.web.WebVideoActivity;

/**
 * 在文本控件中列出视频 / 文件名，点击名称打开对应地址（视频用视频页播放）
 */
public final class MediaHelper {

    private MediaHelper() {
    }

    /**
     * 同 bind，view 须为 TextView
     */
    public static void bindFiles(View view, String[] names, String[] urls) {
        if (view instanceof TextView) {
            bind((TextView) view, names, urls);
        }
    }

    public static void bind(TextView view, String[] names, String[] urls) {
        if (view == null) {
            return;
        }
        // A null or empty names array shows "无" and removes the movement method, so links left
        // over from an earlier list stop reacting to taps.
        int count = names == null ? 0 : names.length;
        if (count == 0) {
            view.setText("无");
            view.setMovementMethod(null);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < count; i++) {
            // A blank name falls back to "视频" plus its 1-based index, so an empty third name shows
            // as 视频3.
            String name = TextUtils.isEmpty(names[i]) ? "视频" + (i + 1) : names[i];
            // urls may be null or shorter than names; any name past its end gets no link.
            String url = urls != null && i < urls.length ? urls[i] : null;
            if (text.length() > 0) {
                text.append('\n');
            }
            // start marks where this name begins, so the span covers only the name and not the
            // newline appended before it.
            int start = text.length();
            text.append(name);
            if (!TextUtils.isEmpty(url)) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        WebVideoActivity.start(widget.getContext(), url, name);
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(text);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan; without it
        // onClick never fires.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
