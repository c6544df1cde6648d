/*
 * Lists the .jpg, .jpeg and .png files in the image cache directory, newest first, as rows that
 * can be restored as evidence.
 */
package com.app.ui.base.evidence;

import com.telrevex.pro.ui.main.RestoreEvidActivity;

import helper.util.FileUtils;

import java.io.File;
import java.util.LinkedList;

/**
 * 拍照证据文件（图片缓存目录中的图片）
 */
public class ImageEvidenceLoader extends EvidenceLoader {

    public ImageEvidenceLoader(RestoreEvidActivity activity) {
        super(activity);
    }

    @Override
    protected LinkedList<File> listFiles() {
        LinkedList<File> files = new LinkedList<>();
        addFiles(files, FileUtils.getImageCacheDir(), f -> {
            // The name is lower-cased first, so A.JPG also matches; directories are skipped.
            String name = f.getName().toLowerCase();
            return f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
        });
        return files;
    }

    @Override
    protected int evidType() {
        return 5;
    }
}
