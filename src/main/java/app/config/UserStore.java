/*
 * Wraps the single table "myTable" in the database "myDatabase", with columns _id, Name and
 * Password, created by the nested OpenHelper. readAllRows flattens every row into one
 * "id-name-password#" string that AccountStore splits apart again. insertRow, updateRow and
 * deleteRow each act on one row chosen by _id and show a Toast with R.string.DbMsg1 when nothing
 * changed. Each UserStore has its own OpenHelper, and every method opens the database through
 * getWritableDatabase.
 */
package app.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.raldetia.irubibox.R;

public class UserStore {
    OpenHelper helper;

    public UserStore(Context context)
    {
        helper = new OpenHelper(context);
    }

    /**
     * The id is a bound argument; when no row matches, the result is 0 and the toast is shown.
     */
    public int deleteRow(Context context,long id)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{id + ""};
        int deletedRows = db.delete("myTable", whereClause, whereArgs);
        if (deletedRows <= 0)
        {
            Toast.makeText(context, context.getString(R.string.DbMsg1), Toast.LENGTH_LONG).show();
        }
        return deletedRows;
    }


    public String readAllRows()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] columns = {"_id","Name", "Password"};
        // With no selection, every row is returned.
        Cursor cursor = db.query("myTable", columns, null, null, null, null, null);
        StringBuffer buffer = new StringBuffer();
        while (cursor.moveToNext())
        {
            try{
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("Name"));
                String password = cursor.getString(cursor.getColumnIndex("Password"));
                // The separators are not escaped, so for AccountStore to split records correctly,
                // values must not contain "#" and names must not contain "-". For example, id 100,
                // name "ali" and password "x" give "100-ali-x#".
                buffer.append(id + "-" +  name + "-" + password + "#");
            }catch (Exception e){
                // A row that fails to read is skipped, and the remaining rows are still appended.
                e.printStackTrace();
            }

        }
        cursor.close();
        // Returns "" for an empty table.
        return buffer.toString();
    }

    public long insertRow(Context context,long id, String name, String password)
    {
        long rowId=0;
        // Writes only when at least one of name and password is non-empty; ("", "x") still
        // inserts, while ("", "") returns 0 without opening the database.
        if(!name.isEmpty() || !password.isEmpty()){
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", id);
            contentValues.put("Name", name);
            contentValues.put("Password", password);
            rowId = db.insert("myTable", null, contentValues);
            // insert returns -1 on failure, for example a duplicate _id.
            if (rowId < 0)
            {
                Toast.makeText(context, context.getResources().getString(R.string.DbMsg1), Toast.LENGTH_LONG).show();
            }
        }
        return rowId;
    }

    public int updateRow(Context context,long id, String name, String password)
    {
        int updatedRows=0;
        if(!name.isEmpty() || !password.isEmpty()){
            SQLiteDatabase db = helper.getWritableDatabase();
            String whereClause = "_id = ?";
            String[] whereArgs = new String[]{id + ""};
            ContentValues values = new ContentValues();
            values.put("Name", name);
            values.put("Password", password);
            // Returns the number of matched rows, which is 0 when no row has that id.
            updatedRows = db.update("myTable", values, whereClause, whereArgs);
            if (updatedRows <= 0)
            {
                Toast.makeText(context, context.getString(R.string.DbMsg1), Toast.LENGTH_LONG).show();
            }
        }

        return updatedRows;
    }

    /**
     * Creates the table on first open. When DATABASE_Version rises, onUpgrade drops the table and
     * recreates it, so all stored rows are lost.
     */
    static class OpenHelper extends SQLiteOpenHelper
    {
        private static final String DATABASE_NAME = "myDatabase";    // Database Name
        private static final String TABLE_NAME = "myTable";   // Table Name
        private static final int DATABASE_Version = 1;    // Database Version


        private Context context;
        /**
         * _id INTEGER PRIMARY KEY makes _id the row key, so the caller's id is stored as given and
         * inserting the same id twice fails.
         */
        private static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY , Name VARCHAR(255)" +
                        " ,Password VARCHAR(225));";

        public OpenHelper(Context context)
        {
            super(context,DATABASE_NAME ,null , DATABASE_Version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_TABLE);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Shows a toast, then drops and recreates the table.
                Toast.makeText(context,"OnUpgrade",Toast.LENGTH_LONG).show();
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
