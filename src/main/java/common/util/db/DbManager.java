/*
 * Declares the local database's read, write and transaction operations over bean classes, keyed by
 * a class's table and a SQL where clause with bound arguments.
 */
package common.util.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.common.db.Database;

import java.util.List;

/**
 * 本地数据库（实现为 {@link Database}，由 App.getDb() 等取得）
 */
public interface DbManager {

    static String getTableName(Class<?> cls) {
        // Table names come from Database.tableName, so static callers can get them without an
        // instance.
        return Database.tableName(cls);
    }

    <T> List<T> query(Class<T> cls, String whereClause, String[] whereArgs);

    <T> T findById(Class<T> cls, String id);

    int update(Class<?> cls, ContentValues values, String whereClause, String[] whereArgs);

    <T> void save(T[] beans);

    int deleteWhere(Class<?> cls, String whereClause, String[] whereArgs);

    Cursor rawQuery(String sql, String[] args);

    /**
     * Transactions follow SQLite order: begin, mark successful, end; ending without the mark rolls
     * the work back.
     */
    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();
}
