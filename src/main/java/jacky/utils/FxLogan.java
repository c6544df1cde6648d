/*
 * Writes each message to both Logger and Logan, tagging the Logan entry with type 2.
 */
package jacky.utils;

import com.dianping.logan.Logan;
import com.zenvatro.log.Logger;

public class FxLogan {

    public static void w(String log) {
        Logger.w(log);
        Logan.w(log, 2);
    }
}
