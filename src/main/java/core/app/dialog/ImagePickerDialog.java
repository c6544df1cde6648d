/*
 * Builds a bottom-anchored chooser of plain text rows and starts either the camera or a document
 * picker for a result, hiding itself meanwhile so the fragment is still there to receive it. The
 * result becomes a file in the cache's pictures folder: the camera's output file, a JPEG of the
 * thumbnail it returned, or a byte copy of the picked content. Success dismisses the chooser and
 * hands the path to the callback. Cancellation closes it quietly, and any failure closes it with a
 * toast. The type set before showing names both the title row and the files.
 */
package core.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import common.util.ToastUtils;

/**
 * Bottom choice of where a picture comes from: the camera or the gallery. The picture is copied
 * into the app's cache and its path given to the callback; rounded is true for a camera photo
 * (shown as a rounded preview), false for a gallery picture.
 * The type ("portrait" or "emblem" side of an ID card, or any other) names the picture in the
 * title and in the file name.
 */
public class ImagePickerDialog extends DialogFragment {

    public interface Callback {
        void onPicked(String path, boolean rounded);
    }

    private static final int REQUEST_CAMERA = 0x7B01;
    private static final int REQUEST_GALLERY = 0x7B02;

    /**
     * Stays "image" when setType gets null or empty text.
     */
    private String type = "image";
    private Callback callback;
    /**
     * Set by openCamera and read in onActivityResult; null when no file provider could share it.
     */
    private File cameraFile;

    public void setType(String type) {
        if (!TextUtils.isEmpty(type)) {
            this.type = type;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    protected String getTitle() {
        if ("portrait".equals(type)) {
            return "上传身份证人像面";
        }
        if ("emblem".equals(type)) {
            return "上传身份证国徽面";
        }
        return "选择图片";
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(row(context, getTitle(), 0xFF9E9E9E, null));
        root.addView(row(context, "拍照", 0xFF212121, v -> openCamera()));
        root.addView(row(context, "从相册选择", 0xFF212121, v -> openGallery()));
        root.addView(row(context, "取消", 0xFF717171, v -> dismissAllowingStateLoss()));
        dialog.setContentView(root);
        // Bottom gravity with full width and wrapped height turns the rows into a strip along the
        // bottom of the screen.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static TextView row(Context context, String text, int color, View.OnClickListener click) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        if (click != null) {
            view.setOnClickListener(click);
        }
        return view;
    }

    private void openCamera() {
        Context context = requireContext();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh file for each attempt, so a retake does not write over an earlier picture.
        cameraFile = newFile(context);
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            // No file provider: the camera returns a small picture in the result instead.
            cameraFile = null;
        }
        // Checked after the output extra is set. Without a matching camera app, the chooser stays
        // shown and a toast appears.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtils.show("没有可用的相机");
            return;
        }
        hideWhileAway();
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // OPENABLE limits the results to content that openInputStream can read, which the copy in
        // onActivityResult needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (intent.resolveActivity(requireContext().getPackageManager()) == null) {
            ToastUtils.show("没有可用的相册");
            return;
        }
        hideWhileAway();
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * The fragment stays added until the picture comes back, so the result reaches it.
     */
    private void hideWhileAway() {
        if (getDialog() != null) {
            getDialog().hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        // Any result other than OK, such as backing out of the camera, closes the chooser without
        // calling the callback.
        if (resultCode != Activity.RESULT_OK) {
            dismissAllowingStateLoss();
            return;
        }
        Context context = getContext();
        String path = null;
        try {
            if (requestCode == REQUEST_CAMERA) {
                // length() is 0 for both a missing file and an empty one, so when the camera wrote
                // nothing to the file, the thumbnail in the result is used instead.
                if (cameraFile != null && cameraFile.length() > 0) {
                    path = cameraFile.getAbsolutePath();
                } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    // The thumbnail is written as a JPEG at quality 95 to a new cache file.
                    File file = newFile(context);
                    try (OutputStream out = new FileOutputStream(file)) {
                        ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, out);
                    }
                    path = file.getAbsolutePath();
                }
            } else if (data != null && data.getData() != null) {
                // Gallery content arrives as a Uri; copying it gives the callback a plain file
                // path.
                File file = newFile(context);
                try (InputStream in = context.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read returns no more bytes.
                    while (in != null && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                path = file.getAbsolutePath();
            }
        } catch (Exception e) {
            // Any failure while reading or writing, including a refused Uri, ends in the failure
            // toast below.
            path = null;
        }
        if (path == null) {
            dismissAllowingStateLoss();
            ToastUtils.show("获取图片失败");
            return;
        }
        // The rounded flag passed on is true exactly for camera results.
        onPicturePicked(path, requestCode == REQUEST_CAMERA);
    }

    /**
     * The picture is ready at path; closes the picker and tells the callback.
     */
    protected void onPicturePicked(String path, boolean fromCamera) {
        // The chooser is dismissed before the callback runs, so it is already closing when the
        // callback sees the path.
        dismissAllowingStateLoss();
        if (callback != null) {
            callback.onPicked(path, fromCamera);
        }
    }

    private File newFile(Context context) {
        File dir = new File(context.getCacheDir(), "pictures");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For example, type "portrait" gives pictures/portrait_<current millis>.jpg in the cache.
        return new File(dir, type + "_" + System.currentTimeMillis() + ".jpg");
    }
}
