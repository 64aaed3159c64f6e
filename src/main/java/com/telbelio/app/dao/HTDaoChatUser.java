/*
 * Stores and reads chat contacts in Table_ChatUser through the shared HTDBOpenHelper, mapping each
 * row to and from an HTInfoChatUser. Each row is scoped to an owning account by Info_Domain and
 * Info_DomainUID, which come from the HTInfoUser's domain and user ID, and UID identifies the
 * contact inside that account. Write methods catch every exception, print its stack trace and
 * return false. Query methods do not catch, and return an empty list, null or 0 when nothing
 * matches.
 */
package com.telbelio.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telbelio.app.pojo.HTInfoChatUser;
import com.telbelio.app.pojo.HTInfoUser;
import com.telbelio.app.util.HTUtilLog;

import java.util.ArrayList;

public class HTDaoChatUser {
	/**
	 * Obtained from HTDBOpenHelper.GetInstance, so every instance of this class works through
	 * whatever helper that method hands back for the context.
	 */
	private HTDBOpenHelper dbHelper;
	
	/**
	 * Tag under which each query's SQL text is logged before it runs.
	 */
	private static final String TAG = HTDaoChatUser.class.getSimpleName();
	
	public HTDaoChatUser(Context context) {  
		dbHelper = HTDBOpenHelper.GetInstance(context);      
    }
	
	/**
	 * Inserts one new row with all fifteen columns, converting numeric fields to strings for
	 * binding. Nothing here checks whether a row with the same domain, owner and UID already
	 * exists.
	 */
	public boolean saveChatUser(HTInfoChatUser chatUser) {
		try {
	    	String sql = "INSERT INTO Table_ChatUser ( Info_Domain, Info_DomainUID, UID, USERNAME, REALNAME, DEPART, TEL, " +
	    				 "Info_Remark, Info_RemoteUpdateTime, Info_UpdateTime, Info_WriteTime, Info_Flag, FLAGMSGWRN, FLAGMSGTOP, FLAGHOT ) " +
	    				 "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	    	// The order of these values must match the column list above one to one, and the count
	    	// must match the fifteen placeholders. Adding a column means changing all three
	    	// together.
	    	String[] bindArgs = {
	    		chatUser.getDomain(),
	    		String.valueOf(chatUser.getDomainUID()),
	    		String.valueOf(chatUser.getID()),
	    		chatUser.getUsername(),
	    		chatUser.getRealname(),
	    		chatUser.getDepart(),
	    		chatUser.getTel(),
	    		chatUser.getRemark(),
	    		chatUser.getRemoteUpdateTime(),
	    		String.valueOf(chatUser.getUpdateTime()),
	    		String.valueOf(chatUser.getWriteTime()),
	    		String.valueOf(chatUser.getFlag()),
	    		String.valueOf(chatUser.getFlagMsgWrn()),
	    		String.valueOf(chatUser.getFlagMsgTop()),
	    		String.valueOf(chatUser.getFlagHot())
	    	};
	    	
	    	// Any failure here, including one thrown while reading the getters above, ends up in
	    	// the catch and yields false.
	    	dbHelper.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
    }
	
	/**
	 * Overwrites only the profile fields and the two time columns. Remark, write time, Info_Flag
	 * and the three flag columns keep their stored values. The row is found by the chat user's own
	 * domain, owner UID and UID.
	 */
	public boolean updateChatUser(HTInfoChatUser chatUser) {
		try {
	    	ContentValues values = new ContentValues();
	    	
			values.put("USERNAME", chatUser.getUsername());
			values.put("REALNAME", chatUser.getRealname());
			values.put("DEPART", chatUser.getDepart());
			values.put("TEL", chatUser.getTel());
			values.put("Info_RemoteUpdateTime", chatUser.getRemoteUpdateTime());
			values.put("Info_UpdateTime", chatUser.getUpdateTime());
			
			// The number of affected rows is not checked, so this still returns true when no row
			// matched.
			dbHelper.update("Table_ChatUser", values, "Info_Domain = ? AND Info_DomainUID = ? AND UID = ?", 
							new String[] { chatUser.getDomain(), String.valueOf(chatUser.getDomainUID()), String.valueOf(chatUser.getID()) });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}	
		
		return true;
    }

	/**
	 * Changes only FLAGHOT and the update time, so other columns stay as they were. It returns
	 * true even if no row matched the key.
	 */
	public boolean updateChatUserFlagHot(HTInfoChatUser chatUser) {
		try {
	    	ContentValues values = new ContentValues();
	    	
			values.put("FLAGHOT", chatUser.getFlagHot());
			values.put("Info_UpdateTime", chatUser.getUpdateTime());
			
			dbHelper.update("Table_ChatUser", values, "Info_Domain = ? AND Info_DomainUID = ? AND UID = ?",
							new String[] { chatUser.getDomain(), String.valueOf(chatUser.getDomainUID()), String.valueOf(chatUser.getID()) });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * Changes only the two message flags and the update time, matched on the same three-part key
	 * as the other updates.
	 */
	public boolean updateChatUserFlagMsg(HTInfoChatUser chatUser) {
		try {
	    	ContentValues values = new ContentValues();
	    	
	    	values.put("FLAGMSGWRN", chatUser.getFlagMsgWrn());
	    	values.put("FLAGMSGTOP", chatUser.getFlagMsgTop());
			values.put("Info_UpdateTime", chatUser.getUpdateTime());
			
			dbHelper.update("Table_ChatUser", values, "Info_Domain = ? AND Info_DomainUID = ? AND UID = ?", 
							new String[] { chatUser.getDomain(), String.valueOf(chatUser.getDomainUID()), String.valueOf(chatUser.getID()) });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
    }
	
	/**
	 * Removes at most the rows matching this contact's domain, owner and UID. The outcome reports
	 * only whether an exception occurred.
	 */
	public boolean deleteChatUser(HTInfoChatUser chatUser) {
		try {			
			dbHelper.delete("Table_ChatUser", "Info_Domain = ? AND Info_DomainUID = ? AND UID = ?", 
							new String[] { chatUser.getDomain(), String.valueOf(chatUser.getDomainUID()), String.valueOf(chatUser.getID()) });
  		} catch (Exception e) {
  			e.printStackTrace();
  			return false;
  		}
		
		return true;
	}
	
	/**
	 * Removes every contact belonging to the account. The account's user ID is compared with
	 * Info_DomainUID, the same column that saveChatUser fills from getDomainUID.
	 */
	public boolean deleteChatUserAll(HTInfoUser user) {
		try {			
			dbHelper.delete("Table_ChatUser", "Info_Domain = ? AND Info_DomainUID = ?", 
							new String[] { user.getUserDomain(), String.valueOf(user.getUserID()) });
  		} catch (Exception e) {
  			e.printStackTrace();
  			return false;
  		}
		
		return true;
	}
	
	/**
	 * Returns all contacts of the account in ascending UID order, or an empty list if there are
	 * none. The domain is bound as the single parameter, and the owner ID is part of the SQL text.
	 */
	public ArrayList<HTInfoChatUser> queryChatUserData(HTInfoUser user) {
		String sql = "SELECT * FROM Table_ChatUser WHERE Info_Domain = ?" + 
					 " AND Info_DomainUID = " + user.getUserID() + " ORDER BY UID";

		HTUtilLog.Log(TAG, sql);
	        
		ArrayList<HTInfoChatUser> dataList = new ArrayList<HTInfoChatUser>();  
	    	  
	    // String.valueOf turns the domain into the one bind argument the single placeholder
	    // expects.
	    Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) });
            
		// Columns are looked up by name, so the table's physical column order does not matter.
		// Each row becomes a fresh HTInfoChatUser.
		while (cursor.moveToNext()) {  
			HTInfoChatUser chatUser = new HTInfoChatUser();
			
			chatUser.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
			chatUser.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
			chatUser.setID(cursor.getInt(cursor.getColumnIndex("UID")));
			chatUser.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
			chatUser.setRealname(cursor.getString(cursor.getColumnIndex("REALNAME")));
			chatUser.setDepart(cursor.getString(cursor.getColumnIndex("DEPART")));
			chatUser.setTel(cursor.getString(cursor.getColumnIndex("TEL")));
			chatUser.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
			chatUser.setRemoteUpdateTime(cursor.getString(cursor.getColumnIndex("Info_RemoteUpdateTime")));
			// Both time columns are read as long and the flag columns as int, matching how
			// saveChatUser writes them from the getters.
			chatUser.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
			chatUser.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
			chatUser.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
			chatUser.setFlagMsgWrn(cursor.getInt(cursor.getColumnIndex("FLAGMSGWRN")));
			chatUser.setFlagMsgTop(cursor.getInt(cursor.getColumnIndex("FLAGMSGTOP")));
			chatUser.setFlagHot(cursor.getInt(cursor.getColumnIndex("FLAGHOT")));
			
			dataList.add(chatUser);
		}  
		// The cursor is closed only after the loop finishes. The list is built fully before being
		// returned.
		cursor.close();  
	        
		return dataList;
	}
	
	/**
	 * Like queryChatUserData, but limited to rows whose FLAGHOT is exactly 1. For example, a
	 * contact stored with FLAGHOT 0 or 2 is left out.
	 */
	public ArrayList<HTInfoChatUser> queryChatUserHotData(HTInfoUser user) {
		String sql = "SELECT * FROM Table_ChatUser WHERE Info_Domain = ?" + 
					 " AND Info_DomainUID = " + user.getUserID() + " AND FLAGHOT = 1 ORDER BY UID";

		HTUtilLog.Log(TAG, sql);
	        
		ArrayList<HTInfoChatUser> dataList = new ArrayList<HTInfoChatUser>();  
	    	  
	    Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) });
            
		// Uses the same name-based mapping as queryChatUserData, so a column added to the table
		// needs adding in both loops.
		while (cursor.moveToNext()) {  
			HTInfoChatUser chatUser = new HTInfoChatUser();
			
			chatUser.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
			chatUser.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
			chatUser.setID(cursor.getInt(cursor.getColumnIndex("UID")));
			chatUser.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
			chatUser.setRealname(cursor.getString(cursor.getColumnIndex("REALNAME")));
			chatUser.setDepart(cursor.getString(cursor.getColumnIndex("DEPART")));
			chatUser.setTel(cursor.getString(cursor.getColumnIndex("TEL")));
			chatUser.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
			chatUser.setRemoteUpdateTime(cursor.getString(cursor.getColumnIndex("Info_RemoteUpdateTime")));
			chatUser.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
			chatUser.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
			chatUser.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
			chatUser.setFlagMsgWrn(cursor.getInt(cursor.getColumnIndex("FLAGMSGWRN")));
			chatUser.setFlagMsgTop(cursor.getInt(cursor.getColumnIndex("FLAGMSGTOP")));
			chatUser.setFlagHot(cursor.getInt(cursor.getColumnIndex("FLAGHOT")));
			
			dataList.add(chatUser);
		}  
		cursor.close();  
	        
		return dataList;
	}
	
	/**
	 * Looks up one contact by UID within the account. It returns null when there is no such row,
	 * and reads only the first row if several match.
	 */
	public HTInfoChatUser queryChatUserInfo(HTInfoUser user, int userId) {
		String sql = "SELECT * FROM Table_ChatUser WHERE Info_Domain = ?" + 
					 " AND Info_DomainUID = " + user.getUserID() + " AND UID = " + userId;
		
		HTUtilLog.Log(TAG, sql);
	        
		HTInfoChatUser chatUser = null;
	    Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) }); 
	        
		// The if reads a single row instead of looping, so any further matching rows are ignored.
		if (cursor.moveToNext()) {  
			chatUser = new HTInfoChatUser();
			
			chatUser.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
			chatUser.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
			chatUser.setID(cursor.getInt(cursor.getColumnIndex("UID")));
			chatUser.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
			chatUser.setRealname(cursor.getString(cursor.getColumnIndex("REALNAME")));
			chatUser.setDepart(cursor.getString(cursor.getColumnIndex("DEPART")));
			chatUser.setTel(cursor.getString(cursor.getColumnIndex("TEL")));
			chatUser.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
			chatUser.setRemoteUpdateTime(cursor.getString(cursor.getColumnIndex("Info_RemoteUpdateTime")));
			chatUser.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
			chatUser.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
			chatUser.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
			chatUser.setFlagMsgWrn(cursor.getInt(cursor.getColumnIndex("FLAGMSGWRN")));
			chatUser.setFlagMsgTop(cursor.getInt(cursor.getColumnIndex("FLAGMSGTOP")));
			chatUser.setFlagHot(cursor.getInt(cursor.getColumnIndex("FLAGHOT")));
		}  
		cursor.close();  
	        
		return chatUser;
	}
	
	/**
	 * Returns the contact only if its FLAGHOT is 1. A contact that exists with any other FLAGHOT
	 * value gives null, just like a missing one.
	 */
	public HTInfoChatUser queryChatUserHotInfo(HTInfoUser user, int userId) {
		String sql = "SELECT * FROM Table_ChatUser WHERE Info_Domain = ?" + 
					 " AND Info_DomainUID = " + user.getUserID() + " AND FLAGHOT = 1 AND UID = " + userId;
		
		HTUtilLog.Log(TAG, sql);
	        
		HTInfoChatUser chatUser = null;
	    Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) }); 
	        
		if (cursor.moveToNext()) {  
			chatUser = new HTInfoChatUser();
			
			chatUser.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
			chatUser.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
			chatUser.setID(cursor.getInt(cursor.getColumnIndex("UID")));
			chatUser.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
			chatUser.setRealname(cursor.getString(cursor.getColumnIndex("REALNAME")));
			chatUser.setDepart(cursor.getString(cursor.getColumnIndex("DEPART")));
			chatUser.setTel(cursor.getString(cursor.getColumnIndex("TEL")));
			chatUser.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
			chatUser.setRemoteUpdateTime(cursor.getString(cursor.getColumnIndex("Info_RemoteUpdateTime")));
			chatUser.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
			chatUser.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
			chatUser.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
			chatUser.setFlagMsgWrn(cursor.getInt(cursor.getColumnIndex("FLAGMSGWRN")));
			chatUser.setFlagMsgTop(cursor.getInt(cursor.getColumnIndex("FLAGMSGTOP")));
			chatUser.setFlagHot(cursor.getInt(cursor.getColumnIndex("FLAGHOT")));
		}  
		cursor.close();  
	        
		return chatUser;
	}
	
	/**
	 * Counts all contacts of the account. COUNT(1) returns a single row even when nothing matches,
	 * so the result is 0 for an empty account rather than coming from the default.
	 */
	public int queryChatUserCount(HTInfoUser user) {
		String sql = "SELECT COUNT(1) FROM Table_ChatUser WHERE Info_Domain = ?" + 
					 " AND Info_DomainUID = " + user.getUserID();
		
		HTUtilLog.Log(TAG, sql);
        
        int count = 0;
        Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) }); 
        
		if (cursor.moveToNext()) {  
			// Column 0 is the only column the COUNT query produces.
			count = cursor.getInt(0); 
		}  
		cursor.close();  
        
		return count;
	}
	
	/**
	 * Counts only contacts with FLAGHOT equal to 1. For example, three contacts stored with
	 * FLAGHOT 1, 0 and 1 give 2.
	 */
	public int queryChatUserHotCount(HTInfoUser user) {
		String sql = "SELECT COUNT(1) FROM Table_ChatUser WHERE Info_Domain = ?" + 
					 " AND Info_DomainUID = " + user.getUserID() + " AND FLAGHOT = 1";
		
		HTUtilLog.Log(TAG, sql);
        
        int count = 0;
        Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) }); 
        
		// The count starts at 0 and stays there only if the cursor unexpectedly has no row.
		if (cursor.moveToNext()) {  
			count = cursor.getInt(0); 
		}  
		cursor.close();  
        
		return count;
	}
}
