/*
 * Two callbacks around one highlight, each given the ShowCaseView involved.
 */
package core.app.guide.listener;

import com.telrevex.heightlight.ShowCaseView;

/**
 * 功能引导（高亮）的显示 / 隐藏回调
 */
public interface ShowCaseListener {
    void onShow(ShowCaseView showCaseView);

    void onHide(ShowCaseView showCaseView);
}
