package com.tj.cn.baseframework.bus.db;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens (or creates) the database file path/file, builds the schema through createBaseTable and
 * registers the database under key, closing one opened before under the same key. The one opened
 * last is the default the DAOs use.
 */
public abstract class DbComponent {

    private static final Map<String, SQLiteDatabase> DATABASES = new HashMap<>();
    private static SQLiteDatabase sDefault;

    protected SQLiteDatabase mDatebase;

    public DbComponent(String key, String path, String file) {
        File dir = new File(path);
        dir.mkdirs();
        mDatebase = SQLiteDatabase.openOrCreateDatabase(new File(dir, file), null);
        createBaseTable();
        synchronized (DbComponent.class) {
            SQLiteDatabase old = DATABASES.put(key, mDatebase);
            if (old != null) {
                old.close();
            }
            sDefault = mDatebase;
        }
    }

    /**
     * 建表，每次启动打开数据库后执行
     */
    public abstract void createBaseTable();

    public void execSQL(String sql) {
        mDatebase.execSQL(sql);
    }

    /**
     * 最后打开的数据库，DAO默认使用
     */
    public static synchronized SQLiteDatabase getDatabase() {
        return sDefault;
    }

    public static synchronized SQLiteDatabase getDatabase(String key) {
        return DATABASES.get(key);
    }
}
