/*
 * Handles one evidence item's local side: a confirmed delete that goes through the server for
 * items it knows, a cache path per item, and image display. loadThumb looks for the cached image
 * first. When there is none, it downloads the image to that path and then hands the file to show.
 * show loads the image into the given view and can open a full-screen viewer whose delete button
 * calls back into the caller. The caller would then usually run onDone on an instance from
 * forEvid. Only the wrapped EvidBean is shared state; everything else is passed per call.
 */
package core.app.page.base.evid.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.EvidBean;

import common.util.ToastUtils;
import core.app.dialog.DialogBuilder;
import core.app.net.ResponseObserver;
import core.app.ui.control.Controller;
import shared.app.ui.activity.evid.detail.EvidSelector;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 线下（本地）证据：本机缓存路径、图片下载与查看、删除
 */
public final class EvidHelper {

    /**
     * 查看界面里用户要求删除当前证据时回调；controller 用于关闭查看界面
     */
    public interface OpenCallback {
        void onOpen(Controller controller);
    }

    /**
     * May be null; onDone then returns at once and never runs its done callback.
     */
    private final EvidBean evid;

    private EvidHelper(EvidBean evid) {
        this.evid = evid;
    }

    public static EvidHelper forEvid(EvidBean evid) {
        return new EvidHelper(evid);
    }

    /**
     * 删除该证据（确认后）：已送存的先在服务器删除，再清除本机记录和文件，最后执行 done
     */
    public void onDone(String mainId, String sonId, Runnable done) {
        // Both the confirmation dialog and the null check depend on a foreground activity; with
        // none, nothing is deleted and done is not run.
        Activity activity = App.getCurrentActivity();
        if (evid == null || activity == null) {
            return;
        }
        new DialogBuilder()
                .setTitle("证据删除")
                .setMessage("确定删除证据“" + (evid.evidName == null ? "" : evid.evidName) + "”吗？")
                .setPositiveButton(null, (dialog, which) -> delete(mainId, sonId, done))
                .setNegativeButton(null, null)
                .show(activity);
    }

    private void delete(String mainId, String sonId, Runnable done) {
        // A record found in the local database, or one flagged as offline, never reaches the
        // server; it is removed through EvidSelector with false, and done runs right away.
        boolean local = App.getDb().findById(EvidBean.class, evid.evidId) != null;
        if (local || evid.isOfflineEvid()) {
            EvidSelector.of(evid).delete(false);
            if (done != null) {
                done.run();
            }
            return;
        }
        // The request body is {"evidList":[{caseId, evidIds, mainUserId, sonUserId}]}, with this
        // single evidence id placed in evidIds.
        JsonObject item = new JsonObject();
        item.addProperty("caseId", evid.caseId);
        item.addProperty("evidIds", evid.evidId);
        item.addProperty("mainUserId", mainId);
        item.addProperty("sonUserId", sonId);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject body = new JsonObject();
        body.add("evidList", list);
        ApiClient.create(CaseApi.class).deleteEvids(body)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // This runs only once the server has accepted the delete. If the request
                        // fails, ResponseObserver's default handling applies and neither the
                        // record, the cached file nor done is touched.
                        EvidSelector.of(evid).delete(true);
                        // The path is rebuilt from the same type and storage number that loadThumb
                        // used, so this removes the image cached for this item; a missing file is
                        // simply not deleted.
                        new File(localPath(evid.evidType, evid.storageNo)).delete();
                        if (done != null) {
                            done.run();
                        }
                    }
                });
    }

    /**
     * 线下证据在本机的缓存文件路径（按存证编号）
     */
    public static String localPath(int evidType, String storageNo) {
        // When getExternalFilesDir returns null, which happens when external storage is
        // unavailable, the cache falls back to the app's internal files directory under the same
        // folder name.
        File dir = App.getInstance().getExternalFilesDir("local_evid");
        if (dir == null) {
            dir = new File(App.getInstance().getFilesDir(), "local_evid");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the storage number, then the type, then ".jpg"; storageNo "A1" with
        // type 2 gives "A1_2.jpg", and an empty or null storageNo gives "unknown_2.jpg".
        String name = (TextUtils.isEmpty(storageNo) ? "unknown" : storageNo) + "_" + evidType + ".jpg";
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * 显示图片（本机没有时先下载到缓存路径）
     */
    public static void loadThumb(ImageView view, String name, String evidId, String storageNo, int evidType, boolean thumbOnly) {
        // Passing no callback means any full-screen viewer opened here has no delete button.
        loadThumb(view, name, evidId, storageNo, evidType, thumbOnly, null);
    }

    /**
     * thumbOnly 为 false 时加载完成后全屏查看，查看界面可删除证据（回调 callback）
     */
    public static void loadThumb(ImageView view, String name, String evidId, String storageNo, int evidType,
                                 boolean thumbOnly, OpenCallback callback) {
        // A file counts as cached only if it exists and is not empty.
        File file = new File(localPath(evidType, storageNo));
        if (file.isFile() && file.length() > 0) {
            show(view, file, name, thumbOnly, callback);
            return;
        }
        // The URL lookup and the download run on the io scheduler; the result is delivered on the
        // main thread, because show touches views.
        ApiClient.create(CaseApi.class).getEvidFileUrl(evidId)
                .subscribeOn(Schedulers.io())
                .flatMap(url -> ApiClient.create(CaseApi.class).downloadFile(url))
                .map(body -> {
                    // The body is first written to a ".part" file beside the target and then
                    // renamed. An interrupted download therefore never sits at the cached path,
                    // where the length check would treat it as a complete image.
                    File tmp = new File(file.getPath() + ".part");
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // A failed rename is thrown as an error, so the subscriber's error branch
                    // handles it the same way as a network failure.
                    if (!tmp.renameTo(file)) {
                        throw new IllegalStateException("保存失败");
                    }
                    return file;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(f -> show(view, f, name, thumbOnly, callback),
                        e -> {
                            if (!thumbOnly) {
                                ToastUtils.show("证据图片下载失败");
                            }
                        });
    }

    private static void show(ImageView view, File file, String name, boolean thumbOnly, OpenCallback callback) {
        // Returns quietly when the view is gone or its activity is finishing, so no image load
        // starts for a screen that is closing.
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Glide.with(context).load(file).into(view);
        // The full-screen viewer needs an Activity context. With thumbOnly, or with any other
        // context, only the thumbnail is loaded.
        if (thumbOnly || !(context instanceof Activity)) {
            return;
        }
        // The viewer is a plain full-screen Dialog built in code: a black FrameLayout holding the
        // image fitted to the screen, the name at top left and, with a callback, a delete label at
        // top right.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Tapping the image closes the viewer.
        image.setOnClickListener(v -> dialog.dismiss());
        Glide.with(context).load(file).into(image);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setPadding(32, 32, 32, 32);
        title.setText(name == null ? "" : name);
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        if (callback != null) {
            TextView delete = new TextView(context);
            delete.setTextColor(Color.WHITE);
            delete.setPadding(32, 32, 32, 32);
            delete.setText("删除");
            // The delete label does not close the viewer by itself. It hands the callback a
            // Controller backed by dialog::dismiss, and the viewer stays open until the callback
            // uses it.
            delete.setOnClickListener(v -> callback.onOpen(dialog::dismiss));
            root.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        dialog.setContentView(root);
        dialog.show();
    }
}
