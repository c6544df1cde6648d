/*
 * Abstract contract for interview data, with one lazily built shared instance. Callers get it
 * through get(), and each method returns an RxJava Observable of a ResponseBody covering invitees,
 * opening a video interview, a video list or an interviewee queue.
 */
package com.telrevex.pro.ui.interview.service;

import com.telrevex.http.ResponseBody;
import com.telrevex.pro.ui.interview.service.bean.InterviewerListModel;
import com.telrevex.pro.ui.interview.service.bean.OpenInterviewResult;
import com.telrevex.pro.ui.interview.video.service.bean.InterviewerVideoItemBean;
import com.telrevex.pro.ui.interview.video.service.bean.VideoQueueItemBean;

import io.reactivex.Observable;

import java.util.List;

public abstract class InterviewService {

    /**
     * Double-checked locking: the outer null test skips the lock once built, and the inner test
     * stops two racing threads both constructing InterviewServiceImpl.
     */
    public static InterviewService get() {
        if (INSTANCE == null) {
            synchronized (InterviewService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InterviewServiceImpl();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Volatile, so a thread passing the unlocked null check sees a fully constructed instance.
     */
    private static volatile InterviewService INSTANCE;

    public abstract Observable<ResponseBody<InterviewerListModel>> getInviteeListModel(String notaryFileId);

    public abstract Observable<ResponseBody<OpenInterviewResult>> getVideoOrderNoByTalkNotary(String notaryFileId,
                                                                                              String notaryId, String notaryName);

    public abstract Observable<ResponseBody<List<InterviewerVideoItemBean>>> getVideoList(String notaryId);

    public abstract Observable<ResponseBody<List<VideoQueueItemBean>>> getIntervieweeList();

}
