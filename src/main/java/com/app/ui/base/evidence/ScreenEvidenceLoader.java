/*
 * Lists every subdirectory of the screen cache as one row, newest first. A row is matched by its
 * directory name, which collectOwners also records as each evidence file's parent folder.
 */
package com.app.ui.base.evidence;

import com.telrevex.pro.ui.main.RestoreEvidActivity;

import helper.util.FileUtils;

import java.io.File;
import java.util.LinkedList;

/**
 * 录屏证据（录屏缓存目录下每次录制一个目录，内有同名 .mp4）
 */
public class ScreenEvidenceLoader extends EvidenceLoader {

    public ScreenEvidenceLoader(RestoreEvidActivity activity) {
        super(activity);
    }

    @Override
    protected LinkedList<File> listFiles() {
        LinkedList<File> files = new LinkedList<>();
        addFiles(files, FileUtils.getScreenCacheDir(), File::isDirectory);
        return files;
    }

    @Override
    protected int evidType() {
        return 15;
    }
}
