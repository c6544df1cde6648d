package lib.core.message;

import core.app.net.ApiService;
import core.app.net.HttpClient;

import io.reactivex.Observable;

/**
 * 消息中心：未读消息数等
 */
public final class MessageCenter {

    private static final MessageCenter INSTANCE = new MessageCenter();

    private final Service service = new Service();

    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        return INSTANCE;
    }

    public Service getService() {
        return service;
    }

    public static final class Service {

        private Service() {
        }

        /**
         * 未读消息数；includeCaseMessages 为 true 时包括案件 / 订单消息
         */
        public Observable<Integer> getUnreadCount(boolean includeCaseMessages) {
            return HttpClient.create(ApiService.class).getUnreadCount(includeCaseMessages);
        }
    }
}
