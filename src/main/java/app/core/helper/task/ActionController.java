/*
 * Interface for ending a running operation from outside it.
 */
package app.core.helper.task;

/**
 * 一次操作（例如带进度框的删除）的控制者；close 结束操作并关闭其界面
 */
public interface ActionController {
    void close();
}
