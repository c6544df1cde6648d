/*
 * Keeps a process-wide registry from evidence id to the task working on it, so a screen can find
 * and cancel the upload of an evidence it is about to delete. Subclasses call attach when they
 * start on an evidence and detach when they end. cancel or setRunning(false) clears the flag that
 * isRunning reports and drops the registration.
 */
package common.app.core.ui.cases.task;

import com.telrevex.pro.bean.EvidBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 与某条证据绑定、可被取消的后台任务（上传等）。运行中的任务按证据 id 登记，
 * 页面删除证据前可找到并取消它。
 */
public abstract class EvidTask {

    private static final Map<String, EvidTask> RUNNING = new ConcurrentHashMap<>();

    private volatile boolean running;
    private String evidId;

    /**
     * 正在为该证据运行的任务，没有时为 null
     */
    public static EvidTask find(EvidBean bean) {
        return bean == null || bean.evidId == null ? null : RUNNING.get(bean.evidId);
    }

    /**
     * 设为 false 即取消：任务在下一个检查点停止，并从登记中移除
     */
    public EvidTask setRunning(boolean running) {
        this.running = running;
        if (evidId != null) {
            if (running) {
                RUNNING.put(evidId, this);
            } else {
                // The two-argument remove drops the entry only while it still maps to this task,
                // so a newer task registered for the same id is kept.
                RUNNING.remove(evidId, this);
            }
        }
        return this;
    }

    public void cancel() {
        setRunning(false);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 任务开始处理某条证据时登记
     */
    protected void attach(String evidId) {
        if (this.evidId != null && !this.evidId.equals(evidId)) {
            RUNNING.remove(this.evidId, this);
        }
        this.evidId = evidId;
        setRunning(true);
    }

    /**
     * 任务结束（成功或失败）时注销
     */
    protected void detach() {
        running = false;
        if (evidId != null) {
            RUNNING.remove(evidId, this);
        }
    }
}
