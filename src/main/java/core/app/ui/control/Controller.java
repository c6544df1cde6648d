package core.app.ui.control;

import app.core.helper.task.ActionController;

/**
 * 打开中的查看界面的控制者；close 关闭它（同 {@link ActionController}）
 */
public interface Controller extends ActionController {
}
