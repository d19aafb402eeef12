/*
 * Lazily opens one shared SQLite database, Church.sqlite, and hands out raw-query cursors and the
 * database handle to repositories such as DbDictionaryRepository. getInstance builds the
 * singleton, whose constructor opens the database through the application context; when the stored
 * schema version differs from DATABASE_VERSION, the Dictionary table is dropped and recreated and
 * a legacy database file is removed. The handle sits in a static field shared by all callers until
 * close clears both it and the instance, so the next getInstance opens it again.
 */
package com.smart.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.smart.church.CApp;

import java.io.File;
import java.util.UUID;

public final class CSQLUtils {

    private static final String DATABASE_NAME = "Church.sqlite";

    //TODO: Update version if should be any changes with schema on DB
    private static final int DATABASE_VERSION = 2;

    private static final String LEGACY_DATABASE_NAME = "Legacy.sqlite";

    private static CSQLUtils mInstance = null;

    private static SQLiteDatabase mDb = null;

    private CSQLUtils() {
        init(CApp.getInstance().getBaseContext());
    }

    public synchronized static CSQLUtils getInstance() {
        if (mInstance == null) {
            mInstance = new CSQLUtils();
        }
        return mInstance;
    }

    private void init(Context context) {

        if (mDb == null && context != null) {
            mDb = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            // The version is written only after dropping, recreating and the legacy step, so a
            // failure before setVersion repeats the whole rebuild on the next open; each rebuild
            // discards existing Dictionary rows.
            if (mDb != null && mDb.getVersion() != DATABASE_VERSION) {
                dropTables();
                createTables();
                fillIfNeed(context);
                importLegacy(context);
                mDb.setVersion(DATABASE_VERSION);
            }
        }

    }

    private void createTables() {
        if (mDb != null && mDb.isOpen()) {
            mDb.execSQL(DbDictionaryRepository.CREATE_TABLES);
        }
    }

    private void dropTables() {
        if (mDb != null && mDb.isOpen()) {
            mDb.execSQL(DbDictionaryRepository.DROP_TABLE);
        }
    }

    private void fillIfNeed(Context ctx) {

    }

    private void importLegacy(Context context) {
        // Opens the legacy database, creating it if absent, then closes it and deletes its file,
        // so after a rebuild no legacy file remains.
        SQLiteDatabase legacy = context.openOrCreateDatabase(LEGACY_DATABASE_NAME, Context.MODE_PRIVATE, null);
        if (legacy != null) {
            if (legacy.getVersion() >= 1) {
            }

            legacy.close();

            context.deleteDatabase(LEGACY_DATABASE_NAME);
        }
    }

    public void close() {
        if (mDb != null && mDb.isOpen()) {
            mDb.close();
            mDb = null;
            mInstance = null;
        }
    }

    public Cursor getCursor(String sql, String[] args) {
        // Returns null when no database handle is held or no SQL is given; callers must close the
        // returned cursor.
        if (mDb != null && sql != null) {
            return mDb.rawQuery(sql, args);
        }
        return null;
    }

    public Cursor getCursor(String sql) {
        if (mDb != null && sql != null) {
            return mDb.rawQuery(sql, null);
        }
        return null;
    }

    public final SQLiteDatabase getDatabase() {
        return mDb;
    }

    public boolean importData(File sourceDir) {
        if (sourceDir != null) {
            if (sourceDir.exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean exportData(File destDir) {
        if (mDb != null && mDb.isOpen() && destDir != null) {

            //TODO: export DB here

            return true;
        }
        return false;
    }

    public static String GenUUID() {
        // A random UUID in its 36-character hyphenated text form.
        return UUID.randomUUID().toString();
    }

}
