/*
 * Helpers that format millisecond timestamps, split a URL into its base and its query parameters,
 * parse date strings into epoch milliseconds and split text while dropping empty pieces.
 */
package jacky.utils;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zenvatro.log.Logger;
import com.zenvatro.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StringUtils {

    public static String formatCurrentTime(String format) {
        return StringUtil.formatMillisTime(format, System.currentTimeMillis());
    }

    /**
     * Zero or negative times give an empty string instead of a formatted epoch date.
     */
    public static String formatTime(String format, long milliseconds) {
        if (milliseconds > 0) {
            return StringUtil.formatMillisTime(format, milliseconds);
        }
        return "";
    }

    /**
     * The part before the first '?' is stored under the key "&url&", or the whole URL when there
     * is no '?'. Each name=value pair follows, later duplicates overwrite earlier ones and values
     * are not decoded. For "a/b?x=1&y" the map is {&url&=a/b, x=1, y=}. Only the text between the
     * first and second '=' is kept as the value.
     */
    public static Map<String, String> parseUrlParams(String url) {
        if (TextUtils.isEmpty(url)) return Collections.emptyMap();
        Map<String, String> map = new ArrayMap<>();
        int index = url.indexOf('?');
        if (index == -1) {
            map.put("&url&", url);
            return map;
        }
        map.put("&url&", url.substring(0, index));
        url = url.substring(index + 1);
        String[] params = url.split("&");
        for (String param : params) {
            String[] strings = param.split("=");
            map.put(strings[0], strings.length > 1 ? strings[1] : "");
        }
        return map;
    }

    /**
     * Returns 0 when the text cannot be parsed with the given pattern.
     */
    public static long parseDateString(String date, String format) {
        long time = 0;
        try {
            Date dateObj = new SimpleDateFormat(format, Locale.CHINESE).parse(date);
            if (dateObj != null) {
                time = dateObj.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * An all-digit string is taken as raw milliseconds. Any other string is parsed with the
     * pattern, and if that fails the text is handed to StringUtil.parseLong instead.
     */
    public static long parseFormatTime(String format, String date) {
        if (TextUtils.isEmpty(date)) return 0L;
        if (TextUtils.isDigitsOnly(date)) return StringUtil.parseLong(date);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINESE);
        try {
            return dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            Logger.e(e);
        }
        return StringUtil.parseLong(date);
    }

    /**
     * Empty tokens from leading or adjacent separators are removed, so splitting ",a,,b" on ","
     * gives [a, b]. A null string or an empty regex yields an immutable empty list.
     */
    public static List<String> commonSplit(String string, String regex) {
        if (string == null || TextUtils.isEmpty(regex)) return Collections.emptyList();
        List<String> list = new ArrayList<>(Arrays.asList(string.split(regex)));
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            if (TextUtils.isEmpty(it.next())) {
                it.remove();
            }
        }
        return list;
    }

}
