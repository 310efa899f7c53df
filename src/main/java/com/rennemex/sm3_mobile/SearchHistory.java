/*
 * Stores past search terms in a local SQLite table that holds an integer id and the search text.
 * addInfo inserts a term only when no row already holds it, ignoring case. addInfoSame first
 * deletes such rows, so the term is stored again under a new id. Both rely on idsOf, which scans
 * every row in Java. The other methods read, update, count and delete rows directly with SQL.
 */
package com.rennemex.sm3_mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory extends SQLiteOpenHelper {

    //When you change database, you have to change version.
    private static final int DATABASE_VERSION = 1;
    //Database Name
    private static final String DATABASE_NAME = "searchHistory";
    private static final String TABLE_HISTORYS = "history";

    private static final String KEY_ID = "id";
    private static final String KEY_SEARCH = "search";


    public SearchHistory(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //make table
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The column order, id then search, is what idsOf, getInfo and getAllInfo rely on when
        // they read columns 0 and 1.
        String CREATE_SEARCH_TABLE = "CREATE TABLE " + TABLE_HISTORYS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SEARCH + " TEXT"+")";

        db.execSQL(CREATE_SEARCH_TABLE);
    }

    //update table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change drops the table and recreates it empty, so all stored history is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORYS);

        //Create Table again.
        onCreate(db);
    }

    /**
     * Duplicates are judged ignoring case: with "News" stored, adding "news" inserts nothing. The
     * database is closed before returning.
     */
    public void addInfo(SearchHistoryInfo info){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SEARCH, info.getQuery());


    //중복 검사
        boolean isExist = !idsOf(db, info.getQuery()).isEmpty();
        if(isExist){
            Log.d("SearchHistory", "중복 검색어 : 추가 안함");
        }

        if(isExist == false) {
            db.insert(TABLE_HISTORYS, null, values);

        }
        db.close();
    }

    /**
     * Deletes and re-inserts so the entry gets a freshly assigned id. The delete compares
     * ignoring case, the same way addInfo does.
     */
    public void addInfoSame(SearchHistoryInfo info){
        //같은 문자열이 있으면 삭제하고 addInfo단계로 보내서 다시 추가되게 함.

        SQLiteDatabase db = this.getWritableDatabase();
        for (String rowId : idsOf(db, info.getQuery())) {
            db.delete(TABLE_HISTORYS, KEY_ID + " = ?", new String[] {rowId});
        }
        db.close();
        // addInfo opens its own database after this one is closed. Because the matches were just
        // deleted, it finds none and inserts.
        addInfo(info);

    }

    /** The ids of the rows whose search equals query, ignoring case. */
    private List<String> idsOf(SQLiteDatabase db, String query){
        List<String> ids = new ArrayList<String>();
        // Loads every row and compares in Java rather than in SQL; an empty table gives an empty
        // list.
        Cursor cs = db.rawQuery("SELECT * FROM " + TABLE_HISTORYS, null);
        if(cs.moveToFirst()){
            do{
                if(query.equalsIgnoreCase(cs.getString(1))){
                    ids.add(cs.getString(0));
                }
            }while (cs.moveToNext());
        }
        cs.close();
        return ids;
    }

    /**
     * An unknown id yields an empty cursor, and null is returned.
     */
    public SearchHistoryInfo getInfo(int id){

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_HISTORYS, new String[] { KEY_ID,
                        KEY_SEARCH }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        SearchHistoryInfo info = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The id comes back as text and is parsed to an int.
                info = new SearchHistoryInfo(
                        Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1));
            }
            cursor.close();
        }
        // return info
        return info;
    }

    // get all info
    public List<SearchHistoryInfo> getAllInfo(){

        List<SearchHistoryInfo> infoList = new ArrayList<SearchHistoryInfo>();

        // There is no ORDER BY, so rows come back in whatever order SQLite returns.
        String selectQuery = "SELECT * FROM " + TABLE_HISTORYS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            do {
                SearchHistoryInfo info = new SearchHistoryInfo();
                info.setID(Integer.parseInt(cursor.getString(0)));
                info.setQuery(cursor.getString(1));


                infoList.add(info);

            } while (cursor.moveToNext());
        }

        cursor.close();

        // return info list
        return infoList;
    }

    // Update an info
    public int updateInfo(SearchHistoryInfo info){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_SEARCH, info.getQuery());

        // updating row
        return db.update(TABLE_HISTORYS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(info.getID()) });
    }

    // Delete an info
    public void deleteInfo(SearchHistoryInfo info) {
        Log.d("SearchHistory", "DB에서 키워드를 삭제합니다.");
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches with SQL =, which is case-sensitive under SQLite's default collation. Only rows
        // with exactly this text are removed, unlike the case-insensitive matching in idsOf.
        db.delete(TABLE_HISTORYS, KEY_SEARCH +" = ?", new String[] {info.getQuery()});
        db.close();
    }

    public void deleteAllInfo(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row.
        db.delete(TABLE_HISTORYS,null,null);
        db.close();
    }

    //current Table count
    public int getInfoCount(){
        String selectQuery = "SELECT * FROM " + TABLE_HISTORYS;
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts by running a full select and reading the cursor's row count.
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }
}
