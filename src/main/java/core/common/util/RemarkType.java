/*
 * Holds the three save modes as int constants. Type is a source-only IntDef, so build-time checks
 * can require an annotated int to be one of them.
 */
package core.common.util;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 备注编辑页的保存方式
 */
public final class RemarkType {

    /** 先存本地，再提交未送存的证据 */
    public static final int LOCAL = 1;
    /** 只更新服务器 */
    public static final int SERVER = 2;
    /** 更新服务器，附带额外参数（例如案件名称修改带案件描述） */
    public static final int SERVER_WITH_PARAMS = 3;

    /**
     * With SOURCE retention the annotation is checked only when building and is absent from the
     * compiled classes.
     */
    @IntDef({LOCAL, SERVER, SERVER_WITH_PARAMS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    private RemarkType() {
    }
}
