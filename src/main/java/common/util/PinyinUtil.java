/*
 * Holds one eagerly built instance whose toPinyin forwards to the PinyinUtils singleton, so both
 * entry points give the same text.
 */
package common.util;

/**
 * Chinese in pinyin, see {@link PinyinUtils}.
 */
public final class PinyinUtil {

    private static final PinyinUtil INSTANCE = new PinyinUtil();

    private PinyinUtil() {
    }

    public static PinyinUtil getInstance() {
        return INSTANCE;
    }

    public String toPinyin(String text) {
        return PinyinUtils.getInstance().toPinyin(text);
    }
}
