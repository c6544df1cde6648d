/*
 * Contract for saving arrays of beans and for grouping writes in a transaction.
 */
package com.common.db;

/**
 * 批量写入的本地数据库（实现为 app.common.db.Database）
 */
public interface LocalDatabase {

    <T> void save(T[] beans);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
