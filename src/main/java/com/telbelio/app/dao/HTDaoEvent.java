/*
 * Stores, changes, removes and reads event rows in Table_Event through the shared HTDBOpenHelper
 * taken once in the constructor. The insert returns what saveAndRetId returns, and the four update
 * methods each write a different subset of columns to the row whose Event_ID matches the event's
 * ID. Every select maps cursor rows onto new HTInfoEvent objects by column name and limits results
 * to the user's domain, bound as a parameter, and user ID, concatenated as a number.
 * queryEventSyncingCount and queryEventSyncingLast work as a pair: the caller first passes null as
 * the last event, then passes each event returned, walking rows from newest Info_WriteTime
 * backwards until null comes back.
 */
package com.telbelio.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telbelio.app.pojo.HTInfoEvent;
import com.telbelio.app.pojo.HTInfoUser;

import java.util.ArrayList;
import java.util.Date;

public class HTDaoEvent {

	// Data
	private HTDBOpenHelper dbHelper;

	///////////////////////////////////////////////////////////
	// Ctrl

	public HTDaoEvent(Context context) {
		// The helper comes from the same static GetInstance call that HTDaoLoc uses, so both DAOs
		// work on whatever instance it hands out.
		dbHelper = HTDBOpenHelper.GetInstance(context);
	}
	
	///////////////////////////////////////////////////////////
	// Data / Insert
	
	public int saveEvent(HTInfoEvent info) {
		// The column list and the paras array must stay in the same order, with 21 names, 21
		// placeholders and 21 values; Event_ID is not listed, so the database assigns it.
		String sql = " INSERT INTO Table_Event ( Info_Domain, Info_DomainUID, Info_Version, Info_Code, Event_Kind, Event_Title, Event_Type, Event_Grade, Event_Intro, Event_CreateTime, Event_Lat, Event_Lon, Event_Rgncd, Event_Model, Event_RemoteID, Info_Remark, Info_UpdateTime, Info_WriteTime, Info_Flag, Info_ServiceFrom, Info_ServiceTo ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// Info_WriteTime is taken from the clock at insert time, not from info, and it is the
		// value the sync walk in queryEventSyncingLast orders by.
		String[] paras = { 
				info.getDomain(), String.valueOf(info.getDomainUID()), String.valueOf(info.getVersion()), String.valueOf(info.getCode()), String.valueOf(info.getKind()), info.getTitle(), info.getType(), info.getGrade(), info.getIntro(), String.valueOf(info.getTime()), info.getLat(), info.getLon(), info.getRgncd(), String.valueOf(info.getModel()), info.getRemoteID(), info.getRemark(), String.valueOf(info.getUpdateTime()), String.valueOf(new Date().getTime()), String.valueOf(info.getFlag()), info.getServiceFrom(), info.getServiceTo() 
		};
		// The result of saveAndRetId goes to the caller unchanged.
		return dbHelper.saveAndRetId(sql, paras);
	}
	
	///////////////////////////////////////////////////////////
	// Data / Update
	
	public boolean updateEvent(HTInfoEvent info) {
		// Rewrites every editable column, including Event_RemoteID; Info_Domain, Info_DomainUID,
		// Info_Version, Info_Code, Info_WriteTime and the service columns are left as they are, so
		// the row keeps its place in the sync walk.
		try {
			ContentValues values = new ContentValues();
			values.put("Event_Kind", info.getKind());
			values.put("Event_Title", info.getTitle());
			values.put("Event_Type", info.getType());
			values.put("Event_Grade", info.getGrade());
			values.put("Event_Intro", info.getIntro());
			values.put("Event_CreateTime", info.getTime());
			values.put("Event_Lat", info.getLat());
			values.put("Event_Lon", info.getLon());
			values.put("Event_Rgncd", info.getRgncd());
			values.put("Event_Model", info.getModel());
			values.put("Event_RemoteID", info.getRemoteID());
			values.put("Info_Remark", info.getRemark());
			values.put("Info_UpdateTime", info.getUpdateTime());
			values.put("Info_Flag", info.getFlag());
			// The row count that update may return is not checked, so true means only that no
			// exception escaped, even when no row has this Event_ID.
			dbHelper.update("Table_Event", values, "Event_ID = ?", new String[]{String.valueOf(info.getID())});
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	/**
	 * Same columns as updateEvent except Event_RemoteID, so a remote ID stored through
	 * updateEventRemote or updateEvent is kept.
	 */
	public boolean updateEventInfo(HTInfoEvent info) {
		try {
			ContentValues values = new ContentValues();
			values.put("Event_Kind", info.getKind());
			values.put("Event_Title", info.getTitle());
			values.put("Event_Type", info.getType());
			values.put("Event_Grade", info.getGrade());
			values.put("Event_Intro", info.getIntro());
			values.put("Event_CreateTime", info.getTime());
			values.put("Event_Lat", info.getLat());
			values.put("Event_Lon", info.getLon());
			values.put("Event_Rgncd", info.getRgncd());
			values.put("Event_Model", info.getModel());
			values.put("Info_Remark", info.getRemark());
			values.put("Info_UpdateTime", info.getUpdateTime());
			values.put("Info_Flag", info.getFlag());
			dbHelper.update("Table_Event", values, "Event_ID = ?", new String[]{String.valueOf(info.getID())});
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	/**
	 * Only the remote ID, update time and flag change; the event's content columns stay as they
	 * are.
	 */
	public boolean updateEventRemote(HTInfoEvent info) {
		try {
			ContentValues values = new ContentValues();
			values.put("Event_RemoteID", info.getRemoteID());
			values.put("Info_UpdateTime", info.getUpdateTime());
			values.put("Info_Flag", info.getFlag());
			dbHelper.update("Table_Event", values, "Event_ID = ?", new String[]{String.valueOf(info.getID())});
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	/**
	 * Changes only the update time and flag of one row.
	 */
	public boolean updateEventFlag(HTInfoEvent info) {
		try {
			ContentValues values = new ContentValues();
			values.put("Info_UpdateTime", info.getUpdateTime());
			values.put("Info_Flag", info.getFlag());
			dbHelper.update("Table_Event", values, "Event_ID = ?", new String[]{String.valueOf(info.getID())});
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	///////////////////////////////////////////////////////////
	// Data / Delete
	
	public boolean deleteEvent(HTInfoEvent info) {
		try {
			// Matches by Event_ID alone, with no domain or user filter, and returns true without
			// checking whether a row was removed.
			dbHelper.delete("Table_Event", "Event_ID = ?", new String[]{String.valueOf(info.getID())});
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	public boolean deleteEventAll() {
		try {
			// A null where clause with no arguments applies no domain or user filter at all.
			dbHelper.delete("Table_Event", null, null);
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	///////////////////////////////////////////////////////////
	// Data / Select
	
	public ArrayList<HTInfoEvent> queryEvent(HTInfoUser user, int[] modelA, int size, int page) {
		
		// Info_Domain is bound through the single placeholder, while the user ID is pasted into
		// the text as a number.
		String sql = " SELECT * FROM Table_Event WHERE Info_Domain = ? AND Info_DomainUID = " +user.getUserID();
		
		// A null or empty modelA adds no model filter; for {2, 5} the loop appends " AND (
		// Event_Model = 2 OR Event_Model = 5 ) ".
		if (modelA != null && modelA.length > 0) {
			sql += " AND ( Event_Model = " +modelA[0];
			for (int i = 1; i < modelA.length; i += 1) {
				sql += " OR Event_Model = " +modelA[i];
			}
			sql += " ) ";
		}
		
		// Rows with Info_Flag 0 or 4 are left out, and the newest Event_CreateTime comes first.
		sql += " AND Info_Flag <> 0 AND Info_Flag <> 4 ORDER BY Event_CreateTime DESC ";
		// page counts from zero: size 20 with page 2 gives LIMIT 40, 20, which is rows 41 to 60 of
		// the sorted result.
		sql += " LIMIT " +(size*page) +", " +size;
	    
		ArrayList<HTInfoEvent> result = new ArrayList<HTInfoEvent>();
	    Cursor cursor = dbHelper.rawQuery(sql, new String[]{String.valueOf(user.getUserDomain())});
	    // Columns are looked up by name, so the column order that SELECT * returns does not
	    // matter.
	    while (cursor.moveToNext()) {
	    	HTInfoEvent info = new HTInfoEvent();
	    	info.setID(cursor.getInt(cursor.getColumnIndex("Event_ID")));
	    	info.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
	    	info.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
	    	info.setVersion(cursor.getInt(cursor.getColumnIndex("Info_Version")));
	    	info.setCode(cursor.getInt(cursor.getColumnIndex("Info_Code")));
	    	info.setKind(cursor.getInt(cursor.getColumnIndex("Event_Kind")));
	    	info.setTitle(cursor.getString(cursor.getColumnIndex("Event_Title")));
	    	info.setType(cursor.getString(cursor.getColumnIndex("Event_Type")));
	    	info.setGrade(cursor.getString(cursor.getColumnIndex("Event_Grade")));
	    	info.setIntro(cursor.getString(cursor.getColumnIndex("Event_Intro")));
	    	info.setTime(cursor.getLong(cursor.getColumnIndex("Event_CreateTime")));
	    	info.setLat(cursor.getString(cursor.getColumnIndex("Event_Lat")));
	    	info.setLon(cursor.getString(cursor.getColumnIndex("Event_Lon")));
	    	info.setRgncd(cursor.getString(cursor.getColumnIndex("Event_Rgncd")));
	    	info.setModel(cursor.getInt(cursor.getColumnIndex("Event_Model")));
	    	info.setRemoteID(cursor.getString(cursor.getColumnIndex("Event_RemoteID")));
	    	info.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
	    	info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
	    	info.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
	    	info.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
	    	info.setServiceFrom(cursor.getString(cursor.getColumnIndex("Info_ServiceFrom")));
	    	info.setServiceTo(cursor.getString(cursor.getColumnIndex("Info_ServiceTo")));
			result.add(info);
	    }
	    // The cursor is closed only after the loop; when nothing matches, the method returns an
	    // empty list, not null.
	    cursor.close();
		return result;
	}
	
	/**
	 * Looks up one row by its local ID with no domain or user check, and returns null when the ID
	 * is absent.
	 */
	public HTInfoEvent queryEventById(int eventID) {
		
		String sql = " SELECT * FROM Table_Event WHERE Event_ID = " +eventID;
		
		HTInfoEvent result = null;
	    Cursor cursor = dbHelper.rawQuery(sql, null);
	    if (cursor.moveToNext()) {
	    	HTInfoEvent info = new HTInfoEvent();
	    	info.setID(cursor.getInt(cursor.getColumnIndex("Event_ID")));
	    	info.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
	    	info.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
	    	info.setVersion(cursor.getInt(cursor.getColumnIndex("Info_Version")));
	    	info.setCode(cursor.getInt(cursor.getColumnIndex("Info_Code")));
	    	info.setKind(cursor.getInt(cursor.getColumnIndex("Event_Kind")));
	    	info.setTitle(cursor.getString(cursor.getColumnIndex("Event_Title")));
	    	info.setType(cursor.getString(cursor.getColumnIndex("Event_Type")));
	    	info.setGrade(cursor.getString(cursor.getColumnIndex("Event_Grade")));
	    	info.setIntro(cursor.getString(cursor.getColumnIndex("Event_Intro")));
	    	info.setTime(cursor.getLong(cursor.getColumnIndex("Event_CreateTime")));
	    	info.setLat(cursor.getString(cursor.getColumnIndex("Event_Lat")));
	    	info.setLon(cursor.getString(cursor.getColumnIndex("Event_Lon")));
	    	info.setRgncd(cursor.getString(cursor.getColumnIndex("Event_Rgncd")));
	    	info.setModel(cursor.getInt(cursor.getColumnIndex("Event_Model")));
	    	info.setRemoteID(cursor.getString(cursor.getColumnIndex("Event_RemoteID")));
	    	info.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
	    	info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
	    	info.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
	    	info.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
	    	info.setServiceFrom(cursor.getString(cursor.getColumnIndex("Info_ServiceFrom")));
	    	info.setServiceTo(cursor.getString(cursor.getColumnIndex("Info_ServiceTo")));
	    	result = info;
	    }
	    cursor.close();
		return result;
	}
	
	/**
	 * Finds the user's event carrying a given remote ID; if several rows match, the first one the
	 * cursor yields is returned, since no ORDER BY fixes which.
	 */
	public HTInfoEvent queryEventByRemoteId(HTInfoUser user, String remoteId) {
		
		String sql = " SELECT * FROM Table_Event WHERE Info_Domain = ? AND Info_DomainUID = " +user.getUserID() +" AND Event_RemoteID = ?";
		
		HTInfoEvent result = null;
	    // String.valueOf on a null remoteId yields the text "null", and that text is what gets
	    // bound and compared.
	    Cursor cursor = dbHelper.rawQuery(sql, new String[]{String.valueOf(user.getUserDomain()), String.valueOf(remoteId)});
	    if (cursor.moveToNext()) {
	    	HTInfoEvent info = new HTInfoEvent();
	    	info.setID(cursor.getInt(cursor.getColumnIndex("Event_ID")));
	    	info.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
	    	info.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
	    	info.setVersion(cursor.getInt(cursor.getColumnIndex("Info_Version")));
	    	info.setCode(cursor.getInt(cursor.getColumnIndex("Info_Code")));
	    	info.setKind(cursor.getInt(cursor.getColumnIndex("Event_Kind")));
	    	info.setTitle(cursor.getString(cursor.getColumnIndex("Event_Title")));
	    	info.setType(cursor.getString(cursor.getColumnIndex("Event_Type")));
	    	info.setGrade(cursor.getString(cursor.getColumnIndex("Event_Grade")));
	    	info.setIntro(cursor.getString(cursor.getColumnIndex("Event_Intro")));
	    	info.setTime(cursor.getLong(cursor.getColumnIndex("Event_CreateTime")));
	    	info.setLat(cursor.getString(cursor.getColumnIndex("Event_Lat")));
	    	info.setLon(cursor.getString(cursor.getColumnIndex("Event_Lon")));
	    	info.setRgncd(cursor.getString(cursor.getColumnIndex("Event_Rgncd")));
	    	info.setModel(cursor.getInt(cursor.getColumnIndex("Event_Model")));
	    	info.setRemoteID(cursor.getString(cursor.getColumnIndex("Event_RemoteID")));
	    	info.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
	    	info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
	    	info.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
	    	info.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
	    	info.setServiceFrom(cursor.getString(cursor.getColumnIndex("Info_ServiceFrom")));
	    	info.setServiceTo(cursor.getString(cursor.getColumnIndex("Info_ServiceTo")));
	    	result = info;
	    }
	    cursor.close();
		return result;
	}
	
	/**
	 * Returns the next row of the walk strictly before last in (Info_WriteTime DESC, Event_ID
	 * DESC) order. Example: rows A(time 100, ID 3), B(100, 7) and C(90, 9). A null last gives B, B
	 * gives A, A gives C, and C gives null.
	 */
	public HTInfoEvent queryEventSyncingLast(HTInfoUser user, HTInfoEvent last) {
		
		// With no last event, the walk starts at the current time, so rows whose write time is
		// later than now are never visited.
		long lastTime = new Date().getTime();
		if (last != null) {
			lastTime = last.getWriteTime();
		}
		
		// Flags 0, 1 and 5 are excluded. queryEventSyncingCount uses the same set, so the count
		// matches what this walk can visit.
		// A row written in the same millisecond as the previous one comes next when its ID is lower.
		String sql = " SELECT * FROM Table_Event WHERE Info_Domain = ? AND Info_DomainUID = " +user.getUserID() +" AND (Info_WriteTime < " +lastTime +" OR (Info_WriteTime = ? AND Event_ID < ?)) AND Info_Flag <> 0 AND Info_Flag <> 1 AND Info_Flag <> 5 ORDER BY Info_WriteTime DESC, Event_ID DESC LIMIT 0, 1";
		
		HTInfoEvent result = null;
	    // Binds three values in order: the domain, lastTime again for the equal-time branch, and
	    // the previous ID, which is 0 when last is null.
	    Cursor cursor = dbHelper.rawQuery(sql, new String[]{String.valueOf(user.getUserDomain()), String.valueOf(lastTime), String.valueOf(last == null ? 0 : last.getID())});
	    if (cursor.moveToNext()) {
	    	HTInfoEvent info = new HTInfoEvent();
	    	info.setID(cursor.getInt(cursor.getColumnIndex("Event_ID")));
	    	info.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
	    	info.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
	    	info.setVersion(cursor.getInt(cursor.getColumnIndex("Info_Version")));
	    	info.setCode(cursor.getInt(cursor.getColumnIndex("Info_Code")));
	    	info.setKind(cursor.getInt(cursor.getColumnIndex("Event_Kind")));
	    	info.setTitle(cursor.getString(cursor.getColumnIndex("Event_Title")));
	    	info.setType(cursor.getString(cursor.getColumnIndex("Event_Type")));
	    	info.setGrade(cursor.getString(cursor.getColumnIndex("Event_Grade")));
	    	info.setIntro(cursor.getString(cursor.getColumnIndex("Event_Intro")));
	    	info.setTime(cursor.getLong(cursor.getColumnIndex("Event_CreateTime")));
	    	info.setLat(cursor.getString(cursor.getColumnIndex("Event_Lat")));
	    	info.setLon(cursor.getString(cursor.getColumnIndex("Event_Lon")));
	    	info.setRgncd(cursor.getString(cursor.getColumnIndex("Event_Rgncd")));
	    	info.setModel(cursor.getInt(cursor.getColumnIndex("Event_Model")));
	    	info.setRemoteID(cursor.getString(cursor.getColumnIndex("Event_RemoteID")));
	    	info.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
	    	info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
	    	info.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
	    	info.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
	    	info.setServiceFrom(cursor.getString(cursor.getColumnIndex("Info_ServiceFrom")));
	    	info.setServiceTo(cursor.getString(cursor.getColumnIndex("Info_ServiceTo")));
	    	result = info;
	    }
	    cursor.close();
		return result;
	}
	
	/**
	 * Counts the rows the sync walk can return, using the same user scope and flag exclusions.
	 */
	public int queryEventSyncingCount(HTInfoUser user) {
		
		String sql = " SELECT COUNT(1) FROM Table_Event WHERE Info_Domain = ? AND Info_DomainUID = " +user.getUserID() +" AND Info_Flag <> 0 AND Info_Flag <> 1 AND Info_Flag <> 5";
		
		int result = 0;
	    Cursor cursor = dbHelper.rawQuery(sql, new String[]{String.valueOf(user.getUserDomain())});
	    if (cursor.moveToNext()) {
	    	// COUNT(1) yields one row, so column 0 holds the number, and it is 0 when the user has
	    	// no such events.
	    	result = cursor.getInt(0);
	    }
	    cursor.close();
		return result;
	}
	
}
