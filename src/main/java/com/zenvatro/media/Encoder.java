/*
 * Declares encoder operations to prepare, stop and release, plus a callback through which an
 * encoder reports errors.
 */
package com.zenvatro.media;

import java.io.IOException;

interface Encoder {
    void setCallback(Callback callback);

    interface Callback {
        void onError(Encoder encoder, Exception exception);
    }

    void prepare() throws IOException;

    void stop();

    void release();
}
