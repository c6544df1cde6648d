/*
 * Returns the table name that Database.tableName gives for an entity class.
 */
package com.toolkit.db;

import app.common.db.Database;

/**
 * 实体类对应的表名
 */
public final class TableHelper {

    private TableHelper() {
    }

    public static String getTableName(Class<?> cls) {
        return Database.tableName(cls);
    }
}
