/*
 * Inflates a loading layout into itself and exposes its message TextView. The text comes from a
 * styled XML attribute at construction and can be replaced later through setTips or the public
 * loadingText field.
 */
package jacky.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telrevex.pro.R;

public class LoadingView extends FrameLayout {
    public TextView loadingText;

    public LoadingView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Every constructor runs this. Inflating with this view as the root attaches the layout's
     * views directly under this FrameLayout, so the TextView lookup has to come after the inflate.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View parent = layoutInflater.inflate(R.layout.loading_view, this);
        loadingText = parent.findViewById(R.id.tv_loading_text);
        TypedArray typedArray = null;
        if (attrs != null) {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingView);
        }
        // A view built in code without attrs keeps the layout's own text. With attrs, index 0 of
        // the LoadingView styleable supplies the text, and a missing value yields null, which
        // shows as empty.
        if (typedArray == null) return;
        String text = typedArray.getString(0);
        loadingText.setText(text);
        // The TypedArray goes back to the pool here and must not be read afterwards.
        typedArray.recycle();
    }

    /**
     * Relies on loadingText, which every constructor sets through initView.
     */
    public void setTips(String msg) {
        loadingText.setText(msg);
    }
}
