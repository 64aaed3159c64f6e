/*
 * Stores, deletes and pages through alert rows in Table_Alert using the shared database helper,
 * and turns cursor rows back into HTInfoAlert objects.
 */
package com.telbelio.app.dao;

import android.content.Context;
import android.database.Cursor;

import com.telbelio.app.pojo.HTInfoAlert;
import com.telbelio.app.pojo.HTInfoUser;
import com.telbelio.app.util.HTUtilLog;

import java.util.ArrayList;
import java.util.Date;

public class HTDaoAlert {

	private static final String tag = HTDaoAlert.class.getSimpleName();
	private HTDBOpenHelper dbHelper;

	public HTDaoAlert(Context context) {
		dbHelper = HTDBOpenHelper.GetInstance(context);
	}

	/**
	 * 保存消息
	 */
	public int saveAlert(HTInfoAlert model) {
		// Info_WriteTime is stamped with the current time in milliseconds, whatever the model
		// holds; the returned int is the new row's Alert_ID.
		String sql = " INSERT INTO Table_Alert " + " ( Info_Domain, Info_DomainUID, Info_Version, Info_Code, "
				+ " Alert_Alert, Info_WriteTime, Info_Flag ) VALUES (?, ?, ?, ?, ?, ?, ?)";
		return dbHelper.saveAndRetId(sql, new String[] { model.getDomain(),
				String.valueOf(model.getDomainUID()), String.valueOf(model.getVersion()),
				String.valueOf(model.getCode()), model.getAlert(), String.valueOf(new Date().getTime()),
				String.valueOf(model.getFlag()) });
	}

	/**
	 * 删除消息
	 */
	public boolean deleteAlert(HTInfoAlert model) {
		try {
			String whereClause = "Alert_ID = ?";
			String[] whereArgs = { String.valueOf(model.getID()) };
			// Any exception yields false, but an ID that matches no row still returns true, since
			// the deleted count is not checked.
			dbHelper.delete("Table_Alert", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 删除全部消息
	 */
	public boolean deleteAlertAll() {
		try {
			// A null where clause removes every row in the table.
			dbHelper.delete("Table_Alert", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 获取消息
	 */
	public ArrayList<HTInfoAlert> queryAlert(HTInfoUser user, int pageSize, int pageNo) {
		// The domain is bound as a parameter while the user ID is written into the SQL text; rows
		// flagged 0 or 4 are left out.
		String sql = " SELECT * FROM Table_Alert WHERE Info_Domain = ?"
				+ " AND Info_DomainUID = " + user.getUserID();
		sql += " AND Info_Flag <> 0";
		sql += " AND Info_Flag <> 4";
		// pageNo counts from zero: with pageSize 20 and pageNo 2 the clause reads LIMIT 40, 20,
		// skipping the 40 newest rows and returning the next 20.
		sql += " ORDER BY Info_WriteTime DESC  LIMIT " + (pageSize * pageNo) + ", " + pageSize;

		HTUtilLog.Log(tag, sql);
		ArrayList<HTInfoAlert> listModel = new ArrayList<HTInfoAlert>();
		Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) });
		while (cursor.moveToNext()) {
			HTInfoAlert model = new HTInfoAlert();
			// Columns are found by name because SELECT * leaves their order to the table
			// definition.
			model.setID(cursor.getInt(cursor.getColumnIndex("Alert_ID")));
			model.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
			model.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
			model.setVersion(cursor.getInt(cursor.getColumnIndex("Info_Version")));

			model.setCode(cursor.getInt(cursor.getColumnIndex("Info_Code")));
			model.setAlert(cursor.getString(cursor.getColumnIndex("Alert_Alert")));

			model.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
			model.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));

			listModel.add(model);
		}
		// The cursor is closed only after every row has been copied into the list.
		cursor.close();
		return listModel;
	}

}
