/*
 * Stores keyed text entries in the Dictionary table of the shared database: each row has an Id, a
 * Name, upper-cased request parameters, a Value and a modification date written as text.
 * insertDictionary uses replace, so saving an entry whose Id already exists overwrites that row,
 * and updateDictionary is the same call. getDictionary matches rows by exact name and parameters,
 * upper-casing the parameters as contentValues does on write, and parses each stored date back.
 */
package com.smart.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.smart.database.entities.DbDictionary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class DbDictionaryRepository {

    public static final String TABLE_NAME_DICTIONARY = "Dictionary";
    public static final String CREATE_TABLES = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DICTIONARY +
            " ( Id TEXT PRIMARY KEY, Name TEXT, RequestParameters TEXT, Value TEXT, ModificationDate TEXT )";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME_DICTIONARY;

    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_DICTIONARY_NAME = "Name";
    public static final String COLUMN_DICTIONARY_DATE = "ModificationDate";
    public static final String COLUMN_DICTIONARY_PARAM = "RequestParameters";
    public static final String COLUMN_DICTIONARY_VALUE = "Value";

    /**
     * %2$S upper-cases the parameters argument when formatted, matching the stored form.
     */
    public static final String SQL_DICTIONARY_ITEMS = "SELECT * FROM " + TABLE_NAME_DICTIONARY + " WHERE Name=\"%1$s\" AND RequestParameters=\"%2$S\"";

    /**
     * Dates are stored as text in this 24-hour pattern in the default time zone; this one instance
     * formats on write and parses on read.
     */
    private static final SimpleDateFormat mISO8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public final synchronized long insertDictionary(DbDictionary dictionary) {
        if (dictionary != null) {
            SQLiteDatabase db = CSQLUtils.getInstance().getDatabase();
            if (db != null) {
                // replace removes any row with the same Id and inserts this one, returning the new
                // row id or -1 on error; -1 also comes back for a null entry or no database.
                return db.replace(TABLE_NAME_DICTIONARY, null, contentValues(dictionary));
            }
        }
        return -1;
    }

    public final long updateDictionary(DbDictionary dictionary) {
        return insertDictionary(dictionary);
    }

    public final List<DbDictionary> getDictionary(String name, String requestParams) throws ParseException {

        List<DbDictionary> list = new ArrayList<>();

        // Values are bound rather than inlined; a null name or params becomes the text null, so
        // params "a=b" is looked up as "A=B" and null as "NULL".
        String sql = "SELECT * FROM " + TABLE_NAME_DICTIONARY + " WHERE " + COLUMN_DICTIONARY_NAME + "=? AND "
                + COLUMN_DICTIONARY_PARAM + "=?";
        // request parameters are matched in upper case
        String[] args = {String.valueOf(name), String.valueOf(requestParams).toUpperCase()};

        // A null cursor is allowed by try-with-resources and just yields the empty list.
        try (Cursor cursor = CSQLUtils.getInstance().getCursor(sql, args)) {
            if (cursor != null && cursor.getCount() > 0) {

                int columnId = cursor.getColumnIndex(COLUMN_ID);
                int columnName = cursor.getColumnIndex(COLUMN_DICTIONARY_NAME);
                int columnValue = cursor.getColumnIndex(COLUMN_DICTIONARY_VALUE);
                int columnParams = cursor.getColumnIndex(COLUMN_DICTIONARY_PARAM);
                int columnDate = cursor.getColumnIndex(COLUMN_DICTIONARY_DATE);

                while (cursor.moveToNext()) {
                    DbDictionary dbDictionary = new DbDictionary();
                    dbDictionary.setId(cursor.getString(columnId));
                    dbDictionary.setName(cursor.getString(columnName));
                    // A stored date that does not fit the pattern throws ParseException and ends
                    // the whole lookup.
                    dbDictionary.setDate(mISO8601Format.parse(cursor.getString(columnDate)));
                    dbDictionary.setParams(cursor.getString(columnParams));
                    dbDictionary.setValue(cursor.getString(columnValue));
                    list.add(dbDictionary);
                }
            }
        }

        return list;
    }

    public final synchronized void deleteDictionary(DbDictionary dictionary) {
        SQLiteDatabase db = CSQLUtils.getInstance().getDatabase();
        // Deletes by Id only; the entry must be non-null and the database open, as neither is
        // checked here.
        db.delete(TABLE_NAME_DICTIONARY, COLUMN_ID + " = ?", new String[]{String.valueOf(dictionary.getId())});
    }

    /**
     * Params are stored upper-cased, as getDictionary upper-cases its lookup value.
     */
    private ContentValues contentValues(DbDictionary dictionary) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, dictionary.getId());
        values.put(COLUMN_DICTIONARY_NAME, dictionary.getName());
        values.put(COLUMN_DICTIONARY_PARAM, String.valueOf(dictionary.getParams()).toUpperCase());
        values.put(COLUMN_DICTIONARY_VALUE, dictionary.getValue());
        // The date must be non-null for format to succeed; null params are stored as the text
        // NULL.
        values.put(COLUMN_DICTIONARY_DATE, mISO8601Format.format(dictionary.getDate()));
        return values;
    }

}
