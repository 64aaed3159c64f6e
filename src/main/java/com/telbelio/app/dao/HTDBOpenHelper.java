/*
 * Keeps one shared SQLite helper for the app's main database and defines its eight-table schema
 * for events, media resources, messages, alerts, locations, chat users, chat groups and group
 * members. GetInstance builds the helper on first use. CloseInstance closes its connection and
 * drops it, so the next GetInstance opens a fresh one. Android calls onCreate when the file is new
 * and onUpgrade when the stored version is below the constructor's. Both end in createTables, and
 * the upgrade path wipes every table first.
 */
package com.telbelio.app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class HTDBOpenHelper extends HTDBRoot {

	private static HTDBOpenHelper instance;

	/**
	 * The context is used only on the first call; later calls return the existing helper whatever
	 * context they pass.
	 */
	public synchronized static HTDBOpenHelper GetInstance(Context context) {
		if (instance == null) {
			instance = new HTDBOpenHelper(context);
		}
		return instance;
	}

	/**
	 * Goes through HTDBRoot.closeDB so the cached connection is released before the reference is
	 * dropped; calling it when nothing is open does nothing.
	 */
	public synchronized static void CloseInstance() {
		if (instance != null) {
			instance.closeDB();
			instance = null;
		}
	}

	/**
	 * Fixed file name, default cursor factory and schema version 2; raising the version number is
	 * what makes the framework run onUpgrade on existing installs.
	 */
	private HTDBOpenHelper(Context context) {
		super(context, "dbmain_1.3.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		super.onCreate(db);
		// Tables are built on the database the framework hands in, not through the helper's own
		// accessors, because asking the helper for a database while it is still opening one fails.
		createTables(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		super.onUpgrade(db, oldVersion, newVersion);

		// 删除旧表，建立新表
		db.execSQL("DROP TABLE IF EXISTS Table_Event");
		db.execSQL("DROP TABLE IF EXISTS Table_Res");
		db.execSQL("DROP TABLE IF EXISTS Table_Msg");
		db.execSQL("DROP TABLE IF EXISTS Table_Alert");
		db.execSQL("DROP TABLE IF EXISTS Table_Loc");
		db.execSQL("DROP TABLE IF EXISTS Table_ChatUser");
		db.execSQL("DROP TABLE IF EXISTS Table_ChatGroup");
		db.execSQL("DROP TABLE IF EXISTS Table_ChatGroupUser");

		// createTables uses plain CREATE TABLE, so it succeeds here only because every table it
		// builds was dropped just above, and IF EXISTS keeps those drops from failing when a table
		// was never created. Dropping instead of altering means an upgrade discards all stored
		// rows.
		createTables(db);

	}

	/**
	 * Columns declared LONG get NUMERIC affinity under SQLite's type rules. Columns declared
	 * INTEGER PRIMARY KEY AUTOINCREMENT alias the rowid and their values are not reused after
	 * deletion. Table_Loc has no key, so identical rows can coexist, while the chat tables use
	 * composite keys that reject a second row with the same domain, domain UID and user or group
	 * ID.
	 */
	private static void createTables(SQLiteDatabase db) {

		// 建表-事件
		db.execSQL("CREATE TABLE Table_Event (" + "Event_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "Info_Domain TEXT, " + "Info_DomainUID INTEGER, " + "Info_Version INTEGER, "
				+ "Info_Code INTEGER, " + "Event_Kind INTEGER NOT NULL, " + "Event_Title TEXT NOT NULL, "
				+ "Event_Type TEXT NOT NULL, " + "Event_Grade TEXT NOT NULL, " + "Event_Intro TEXT, "
				+ "Event_CreateTime LONG, " + "Event_Lat TEXT, " + "Event_Lon TEXT, " + "Event_Rgncd TEXT, "
				+ "Event_Model INTEGER, " + "Event_RemoteID TEXT, " + "Info_Remark TEXT, "
				+ "Info_UpdateTime LONG, " + "Info_WriteTime LONG, " + "Info_Flag INTEGER, "
				+ "Info_ServiceFrom TEXT, " + "Info_ServiceTo TEXT" + ");");

		// 建表-多媒体
		db.execSQL("CREATE TABLE Table_Res (" + "Res_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "Info_Domain TEXT, " + "Info_DomainUID INTEGER, " + "Info_Version INTEGER, "
				+ "Info_Code INTEGER, " + "Res_Kind INTEGER NOT NULL, " + "Res_FilePath TEXT, "
				+ "Res_RelPath TEXT, " + "Res_Intro TEXT, " + "Res_CreateTime LONG, " + "Res_Lat TEXT, "
				+ "Res_Lon TEXT, " + "Res_RemoteID TEXT, " + "Res_EventID_Local INTEGER, "
				+ "Res_EventID_Remote TEXT, " + "Info_Remark TEXT, " + "Info_UpdateTime LONG, "
				+ "Info_WriteTime LONG, " + "Info_Flag INTEGER, " + "Info_ServiceFrom TEXT, "
				+ "Info_ServiceTo TEXT" + ");");

		// create message table
		db.execSQL("CREATE TABLE Table_Msg (" + "Msg_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "Info_Domain TEXT, " + "Info_DomainUID INTEGER, " + "Info_Version INTEGER, "
				+ "Info_Code INTEGER, " + "Msg_Kind INTEGER NOT NULL, " + "Msg_SendUID INTEGER NOT NULL, "
				+ "Msg_Sender TEXT, " + "Msg_SendTime LONG, " + "Msg_RecvUID INTEGER NOT NULL, "
				+ "Msg_Recver TEXT, " + "Msg_Intro TEXT, " + "Msg_ResIDS TEXT, " + "Msg_Lat TEXT, "
				+ "Msg_Lon TEXT, " + "Msg_Model INTEGER, " + "Msg_RemoteID TEXT, " + "Info_Remark TEXT, "
				+ "Info_UpdateTime LONG, " + "Info_WriteTime LONG, " + "Info_Flag INTEGER, "
				+ "Info_ServiceFrom TEXT, " + "Info_ServiceTo TEXT" + ");");

		// create alert table
		db.execSQL("CREATE TABLE Table_Alert (" + "Alert_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "Info_Domain TEXT, " + "Info_DomainUID INTEGER, " + "Info_Version INTEGER, "
				+ "Info_Code INTEGER, " + "Alert_Alert TEXT, " + "Info_WriteTime LONG, "
				+ "Info_Flag INTEGER" + ");");

		// create location table
		db.execSQL("CREATE TABLE Table_Loc (" + "Info_Domain TEXT, " + "Info_DomainUID INTEGER, "
				+ "Loc_Time LONG, " + "Loc_Lat TEXT, " + "Loc_Lon TEXT, " + "Loc_Lvl TEXT, "
				+ "Loc_Vel TEXT, " + "Loc_DT LONG, " + "Loc_DL LONG" + ");");

		// create user info table
		db.execSQL("CREATE TABLE Table_ChatUser (" + "Info_Domain TEXT, " + "Info_DomainUID INTEGER, "
				+ "UID INTEGER, " + "USERNAME TEXT, " + "REALNAME TEXT, " + "DEPART TEXT, " + "TEL TEXT, "
				+ "Info_Remark TEXT, " + "Info_RemoteUpdateTime TEXT, " + "Info_UpdateTime INTEGER, "
				+ "Info_WriteTime INTEGER, " + "Info_Flag INTEGER, " + "FLAGMSGWRN INTEGER, "
				+ "FLAGMSGTOP INTEGER, " + "FLAGHOT INTEGER, " + "PRIMARY KEY(Info_Domain, Info_DomainUID, UID)"
				+ ");");

		// create chat group table
		db.execSQL("CREATE TABLE Table_ChatGroup (" + "Info_Domain TEXT, " + "Info_DomainUID INTEGER, "
				+ "CHATGRPID INTEGER, " + "CHATGRPNAME TEXT, " + "CHATGRPINTRO TEXT, " + "OWNUID INTEGER, "
				+ "FLAGPUBLIC INTEGER, " + "Info_Remark TEXT, " + "Info_RemoteUpdateTime TEXT, "
				+ "Info_UpdateTime INTEGER, " + "Info_WriteTime INTEGER, " + "Info_Flag INTEGER, "
				+ "FLAGMSGWRN INTEGER, " + "FLAGMSGTOP INTEGER, " + "FLAGADMIN INTEGER, "
				+ "PRIMARY KEY(Info_Domain, Info_DomainUID, CHATGRPID)" + ");");

		// create chat group member table
		db.execSQL("CREATE TABLE Table_ChatGroupUser (" + "Info_Domain TEXT, " + "Info_DomainUID INTEGER, "
				+ "CHATGRPID INTEGER, " + "USERID INTEGER, " + "KIND INTEGER, " + "Info_UpdateTime INTEGER, "
				+ "Info_WriteTime INTEGER, " + "Info_Flag INTEGER, "
				+ "PRIMARY KEY(Info_Domain, Info_DomainUID, CHATGRPID, USERID)" + ");");

	}

}
