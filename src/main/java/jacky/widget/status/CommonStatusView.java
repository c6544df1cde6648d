/*
 * Builds a centered, vertically stacked placeholder panel on a white background, with an image on
 * top and a centered text line below it. Callers replace the image and text through the two
 * setters. The constructor must create the image view before calling setIconResource, because that
 * setter writes straight to the view.
 */
package jacky.widget.status;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevex.pro.R;
import com.zenvatro.util.AppUtil;

/**
 * A Common Status View
 */

public class CommonStatusView extends LinearLayout {
    private ImageView iconView;
    private TextView descTextView;

    public CommonStatusView(Context context) {
        super(context);

        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);

        //icon
        iconView = new ImageView(context);
        setIconResource(R.mipmap.ic_none_party);
        addView(iconView);

        //desc
        descTextView = new TextView(context);
        descTextView.setTextColor(0xff606060);
        descTextView.setTextSize(15);
        descTextView.setGravity(Gravity.CENTER);
        // The text spans the parent's width so that its centered gravity also centers wrapped
        // lines; the two side margins and the top margin come from AppUtil.dip2px with 15, 15 and
        // 22.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(AppUtil.dip2px(getContext(), 15));
        lp.setMarginEnd(AppUtil.dip2px(getContext(), 15));
        lp.topMargin = AppUtil.dip2px(getContext(), 22);
        descTextView.setLayoutParams(lp);
        addView(descTextView);
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
    }

    public void setDescription(String text) {
        descTextView.setText(text);
    }
}
