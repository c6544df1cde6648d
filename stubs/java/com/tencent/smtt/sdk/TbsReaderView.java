// Stand-in for Tencent X5 (TBS) document reader: opens PDF files with the system PdfRenderer (one image per page); other formats are not supported.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;

public class TbsReaderView extends FrameLayout {
    /** Action code passed to the callback when a file cannot be shown. */
    public static final int ACTION_OPEN_FAILED = 5045;

    private final ReaderCallback callback;
    private final LinearLayout pages;

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
        ScrollView scroll = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        addView(scroll);
    }

    /** True when files with this extension can be opened. */
    public boolean preOpen(String fileExt, boolean downloadPlugin) {
        // Only pdf is accepted in this stub and downloadPlugin is ignored, while the X5 reader
        // also opens formats such as doc, xls, ppt and txt.
        return "pdf".equalsIgnoreCase(fileExt);
    }

    /** Shows the file at the bundle's "filePath"; a failure is reported to the callback. */
    public void openFile(Bundle bundle) {
        pages.removeAllViews();
        String path = bundle == null ? null : bundle.getString("filePath");
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            int width = Math.max(getResources().getDisplayMetrics().widthPixels, 1);
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, width * page.getHeight() / Math.max(page.getWidth(), 1));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(getContext());
                    image.setAdjustViewBounds(true);
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (callback != null) {
                callback.onCallBackAction(ACTION_OPEN_FAILED, path, e.getMessage());
            }
        }
    }

    public void onStop() {
        pages.removeAllViews();
    }
}
