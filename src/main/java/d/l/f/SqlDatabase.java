/*
 * Declares raw SQL execution and queries with bound arguments; getTableName returns the table name
 * that Database gives a class.
 */
package d.l.f;

import android.database.Cursor;

import app.common.db.Database;

/**
 * 直接执行 SQL 的本地数据库（实现为 app.common.db.Database）
 */
public interface SqlDatabase {

    static String getTableName(Class<?> cls) {
        return Database.tableName(cls);
    }

    void execSql(String sql);

    Cursor rawQuery(String sql, String[] args);
}
