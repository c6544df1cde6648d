/*
 * The one ClientManager instance holds one ClientService, which gets its requests from
 * HttpClient-built ApiService proxies and UserServiceImpl. Results come back as RxJava Observables
 * that do nothing until subscribed. Switching organisation writes the new client id, name and any
 * returned token into the current UserBean and saves it through App, so later requests see the new
 * organisation.
 */
package core.app.client;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrevex.http.ResponseBody;
import com.telrevex.pro.App;
import com.telrevex.pro.bean.UserBean;
import com.telrevex.service.bean.ClientBean;
import com.telrevex.service.impl.UserServiceImpl;

import core.app.net.ApiService;
import core.app.net.HttpClient;

import io.reactivex.Observable;

import java.util.List;

/**
 * 当前用户所属机构（客户端）的查询与切换，以及在线状态设置
 */
public final class ClientManager {

    private static final ClientManager INSTANCE = new ClientManager();

    private final ClientService service = new ClientService();

    private ClientManager() {
    }

    public static ClientManager getInstance() {
        return INSTANCE;
    }

    /**
     * getService and getClientService return the same instance.
     */
    public ClientService getService() {
        return service;
    }

    public ClientService getClientService() {
        return service;
    }

    public static final class ClientService {

        private ClientService() {
        }

        /**
         * 当前用户可切换的机构
         */
        public Observable<List<ClientBean>> getClients() {
            return HttpClient.create(ApiService.class).getClients();
        }

        /**
         * This is an alias of getClients.
         */
        public Observable<List<ClientBean>> getClientList() {
            return getClients();
        }

        /**
         * 切换到指定机构。成功后当前用户的机构（以及服务器下发的新 token）被保存，返回机构 id。
         */
        public Observable<String> switchClient(ClientBean client) {
            // client.getId() is read here at call time, so a null client throws before any request
            // is made.
            return HttpClient.create(ApiService.class)
                    .switchClient(client.getId())
                    .map(result -> {
                        // Runs when the response arrives; with no logged-in user nothing is saved,
                        // but the id is still emitted.
                        UserBean user = App.getCurrentUser();
                        if (user != null) {
                            user.applicationClientId = client.getId();
                            user.applicationClientName = client.getClientName();
                            String token = optString(result, "token");
                            // A missing, null or non-primitive token keeps the user's current
                            // token.
                            if (!TextUtils.isEmpty(token)) {
                                user.token = token;
                            }
                            App.getInstance().saveUser(user);
                        }
                        return client.getId();
                    });
        }

        /**
         * 设置在线状态：1 在线，2 忙碌，其他离线。成功时返回设置的状态。
         */
        public Observable<Integer> setOnlineStatus(int status) {
            return new UserServiceImpl().updateOnlineStatus(status)
                    .map((ResponseBody<Integer> body) -> {
                        // A non-zero code becomes an ApiException, so the subscriber's onError
                        // receives it instead of a value.
                        if (body.code != 0) {
                            throw new HttpClient.ApiException(body.code, body.message, null);
                        }
                        // When the server sends no data, the requested status is emitted; for
                        // example, setting 2 with null data emits 2.
                        return body.data == null ? status : body.data;
                    });
        }

        private static String optString(JsonObject object, String key) {
            if (object == null) {
                return null;
            }
            JsonElement e = object.get(key);
            // Objects and arrays give null; a number primitive is returned as its text, for
            // example {"token":12} gives "12".
            return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
        }
    }
}
