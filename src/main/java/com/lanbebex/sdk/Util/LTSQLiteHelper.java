/*
 * Stores saved accounts in one SQLite table, one row per account with name, password, login flag
 * and time. Every data method opens the database through the overridden getWritableDatabase, does
 * one operation and closes it again, so no connection stays open between calls. Failures are
 * printed and turned into an empty list, zero or nothing.
 */
package com.lanbebex.sdk.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LTSQLiteHelper extends SQLiteOpenHelper {
	public static final int VERSION = 1;
	public static final String DATABASE_NAME = "lanbebex_sdk.db";
	public static final String DATABASE_DIR = "/longtengsdk/db";
	public static final String TABLE_NAME = "lanbebex_account";
	public static final String ID = "id";
	public static final String USER_NAME = "user_name";
	public static final String PASSWORD = "password";
	public static final String IS_LOGIN = "is_login";
	public static final String LAST_TIME = "last_time";
	public static final int MAX_COUNT = 10;
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +TABLE_NAME 
			+"(" +ID +" INTEGER PRIMARY KEY AUTOINCREMENT," +USER_NAME +" TEXT," +PASSWORD 
			+" TEXT," +IS_LOGIN +" INT," +LAST_TIME +" TEXT" +");";
	
	private final Context mContext;

	public LTSQLiteHelper(Context context){
		super(context, DATABASE_NAME, null, VERSION);
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL(CREATE_TABLE);
    }
	
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer){
        
    }
	
	// Prefers a database file in the app's own files folder, which other apps cannot read,
	// falling back to the app's own database
	@Override
	public SQLiteDatabase getWritableDatabase(){
		try{
			File file = mContext.getFilesDir();
			File dbDir =  new File(file, DATABASE_DIR);
			File dbFile = new File(dbDir, DATABASE_NAME);
			// The table is created on every open here, since onCreate runs only for the helper's
			// own database, not for this file.
			if ((dbDir.exists() || dbDir.mkdirs())
					&& (dbFile.exists() || dbFile.createNewFile())) {
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				db.execSQL(LTSQLiteHelper.CREATE_TABLE);
				return db;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return super.getWritableDatabase();
    }
	
	public List<LTUserData> queryData(String condition, String orderBy){
		List<LTUserData> list = new ArrayList<LTUserData>();
		SQLiteDatabase db = null;
		try{
			db = getWritableDatabase();
			// condition and orderBy are raw SQL passed straight in; null for both reads every row
			// unsorted.
			Cursor cur = db.query(TABLE_NAME, null, condition, null, null, null, orderBy);

			int idIndex = cur.getColumnIndex(ID);
			int userNameIndex = cur.getColumnIndex(USER_NAME);
			int passwordIndex = cur.getColumnIndex(PASSWORD);
			int isLoginIndex = cur.getColumnIndex(IS_LOGIN);
			int lastTimeIndex = cur.getColumnIndex(LAST_TIME);

			cur.moveToFirst();
			while(!cur.isAfterLast()){
				LTUserData info = new LTUserData();	
				info.id = cur.getInt(idIndex);
				info.userName = cur.getString(userNameIndex);
				info.password = cur.getString(passwordIndex);
				// is_login holds 0 or 1; any nonzero value reads as logged in.
				info.isLogin = cur.getInt(isLoginIndex) != 0;
				info.time = cur.getString(lastTimeIndex);
	            list.add(info);
	            cur.moveToNext();
			}
			cur.close();
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if (db != null) 
				db.close();
		}
		return list;
	}
	
	public int saveData(LTUserData info){
		int ret = 0;
		SQLiteDatabase db = null;
		try{
			db = getWritableDatabase();
			ContentValues values = new ContentValues();
			// With an id above zero, replace overwrites the row that has that id. With zero, the
			// id is left out and a new row gets the next one.
			if (info.id > 0)
				values.put(ID, info.id);
			values.put(USER_NAME, info.userName);
			values.put(PASSWORD, info.password);
			values.put(IS_LOGIN, info.isLogin ? 1 : 0);
			values.put(LAST_TIME, info.time);

			// Returns the written row's id as an int, -1 if replace reports an error, and 0 if an
			// exception was caught.
			ret = (int) db.replace(TABLE_NAME, ID, values);
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if (db != null) 
				db.close();
		}
		return ret;
	}
	
	public void deleteData(int id){
		SQLiteDatabase db = null;
		try{
			db = getWritableDatabase();
			// The id is an int, so the built where clause is always "id=" followed by digits.
			db.delete(TABLE_NAME, ID +"=" +id, null);
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if (db != null) 
				db.close();
		}
	}
	
	public void clearData(){
		SQLiteDatabase db = null;
		try{
			db = getWritableDatabase();
			// The where clause "1" is true for every row, so all accounts are deleted.
			db.delete(TABLE_NAME, "1", null);
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if (db != null) 
				db.close();
		}
	}
}
