/*
 * Fetches dictionary data through ApiService.getAllData and keeps each non-null result in an
 * in-memory map keyed by user id and type. It also writes each result to a JSON file in the app's
 * files directory. When a request fails, the callback gets whatever the map still holds for that
 * key. So an earlier success in the same process stays available until clear() empties the map.
 */
package app.core.ui.base.data.dict.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.telrevex.pro.App;

import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录后拉取的业务字典数据（按用户、类型缓存）。结果同时写入应用私有目录 dict/，
 * 并在下次登录时置 is_need_delete_dic_pre，让 Flutter 端重建它自己的字典表。
 */
public class AllDataManager {

    /**
     * 加载完成的回调
     */
    public interface Callback {
        void onLoaded(boolean success, JsonObject data);
    }

    private static final AllDataManager INSTANCE = new AllDataManager();

    /**
     * Keyed by key(userId, type). A ConcurrentHashMap, so puts from response callbacks and clear()
     * need no extra locking.
     */
    private final Map<String, JsonObject> cache = new ConcurrentHashMap<>();

    private AllDataManager() {
    }

    public static AllDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * 拉取字典数据。callback 可为 null。
     *
     * @param userId 登录用户 id（缓存键）
     * @param type   字典类型
     */
    public void loadAll(String userId, int type, Callback callback) {
        final String key = key(userId, type);
        HttpClient.create(ApiService.class)
                .getAllData(type)
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // A null body still counts as success: the callback gets true with null
                        // data, and the earlier cached entry for the key is kept.
                        if (data != null) {
                            cache.put(key, data);
                            writeFile(key, data);
                        }
                        if (callback != null) {
                            callback.onLoaded(true, data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (callback != null) {
                            // Falls back to the last value stored under this key. That is null if
                            // no load for this user and type has succeeded since start or since
                            // clear().
                            callback.onLoaded(false, cache.get(key));
                        }
                    }
                });
    }

    /**
     * 清除内存中的字典（退出时）
     */
    public void clear() {
        cache.clear();
    }

    private static String key(String userId, int type) {
        // Example: user "42" with type 3 gives "42_3". A null or empty id gives "anonymous_3", so
        // all signed-out loads share one entry and one file.
        return (TextUtils.isEmpty(userId) ? "anonymous" : userId) + "_" + type;
    }

    private static void writeFile(String key, JsonObject data) {
        Context context = App.getInstance();
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "dict");
        // If the directory is missing and cannot be made, the write is skipped without notice; the
        // in-memory map already holds the data.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Overwrites dict/<key>.json each time, so the file holds only the latest non-null
        // response for that key.
        try (FileOutputStream out = new FileOutputStream(new File(dir, key + ".json"))) {
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignore) {
            // 缓存文件写失败不影响使用
        }
    }
}
