// Stand-in for Meituan Logan: told how an upload of a day's log went (HTTP code and body; -1 when it could not be sent).
package com.dianping.logan;

public interface SendLogCallback {
    void onLogSendCompleted(int statusCode, byte[] data);
}
