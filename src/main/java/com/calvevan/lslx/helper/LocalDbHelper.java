/*
 * Keeps one SQLite database with two tables of the same shape, a keyword primary key plus a
 * local-time timestamp: one for search history and one for installation ids. Each write deletes
 * any row with the same keyword before inserting, so a repeat gets a fresh timestamp. Reads order
 * newest first.
 */
package com.calvevan.lslx.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvevan.lslx.LslxApp;

import java.util.ArrayList;

public class LocalDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "localdata.db";

    private static final String HISTORY_TABLE = "search_history";
    private static final String INSTALLATION_TABLE = "installation_id";
    private static LocalDbHelper instance;

    public static LocalDbHelper getInstance() {
        // Built lazily on first call, with LslxApp's instance as the context.
        if (instance == null) {
            instance = new LocalDbHelper(LslxApp.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
        }
        return instance;
    }

    public LocalDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String historySql = String.format(
                "CREATE TABLE IF NOT EXISTS %s (" +
                        "keyword VARCHAR PRIMARY KEY, " +
                        "updatetime TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime'))" +
                        ")",

                HISTORY_TABLE);

        db.execSQL(historySql);
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (keyword VARCHAR PRIMARY KEY, " +
                "updatetime TIMESTAMP NOT NULL DEFAULT (datetime('now','localtime')))", INSTALLATION_TABLE));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addSearchHistory(String keyword) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps the primary key unique and lets the insert set updatetime to now,
        // which moves the keyword to the top of getSearchHistory.
        String deleteSql = String.format("DELETE FROM %s WHERE keyword = ?", HISTORY_TABLE);
        db.execSQL(deleteSql, new Object[]{keyword});
        String sql = String.format("INSERT INTO %s(keyword) VALUES(?)", HISTORY_TABLE);
        db.execSQL(sql, new Object[]{keyword});
    }

    public ArrayList<String> getSearchHistory(int limit) {
        ArrayList<String> list = new ArrayList<String>();
        // limit is formatted straight into the SQL, and SQLite treats a negative LIMIT as no
        // limit. updatetime has one-second resolution, so keywords saved in the same second come
        // back in no fixed order.
        String sql = String.format("SELECT keyword FROM %s order by updatetime desc LIMIT %d", HISTORY_TABLE, limit);
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);

        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        // An empty table yields an empty list, not null.
        return list;
    }

    public void clearSearchHistory() {
        clearTable(HISTORY_TABLE);
    }

    private void clearTable(String table) {
        String sql = String.format("DELETE FROM %s", table);
        getWritableDatabase().execSQL(sql);
    }

    /**
     * A different id adds another row rather than replacing the old one; getInstallationId returns
     * the newest.
     */
    public void saveInstallationId(String id) {
        SQLiteDatabase db = getWritableDatabase();
        String deleteSql = String.format("DELETE FROM %s WHERE keyword = ?", INSTALLATION_TABLE);
        db.execSQL(deleteSql, new Object[]{id});
        String sql = String.format("INSERT INTO %s(keyword) VALUES(?)", INSTALLATION_TABLE);
        db.execSQL(sql, new Object[]{id});
    }

    public String getInstallationId() {
        String id = null;
        // Returns null when the table is empty; LIMIT 1 means the loop runs at most once.
        String sql = String.format("SELECT keyword FROM %s order by updatetime desc LIMIT %d", INSTALLATION_TABLE, 1);
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);

        while (c.moveToNext()) {
            id = c.getString(0);
        }
        c.close();

        return id;
    }
}
