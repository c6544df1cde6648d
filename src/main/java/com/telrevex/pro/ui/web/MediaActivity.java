/*
 * Shows one image full screen in a zoomable ScaleImageView, with a close button over it, loading
 * the address from the "url" extra through Glide. start() is the entry point that puts the address
 * into the intent. Before loading, an http or https address gets the current user's token added as
 * a query parameter when it does not already carry a non-empty one.
 */
package com.telrevex.pro.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import jacky.widget.ScaleImageView;

public class MediaActivity extends Activity {

    /**
     * Returns the url unchanged when its token parameter is present and non-empty; otherwise it
     * appends one, using an empty value when no user is signed in. For example, "a.png?x=1" with
     * user token "abc" becomes "a.png?x=1&token=abc".
     */
    private String appendToken(String url) {
        Uri uri = Uri.parse(url);
        String token = uri.getQueryParameter("token");
        UserBean user = App.getCurrentUser();

        if (token == null || token.length() == 0) {
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("token", user == null ? "" : user.token);
            uri = builder.build();
            return uri.toString();
        }
        return url;
    }

    private void onCloseClicked(View v) {
        onBackPressed();
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 去掉状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        FrameLayout vitem_preview = new FrameLayout(this);
        ScaleImageView image = new ScaleImageView(this);

        ImageView bt = new ImageView(this);
        bt.setImageResource(R.mipmap.ic_clear);
        bt.setPadding(20, 20, 20, 20);
        bt.setOnClickListener(v -> onCloseClicked(v));

        vitem_preview.addView(image);
        // Added after the image so the button draws on top of it; -2 is wrap_content, and with no
        // gravity the FrameLayout puts it in the top-left corner.
        vitem_preview.addView(bt, new FrameLayout.LayoutParams(-2, -2));

        setContentView(vitem_preview);

        String url = getIntent().getStringExtra("url");
        // Only strings beginning with "http" (which covers https) get a token; null or any other
        // scheme is passed to Glide as it is.
        if (url != null && url.startsWith("http")) {
            url = appendToken(url);
        }

        // The placeholder stays until the load finishes, and fitCenter scales the whole image to
        // fit inside the view.
        Glide.with(this).load(url).apply(new RequestOptions().placeholder(R.mipmap.img_load_wait).fitCenter()).into(image);
    }
}
