package jacky.widget.status;

/**
 * Integer codes for the container's states: CONTENT is zero, and NONE, EMPTY, ERROR and LOADING
 * are distinct negative values.
 */
public class ViewStatus {
    /**
     * 缺省
     */
    public static final int NONE = -1;
    /**
     * 0 正常视图
     */
    public static final int CONTENT = 0;
    /**
     * 空
     */
    public static final int EMPTY = -2;
    /**
     * 错误
     */
    public static final int ERROR = -3;
    /**
     * 加载中
     */
    public static final int LOADING = -4;
}
