/*
 * An input box that shows a clear icon on its right while it holds text and empties itself when a
 * touch is released over that icon. A TextWatcher keeps isShowingClear and the right compound
 * drawable matched to whether the text is empty, and onTouchEvent checks that flag so a tap clears
 * the text only when the icon is visible. The icon comes from the first styleable attribute, or a
 * bundled resource if that attribute is absent.
 */
package jacky.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.pro.R;

import common.util.view.DensityUtil;

/**
 * 自带删除键的输入框
 */
public class EditTextClear extends AppCompatEditText {
    private boolean isShowingClear;
    private Drawable clearDrawable;
    public EditTextClear(@NonNull Context context) {
        super(context);
        initView(context,null);
    }

    public EditTextClear(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public EditTextClear(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
    private void initView(Context context, AttributeSet attrs){

        //获取自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditTextClear);
        // Index 0 of the EditTextClear styleable holds the custom clear icon.
        clearDrawable = ta.getDrawable(0);
        if (clearDrawable == null) {
            clearDrawable=getResources().getDrawable(R.mipmap.ic_clear_delete);
        }

        setHintTextColor(0xffbbbbbb);
        // The icon starts hidden before the watcher is attached.
        setDrawableRight(false);
        addTextChangedListener(textWatcher);//监听字符变化
        // Right padding falls back to 15dp only when none was given, so the icon is not flush with
        // the edge.
        setPadding(getPaddingLeft(),getPaddingTop(),
                getPaddingRight()==0?DensityUtil.dp2px(getContext(),15):getPaddingRight(),
                getPaddingBottom());
        ta.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                boolean isClean=false;
                // The hit zone runs from 30 raw pixels left of the total right padding, which
                // includes the icon and its gap, to the right edge; with width 600 and total right
                // padding 100, a release between x 470 and 600 counts.
                if(event.getX()>getWidth() - getTotalPaddingRight()-30
                        && event.getX()<getWidth()){
                    isClean=true;
                }

                if(isShowingClear && isClean){
                    setText("");//清除输入框
                }
                break;
        }
        // The event is still passed to the superclass, so normal cursor and focus handling
        // continue after clearing.
        return super.onTouchEvent(event);
    }

    public void setDrawableRight(boolean isShowRight) {
        isShowingClear=isShowRight;
        if (isShowRight) {
            // setCompoundDrawables draws nothing without bounds, so the icon's intrinsic size is
            // set first.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
            //右侧删除键占本段的宽度
            setCompoundDrawables(getCompoundDrawables()[0],//左
                    getCompoundDrawables()[1],//上
                    clearDrawable,//右
                    getCompoundDrawables()[3]);//下
            //自定义文字和删除按钮之间的间隙
            setCompoundDrawablePadding(getCompoundDrawablePadding()==0?DensityUtil.dp2px(getContext(),5):getCompoundDrawablePadding());
        } else {

            setCompoundDrawables(getCompoundDrawables()[0],//左
                    getCompoundDrawables()[1],//上
                    null,//右
                    getCompoundDrawables()[3]);//下
        }
    }

    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The drawable is changed only when moving between empty and non-empty text, not on
            // every keystroke.
            if(s.length()==0){
                if (EditTextClear.this.isShowingClear){
                    EditTextClear.this.setDrawableRight(false);
                }
            }else{
                if (!EditTextClear.this.isShowingClear){
                    EditTextClear.this.setDrawableRight(true);
                }
            }
        }
    };//监听字符变化
}
