/*
 * Stores entity objects in SQLite by mapping their classes to tables through reflection, and is
 * the one implementation behind several database interfaces. info() builds and caches per class
 * the table name, columns, primary key and whether that key autoincrements; ensure() creates the
 * table and adds missing columns once per process before any query or write touches it. Writes
 * turn fields into ContentValues with toValues, and reads rebuild objects through the no-arg
 * constructor in read. One instance is shared through getInstance.
 */
package app.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.common.db.LocalDatabase;
import com.telrevex.pro.UserManager;
import com.telrevex.pro.bean.EvidBean;
import com.telrevex.pro.bean.EvidShotBean;
import com.telrevex.pro.bean.UserBean;

import app.core.ui.model.SliceUploadRecord;
import common.app.data.bean.OfflineInfo;
import common.util.db.Column;
import common.util.db.DbManager;
import common.util.db.DbSession;
import common.util.db.Table;
import core.lib.db.DbHelper;
import d.l.f.SqlDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用的本地数据库（SQLite）。实体类按反射映射为表：表名取 {@link Table}（否则为类名），
 * 列取 {@link Column} 注解的字段（类中没有注解时取全部基本类型 / String 字段）。
 * 表在第一次用到时创建，实体新增字段时自动补列。
 * <p>
 * DbManager、DbSession、DbHelper、SqlDatabase、LocalDatabase 是同一个数据库在各处的接口名，都由本类实现。
 */
public class Database extends SQLiteOpenHelper
        implements DbManager, DbSession, DbHelper, SqlDatabase, LocalDatabase {

    private static final String DB_NAME = "app_data.db";
    /**
     * The version stays 1 and onUpgrade is empty; schema changes come from the columns that
     * createTable adds.
     */
    private static final int DB_VERSION = 1;

    /** 在原始 SQL 中直接引用、因此打开数据库时就要存在的表 */
    private static final Class<?>[] KNOWN_TABLES = {
            EvidBean.class, EvidShotBean.class, SliceUploadRecord.class, OfflineInfo.class
    };

    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * half-built instance.
     */
    private static volatile Database instance;
    /**
     * Mapping cache keyed by class; two threads may build the same entry at once, and the later
     * put simply replaces an equal result.
     */
    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<>();

    /**
     * Names of tables already created or checked in this process; ensure skips createTable for
     * them. Two classes with the same Table value share one entry.
     */
    private final Set<String> createdTables = Collections.synchronizedSet(new HashSet<>());

    public static Database getInstance(Context context) {
        if (instance == null) {
            synchronized (Database.class) {
                if (instance == null) {
                    // The application context is kept so the singleton never holds on to an
                    // Activity.
                    instance = new Database(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only for a new database file; onOpen below also runs on every open, and IF
        // NOT EXISTS plus the column check make the repeat harmless.
        for (Class<?> cls : KNOWN_TABLES) {
            createTable(db, info(cls));
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // A read-only database cannot run CREATE or ALTER, so the check waits until ensure runs
        // with a writable handle.
        if (!db.isReadOnly()) {
            for (Class<?> cls : KNOWN_TABLES) {
                createTable(db, info(cls));
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 表结构由实体类决定，缺少的列在打开时补齐
    }

    // ------------------------------------------------------------------ 表名

    public static String tableName(Class<?> cls) {
        // Uses only the mapping, so the name is available without creating the table.
        return info(cls).name;
    }

    // ------------------------------------------------------------------ 查询

    /**
     * whereClause 可带 order by / limit，例如 "userId=? order by createTime desc"；为空时查全部
     */
    @Override
    public <T> List<T> query(Class<T> cls, String whereClause, String[] whereArgs) {
        // ensure first, so querying an entity never used before returns an empty list instead of
        // failing on a missing table.
        TableInfo table = ensure(cls);
        String sql = "SELECT * FROM " + table.name;
        if (!TextUtils.isEmpty(whereClause)) {
            String w = whereClause.trim();
            String lower = w.toLowerCase(Locale.US);
            // A clause beginning with order by or limit is appended without WHERE: "order by
            // createTime desc" gives "SELECT * FROM T order by createTime desc", while "userId=?
            // order by createTime desc" gives "SELECT * FROM T WHERE userId=? order by createTime
            // desc".
            sql += (lower.startsWith("order by") || lower.startsWith("limit") ? " " : " WHERE ") + w;
        }
        List<T> list = new ArrayList<>();
        // The cursor is closed in finally even when building an object throws.
        Cursor cursor = getReadableDatabase().rawQuery(sql, whereArgs);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cls, table, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 按主键查找，没有时为 null
     */
    @Override
    public <T> T findById(Class<T> cls, String id) {
        TableInfo table = ensure(cls);
        // With no key column (no isPrimary field and no "id" column) or a null id the result is
        // null without a query.
        if (table.primary == null || id == null) {
            return null;
        }
        // The clause starts with the key name, so query puts WHERE in front of it.
        List<T> list = query(cls, table.primary.name + "=? LIMIT 1", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 执行任意 SQL 并返回游标。语句会立即执行（包括 update / delete 语句）。
     */
    @Override
    public Cursor rawQuery(String sql, String[] args) {
        Cursor cursor = getWritableDatabase().rawQuery(sql, args);
        // getCount makes the cursor run the statement now; an Android cursor otherwise runs it
        // only when first moved, so an update or delete passed here would not take effect.
        cursor.getCount();
        return cursor;
    }

    @Override
    public void execSql(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    // ------------------------------------------------------------------ 写入

    /**
     * 写入（主键相同则覆盖）
     */
    @Override
    public <T> void save(T[] beans) {
        if (beans == null) {
            return;
        }
        // There is no transaction here; each insert commits on its own unless the caller wrapped
        // the call in beginTransaction and endTransaction.
        SQLiteDatabase db = getWritableDatabase();
        for (T bean : beans) {
            if (bean == null) {
                continue;
            }
            // The element's own class is used, so a subclass element maps to its own table and
            // columns.
            TableInfo table = ensure(bean.getClass());
            ContentValues values = toValues(table, bean);
            // CONFLICT_REPLACE removes any row with the same primary key and inserts this one in
            // its place.
            long rowId = db.insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // When toValues left the key out (autoincrement key of 0) or wrote it as NULL, the new
            // rowid is copied into the bean: a bean with id 0 saved as row 15 ends with id 15.
            if (rowId != -1 && table.autoIncrement && values.get(table.primary.name) == null) {
                setField(table.primary.field, bean, rowId);
            }
        }
    }

    @Override
    public int update(Class<?> cls, ContentValues values, String whereClause, String[] whereArgs) {
        TableInfo table = ensure(cls);
        // whereClause and whereArgs go to SQLiteDatabase unchanged; a null clause updates every
        // row.
        return getWritableDatabase().update(table.name, values, whereClause, whereArgs);
    }

    @Override
    public int deleteWhere(Class<?> cls, String whereClause, String[] whereArgs) {
        TableInfo table = ensure(cls);
        // A null whereClause deletes every row of the table; the result is the number of rows
        // deleted.
        return getWritableDatabase().delete(table.name, whereClause, whereArgs);
    }

    @Override
    public int delete(Class<?> cls, String id) {
        TableInfo table = ensure(cls);
        if (table.primary == null) {
            throw new IllegalArgumentException(cls.getName() + " has no primary key");
        }
        // The result is the number of rows deleted, 0 when no row has that key.
        return getWritableDatabase().delete(table.name, table.primary.name + "=?", new String[]{id});
    }

    @Override
    public <T> void delete(T[] beans) {
        if (beans == null) {
            return;
        }
        for (T bean : beans) {
            if (bean == null) {
                continue;
            }
            TableInfo table = ensure(bean.getClass());
            if (table.primary == null) {
                throw new IllegalArgumentException(bean.getClass().getName() + " has no primary key");
            }
            // A bean whose key is null is skipped; a primitive key of 0 is still deleted as "0".
            Object key = getField(table.primary.field, bean);
            if (key != null) {
                getWritableDatabase().delete(table.name, table.primary.name + "=?", new String[]{String.valueOf(key)});
            }
        }
    }

    /**
     * 保存当前用户（整个用户对象，重启后仍在）
     */
    public void saveUser(UserBean user) {
        // The user goes to UserManager, not into these tables.
        UserManager.getInstance().saveUser(user);
    }

    // ------------------------------------------------------------------ 事务

    @Override
    public void beginTransaction() {
        // All transaction calls use the same writable handle as every other method, so writes
        // between begin and end belong to the transaction; it commits only if
        // setTransactionSuccessful runs before endTransaction.
        getWritableDatabase().beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    // ------------------------------------------------------------------ 映射

    private static final class ColumnInfo {
        /**
         * The entity field, its column name and its SQLite type.
         */
        final Field field;
        final String name;
        final String sqlType;

        ColumnInfo(Field field, String name, String sqlType) {
            this.field = field;
            this.name = name;
            this.sqlType = sqlType;
        }
    }

    /**
     * Filled only inside info(); once placed in TABLES it is only read.
     */
    private static final class TableInfo {
        String name;
        final List<ColumnInfo> columns = new ArrayList<>();
        /**
         * Stays null when no field is marked isPrimary and no column is named "id".
         */
        ColumnInfo primary;
        boolean autoIncrement;
    }

    private TableInfo ensure(Class<?> cls) {
        TableInfo table = info(cls);
        if (!createdTables.contains(table.name)) {
            createTable(getWritableDatabase(), table);
        }
        return table;
    }

    private void createTable(SQLiteDatabase db, TableInfo table) {
        // IF NOT EXISTS leaves an existing table as it is, so new columns come only from the ALTER
        // step below and existing column types or keys are never changed.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name).append(" (");
        for (int i = 0; i < table.columns.size(); i++) {
            ColumnInfo c = table.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(c.name).append(' ').append(c.sqlType);
            if (c == table.primary) {
                sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());
        // 实体新增的字段：补列
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table.name + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        } finally {
            cursor.close();
        }
        for (ColumnInfo c : table.columns) {
            if (!existing.contains(c.name)) {
                // Existing rows get NULL in an added column, which read skips, leaving the field
                // at its default.
                db.execSQL("ALTER TABLE " + table.name + " ADD COLUMN " + c.name + " " + c.sqlType);
            }
        }
        // The name is recorded only after everything succeeded, so a failed CREATE is retried on
        // the next call.
        createdTables.add(table.name);
    }

    private static TableInfo info(Class<?> cls) {
        TableInfo cached = TABLES.get(cls);
        if (cached != null) {
            return cached;
        }
        TableInfo table = new TableInfo();
        Table t = cls.getAnnotation(Table.class);
        table.name = t != null ? t.value() : cls.getSimpleName();

        List<Field> fields = new ArrayList<>();
        List<Class<?>> hierarchy = new ArrayList<>();
        // Walks from the class up to, but not including, Object, inserting at the front so
        // superclass fields come first and columns run from base to subclass.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        boolean annotated = false;
        for (Class<?> c : hierarchy) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Static, transient and synthetic fields are skipped, as is any field whose type
                // sqlType does not map.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
                    continue;
                }
                fields.add(f);
                // If any mapped field in the hierarchy has Column, only fields with Column become
                // columns.
                annotated |= f.isAnnotationPresent(Column.class);
            }
        }
        Set<String> names = new HashSet<>();
        for (Field f : fields) {
            Column column = f.getAnnotation(Column.class);
            if (annotated && column == null) {
                continue;
            }
            String name = column != null ? column.value() : f.getName();
            // A name already taken is skipped, so when names clash the superclass field wins
            // because it comes first.
            if (!names.add(name)) {
                continue;
            }
            f.setAccessible(true);
            ColumnInfo info = new ColumnInfo(f, name, sqlType(f.getType()));
            table.columns.add(info);
            // If several fields are marked isPrimary, the last one wins.
            if (column != null && column.isPrimary()) {
                table.primary = info;
            }
        }
        if (table.primary == null) {
            for (ColumnInfo c : table.columns) {
                // Without a marked key, a column named exactly "id" becomes the key.
                if ("id".equals(c.name)) {
                    table.primary = c;
                    break;
                }
            }
        }
        if (table.primary != null) {
            Class<?> type = table.primary.field.getType();
            // Integer-type keys autoincrement: a long id gives "id INTEGER PRIMARY KEY
            // AUTOINCREMENT", while a String id gives "id TEXT PRIMARY KEY".
            table.autoIncrement = type == int.class || type == long.class
                    || type == Integer.class || type == Long.class;
            if (table.autoIncrement) {
                // AUTOINCREMENT 只能用于 INTEGER 列
                int idx = table.columns.indexOf(table.primary);
                // ColumnInfo fields are final, so a new one with INTEGER replaces the entry at the
                // same index; for these four key types sqlType already gives INTEGER.
                ColumnInfo pk = new ColumnInfo(table.primary.field, table.primary.name, "INTEGER");
                table.columns.set(idx, pk);
                table.primary = pk;
            }
        }
        // The entry is stored only when complete, so other threads never read a partly built
        // mapping.
        TABLES.put(cls, table);
        return table;
    }

    /**
     * null means the type is not stored; char, enums and object fields therefore never become
     * columns.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == long.class || type == short.class || type == byte.class || type == boolean.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static ContentValues toValues(TableInfo table, Object bean) {
        ContentValues values = new ContentValues();
        for (ColumnInfo c : table.columns) {
            Object v = getField(c.field, bean);
            // An autoincrement key of 0 is left out so SQLite assigns the next rowid; a null boxed
            // key goes in as NULL, which an INTEGER PRIMARY KEY also replaces with a new rowid.
            if (c == table.primary && table.autoIncrement && v instanceof Number && ((Number) v).longValue() == 0) {
                continue;
            }
            if (v == null) {
                values.putNull(c.name);
            } else if (v instanceof String) {
                values.put(c.name, (String) v);
            } else if (v instanceof Boolean) {
                // Booleans are stored as 1 or 0 and read back as true for any non-zero value.
                values.put(c.name, (Boolean) v ? 1 : 0);
            } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                values.put(c.name, ((Number) v).intValue());
            } else if (v instanceof Long) {
                values.put(c.name, (Long) v);
            } else if (v instanceof Float || v instanceof Double) {
                // Floats are widened to double here and narrowed again by getFloat in read.
                values.put(c.name, ((Number) v).doubleValue());
            } else if (v instanceof byte[]) {
                values.put(c.name, (byte[]) v);
            }
        }
        return values;
    }

    private static <T> T read(Class<T> cls, TableInfo table, Cursor cursor) {
        T bean;
        try {
            // The class needs a no-arg constructor of any visibility; without one reading fails
            // with IllegalStateException.
            java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
        for (ColumnInfo c : table.columns) {
            int idx = cursor.getColumnIndex(c.name);
            // A column missing from the result or NULL in the row leaves the field at its
            // constructor value.
            if (idx < 0 || cursor.isNull(idx)) {
                continue;
            }
            Class<?> type = c.field.getType();
            Object value;
            if (type == String.class) {
                value = cursor.getString(idx);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(idx);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(idx);
            } else if (type == short.class || type == Short.class) {
                value = cursor.getShort(idx);
            } else if (type == byte.class || type == Byte.class) {
                // There is no Cursor getter for byte, so the int is narrowed.
                value = (byte) cursor.getInt(idx);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(idx) != 0;
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(idx);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(idx);
            } else {
                // byte[] is the only mapped type left, so this branch reads the BLOB case.
                value = cursor.getBlob(idx);
            }
            setField(c.field, bean, value);
        }
        return bean;
    }

    private static Object getField(Field f, Object bean) {
        try {
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Field f, Object bean, Object value) {
        try {
            Class<?> type = f.getType();
            // The rowid from save arrives as a Long; Field.set does not narrow long to int, so an
            // int key would otherwise fail.
            if (value instanceof Long && (type == int.class || type == Integer.class)) {
                value = ((Long) value).intValue();
            }
            f.set(bean, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
