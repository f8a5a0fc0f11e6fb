/*
 * Keeps a list of weapon names and one "opened" time value in a local SQLite database. onCreate
 * builds both tables and inserts a single opened row with id 1, which updateOpened and selectTime
 * depend on. Each public method gets its own connection. selectWeapon turns a row position into a
 * primary-key id, which is the value delete_weapon takes.
 */
package com.torvabex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "InfestationFun";
    private static final String TABLE_WEAPONS = "weapons";
    private static final String TABLE_OPENED = "opened";
    private static final String KEY_ID = "id";
    private static final String KEY_WEAPON_ID = "Weapon_id";
    private static final String KEY_WEAPON_NAME = "Weapon_name";
    private static final String KEY_TIME = "time";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
         String CREATE_WEAPONS_TABLE =
                "CREATE TABLE " + TABLE_WEAPONS + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + KEY_WEAPON_ID + " INTEGER,"
                        + KEY_WEAPON_NAME + " TEXT"
                        + ")";
        String CREATE_OPENED_TABLE =
                "CREATE TABLE " + TABLE_OPENED + "("
                        + KEY_ID + " INTEGER PRIMARY KEY,"
                        + KEY_TIME + " INTEGER"
                        + ")";

        db.execSQL(CREATE_WEAPONS_TABLE);
        db.execSQL(CREATE_OPENED_TABLE);

        // The opened table starts out empty, so this row gets id 1, matching the id=1 filter in
        // updateOpened. Column affinity stores the text '1' as the integer 1.
        db.execSQL("insert into "+TABLE_OPENED+" ("+KEY_TIME+") values('1');");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping both tables discards all stored weapons whenever the version changes. onCreate
        // then rebuilds the tables and inserts the opened row again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEAPONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPENED);
        onCreate(db);
    }

    public void addWeapon(int id,String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_WEAPON_ID,id); // id
        values.put(KEY_WEAPON_NAME, name); // name

        // Inserting Row
        db.insert(TABLE_WEAPONS, null, values);
        db.close(); // Closing database connection
    }

    public void updateOpened(int time){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues newValues = new ContentValues();
        newValues.put(KEY_TIME,time);
        // Only the row inserted in onCreate is changed. If that row is missing, no row matches and
        // no error is raised.
        db.update(TABLE_OPENED,newValues,KEY_ID+"=1",null);

        db.close(); // Closing database connection
    }
    /**
     * Clears the weapons table only and leaves the opened row in place.
     */
    public void resetTables(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_WEAPONS, null, null);

        db.close(); // Closing database connection
    }
    public List<String> getAllLabels(){
        List<String> weapons = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_WEAPONS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Index 2 is Weapon_name because SELECT * returns columns in the order id,
                // Weapon_id, Weapon_name. There is no ORDER BY, so the list follows the row order
                // SQLite returns.
                weapons.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return weapons;
    }
    public HashMap<String,String> selectTime(){
        HashMap<String,String> buffer = new HashMap<String,String>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_OPENED;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        // On an empty table the map stays empty, so callers must check for the "time" key. Right
        // after creation the value is "1".
        if(cursor.getCount()>0){
            buffer.put("time",cursor.getString(1));
        }

        cursor.close();
        db.close();
        return buffer;
    }
    public void delete_weapon(String confirmDelete) throws SQLException {
        SQLiteDatabase db = this.getWritableDatabase();
        String array[] = {confirmDelete};
        // Matches on the primary-key id, not on Weapon_id. The string is passed as a bound
        // argument.
        db.delete(TABLE_WEAPONS,KEY_ID+"=?",array);
    }
    public HashMap<String,String> selectWeapon(int positionWeapon) {
        HashMap<String,String> hm = new HashMap<String,String>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_WEAPONS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Uses a zero-based position in the same unordered SELECT that getAllLabels uses. With
        // three rows, position 2 gives the third row's id, while 3 or -1 leaves the map empty.
        if(cursor.moveToPosition(positionWeapon)){
            hm.put("id",cursor.getString(0));
        }

        cursor.close();
        db.close();
        return hm;
    }
}
