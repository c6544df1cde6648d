/*
 * Holds one process-wide set of thread pools plus a main-looper Handler, created lazily by the
 * first getInstance call and shared by every caller after that. Callers pick a pool by the kind of
 * work they have. executeOnIo runs a Task on the cached IO pool and passes its result or exception
 * to a Callback on the main thread. All pool threads come from NamedThreadFactory, so each carries
 * a pool prefix and a running number.
 */
package com.zenvatro;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppExecutors {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * volatile so the double-checked lock in getInstance never hands another thread a reference to
     * a half-constructed instance.
     */
    private static volatile AppExecutors sInstance;

    private final ExecutorService ioExecutor;
    private final ExecutorService computeExecutor;
    private final ExecutorService singleExecutor;
    private final ScheduledExecutorService scheduledExecutor;
    private final Handler mainHandler;

    private AppExecutors() {
        // A cached pool starts threads on demand and reuses idle ones with no upper bound, so
        // blocking work never waits for a free worker.
        this.ioExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("app-io"));
        // One fewer than the processor count, but never below 2: 8 cores give 7 threads, while 1
        // or 2 cores give 2.
        this.computeExecutor = Executors.newFixedThreadPool(Math.max(2, CPU_COUNT - 1),
                new NamedThreadFactory("app-compute"));
        this.singleExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("app-single"));
        this.scheduledExecutor = Executors.newScheduledThreadPool(2,
                new NamedThreadFactory("app-scheduled"));
        // Bound to the main looper rather than the constructing thread's looper, so posts run on
        // the UI thread whichever thread first calls getInstance.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static AppExecutors getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each building an instance.
        if (sInstance == null) {
            synchronized (AppExecutors.class) {
                if (sInstance == null) {
                    sInstance = new AppExecutors();
                }
            }
        }
        return sInstance;
    }

    /**
     * IO / 网络类任务（Socket、文件读写等）。
     */
    public ExecutorService io() {
        return ioExecutor;
    }

    /**
     * 计算类任务（排序、加解密等 CPU 密集型任务）。
     */
    public ExecutorService compute() {
        return computeExecutor;
    }

    /**
     * 单线程队列，任务按顺序执行，适合需要保持顺序的资源访问。
     */
    public ExecutorService single() {
        return singleExecutor;
    }

    /**
     * 延时或定时任务。
     */
    public ScheduledExecutorService scheduled() {
        return scheduledExecutor;
    }

    /**
     * 主线程 Handler，可用于切回主线程更新 UI。
     */
    public Handler mainThread() {
        return mainHandler;
    }

    public <T> void executeOnIo(Task<T> task, Callback<T> callback) {
        ioExecutor.execute(() -> {
            try {
                // Any Exception from the task is routed to onError. Either way the callback runs
                // on the main thread, not on the pool thread. An Error is not caught, so no
                // callback runs for it.
                T result = task.run();
                mainHandler.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    public interface Task<T> {
        T run() throws Exception;
    }

    public interface Callback<T> {
        void onSuccess(T result);
        void onError(Exception e);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        /**
         * Starts at 1, so the first thread of the "app-io" pool is named app-io-1, then app-io-2
         * and so on.
         */
        private final AtomicInteger counter = new AtomicInteger(1);

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, prefix + "-" + counter.getAndIncrement());
            // New threads otherwise inherit daemon status and priority from the creating thread;
            // both are set explicitly so every pool thread is non-daemon at normal priority.
            thread.setDaemon(false);
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }
}
