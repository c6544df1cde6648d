/*
 * Extends the shared image picker. Once a picture is chosen, its file is sent as the multipart
 * part "file". A non-empty fileId in the reply is passed to the registered callback after a
 * success toast. The dialog dismisses itself when the observer finishes.
 */
package common.app.dialog;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.io.File;

import common.util.ToastUtils;
import core.app.dialog.ImagePickerDialog;
import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;

/**
 * Picks a new avatar from the camera or the gallery, uploads it and gives the file id the server
 * assigned to the callback; the picker closes when the upload ends.
 */
public class AvatarPickerDialog extends ImagePickerDialog {

    public interface OnAvatarPicked {
        void onAvatarPicked(String avatarId);
    }

    private OnAvatarPicked onAvatarPicked;

    /**
     * Also sets the picker type to "avatar". This setter is the only place in the class where the
     * type is set.
     */
    public AvatarPickerDialog setOnAvatarPicked(OnAvatarPicked listener) {
        this.onAvatarPicked = listener;
        setType("avatar");
        return this;
    }

    @Override
    protected String getTitle() {
        return "更换头像";
    }

    @Override
    protected void onPicturePicked(String path, boolean fromCamera) {
        File file = new File(path);
        HttpClient.create(ApiService.class)
                .uploadFile(HttpClient.filePart("file", file))
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        String fileId = ResponseObserver.getString(data, "fileId");
                        // A reply without a fileId counts as a failure: the toast reports it and
                        // the callback is not called.
                        if (TextUtils.isEmpty(fileId)) {
                            ToastUtils.show("头像上传失败");
                            return;
                        }
                        ToastUtils.show("头像已更新");
                        if (onAvatarPicked != null) {
                            onAvatarPicked.onAvatarPicked(fileId);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The picker stays (hidden) until the upload ends, so this reply reaches it.
                        dismissAllowingStateLoss();
                    }
                });
    }
}
