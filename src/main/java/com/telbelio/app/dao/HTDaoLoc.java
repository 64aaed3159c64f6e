/*
 * Stores GPS location samples in Table_Loc for each user, keyed by domain and user ID, and reads
 * them back either for a time window or as the latest one. Deletion removes all of a user's
 * samples, or those before, after or within one local calendar day, with day bounds computed from
 * a Calendar in the default time zone. GpsDT and GpsDL are saved as longs multiplied by 1000 and
 * divided back on read, so only three decimal places survive. Both DAOs in this package take the
 * same helper from HTDBOpenHelper.GetInstance.
 */
package com.telbelio.app.dao;

import android.content.Context;
import android.database.Cursor;

import com.telbelio.app.pojo.HTInfoLoc;
import com.telbelio.app.pojo.HTInfoUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HTDaoLoc {

	// Data
	private HTDBOpenHelper dbHelper;
	
	///////////////////////////////////////////////////////////
	// Ctrl

	public HTDaoLoc(Context context) {
		dbHelper = HTDBOpenHelper.GetInstance(context);
	}
	
	///////////////////////////////////////////////////////////
	// Data / Insert
	
	public boolean saveLoc(HTInfoLoc info) {
		try {
			String sql = " INSERT INTO Table_Loc ( Info_Domain, Info_DomainUID, Loc_Time, Loc_Lat, Loc_Lon, Loc_Lvl, Loc_Vel, Loc_DT, Loc_DL ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			// The cast truncates toward zero: a GpsDT of 1.2345 is stored as 1234 and reads back
			// as 1.234.
			String[] paras = { 
					info.getDomain(), String.valueOf(info.getDomainUID()), String.valueOf(info.getGpsTimeStamp()), info.getGpsLat(), info.getGpsLon(), info.getGpsLvl(), info.getGpsVel(), String.valueOf((long)(1000 * info.getGpsDT())), String.valueOf((long)(1000 * info.getGpsDL()))
			};
			dbHelper.execSQL(sql, paras);
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	///////////////////////////////////////////////////////////
	// Data / Delete
	
	public boolean deleteLocAll(HTInfoUser user) {
		try {
			// Removes only this user's samples; both the domain and the ID are bound as
			// parameters.
			dbHelper.delete("Table_Loc", "Info_Domain = ? AND Info_DomainUID = ?", new String[]{user.getUserDomain(), String.valueOf(user.getUserID())});
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	/**
	 * date0 is local midnight at the start of the given day and date1 is midnight of the next day;
	 * for a date at 14:30, the bounds are 00:00 that day and 00:00 the day after.
	 */
	public boolean deleteLoc(HTInfoUser user, Date date, int range) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date date0 = cal.getTime();
		// Adding to DAY_OF_MONTH rolls over month and year ends, so date1 is always the next
		// calendar day.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		Date date1 = cal.getTime();
		try {
			// The bound is inclusive, so a sample stamped exactly at the day's first midnight is
			// removed too.
			if (range == HTInfoLoc.TYPE_DATE_LT) { // up to the start of the day
				dbHelper.delete("Table_Loc", "Info_Domain = ? AND Info_DomainUID = ? AND Loc_Time <= ?", new String[]{user.getUserDomain(), String.valueOf(user.getUserID()), String.valueOf(date0.getTime())});
			} else if (range == HTInfoLoc.TYPE_DATE_LE) { // up to the end of the day
				dbHelper.delete("Table_Loc", "Info_Domain = ? AND Info_DomainUID = ? AND Loc_Time <= ?", new String[]{user.getUserDomain(), String.valueOf(user.getUserID()), String.valueOf(date1.getTime())});
			} else if (range == HTInfoLoc.TYPE_DATE_GT) { // from the end of the day on
				dbHelper.delete("Table_Loc", "Info_Domain = ? AND Info_DomainUID = ? AND Loc_Time >= ?", new String[]{user.getUserDomain(), String.valueOf(user.getUserID()), String.valueOf(date1.getTime())});
			} else if (range == HTInfoLoc.TYPE_DATE_GE) { // from the start of the day on
				dbHelper.delete("Table_Loc", "Info_Domain = ? AND Info_DomainUID = ? AND Loc_Time >= ?", new String[]{user.getUserDomain(), String.valueOf(user.getUserID()), String.valueOf(date0.getTime())});
			}
			// Both bounds are inclusive, so a sample stamped exactly at the next midnight is
			// removed along with the day's samples.
			if (range == HTInfoLoc.TYPE_DATE_EQ) { // within the day
				dbHelper.delete("Table_Loc", "Info_Domain = ? AND Info_DomainUID = ? AND Loc_Time >= ? AND Loc_Time <= ?", new String[]{user.getUserDomain(), String.valueOf(user.getUserID()), String.valueOf(date0.getTime()), String.valueOf(date1.getTime())});
			}
			// true is also returned when range matches none of the constants and nothing was
			// deleted.
			return true;
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	///////////////////////////////////////////////////////////
	// Data / Select
	
	public ArrayList<HTInfoLoc> queryLocList(HTInfoUser user, Date date0, Date date1) {
		
		// Both dates are dereferenced at once, so neither may be null.
		long time0 = date0.getTime();
		long time1 = date1.getTime();
		
		String sql = " SELECT * FROM Table_Loc WHERE Info_Domain = ? AND Info_DomainUID = " +user.getUserID();
		// The window is open at time0 and closed at time1, so a sample at exactly time0 is not
		// returned; both times are pasted into the text as numbers.
		sql += " AND Loc_Time > " +time0 +" AND Loc_Time <= " +time1;
		sql += " ORDER BY Loc_Time ASC";
		
		ArrayList<HTInfoLoc> result = new ArrayList<HTInfoLoc>();
		Cursor cursor = dbHelper.rawQuery(sql, new String[]{String.valueOf(user.getUserDomain())});
		while(cursor.moveToNext()) {
			HTInfoLoc info = new HTInfoLoc();
			info.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
			info.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
	    	info.setGpsTimeStamp(cursor.getLong(cursor.getColumnIndex("Loc_Time")));
	    	info.setGpsLat(cursor.getString(cursor.getColumnIndex("Loc_Lat")));
	    	info.setGpsLon(cursor.getString(cursor.getColumnIndex("Loc_Lon")));
	    	info.setGpsLvl(cursor.getString(cursor.getColumnIndex("Loc_Lvl")));
	    	info.setGpsVel(cursor.getString(cursor.getColumnIndex("Loc_Vel")));
	    	// Dividing by 1000 undoes the scaling applied in saveLoc.
	    	info.setGpsDT((((float)cursor.getLong(cursor.getColumnIndex("Loc_DT")))/1000));
	    	info.setGpsDL((((float)cursor.getLong(cursor.getColumnIndex("Loc_DL")))/1000));
			result.add(info);
		}
	    cursor.close();
	    return result;
	}
	
	public HTInfoLoc queryLocLast(HTInfoUser user) {
		
		// Picks the sample with the greatest Loc_Time; result stays null when the user has no
		// samples.
		String sql = " SELECT * FROM Table_Loc WHERE Info_Domain = ? AND Info_DomainUID = " +user.getUserID() +" ORDER BY Loc_Time DESC LIMIT 1";
		
		HTInfoLoc result = null;
		Cursor cursor = dbHelper.rawQuery(sql, new String[]{String.valueOf(user.getUserDomain())});
		if (cursor.moveToNext()) {
			HTInfoLoc info = new HTInfoLoc();
			info.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
			info.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
	    	info.setGpsTimeStamp(cursor.getLong(cursor.getColumnIndex("Loc_Time")));
	    	info.setGpsLat(cursor.getString(cursor.getColumnIndex("Loc_Lat")));
	    	info.setGpsLon(cursor.getString(cursor.getColumnIndex("Loc_Lon")));
	    	info.setGpsLvl(cursor.getString(cursor.getColumnIndex("Loc_Lvl")));
	    	info.setGpsVel(cursor.getString(cursor.getColumnIndex("Loc_Vel")));
	    	info.setGpsDT((((float)cursor.getLong(cursor.getColumnIndex("Loc_DT")))/1000));
	    	info.setGpsDL((((float)cursor.getLong(cursor.getColumnIndex("Loc_DL")))/1000));
			result = info;
		}
	    cursor.close();
	    return result;
	}
	
}
