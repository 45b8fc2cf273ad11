package com.sybevik.jianshu.core.db.helper;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Moves a table to the schema its DAO now has and keeps its rows: the rows are copied aside,
 * the table is made anew, and the columns both versions share are copied back.
 */
public class MigrationHelper {

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String temp = table + "_TEMP";
            if (!tableExists(db, table)) {
                invoke(daoClass, "createTable", db, true);
                continue;
            }
            List<String> oldColumns = columnsOf(db, table);
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            // A copy, not a rename: the old table and its indexes go, so the new ones can be made.
            db.execSQL("CREATE TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
            db.execSQL("DROP TABLE \"" + table + "\"");
            invoke(daoClass, "createTable", db, false);
            List<String> shared = new ArrayList<>(Arrays.asList(config.allColumns));
            shared.retainAll(oldColumns);
            if (!shared.isEmpty()) {
                String columns = "\"" + String.join("\",\"", shared) + "\"";
                String values = columns;
                List<Object> zeros = new ArrayList<>();
                for (Property property : config.properties) {
                    if (property.type.isPrimitive() && !oldColumns.contains(property.columnName)) {
                        columns += ",\"" + property.columnName + "\"";
                        values += ",?";
                        zeros.add(0);
                    }
                }
                db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + values + " FROM \"" + temp + "\"", zeros.toArray());
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> columnsOf(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            return Arrays.asList(cursor.getColumnNames());
        } finally {
            cursor.close();
        }
    }

    private static void invoke(Class<?> daoClass, String method, Database db, boolean flag) {
        try {
            daoClass.getMethod(method, Database.class, boolean.class).invoke(null, db, flag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(daoClass.getSimpleName() + "." + method, e);
        }
    }
}
