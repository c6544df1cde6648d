package com.telrevex.pro.ui.interview.video.service;

import java.util.Collection;

/**
 * 视频面谈服务层的参数校验与转换工具。
 */
public final class Utils {

    private Utils() {
    }

    /** null、空串或只含空白字符时为 true。 */
    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** null 或没有元素时为 true。 */
    public static boolean isNullOrEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    /** 把服务端返回的数字字符串转成 int，无法解析时返回 defValue。 */
    public static int parseInt(String value, int defValue) {
        if (isNullOrBlank(value)) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
