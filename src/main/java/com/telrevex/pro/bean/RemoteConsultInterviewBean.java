/*
 * Holds a remote consult or interview record and its video list, and lazily splits that list into
 * two parallel arrays of file names and URLs. Both getters share setVideoUrl, which fills the two
 * arrays together, so index i in each array refers to the same video.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.util.List;

public class RemoteConsultInterviewBean implements Unproguard {

    public String endTime, notaryName, startTime, consultInterviewResult, type, subjectName;
    public long consultInterviewId;
    public List<ConsultInterviewVideo> consultInterviewVideos;

    private String[] _urls;
    private String[] _videos;

    /**
     * With a null or empty list it returns early and leaves both arrays null, so the getters
     * return null and try again on the next call.
     */
    private void setVideoUrl() {
        int count = consultInterviewVideos != null ? consultInterviewVideos.size() : 0;
        if (count == 0) {
            return;
        }
        _videos = new String[count];
        _urls = new String[count];
        for (int i = 0; i < count; i++) {
            ConsultInterviewVideo v = consultInterviewVideos.get(i);
            _videos[i] = v.fileName;
            _urls[i] = v.videoUrl;
        }
    }

    public String[] getVideoNames() {
        if (_videos != null) {
            return _videos;
        }
        setVideoUrl();
        return _videos;
    }

    public String[] getVideoUrls() {
        if (_urls != null) {
            return _urls;
        }
        setVideoUrl();
        return _urls;
    }

    public boolean isConsultType() {
        return "1".equals(type);
    }

    public static class ConsultInterviewVideo implements Unproguard {
        public String fileName, videoUrl;

    }
}
