/*
 * Converts Han characters to unspaced lowercase Latin letters through one ICU Transliterator,
 * created together with the lazily built singleton. The constructor only builds it on Android 10
 * and later, and turns a failure to load the rules into a null field. When the field is null,
 * toPinyin returns its input unchanged, or an empty string for null.
 */
package common.util;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Writes Chinese names in pinyin (without tones or spaces), for sorting and searching contacts.
 * Uses the system's ICU transliteration (Android 10 and later); on older systems the text is
 * returned as it is.
 */
public final class PinyinUtils {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile PinyinUtils instance;

    /**
     * Typed as Object and cast only in toPinyin after a null check, so the ICU class is used there
     * only when the constructor managed to build it.
     */
    private final Object transliterator;

    private PinyinUtils() {
        Object t = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // Han-Latin/Names gives the name readings of the characters, and Latin-ASCII then
                // strips the tone marks to plain letters.
                t = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");
            } catch (RuntimeException e) {
                t = null;
            }
        }
        transliterator = t;
    }

    public static PinyinUtils getInstance() {
        if (instance == null) {
            synchronized (PinyinUtils.class) {
                if (instance == null) {
                    instance = new PinyinUtils();
                }
            }
        }
        return instance;
    }

    /** "张三" gives "zhangsan"; letters and digits stay as they are. */
    public String toPinyin(String text) {
        if (TextUtils.isEmpty(text) || transliterator == null) {
            return text == null ? "" : text;
        }
        String latin = ((Transliterator) transliterator).transliterate(text);
        // For 张三, transliterate already returns "zhang san". Removing spaces and lowercasing with
        // Locale.ROOT then gives one key, free of locale-specific case rules.
        return latin.replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
