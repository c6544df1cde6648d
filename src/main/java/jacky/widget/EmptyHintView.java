/*
 * A placeholder shown when there is no data: it inflates a layout with an icon, an upper and a
 * lower text and a bottom icon, and styles them from attributes. Chainable setters change the
 * texts and icon later. A view without an id gets a fixed one, so other code can look it up by
 * that id.
 */
package jacky.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;

import com.telrevex.pro.R;

import com.lib.util.ActivityNavigator;

/**
 * 通用的空数据提示组件
 */
public class EmptyHintView extends FrameLayout {
    private ImageView iconView;
    private TextView upHintView,downHintView;
    private ImageView bottomIconView;
    public EmptyHintView(@NonNull Context context) {
        super(context);
        initAttributes(context,null);
    }

    public EmptyHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    public EmptyHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // View.NO_ID is -1, so only a view with no id from XML or code gets the fixed id.
        if(getId()<=0){
            setId(R.id.empty_hint_view);
        }
        //自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmptyHintView);
        // Attributes are read by raw index: 5 and 1 are the upper and lower texts, 6 and 2 their
        // colours, 7 and 3 their sizes, 0 the icon and 4 the bottom-icon flag.
        String uphint=ta.getString(5);
        String downhint=ta.getString(1);
        int upcolor=ta.getColor(6,0xff404040);
        int downColor=ta.getColor(2,0xff404040);
        // A size of 0 means none was given and keeps the layout's own text size.
        int upsize=ta.getDimensionPixelSize(7,0);
        int downsize=ta.getDimensionPixelSize(3,0);
        int drawable=ta.getResourceId(0,R.mipmap.ic_tip3);
        boolean showBottomTip=ta.getBoolean(4,true);

        // All values are copied into locals, so the array can be recycled before inflation.
        ta.recycle();

        LayoutInflater.from(context).inflate(R.layout.empty_hint_view_layout, this, true);
        iconView= (ImageView) ActivityNavigator.findView(this,R.id.iv_hint);
        upHintView= (TextView) ActivityNavigator.findView(this,R.id.tv_up_hint);
        downHintView= (TextView) ActivityNavigator.findView(this,R.id.tv_down_hint);
        bottomIconView= (ImageView) ActivityNavigator.findView(this,R.id.iv_bottom_hint);
        // Without an upper text the layout's text stays, but the colour is always applied.
        if(!TextUtils.isEmpty(uphint))upHintView.setText(uphint);
        upHintView.setTextColor(upcolor);
        if(upsize!=0)upHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,upsize);

        // The lower text is hidden when no text is given.
        if(!TextUtils.isEmpty(downhint)){
            downHintView.setText(downhint);
            downHintView.setVisibility(VISIBLE);
        }else downHintView.setVisibility(GONE);
        downHintView.setTextColor(downColor);
        if(downsize!=0)downHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,downsize);

        // Defaults to ic_tip3, so the layout icon is replaced unless the attribute resolves to 0.
        if(drawable!=0)iconView.setImageResource(drawable);
        bottomIconView.setVisibility(showBottomTip? VISIBLE:GONE);
    }

    /**
     * 更改上面文字
     */
    public EmptyHintView setUpHint(CharSequence uphint){
        // Empty text clears the label but does not change its visibility: a hidden view stays
        // hidden and a visible one stays visible with no text.
        if(!TextUtils.isEmpty(uphint)){
            upHintView.setVisibility(VISIBLE);
        }
        upHintView.setText(uphint);
        return this;
    }

    /**
     * 更改下面文字
     */
    public EmptyHintView setDownHint(CharSequence downHint){
        // Non-empty text also shows the lower text that initAttributes hid when none was given.
        if(!TextUtils.isEmpty(downHint)){
            downHintView.setVisibility(VISIBLE);
        }
        downHintView.setText(downHint);
        return this;
    }

    /**
     * Takes one of View.VISIBLE, INVISIBLE or GONE.
     */
    public EmptyHintView setIconVisibility(int visibility){
        iconView.setVisibility(visibility);
        return this;
    }

    /**
     * 修改图标样式
     */
    public EmptyHintView setIconRes(@DrawableRes int drawable){
        iconView.setImageResource(drawable);
        return this;
    }
}
