/*
 * Gives each tab a custom FrameLayout with a centered TextView and an underline ImageView at the
 * bottom, replacing TabLayout's built-in indicator. The underline color and height come from the
 * styled attributes. Its width is either indicatorWidth or, when that is 0, the measured width of
 * the tab text. The underline drawable paints only in the selected state. updateIndicatorWidth
 * resizes the underline from a tab's current text.
 */
package jacky.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.pro.R;
import com.google.android.material.tabs.TabLayout;

// 自绘Tab的样式
public class TextTabLayout extends TabLayout {
    private int indicatorHeight = 0;
    private int indicatorColor = 0;
    /**
     * Zero means each underline is as wide as its tab's text. A change only affects tabs added
     * afterwards.
     */
    private int indicatorWidth = 0;

    public TextTabLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public TextTabLayout( Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public TextTabLayout( Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextTabLayout);
        // The color defaults to 0xFF333333 and the height to 10 px.
        indicatorColor = a.getColor(R.styleable.TextTabLayout_textTabIndicatorColor, 0xFF333333);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.TextTabLayout_textTabIndicatorHeight, 10);
        a.recycle();
        // The built-in indicator is hidden because each tab draws its own in the ImageView added
        // in addTab().
        setSelectedTabIndicatorHeight(0); //隐藏自带指示条
    }

    /**
     * Each call builds new drawables, so no state is shared between tabs. The eight radii are x
     * and y pairs for the four corners, 10 px each. The intrinsic width of 200 is overridden by
     * the ImageView's layout size. Only the selected state has an item, so in any other state
     * nothing is drawn.
     */
    private Drawable getIndicatorDrawable(){
        //圆角
        float [] r = {10,10,10,10,10,10,10,10};
        RoundRectShape rr = new RoundRectShape(r, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.setIntrinsicHeight(indicatorHeight);
        drawable.setIntrinsicWidth(200);
        drawable.getPaint().setColor(indicatorColor);
        drawable.getPaint().setStyle(Paint.Style.FILL);
        StateListDrawable drawableStateList = new StateListDrawable();
        drawableStateList.addState(new int[]{android.R.attr.state_selected}, drawable);
        return drawableStateList;
    }

    // 按文字长度设置指示器宽度
    public void updateIndicatorWidth(Tab tab) {
        if ( tab == null) {
            return;
        }
        View customView = tab.getCustomView();
        if ( customView == null) {
            return;
        }
        // This relies on the layout built in addTab(): child 0 is the TextView and child 1 is the
        // ImageView. A text measuring 0 px leaves the current width unchanged.
        ViewGroup view = (ViewGroup) customView;
        View img = view.getChildAt(1);
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) ((ImageView)img).getLayoutParams();
        TextView txt = (TextView) view.getChildAt(0);
        int count = (int) txt.getPaint().measureText(tab.getText().toString());
        if ( count > 0) {
            params2.width = count;
        }
    }

    // 每个tab显示文字配下划线
    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        // The superclass adds the tab first, and the custom view is attached after that.
        super.addTab(tab, position, setSelected);
        Context context = getContext();
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParams);
        //文字
        TextView textView = new TextView(context);
        // TabLayout looks for the android.R.id.text1 id in a custom view to apply text updates to
        // it.
        textView.setId(android.R.id.text1);
        textView.setTextColor(getTabTextColors());
        // The size is in sp units, the default for setTextSize(float).
        textView.setTextSize(13);
        textView.setText(tab.getText());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Vertical margins of twice the indicator height, 20 px for a height of 10, keep the text
        // clear of the underline. The tab needs non-null text for the measurement below.
        params.topMargin = params.bottomMargin = indicatorHeight * 2;
        textView.setLayoutParams(params);
        frameLayout.addView(textView);
        //指示条
        Paint paint = textView.getPaint();
        int count = (indicatorWidth == 0 ?(int) paint.measureText(tab.getText().toString()) : indicatorWidth);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                count, indicatorHeight);
        params2.gravity = Gravity.BOTTOM | Gravity.CENTER;
        ImageView image = new ImageView(context);
        image.setBackground(getIndicatorDrawable());
        image.setLayoutParams(params2);
        frameLayout.addView(image);
        // 设置tab
        tab.setCustomView(frameLayout);
    }

    // 每个tab显示下划线宽度
    public void setTabIndicatorWidth(int width) {
        indicatorWidth = width;
    }
}
