// Stand-in for Tencent Cloud CLS producer: no CLS service is reached; batches are written, off the calling thread, as JSON lines to files/cls/<topicId>.log and the callback gets the outcome.
package com.tencentcloudapi.cls.android.producer;

import com.tencentcloudapi.cls.android.producer.common.LogContent;
import com.tencentcloudapi.cls.android.producer.common.LogItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AsyncProducerClient {
    private final AsyncProducerConfig config;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AsyncProducerClient(AsyncProducerConfig config) {
        this.config = config;
    }

    public void putLogs(String topicId, List<LogItem> logItems, Callback callback) {
        if (executor.isShutdown()) {
            throw new IllegalStateException("the producer is closed");
        }
        // Copied before queuing, so items the caller adds to or removes from its list after
        // putLogs returns do not change this batch; the LogItem objects themselves are still
        // shared.
        final List<LogItem> batch = new ArrayList<>(logItems);
        executor.execute(() -> {
            Result result;
            File dir = new File(config.context.getFilesDir(), "cls");
            try {
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                // Opens in append mode, so each batch adds lines to the end of the topic's file; a
                // null topicId goes to default.log.
                try (Writer out = new FileWriter(new File(dir, (topicId == null ? "default" : topicId) + ".log"), true)) {
                    for (LogItem item : batch) {
                        JSONObject line = new JSONObject();
                        line.put("__TIMESTAMP__", item.time);
                        for (LogContent c : item.contents) {
                            // A field whose key is __TIMESTAMP__ replaces the time written above,
                            // and org.json's put with a null value removes the key instead of
                            // writing null.
                            line.put(c.key, c.value);
                        }
                        out.write(line.toString());
                        out.write('\n');
                    }
                }
                result = new Result(true, null);
            } catch (IOException | JSONException e) {
                result = new Result(false, e.getMessage());
            }
            if (callback != null) {
                callback.onCompletion(result);
            }
        });
    }

    /** Writes what is queued, then stops. */
    public void close() throws InterruptedException {
        executor.shutdown();
        // Returns after at most five seconds even if batches are still queued; those keep running
        // on the executor thread after close returns, and their callbacks still fire.
        executor.awaitTermination(5, TimeUnit.SECONDS);
    }
}
