package lib.core.message.cases;

import com.telrevex.pro.App;
import com.telrevex.pro.bean.NotaryCaseUserInfo;
import com.telrevex.pro.bean.UserBean;

import core.app.net.ApiService;
import core.app.net.HttpClient;
import core.app.net.ResponseObserver;

/**
 * 加载当前用户在公证取证业务中的账号信息（NotaryCaseUserInfo），保存到当前用户上
 */
public final class CaseUserLoader {

    /**
     * 加载结果
     */
    public interface LoadCallback {
        void onLoaded();

        void onFailed();
    }

    /**
     * 需要授权的操作在授权页返回成功后继续
     */
    public interface AuthCallback {
        void onAuthorized();
    }

    private static volatile boolean loading;

    private CaseUserLoader() {
    }

    /**
     * 加载中再次调用时忽略（callback 不会被调用）；callback 可为 null
     */
    public static void load(LoadCallback callback) {
        if (loading || App.getCurrentUser() == null) {
            if (callback != null && App.getCurrentUser() == null) {
                callback.onFailed();
            }
            return;
        }
        loading = true;
        HttpClient.create(ApiService.class)
                .getNotaryCaseUserInfo()
                .compose(HttpClient.applySchedulers())
                .subscribe(new ResponseObserver<NotaryCaseUserInfo>() {
                    @Override
                    public void onSuccess(NotaryCaseUserInfo info) {
                        UserBean user = App.getCurrentUser();
                        if (user != null && info != null) {
                            user.notaryCaseUserInfo = info;
                            App.getInstance().saveUser(user);
                        }
                        if (callback != null) {
                            callback.onLoaded();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onFinish() {
                        loading = false;
                    }
                });
    }
}
