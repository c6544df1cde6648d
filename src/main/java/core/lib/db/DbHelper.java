/*
 * Declares three database operations: read one row by id as a typed object, update the rows a
 * where clause matches, and delete beans.
 */
package core.lib.db;

import android.content.ContentValues;

/**
 * 本地数据库的按主键读写（实现为 app.common.db.Database）
 */
public interface DbHelper {

    <T> T findById(Class<T> cls, String id);

    int update(Class<?> cls, ContentValues values, String whereClause, String[] whereArgs);

    /**
     * 按主键删除这些记录
     */
    <T> void delete(T[] beans);
}
