/*
 * Wraps one view; getView returns the same instance that was passed in.
 */
package core.app.guide.tips;

import android.view.View;

/**
 * 功能引导中显示在高亮目标下方的说明视图
 */
public class TipsView {

    private final View view;

    public TipsView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
