package core.app.ui.model;

/**
 * 可勾选的预设选项（变量的预设值之一）
 */
public class CheckItemBean {

    /** 选项文字 */
    public String text;

    /** 是否选中 */
    public boolean checked;
}
