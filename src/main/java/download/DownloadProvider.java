/*
 * Stores downloads in one SQLite table keyed by URL, through SQLiteOpenHelper, which creates the
 * table on first use. Writes go by key: save inserts or replaces a whole row, while setState
 * changes the state and size of an existing row. Every read passes through query, which returns
 * rows newest first by their save time.
 */
package download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import data.DownloadEntry;

/** The record of downloads: one row per key (the URL), kept in the app's SQLite database "downloads". */
public class DownloadProvider extends SQLiteOpenHelper {
    private static final String TABLE = "downloads";

    public DownloadProvider(Context context) {
        super(context, "downloads", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // added holds the save time in milliseconds; it is never read back and only orders the
        // results.
        db.execSQL("CREATE TABLE " + TABLE + " (dl_key TEXT PRIMARY KEY, token_path TEXT, file TEXT,"
                + " state TEXT, size INTEGER, added INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Records the entry; a download of the same key replaces the earlier one. */
    public void save(DownloadEntry entry) {
        ContentValues values = new ContentValues();
        values.put("dl_key", entry.getKey());
        values.put("token_path", entry.getTokenPath());
        values.put("file", entry.getFile());
        values.put("state", entry.getState());
        values.put("size", entry.getSize());
        values.put("added", System.currentTimeMillis());
        // CONFLICT_REPLACE deletes the old row and inserts this one, so re-adding a URL resets its
        // added time and moves it to the top of list.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setState(String key, String state, long size) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        values.put("size", size);
        // A key with no row updates nothing and raises no error.
        getWritableDatabase().update(TABLE, values, "dl_key = ?", new String[]{key});
    }

    /** The entry recorded under this key, or null. */
    public DownloadEntry find(String key) {
        List<DownloadEntry> found = query("dl_key = ?", new String[]{key}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The newest entries, at most limit of them. */
    public List<DownloadEntry> list(int limit) {
        // The limit goes to SQLite as text, and a limit of 0 returns an empty list.
        return query(null, null, String.valueOf(limit));
    }

    private List<DownloadEntry> query(String where, String[] args, String limit) {
        List<DownloadEntry> entries = new ArrayList<>();
        // The cursor closes with the try, and the column order here fixes the indexes 0 to 4 read
        // below.
        try (Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"dl_key", "token_path", "file", "state", "size"}, where, args, null, null,
                "added DESC", limit)) {
            while (cursor.moveToNext()) {
                DownloadEntry entry = new DownloadEntry();
                entry.setKey(cursor.getString(0));
                entry.setTokenPath(cursor.getString(1));
                entry.setFile(cursor.getString(2));
                entry.setState(cursor.getString(3));
                entry.setSize(cursor.getLong(4));
                entries.add(entry);
            }
        }
        return entries;
    }
}
