// Stand-in for Alibaba Cloud Push's servers: the channel from a backend to the registered devices. A push sent to an account reaches the devices bound to that account at that moment.
package com.alibaba.sdk.android.push;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class CloudPush {

    /**
     * One push, as a backend hands it over: a notice (shown as a notification) or a message
     * (handed to the app's MessageReceiver). A notice with a popup activity opens that activity
     * when tapped (the vendor-channel way, with popupTitle / popupBody, default title / body);
     * without one the tap goes to the MessageReceiver as "notification opened".
     */
    public static final class Push {
        public final boolean notice;
        public final String title;
        public final String body;
        /** The extra parameters as JSON text, or null. */
        public String extParameters;
        public String popupActivity;
        public String popupTitle;
        public String popupBody;

        public Push(boolean notice, String title, String body) {
            this.notice = notice;
            this.title = title;
            this.body = body;
        }
    }

    /** A registered device. */
    public interface Device {
        /** The account bound on the device now, or null. */
        String boundAccount();

        void deliver(Push push);
    }

    private static final Set<Device> DEVICES = new CopyOnWriteArraySet<>();

    private CloudPush() {
    }

    public static void connect(Device device) {
        DEVICES.add(device);
    }

    public static void disconnect(Device device) {
        DEVICES.remove(device);
    }

    /** Delivers the push to every connected device bound to {@code account}; returns how many it reached. */
    public static int push(String account, Push push) {
        int reached = 0;
        for (Device device : DEVICES) {
            if (account != null && account.equals(device.boundAccount())) {
                device.deliver(push);
                reached++;
            }
        }
        return reached;
    }
}
