/*
 * Opens the site database and creates the site table on first use. MobDVR gets short-lived handles
 * through getReadableDatabase and getWritableDatabase and closes them after each call.
 */
package com.quatenix.mobidvr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

class MobiDVRDBHelper extends SQLiteOpenHelper
{
	public static final String DEBUG_TAG = "MobiDVRDBHelper";	
    private static final String DATABASE_NAME = "W4NMobiDVR.db";
    private static final int DATABASE_VERSION = 1;
	
    MobiDVRDBHelper (Context context)
    {
        // With a version passed here, SQLiteOpenHelper calls onCreate for a new file and onUpgrade
        // when this number grows.
        super (context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
	@Override
	public void onCreate (SQLiteDatabase db) 
	{
		// AUTOINCREMENT keeps the ids of deleted rows from being handed out again.
		db.execSQL ("CREATE TABLE " + MobiDVRDB.TableInfo.TABLE_NAME + " (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
	            MobiDVRDB.TableInfo.TITLE_SITE_NAME + " TEXT ," +
	            MobiDVRDB.TableInfo.TITLE_SITE_IP + " TEXT ," +
	            MobiDVRDB.TableInfo.TITLE_SITE_PORT + " INTEGER ," +
	            MobiDVRDB.TableInfo.TITLE_USER_ID + " TEXT ," +
	            MobiDVRDB.TableInfo.TITLE_USER_PWD + " TEXT" +
	            ");"
				);
		
		Log.i(DEBUG_TAG, "onCreate db");

	}

	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Only logs, so raising DATABASE_VERSION leaves the existing table unchanged.
		Log.i(DEBUG_TAG, "onUpgrade");
	}
	
	@Override
    public void onOpen (SQLiteDatabase db) 
	{
        super.onOpen (db);
		Log.i(DEBUG_TAG, "onOpen db");
    }
}
