/*
 * Contract for recording an operation log entry from a status string.
 */
package com.telrevex.pro.ui.interview.video.v2;

public interface LogRecorder {

    void recordOperateLog(String status);

}
