/*
 * Gives the write half of the local database, namely saving beans, updating or deleting rows, and
 * transactions, without any queries.
 */
package common.util.db;

import android.content.ContentValues;

/**
 * 本地数据库的写操作（实现为 app.common.db.Database）
 */
public interface DbSession {

    <T> void save(T[] beans);

    int update(Class<?> cls, ContentValues values, String whereClause, String[] whereArgs);

    /**
     * 按主键删除
     */
    int delete(Class<?> cls, String id);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
