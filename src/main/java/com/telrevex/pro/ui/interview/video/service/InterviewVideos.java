/*
 * Static shortcuts that answer room-state questions by handing them to the InterviewSocketManager
 * singleton.
 */
package com.telrevex.pro.ui.interview.video.service;

public class InterviewVideos {
    public static boolean isRoom() {
        return InterviewSocketManager.getInstance().isRoom();
    }

    /**
     * synchronized locks InterviewVideos.class, so calls to this method run one at a time; isRoom
     * has no such lock.
     */
    public static synchronized String getProcessingVideoOrderNo() {
        return InterviewSocketManager.getInstance().getProcessingVideoOrderNo();
    }
}
