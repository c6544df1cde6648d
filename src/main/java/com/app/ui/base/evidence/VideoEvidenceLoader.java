/*
 * Merges the .mp4 files from the video cache directory and from the activity's internal files
 * directory into one list.
 */
package com.app.ui.base.evidence;

import com.telrevex.pro.ui.main.RestoreEvidActivity;

import helper.util.FileUtils;

import java.io.File;
import java.util.LinkedList;

/**
 * 录像证据文件（视频缓存目录和应用内部目录中的 .mp4）
 */
public class VideoEvidenceLoader extends EvidenceLoader {

    public VideoEvidenceLoader(RestoreEvidActivity activity) {
        super(activity);
    }

    @Override
    protected LinkedList<File> listFiles() {
        LinkedList<File> files = new LinkedList<>();
        addFiles(files, FileUtils.getVideoCacheDir(), f -> f.isFile() && f.getName().endsWith(".mp4"));
        // This second addFiles re-sorts the merged list, so both folders are ordered together by
        // time; the .mp4 check is case-sensitive.
        addFiles(files, activity.getFilesDir(), f -> f.isFile() && f.getName().endsWith(".mp4"));
        return files;
    }

    @Override
    protected int evidType() {
        return 6;
    }
}
