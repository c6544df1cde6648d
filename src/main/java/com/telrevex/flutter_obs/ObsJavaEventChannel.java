/*
 * Holds the Dart event sink and the list of OBSManager uploads. startUpload first prunes finished
 * managers, then creates one started OBSManager per file map and keeps it in the list.
 * cancelUpload cancels either every manager or the one sending a given path. Events that arrive
 * while no Dart listener is attached are dropped by eventSink.
 */
package com.telrevex.flutter_obs;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ObsJavaEventChannel implements EventChannel.StreamHandler {
    private EventChannel.EventSink events;

    private final List<OBSManager> obsManagers = new ArrayList<>();

    /**
     * Returns a new instance on every call, so each plugin attachment gets its own sink and its
     * own manager list.
     */
    public static ObsJavaEventChannel getInstance() {
        return new ObsJavaEventChannel();
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.events = events;
    }

    @Override
    public void onCancel(Object arguments) {
        events = null;
        ObsUtils.logI("java event channel on cancel " + (arguments != null ? arguments.toString() : null));
    }

    public void eventSink(Object o) {
        if (events != null) {
            events.success(o);
        }
    }

    public boolean startUpload(List<HashMap<String, Object>> files, String filePathCheckPoint, OBSManager.EventCallback callback) {
        // A null or empty list returns false at once, without pruning or starting anything.
        if (files != null && files.size() > 0) {
            ObsUtils.logI("obs manager checkEmptyRequest");
            checkEmptyRequest();
            for (HashMap<String, Object> data : files) {
                // getInstance starts the upload itself; the wrapper drops events when no callback
                // was given.
                OBSManager obsManager = OBSManager.getInstance(data, filePathCheckPoint, (eventData) -> {
                    if (callback != null) {
                        callback.callback(eventData);
                    }
                });
                obsManagers.add(obsManager);
            }
            return true;
        }
        return false;
    }

    public void checkEmptyRequest() {
        try {
            Iterator<OBSManager> it = obsManagers.iterator();
            while (it.hasNext()) {
                OBSManager obsManager = it.next();
                // Removes managers with no client and no data, which covers finished, cancelled
                // and between-retry uploads.
                if (obsManager.isCancel()) {
                    ObsUtils.logI("obs manager remove " + obsManager.getCancelKey());
                    it.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean cancelUpload(String key) {
        try {
            Iterator<OBSManager> it = obsManagers.iterator();
            ObsUtils.logI("cancelUpload size " + obsManagers.size() + "," + "key " + key);
            // With a null key every manager is cancelled and removed, and the final isEmpty check
            // then returns true.
            if (key == null) {
                while (it.hasNext()) {
                    OBSManager obsManager = it.next();
                    obsManager.cancel();
                    it.remove();
                }
            } else {
                while (it.hasNext()) {
                    OBSManager obsManager = it.next();
                    String pathKey = obsManager.getCancelKey();
                    // Matching uses getCancelKey, so a manager matches only while it is in the
                    // middle of an attempt on that exact path. The first match is cancelled and
                    // true is returned.
                    if (key.equals(pathKey)) {
                        ObsUtils.logI("cancelUpload " + obsManager.getCancelKey());
                        obsManager.cancel();
                        it.remove();
                        return true;
                    } else if (obsManager.isCancel()) {
                        it.remove();
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after an exception, when it reports whether the list happens to be empty.
        return obsManagers.isEmpty();
    }
}
