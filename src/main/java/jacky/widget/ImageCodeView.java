/*
 * An image verification-code input row: a title on the left, a single-line box of up to six
 * characters, and an image on the right showing a code fetched from the server. getCode requests a
 * key and an image URL, stores the key and loads the image, and tapping the image or calling
 * clearInput fetches a new pair. Nothing is fetched at construction, so callers must call getCode
 * before the image or key exist. getImageCode and getImageCodeKey give the typed text and its key
 * together.
 */
package jacky.widget;

import com.google.gson.JsonObject;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;
import core.app.ui.base.BaseActivity;
import common.util.view.DensityUtil;

import support.util.ImageLoader;

/**
 * 图形验证码输入框
 */
public class ImageCodeView extends FrameLayout {
    private EditText inputView;//编辑框
    private TextView titleView;//标题
    private ImageView codeImageView;
    private String imageCodeKey;

    public ImageCodeView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ImageCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageCodeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){

        // 90dp is the title's width and 45dp the height of the whole row.
        final int imgWidth=DensityUtil.dp2px(context, 90);
        int height=DensityUtil.dp2px(context, 45);
        setBackgroundColor(0xffffffff);
        //图形码标题
        titleView=new TextView(context);
        titleView.setText("图形码");
        titleView.setTextSize(14);
        titleView.setTextColor(0xff404040);
        titleView.setPadding(DensityUtil.dp2px(context,15),0,0,0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams layoutParams=new LayoutParams(imgWidth,height);
        addView(titleView,layoutParams);

        //编辑框
        inputView=new EditText(context);
        inputView.setBackground(null);
        inputView.setHint("请输入图形码");
        inputView.setTextColor(0xff404040);
        inputView.setGravity(Gravity.CENTER_VERTICAL);
        inputView.setTextSize(14);
        // Input is limited to six characters.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        inputView.setSingleLine(true);
        layoutParams=new LayoutParams(-1,height);
        // The box starts at 88dp, 2dp inside the 90dp title cell, and stops 90dp from the right
        // edge so the image has room.
        layoutParams.setMargins(DensityUtil.dp2px(context,88),0,imgWidth,0);
        layoutParams.gravity= GravityCompat.START;
        addView(inputView, layoutParams);


        int padding=DensityUtil.dp2px(context,5);
        int ihegith=DensityUtil.dp2px(context,35);
        int width=DensityUtil.dp2px(context,90);
        codeImageView=new ImageView(context);
        layoutParams=new LayoutParams(width,ihegith);
        // The 35dp image height plus 5dp top and bottom margins fills the 45dp row.
        layoutParams.setMargins(padding,padding,DensityUtil.dp2px(context,15),padding);
        layoutParams.gravity= GravityCompat.END;
        codeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(codeImageView, layoutParams);
        codeImageView.setOnClickListener(v->onCodeClick(v));
    }

    private void onCodeClick(View v){
        getCode();
    }

    /**
     * 清空图形码,并重新获取一个
     */
    public void clearInput(){
        // Clearing always fetches a new image and key along with emptying the box.
        if(inputView!=null){
            inputView.getText().clear();
            getCode();
        }
    }

    public boolean hasImageCodeKey(){
        // False until the first successful fetch has stored a non-empty key.
        return imageCodeKey!=null && imageCodeKey.length()!=0;
    }

    public void getCode(){
        // The image stays disabled while a request is in flight, so taps do not start duplicate
        // requests; onFinish enables it again.
        codeImageView.setEnabled(false);
        HttpClient.create(ApiService.class).fetchImageCode().compose(HttpClient.applySchedulers()).subscribe(new ResponseObserver<JsonObject>(){
            @Override
            public void onSuccess(JsonObject apiResponse) {
                // The key is stored before the image loads, so getImageCodeKey already returns it
                // while the image is still loading.
                imageCodeKey=getString(apiResponse, "key");
                String imgUrl = getString(apiResponse, "imgUrl");
                // The host context must be a BaseActivity or the cast throws; the returned path is
                // appended to the base address before toServerUrl.
                ImageLoader.load((BaseActivity) ImageCodeView.this.getContext(),codeImageView,HttpClient.toServerUrl("https://api.service.example"+imgUrl));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                codeImageView.setEnabled(true);
            }
        });
    }
    public String getImageCode(){
        // Returns an empty string rather than null.
        if(inputView==null)return "";
        return inputView.getText().toString();
    }

    public String getImageCodeKey(){
        return imageCodeKey;
    }
    /**
     * 设置输入框hint
     */
    public void setInputHint(CharSequence chars){
        inputView.setHint(chars);
    }

    /**
     * 设置标题
     */
    public void setTitle(CharSequence chars){
        titleView.setText(chars);
    }


}
