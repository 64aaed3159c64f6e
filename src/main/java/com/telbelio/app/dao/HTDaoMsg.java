/*
 * Stores, changes and reads chat messages in the local Table_Msg table. Each read that takes a
 * user is limited to that user's domain and user ID; lookups and writes by Msg_ID are not limited
 * this way. Inserts bind their values as arguments, while most reads build SQL text by
 * concatenation and pass each string through sqlText so embedded quotes stay inside their literal.
 * Attached resources are saved as a comma-joined ID list in Msg_ResIDS and rebuilt into HTInfoRes
 * objects through HTDaoRes whenever a row becomes a message. Chat reads come in three shapes: a
 * page by index, all rows newer than an anchor message, and a fixed count older than one;
 * person-to-person reads use codes 201 and 301, group reads code 401. A further pair of queries
 * walks and counts the user's pending sync queue, which excludes a different set of flags than the
 * chat lists.
 */
package com.telbelio.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telbelio.app.pojo.HTInfoMsg;
import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.pojo.HTInfoUser;

import java.util.ArrayList;
import java.util.Date;

/**
 * Instances keep no per-user state; the user, service and partner are passed on each call, so one
 * instance can serve any user.
 */
public class HTDaoMsg {
	/**
	 * Helper returned by HTDBOpenHelper.GetInstance; every statement in this class runs through
	 * it.
	 */
	private HTDBOpenHelper dbHelper;
	/**
	 * Used only to turn the Msg_ResIDS text of each read row back into resource objects.
	 */
	private HTDaoRes resDao;

	public HTDaoMsg(Context context) {
		dbHelper = HTDBOpenHelper.GetInstance(context);
		resDao = new HTDaoRes(context);
	}

	/***
	 * 转义单引号，用于拼接到SQL字符串字面量中
	 */
	private static String sqlText(Object value) {
		// Doubling each quote keeps the value inside one SQL string literal: O'Neil becomes
		// O''Neil. A null value becomes the text null through String.valueOf, so it compares
		// against that text, not against SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}

	/***
	 * 保存一个消息
	 */
	public int saveMsg(HTInfoMsg msg) {
		// The 22 columns here, the 22 placeholders and the 22 entries of bindArgs must stay in the
		// same order. Adding a column means changing all three together.
		String s = " INSERT INTO Table_Msg ( Info_Domain, Info_DomainUID, Info_Version, Info_Code, Msg_Kind, Msg_SendUID, Msg_Sender, Msg_SendTime, Msg_RecvUID, Msg_Recver, Msg_Intro, Msg_ResIDS, Msg_Lat, Msg_Lon, Msg_Model, Msg_RemoteID, Info_Remark, Info_UpdateTime, Info_WriteTime, Info_Flag, Info_ServiceFrom, Info_ServiceTo ) VALUES "
				+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// Msg_ResIDS holds resource IDs joined by commas with no spaces, the form
		// HTDaoRes.queryResListByIDs is given on read. Example: resources with IDs 4, 9 and 15
		// give "4,9,15"; a null or empty list gives the empty string.
		String sRes = "";

		ArrayList<HTInfoRes> arrRes = msg.getArrRes();
		if (arrRes != null && arrRes.size() > 0) {
			// The first ID goes in without a comma so the list never starts with one; each later
			// ID is prefixed by a comma.
			sRes += arrRes.get(0).getID();

			for (int idx = 1; idx < arrRes.size(); idx++) {
				sRes += "," + arrRes.get(idx).getID();
			}
		}

		// Numeric fields are turned into text so the whole row fits one String[]; Msg_ResIDS gets
		// the joined list built above rather than the resource objects.
		String[] bindArgs = { msg.getDomain(), String.valueOf(msg.getDomainUID()),
				String.valueOf(msg.getVersion()), String.valueOf(msg.getCode()), String.valueOf(msg.getKind()),
				String.valueOf(msg.getSendUID()), msg.getSendRealName(), String.valueOf(msg.getSendTime()),
				String.valueOf(msg.getRecvUID()), msg.getRecvRealName(), msg.getIntro(),
				sRes, msg.getLat(), msg.getLon(), String.valueOf(msg.getModel()),
				msg.getRemoteID(), msg.getRemark(), String.valueOf(msg.getUpdateTime()),
				String.valueOf(msg.getWriteTime()), String.valueOf(msg.getFlag()), msg.getServiceFrom(), msg.getServiceTo() };

		// Callers receive the result of saveAndRetId unchanged.
		return dbHelper.saveAndRetId(s, bindArgs);
	}

	/***
	 * 更新一个消息
	 */
	public boolean updateMsg(HTInfoMsg msg) {
		// Built the same way as in saveMsg, so an update replaces the whole resource list; an
		// empty list stores the empty string.
		String sRes = "";

		ArrayList<HTInfoRes> arrRes = msg.getArrRes();
		if (arrRes != null && arrRes.size() > 0) {
			sRes += arrRes.get(0).getID();

			for (int idx = 1; idx < arrRes.size(); idx++) {
				sRes += "," + arrRes.get(idx).getID();
			}
		}

		try {
			// Only the columns put below change; domain, domain UID, version, code, remark, write
			// time and both service columns keep their stored values.
			ContentValues cv = new ContentValues();

			cv.put("Msg_Kind", msg.getKind());
			cv.put("Msg_SendUID", msg.getSendUID());
			cv.put("Msg_Sender", msg.getSendRealName());
			cv.put("Msg_SendTime", msg.getSendTime());
			cv.put("Msg_RecvUID", msg.getRecvUID());
			cv.put("Msg_Recver", msg.getRecvRealName());
			cv.put("Msg_Intro", msg.getIntro());
			cv.put("Msg_ResIDS", sRes);
			cv.put("Msg_Lat", msg.getLat());
			cv.put("Msg_Lon", msg.getLon());
			cv.put("Msg_Model", msg.getModel());
			cv.put("Msg_RemoteID", msg.getRemoteID());
			cv.put("Info_UpdateTime", msg.getUpdateTime());
			cv.put("Info_Flag", msg.getFlag());

			// The row is matched by Msg_ID alone, so msg.getID() must be the local row ID.
			dbHelper.update("Table_Msg", cv, "Msg_ID = ?",
					new String[] { String.valueOf(msg.getID()) });

			// The return value of dbHelper.update is not read, so true means no exception was
			// caught, not that a row matched.
			return true;
		} catch (Exception e) {
			// Failures are printed and turned into a false return instead of being thrown.
			e.printStackTrace();
		}

		return false;
	}

	/***
	 * 更新消息INFO相关内容（不包括远程ID）
	 */
	public boolean updateMsgInfo(HTInfoMsg msg) {
		String sRes = "";

		ArrayList<HTInfoRes> arrRes = msg.getArrRes();
		if (arrRes != null && arrRes.size() > 0) {
			sRes += arrRes.get(0).getID();

			for (int idx = 1; idx < arrRes.size(); idx++) {
				sRes += "," + arrRes.get(idx).getID();
			}
		}

		try {
			// Same column set as updateMsg except Msg_RemoteID, so the remote ID already stored
			// stays as it is whatever msg holds.
			ContentValues cv = new ContentValues();

			cv.put("Msg_Kind", msg.getKind());
			cv.put("Msg_SendUID", msg.getSendUID());
			cv.put("Msg_Sender", msg.getSendRealName());
			cv.put("Msg_SendTime", msg.getSendTime());
			cv.put("Msg_RecvUID", msg.getRecvUID());
			cv.put("Msg_Recver", msg.getRecvRealName());
			cv.put("Msg_Intro", msg.getIntro());
			cv.put("Msg_ResIDS", sRes);
			cv.put("Msg_Lat", msg.getLat());
			cv.put("Msg_Lon", msg.getLon());
			cv.put("Msg_Model", msg.getModel());
			cv.put("Info_UpdateTime", msg.getUpdateTime());
			cv.put("Info_Flag", msg.getFlag());

			dbHelper.update("Table_Msg", cv, "Msg_ID = ?",
					new String[] { String.valueOf(msg.getID()) });

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/***
	 * 	更新消息远程ID
	 */
	public boolean updateMsgRemote(HTInfoMsg msg) {
		try {
			// Writes only the remote ID, update time and flag; content and resources stay
			// untouched.
			ContentValues cv = new ContentValues();

			cv.put("Msg_RemoteID", msg.getRemoteID());
			cv.put("Info_UpdateTime", msg.getUpdateTime());
			cv.put("Info_Flag", msg.getFlag());

			dbHelper.update("Table_Msg", cv, "Msg_ID = ?",
					new String[] { String.valueOf(msg.getID()) });

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/***
	 * 更新消息状态标记
	 */
	public boolean updateMsgFlag(HTInfoMsg msg) {
		try {
			// Only the flag and update time change. In this class flags 0 and 4 keep a row out of
			// every chat list, while 0, 1 and 5 keep it out of the sync queue.
			ContentValues cv = new ContentValues();

			cv.put("Info_UpdateTime", msg.getUpdateTime());
			cv.put("Info_Flag", msg.getFlag());

			dbHelper.update("Table_Msg", cv, "Msg_ID = ?",
					new String[] { String.valueOf(msg.getID()) });

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/***
	 * 删除所有消息
	 */
	public boolean deleteMsgAll() {
		try {
			// A null where clause removes every row of Table_Msg, for all domains and users, not
			// just one user's messages.
			dbHelper.delete("Table_Msg", null, null);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/***
	 * 删除一个消息
	 */
	public boolean deleteMsg(HTInfoMsg msg) {
		try {
			// Deletes by local Msg_ID only; the resource rows named in its Msg_ResIDS are not
			// touched here.
			dbHelper.delete("Table_Msg", "Msg_ID = ?",
					new String[] { String.valueOf(msg.getID()) });

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/***
	 * 获取与某人的消息列表
	 */
	public ArrayList<HTInfoMsg> queryMsgList(HTInfoUser user,
			String toService, int toUID, int[] intModels, int pageSize,
			int pageIndex) {
		// Rows must belong to this user's domain and user ID and carry code 201 or 301; code 401
		// rows are read by the queryChatGroup methods instead.
		String s = " SELECT * FROM Table_Msg "
				+ " WHERE Info_Domain = '"
				+ sqlText(user.getUserDomain())
				+ "' AND Info_DomainUID = "
				+ user.getUserID()
				+ " AND (Info_Code = 201 OR Info_Code = 301) ";

		// With a partner UID above zero only the two directions between user and partner match,
		// each tied to its services: user's service to toService, or toService to the user's
		// service. Zero or below lists every message the user sent from or received on their own
		// service.
		if (toUID > 0) {
			s += " AND ((Msg_SendUID = " + user.getUserID()
					+ " AND Info_ServiceFrom = '" + sqlText(user.getUserService())
					+ "' AND Msg_RecvUID = " + toUID
					+ " AND Info_ServiceTo = '" + sqlText(toService) + "') OR "
					+ "(Msg_SendUID = " + toUID
					+ " AND Info_ServiceFrom = '" + sqlText(toService)
					+ "' AND Msg_RecvUID = " + user.getUserID()
					+ " AND Info_ServiceTo = '" + sqlText(user.getUserService())
					+ "'))";
		} else {
			s += " AND ((Msg_SendUID = " + user.getUserID()
					+ " AND Info_ServiceFrom = '" + sqlText(user.getUserService())
					+ "') OR (Msg_RecvUID = " + user.getUserID()
					+ " AND Info_ServiceTo = '" + sqlText(user.getUserService())
					+ "'))";
		}

		// Optional model filter built as an OR chain: for {1, 3} it adds AND ( Msg_Model = 1 OR
		// Msg_Model = 3 ). A null or empty array adds no filter.
		if (intModels != null && intModels.length > 0) {
			s += " AND ( Msg_Model = " + intModels[0];

			for (int idx = 1; idx < intModels.length; idx++) {
				s += " OR Msg_Model = " + intModels[idx];
			}

			s += " ) ";
		}

		// pageIndex is zero-based: with pageSize 20 and pageIndex 2 the clause reads LIMIT 40, 20,
		// returning rows 41 to 60 of the newest-first order.
		s += " AND Info_Flag <> 0 AND Info_Flag <> 4"
				+ " ORDER BY Info_WriteTime DESC  "
				+ " LIMIT " + pageSize*pageIndex+", " + pageSize;

		ArrayList<HTInfoMsg> arrMsg = new ArrayList<HTInfoMsg>();
		// No bound arguments are passed because every value is already in the text, which is why
		// string values go through sqlText.
		Cursor c = dbHelper.rawQuery(s, null);

		while (c.moveToNext()) {
			HTInfoMsg msg = new HTInfoMsg();

			// This column-to-field mapping is repeated in every read method below; a column added
			// to Table_Msg must be mapped in each copy as well as in saveMsg.
			msg.setID(c.getInt(c.getColumnIndex("Msg_ID")));
			msg.setDomain(c.getString(c.getColumnIndex("Info_Domain")));
			msg.setDomainUID(c.getInt(c.getColumnIndex("Info_DomainUID")));
			msg.setVersion(c.getInt(c.getColumnIndex("Info_Version")));
			msg.setCode(c.getInt(c.getColumnIndex("Info_Code")));
			msg.setKind(c.getInt(c.getColumnIndex("Msg_Kind")));
			msg.setSendUID(c.getInt(c.getColumnIndex("Msg_SendUID")));
			msg.setSendRealName(c.getString(c.getColumnIndex("Msg_Sender")));
			msg.setSendTime(c.getLong(c.getColumnIndex("Msg_SendTime")));
			msg.setRecvUID(c.getInt(c.getColumnIndex("Msg_RecvUID")));
			msg.setRecvRealName(c.getString(c.getColumnIndex("Msg_Recver")));
			msg.setIntro(c.getString(c.getColumnIndex("Msg_Intro")));
			msg.setLat(c.getString(c.getColumnIndex("Msg_Lat")));
			msg.setLon(c.getString(c.getColumnIndex("Msg_Lon")));
			msg.setModel(c.getInt(c.getColumnIndex("Msg_Model")));
			msg.setRemoteID(c.getString(c.getColumnIndex("Msg_RemoteID")));
			msg.setRemark(c.getString(c.getColumnIndex("Info_Remark")));
			msg.setUpdateTime(c.getLong(c.getColumnIndex("Info_UpdateTime")));
			msg.setWriteTime(c.getLong(c.getColumnIndex("Info_WriteTime")));
			msg.setFlag(c.getInt(c.getColumnIndex("Info_Flag")));
			msg.setServiceFrom(c.getString(c.getColumnIndex("Info_ServiceFrom")));
			msg.setServiceTo(c.getString(c.getColumnIndex("Info_ServiceTo")));

			// Resources are looked up with one HTDaoRes call per row; addAll relies on a new
			// HTInfoMsg returning a non-null list from getArrRes.
			String sRes = c.getString(c.getColumnIndex("Msg_ResIDS"));
			ArrayList<HTInfoRes> arrRes = resDao.queryResListByIDs(sRes);
			msg.getArrRes().addAll(arrRes);

			arrMsg.add(msg);
		}

		// The cursor is closed after the last row is read; the returned messages hold values
		// copied out of it.
		c.close();

		return arrMsg;
	}

	/***
	 * 获取与某人的最新消息列表
	 */
	public ArrayList<HTInfoMsg> queryMsgListAfter(HTInfoUser user,
			String toService, int toUID, int[] intModels, HTInfoMsg msg) {
		// Rows must be written strictly after the anchor's write time; with no anchor the current
		// clock is the bound, so only rows stamped later than now match. Rows with exactly the
		// anchor's write time fall in neither this list nor queryMsgListBefore.
		String s = " SELECT * FROM Table_Msg "
				+ " WHERE Info_Domain = '"
				+ sqlText(user.getUserDomain())
				+ "' AND Info_DomainUID = "
				+ user.getUserID()
				+ " AND (Info_Code = 201 OR Info_Code = 301) AND Info_WriteTime > "
				+ (msg == null ? new Date().getTime() : msg.getWriteTime());

		// The anchor is also excluded by its own ID.
		if (msg != null) s += " AND Msg_ID <> " + msg.getID();

		// Partner and service matching is the same as in queryMsgList.
		if (toUID > 0) {
			s += " AND ((Msg_SendUID = " + user.getUserID()
					+ " AND Info_ServiceFrom = '" + sqlText(user.getUserService())
					+ "' AND Msg_RecvUID = " + toUID
					+ " AND Info_ServiceTo = '" + sqlText(toService) + "') OR "
					+ "(Msg_SendUID = " + toUID
					+ " AND Info_ServiceFrom = '" + sqlText(toService)
					+ "' AND Msg_RecvUID = " + user.getUserID()
					+ " AND Info_ServiceTo = '" + sqlText(user.getUserService())
					+ "'))";
		} else {
			s += " AND ((Msg_SendUID = " + user.getUserID()
					+ " AND Info_ServiceFrom = '" + sqlText(user.getUserService())
					+ "') OR (Msg_RecvUID = " + user.getUserID()
					+ " AND Info_ServiceTo = '" + sqlText(user.getUserService())
					+ "'))";
		}

		if (intModels != null && intModels.length > 0) {
			s += " AND ( Msg_Model = " + intModels[0];

			for (int idx = 1; idx < intModels.length; idx++) {
				s += " OR Msg_Model = " + intModels[idx];
			}

			s += " ) ";
		}

		// No LIMIT here, so every newer row comes back in one list, newest first.
		s += " AND Info_Flag <> 0 AND Info_Flag <> 4"
				+ " ORDER BY Info_WriteTime DESC ";

		ArrayList<HTInfoMsg> arrMsg = new ArrayList<HTInfoMsg>();
		Cursor c = dbHelper.rawQuery(s, null);

		while (c.moveToNext()) {
			HTInfoMsg item = new HTInfoMsg();

			item.setID(c.getInt(c.getColumnIndex("Msg_ID")));
			item.setDomain(c.getString(c.getColumnIndex("Info_Domain")));
			item.setDomainUID(c.getInt(c.getColumnIndex("Info_DomainUID")));
			item.setVersion(c.getInt(c.getColumnIndex("Info_Version")));
			item.setCode(c.getInt(c.getColumnIndex("Info_Code")));
			item.setKind(c.getInt(c.getColumnIndex("Msg_Kind")));
			item.setSendUID(c.getInt(c.getColumnIndex("Msg_SendUID")));
			item.setSendRealName(c.getString(c.getColumnIndex("Msg_Sender")));
			item.setSendTime(c.getLong(c.getColumnIndex("Msg_SendTime")));
			item.setRecvUID(c.getInt(c.getColumnIndex("Msg_RecvUID")));
			item.setRecvRealName(c.getString(c.getColumnIndex("Msg_Recver")));
			item.setIntro(c.getString(c.getColumnIndex("Msg_Intro")));
			item.setLat(c.getString(c.getColumnIndex("Msg_Lat")));
			item.setLon(c.getString(c.getColumnIndex("Msg_Lon")));
			item.setModel(c.getInt(c.getColumnIndex("Msg_Model")));
			item.setRemoteID(c.getString(c.getColumnIndex("Msg_RemoteID")));
			item.setRemark(c.getString(c.getColumnIndex("Info_Remark")));
			item.setUpdateTime(c.getLong(c.getColumnIndex("Info_UpdateTime")));
			item.setWriteTime(c.getLong(c.getColumnIndex("Info_WriteTime")));
			item.setFlag(c.getInt(c.getColumnIndex("Info_Flag")));
			item.setServiceFrom(c.getString(c.getColumnIndex("Info_ServiceFrom")));
			item.setServiceTo(c.getString(c.getColumnIndex("Info_ServiceTo")));

			String sRes = c.getString(c.getColumnIndex("Msg_ResIDS"));
			ArrayList<HTInfoRes> arrRes = resDao.queryResListByIDs(sRes);
			item.getArrRes().addAll(arrRes);

			arrMsg.add(item);
		}

		c.close();

		return arrMsg;
	}

	/***
	 * 获取与某人的更早的消息列表
	 */
	public ArrayList<HTInfoMsg> queryMsgListBefore(HTInfoUser user,
			String toService, int toUID, int[] intModels, HTInfoMsg msg, int size) {
		// Strictly older than the anchor, or than now when no anchor is given, so a null anchor
		// yields the latest size messages.
		String s = " SELECT * FROM Table_Msg "
				+ " WHERE Info_Domain = '"
				+ sqlText(user.getUserDomain())
				+ "' AND Info_DomainUID = "
				+ user.getUserID()
				+ " AND Info_WriteTime < "
				+ (msg == null ? new Date().getTime() : msg.getWriteTime())
				+ " AND (Info_Code = 201 OR Info_Code = 301) ";

		if (msg != null) s += " AND Msg_ID <> " + msg.getID();

		// Partner and service matching is the same as in queryMsgList.
		if (toUID > 0) {
			s += " AND ((Msg_SendUID = " + user.getUserID()
					+ " AND Info_ServiceFrom = '" + sqlText(user.getUserService())
					+ "' AND Msg_RecvUID = " + toUID
					+ " AND Info_ServiceTo = '" + sqlText(toService) + "') OR "
					+ "(Msg_SendUID = " + toUID
					+ " AND Info_ServiceFrom = '" + sqlText(toService)
					+ "' AND Msg_RecvUID = " + user.getUserID()
					+ " AND Info_ServiceTo = '" + sqlText(user.getUserService())
					+ "'))";
		} else {
			s += " AND ((Msg_SendUID = " + user.getUserID()
					+ " AND Info_ServiceFrom = '" + sqlText(user.getUserService())
					+ "') OR (Msg_RecvUID = " + user.getUserID()
					+ " AND Info_ServiceTo = '" + sqlText(user.getUserService())
					+ "'))";
		}

		if (intModels != null && intModels.length > 0) {
			s += " AND ( Msg_Model = " + intModels[0];

			for (int idx = 1; idx < intModels.length; idx++) {
				s += " OR Msg_Model = " + intModels[idx];
			}

			s += " ) ";
		}

		// LIMIT 0, size keeps the size newest rows below the bound; with newest first, the last
		// element is the oldest and can serve as the anchor for the next call.
		s += " AND Info_Flag <> 0 AND Info_Flag <> 4"
				+ " ORDER BY Info_WriteTime DESC "
				+ " LIMIT 0, " + size;

		ArrayList<HTInfoMsg> arrMsg = new ArrayList<HTInfoMsg>();
		Cursor c = dbHelper.rawQuery(s, null);

		while (c.moveToNext()) {
			HTInfoMsg item = new HTInfoMsg();

			item.setID(c.getInt(c.getColumnIndex("Msg_ID")));
			item.setDomain(c.getString(c.getColumnIndex("Info_Domain")));
			item.setDomainUID(c.getInt(c.getColumnIndex("Info_DomainUID")));
			item.setVersion(c.getInt(c.getColumnIndex("Info_Version")));
			item.setCode(c.getInt(c.getColumnIndex("Info_Code")));
			item.setKind(c.getInt(c.getColumnIndex("Msg_Kind")));
			item.setSendUID(c.getInt(c.getColumnIndex("Msg_SendUID")));
			item.setSendRealName(c.getString(c.getColumnIndex("Msg_Sender")));
			item.setSendTime(c.getLong(c.getColumnIndex("Msg_SendTime")));
			item.setRecvUID(c.getInt(c.getColumnIndex("Msg_RecvUID")));
			item.setRecvRealName(c.getString(c.getColumnIndex("Msg_Recver")));
			item.setIntro(c.getString(c.getColumnIndex("Msg_Intro")));
			item.setLat(c.getString(c.getColumnIndex("Msg_Lat")));
			item.setLon(c.getString(c.getColumnIndex("Msg_Lon")));
			item.setModel(c.getInt(c.getColumnIndex("Msg_Model")));
			item.setRemoteID(c.getString(c.getColumnIndex("Msg_RemoteID")));
			item.setRemark(c.getString(c.getColumnIndex("Info_Remark")));
			item.setUpdateTime(c.getLong(c.getColumnIndex("Info_UpdateTime")));
			item.setWriteTime(c.getLong(c.getColumnIndex("Info_WriteTime")));
			item.setFlag(c.getInt(c.getColumnIndex("Info_Flag")));
			item.setServiceFrom(c.getString(c.getColumnIndex("Info_ServiceFrom")));
			item.setServiceTo(c.getString(c.getColumnIndex("Info_ServiceTo")));

			String sRes = c.getString(c.getColumnIndex("Msg_ResIDS"));
			ArrayList<HTInfoRes> arrRes = resDao.queryResListByIDs(sRes);
			item.getArrRes().addAll(arrRes);

			arrMsg.add(item);
		}

		c.close();

		return arrMsg;
	}

	/***
	 * 	根据消息ID查询消息和资源列表
	 */
	public HTInfoMsg queryMsgById(int msgId) {
		HTInfoMsg msg = null;
		// The ID is concatenated as a number and no domain or user filter applies, so any stored
		// row with that ID is returned.
		String s = " SELECT * FROM Table_Msg WHERE Msg_ID = " + msgId;
		Cursor c = dbHelper.rawQuery(s, null);

		// At most one row is read; msg stays null when nothing matches, so callers must check for
		// null.
		if (c.moveToNext()) {
			msg = new HTInfoMsg();

			msg.setID(c.getInt(c.getColumnIndex("Msg_ID")));
			msg.setDomain(c.getString(c.getColumnIndex("Info_Domain")));
			msg.setDomainUID(c.getInt(c.getColumnIndex("Info_DomainUID")));
			msg.setVersion(c.getInt(c.getColumnIndex("Info_Version")));
			msg.setCode(c.getInt(c.getColumnIndex("Info_Code")));
			msg.setKind(c.getInt(c.getColumnIndex("Msg_Kind")));
			msg.setSendUID(c.getInt(c.getColumnIndex("Msg_SendUID")));
			msg.setSendRealName(c.getString(c.getColumnIndex("Msg_Sender")));
			msg.setSendTime(c.getLong(c.getColumnIndex("Msg_SendTime")));
			msg.setRecvUID(c.getInt(c.getColumnIndex("Msg_RecvUID")));
			msg.setRecvRealName(c.getString(c.getColumnIndex("Msg_Recver")));
			msg.setIntro(c.getString(c.getColumnIndex("Msg_Intro")));
			msg.setLat(c.getString(c.getColumnIndex("Msg_Lat")));
			msg.setLon(c.getString(c.getColumnIndex("Msg_Lon")));
			msg.setModel(c.getInt(c.getColumnIndex("Msg_Model")));
			msg.setRemoteID(c.getString(c.getColumnIndex("Msg_RemoteID")));
			msg.setRemark(c.getString(c.getColumnIndex("Info_Remark")));
			msg.setUpdateTime(c.getLong(c.getColumnIndex("Info_UpdateTime")));
			msg.setWriteTime(c.getLong(c.getColumnIndex("Info_WriteTime")));
			msg.setFlag(c.getInt(c.getColumnIndex("Info_Flag")));
			msg.setServiceFrom(c.getString(c.getColumnIndex("Info_ServiceFrom")));
			msg.setServiceTo(c.getString(c.getColumnIndex("Info_ServiceTo")));

			String sRes = c.getString(c.getColumnIndex("Msg_ResIDS"));
			ArrayList<HTInfoRes> arrRes = resDao.queryResListByIDs(sRes);
			msg.getArrRes().addAll(arrRes);
		}

		c.close();

		return msg;
	}
	
	/***
	 * 	根据消息远程ID查询消息和资源列表
	 */
	public HTInfoMsg queryMsgByRemoteId(HTInfoUser user, String service, String remoteId) {
		HTInfoMsg msg = null;
		// Matches a remote ID within one user's store and one sending service; the same remote ID
		// under another service is a separate row. There is no code filter, so 201, 301 and 401
		// rows are all found.
		String s = " SELECT * FROM Table_Msg WHERE Info_Domain = '" + sqlText(user.getUserDomain()) + "' AND "
				+ " Info_DomainUID = " + user.getUserID()
				+ " AND Info_ServiceFrom = '" + sqlText(service) + "' AND Msg_RemoteID = '" + sqlText(remoteId) + "'";
		Cursor c = dbHelper.rawQuery(s, null);

		// Only the first matching row is read when several share the remote ID; null when none
		// matches.
		if (c.moveToNext()) {
			msg = new HTInfoMsg();

			msg.setID(c.getInt(c.getColumnIndex("Msg_ID")));
			msg.setDomain(c.getString(c.getColumnIndex("Info_Domain")));
			msg.setDomainUID(c.getInt(c.getColumnIndex("Info_DomainUID")));
			msg.setVersion(c.getInt(c.getColumnIndex("Info_Version")));
			msg.setCode(c.getInt(c.getColumnIndex("Info_Code")));
			msg.setKind(c.getInt(c.getColumnIndex("Msg_Kind")));
			msg.setSendUID(c.getInt(c.getColumnIndex("Msg_SendUID")));
			msg.setSendRealName(c.getString(c.getColumnIndex("Msg_Sender")));
			msg.setSendTime(c.getLong(c.getColumnIndex("Msg_SendTime")));
			msg.setRecvUID(c.getInt(c.getColumnIndex("Msg_RecvUID")));
			msg.setRecvRealName(c.getString(c.getColumnIndex("Msg_Recver")));
			msg.setIntro(c.getString(c.getColumnIndex("Msg_Intro")));
			msg.setLat(c.getString(c.getColumnIndex("Msg_Lat")));
			msg.setLon(c.getString(c.getColumnIndex("Msg_Lon")));
			msg.setModel(c.getInt(c.getColumnIndex("Msg_Model")));
			msg.setRemoteID(c.getString(c.getColumnIndex("Msg_RemoteID")));
			msg.setRemark(c.getString(c.getColumnIndex("Info_Remark")));
			msg.setUpdateTime(c.getLong(c.getColumnIndex("Info_UpdateTime")));
			msg.setWriteTime(c.getLong(c.getColumnIndex("Info_WriteTime")));
			msg.setFlag(c.getInt(c.getColumnIndex("Info_Flag")));
			msg.setServiceFrom(c.getString(c.getColumnIndex("Info_ServiceFrom")));
			msg.setServiceTo(c.getString(c.getColumnIndex("Info_ServiceTo")));

			String sRes = c.getString(c.getColumnIndex("Msg_ResIDS"));
			ArrayList<HTInfoRes> arrRes = resDao.queryResListByIDs(sRes);
			msg.getArrRes().addAll(arrRes);
		}

		c.close();

		return msg;
	}

	/***
	 * 查询待同步的第一个消息
	 */
	public HTInfoMsg queryMsgSyncingFirst(HTInfoUser user, HTInfoMsg msg) {
		// Stays null when no pending message follows the anchor.
		HTInfoMsg item = null;

		// Pending sync covers only messages this user sent from their own service. Without an
		// anchor the write time starts at 0, so the oldest pending message is found. A message
		// written in the same millisecond as the anchor comes next when its ID is higher.
		String s = " SELECT * FROM Table_Msg "
				+ " WHERE Info_Domain = '"
				+ sqlText(user.getUserDomain())
				+ "' AND Info_DomainUID = "
				+ user.getUserID()
				+ " AND Info_ServiceFrom = '"
				+ sqlText(user.getUserService())
				+ "' "
				+ " AND Msg_SendUID = "
				+ user.getUserID()
				+ " AND (Info_WriteTime > " + (msg == null ? 0 : msg.getWriteTime())
				+ " OR (Info_WriteTime = ? AND Msg_ID > ?))";

		// Also excluding the anchor by ID means passing the last returned message back never
		// returns that message again.
		if (msg != null) s += " AND Msg_ID <> " + msg.getID();

		// Flags 0, 1 and 5 stay out of the queue; queryMsgSyncingCount excludes the same three,
		// and both must change together for the count to match what this walk visits. Ordering by
		// write time then ID gives one total order, so feeding each result back as the anchor
		// visits every pending row once.
		s += " AND Info_Flag <> 0 AND Info_Flag <> 1 AND Info_Flag <> 5"
				+ " ORDER BY Info_WriteTime ASC, Msg_ID ASC LIMIT 0, 1";

		// The two values bind to the two ? marks in order: write time, then ID. Example: an anchor
		// written at 1000 with ID 12 matches rows written after 1000, plus rows written at 1000
		// with an ID above 12. With no anchor both are 0.
		Cursor c = dbHelper.rawQuery(s, new String[] { String.valueOf(msg == null ? 0 : msg.getWriteTime()),
				String.valueOf(msg == null ? 0 : msg.getID()) });

		if (c.moveToNext()) {
			item = new HTInfoMsg();

			item.setID(c.getInt(c.getColumnIndex("Msg_ID")));
			item.setDomain(c.getString(c.getColumnIndex("Info_Domain")));
			item.setDomainUID(c.getInt(c.getColumnIndex("Info_DomainUID")));
			item.setVersion(c.getInt(c.getColumnIndex("Info_Version")));
			item.setCode(c.getInt(c.getColumnIndex("Info_Code")));
			item.setKind(c.getInt(c.getColumnIndex("Msg_Kind")));
			item.setSendUID(c.getInt(c.getColumnIndex("Msg_SendUID")));
			item.setSendRealName(c.getString(c.getColumnIndex("Msg_Sender")));
			item.setSendTime(c.getLong(c.getColumnIndex("Msg_SendTime")));
			item.setRecvUID(c.getInt(c.getColumnIndex("Msg_RecvUID")));
			item.setRecvRealName(c.getString(c.getColumnIndex("Msg_Recver")));
			item.setIntro(c.getString(c.getColumnIndex("Msg_Intro")));
			item.setLat(c.getString(c.getColumnIndex("Msg_Lat")));
			item.setLon(c.getString(c.getColumnIndex("Msg_Lon")));
			item.setModel(c.getInt(c.getColumnIndex("Msg_Model")));
			item.setRemoteID(c.getString(c.getColumnIndex("Msg_RemoteID")));
			item.setRemark(c.getString(c.getColumnIndex("Info_Remark")));
			item.setUpdateTime(c.getLong(c.getColumnIndex("Info_UpdateTime")));
			item.setWriteTime(c.getLong(c.getColumnIndex("Info_WriteTime")));
			item.setFlag(c.getInt(c.getColumnIndex("Info_Flag")));
			item.setServiceFrom(c.getString(c.getColumnIndex("Info_ServiceFrom")));
			item.setServiceTo(c.getString(c.getColumnIndex("Info_ServiceTo")));

			String sRes = c.getString(c.getColumnIndex("Msg_ResIDS"));
			ArrayList<HTInfoRes> arrRes = resDao.queryResListByIDs(sRes);
			item.getArrRes().addAll(arrRes);
		}

		c.close();

		return item;
	}

	/***
	 * 查询待同步的消息数量
	 */
	public int queryMsgSyncingCount(HTInfoUser user) {
		int count = 0;

		// Same user, service and sender filter as queryMsgSyncingFirst with no time bound, so it
		// counts the whole pending queue.
		String s = " SELECT COUNT(1) FROM Table_Msg "
				+ " WHERE Info_Domain = '"
				+ sqlText(user.getUserDomain())
				+ "' AND Info_DomainUID = "
				+ user.getUserID()
				+ " AND Info_ServiceFrom = '"
				+ sqlText(user.getUserService())
				+ "' "
				+ " AND Msg_SendUID = "
				+ user.getUserID()
				+ " AND Info_Flag <> 0 AND Info_Flag <> 1 AND Info_Flag <> 5";

		Cursor c = dbHelper.rawQuery(s, null);

		// COUNT yields a single row; the 0 default is kept only if the cursor comes back empty.
		if (c.moveToNext()) {
			count = c.getInt(0);
		}

		c.close();

		return count;
	}

	/***
	 * 	消息通讯录
	 */
	public ArrayList<HTInfoMsg> queryChatList(HTInfoUser user, Date date) {
		ArrayList<HTInfoMsg> arrMsg = new ArrayList<HTInfoMsg>();

		// The inner query picks one message ID per conversation and the outer query loads those
		// rows. For codes 201 and 301 it keeps the highest Msg_ID per group key; the CASE puts the
		// smaller UID first, so a message and its reply between the same pair give the same key.
		// The UNION adds the highest Msg_ID per recipient among code 401 rows the user sent from
		// their own service, and drops duplicate IDs.
		String s = " SELECT * FROM Table_Msg WHERE Msg_ID IN ( SELECT MAX(Msg_ID) FROM Table_Msg "
				+ " WHERE Info_Domain = '" + sqlText(user.getUserDomain())
				+ "' AND Info_DomainUID = " + user.getUserID() + " AND "
				+ " ( Info_Code = 201 OR Info_Code = 301) AND ((Info_ServiceFrom = '" + sqlText(user.getUserService())
				+ "' AND Msg_SendUID = " + user.getUserID() + ") "
				+ " OR (Info_ServiceTo = '" + sqlText(user.getUserService())
				+ "' AND Msg_RecvUID = " + user.getUserID() + ")) GROUP BY "
				+ " CASE WHEN Msg_SendUID <= Msg_RecvUID THEN Msg_SendUID + '-' + Msg_RecvUID "
				+ " WHEN Msg_SendUID > Msg_RecvUID THEN Msg_RecvUID + '-' + Msg_SendUID "
				+ " END "
				+ " UNION "
				+ " SELECT MAX(Msg_ID) FROM Table_Msg "
				+ " WHERE Info_Domain = '" + sqlText(user.getUserDomain())
				+ "' AND Info_DomainUID = " + user.getUserID() + " AND "
				+ " Info_Code = 401 AND Info_ServiceFrom = '" + sqlText(user.getUserService())
				+ "' AND Msg_SendUID = " + user.getUserID() + " "
				+ " GROUP BY Msg_RecvUID )"
				+ " ORDER BY Msg_SendTime DESC";

		// Conversations come back ordered by the send time of their chosen message, latest first.
		Cursor c = dbHelper.rawQuery(s, null);

		while (c.moveToNext()) {
			HTInfoMsg msg = new HTInfoMsg();

			msg.setID(c.getInt(c.getColumnIndex("Msg_ID")));
			msg.setDomain(c.getString(c.getColumnIndex("Info_Domain")));
			msg.setDomainUID(c.getInt(c.getColumnIndex("Info_DomainUID")));
			msg.setVersion(c.getInt(c.getColumnIndex("Info_Version")));
			msg.setCode(c.getInt(c.getColumnIndex("Info_Code")));
			msg.setKind(c.getInt(c.getColumnIndex("Msg_Kind")));
			msg.setSendUID(c.getInt(c.getColumnIndex("Msg_SendUID")));
			msg.setSendRealName(c.getString(c.getColumnIndex("Msg_Sender")));
			msg.setSendTime(c.getLong(c.getColumnIndex("Msg_SendTime")));
			msg.setRecvUID(c.getInt(c.getColumnIndex("Msg_RecvUID")));
			msg.setRecvRealName(c.getString(c.getColumnIndex("Msg_Recver")));
			msg.setIntro(c.getString(c.getColumnIndex("Msg_Intro")));
			msg.setLat(c.getString(c.getColumnIndex("Msg_Lat")));
			msg.setLon(c.getString(c.getColumnIndex("Msg_Lon")));
			msg.setModel(c.getInt(c.getColumnIndex("Msg_Model")));
			msg.setRemoteID(c.getString(c.getColumnIndex("Msg_RemoteID")));
			msg.setRemark(c.getString(c.getColumnIndex("Info_Remark")));
			msg.setUpdateTime(c.getLong(c.getColumnIndex("Info_UpdateTime")));
			msg.setWriteTime(c.getLong(c.getColumnIndex("Info_WriteTime")));
			msg.setFlag(c.getInt(c.getColumnIndex("Info_Flag")));
			msg.setServiceFrom(c.getString(c.getColumnIndex("Info_ServiceFrom")));
			msg.setServiceTo(c.getString(c.getColumnIndex("Info_ServiceTo")));

			String sRes = c.getString(c.getColumnIndex("Msg_ResIDS"));
			ArrayList<HTInfoRes> arrRes = resDao.queryResListByIDs(sRes);
			msg.getArrRes().addAll(arrRes);

			arrMsg.add(msg);
		}

		c.close();

		return arrMsg;
	}

	/***
	 * 获取群聊消息组
	 */
	public ArrayList<HTInfoMsg> queryChatGroupMsgList(HTInfoUser user,
			String groupService, int groupUID, int[] intModels, int pageSize,
			int pageIndex) {
		// Group rows are code 401 rows addressed to the group UID on the group's service; there is
		// no sender filter, so rows from any sender, the user included, are listed.
		String s = " SELECT * FROM Table_Msg "
				+ " WHERE Info_Domain = '"
				+ sqlText(user.getUserDomain())
				+ "' AND Info_DomainUID = "
				+ user.getUserID()
				+ " AND Info_Code = 401 AND (Msg_RecvUID = "
				+ groupUID
				+ " AND Info_ServiceTo = '" + sqlText(groupService) + "')";

		// Same optional OR chain on Msg_Model as in queryMsgList.
		if (intModels != null && intModels.length > 0) {
			s += " AND ( Msg_Model = " + intModels[0];

			for (int idx = 1; idx < intModels.length; idx++) {
				s += " OR Msg_Model = " + intModels[idx];
			}

			s += " ) ";
		}

		// Same zero-based paging as queryMsgList: pageSize 10 and pageIndex 0 give LIMIT 0, 10.
		s += " AND Info_Flag <> 0 AND Info_Flag <> 4"
				+ " ORDER BY Info_WriteTime DESC  "
				+ " LIMIT " + pageSize*pageIndex+", " + pageSize;

		ArrayList<HTInfoMsg> arrMsg = new ArrayList<HTInfoMsg>();
		Cursor c = dbHelper.rawQuery(s, null);

		while (c.moveToNext()) {
			HTInfoMsg msg = new HTInfoMsg();

			msg.setID(c.getInt(c.getColumnIndex("Msg_ID")));
			msg.setDomain(c.getString(c.getColumnIndex("Info_Domain")));
			msg.setDomainUID(c.getInt(c.getColumnIndex("Info_DomainUID")));
			msg.setVersion(c.getInt(c.getColumnIndex("Info_Version")));
			msg.setCode(c.getInt(c.getColumnIndex("Info_Code")));
			msg.setKind(c.getInt(c.getColumnIndex("Msg_Kind")));
			msg.setSendUID(c.getInt(c.getColumnIndex("Msg_SendUID")));
			msg.setSendRealName(c.getString(c.getColumnIndex("Msg_Sender")));
			msg.setSendTime(c.getLong(c.getColumnIndex("Msg_SendTime")));
			msg.setRecvUID(c.getInt(c.getColumnIndex("Msg_RecvUID")));
			msg.setRecvRealName(c.getString(c.getColumnIndex("Msg_Recver")));
			msg.setIntro(c.getString(c.getColumnIndex("Msg_Intro")));
			msg.setLat(c.getString(c.getColumnIndex("Msg_Lat")));
			msg.setLon(c.getString(c.getColumnIndex("Msg_Lon")));
			msg.setModel(c.getInt(c.getColumnIndex("Msg_Model")));
			msg.setRemoteID(c.getString(c.getColumnIndex("Msg_RemoteID")));
			msg.setRemark(c.getString(c.getColumnIndex("Info_Remark")));
			msg.setUpdateTime(c.getLong(c.getColumnIndex("Info_UpdateTime")));
			msg.setWriteTime(c.getLong(c.getColumnIndex("Info_WriteTime")));
			msg.setFlag(c.getInt(c.getColumnIndex("Info_Flag")));
			msg.setServiceFrom(c.getString(c.getColumnIndex("Info_ServiceFrom")));
			msg.setServiceTo(c.getString(c.getColumnIndex("Info_ServiceTo")));

			String sRes = c.getString(c.getColumnIndex("Msg_ResIDS"));
			ArrayList<HTInfoRes> arrRes = resDao.queryResListByIDs(sRes);
			msg.getArrRes().addAll(arrRes);

			arrMsg.add(msg);
		}

		c.close();

		return arrMsg;
	}

	/***
	 * 获取群聊消息组的最新的
	 */
	public ArrayList<HTInfoMsg> queryChatGroupMsgListAfter(HTInfoUser user,
			String groupService, int groupUID, int[] intModels, HTInfoMsg msg) {
		// Like queryMsgListAfter but for one group's code 401 rows; a null anchor uses the current
		// time as the lower bound.
		String s = " SELECT * FROM Table_Msg "
				+ " WHERE Info_Domain = '"
				+ sqlText(user.getUserDomain())
				+ "' AND Info_DomainUID = "
				+ user.getUserID()
				+ " AND "
				+ "Info_WriteTime > "
				+ (msg == null ? new Date().getTime() : msg.getWriteTime())
				+ " AND Info_Code = 401 AND (Msg_RecvUID = "
				+ groupUID
				+ " AND Info_ServiceTo = '" + sqlText(groupService) + "')";

		// The anchor is also excluded by its own ID.
		if (msg != null) s += " AND Msg_ID <> " + msg.getID();

		if (intModels != null && intModels.length > 0) {
			s += " AND ( Msg_Model = " + intModels[0];

			for (int idx = 1; idx < intModels.length; idx++) {
				s += " OR Msg_Model = " + intModels[idx];
			}

			s += " ) ";
		}

		// No LIMIT: every newer group row is returned, newest first.
		s += " AND Info_Flag <> 0 AND Info_Flag <> 4"
				+ " ORDER BY Info_WriteTime DESC ";

		ArrayList<HTInfoMsg> arrMsg = new ArrayList<HTInfoMsg>();
		Cursor c = dbHelper.rawQuery(s, null);

		while (c.moveToNext()) {
			HTInfoMsg item = new HTInfoMsg();

			item.setID(c.getInt(c.getColumnIndex("Msg_ID")));
			item.setDomain(c.getString(c.getColumnIndex("Info_Domain")));
			item.setDomainUID(c.getInt(c.getColumnIndex("Info_DomainUID")));
			item.setVersion(c.getInt(c.getColumnIndex("Info_Version")));
			item.setCode(c.getInt(c.getColumnIndex("Info_Code")));
			item.setKind(c.getInt(c.getColumnIndex("Msg_Kind")));
			item.setSendUID(c.getInt(c.getColumnIndex("Msg_SendUID")));
			item.setSendRealName(c.getString(c.getColumnIndex("Msg_Sender")));
			item.setSendTime(c.getLong(c.getColumnIndex("Msg_SendTime")));
			item.setRecvUID(c.getInt(c.getColumnIndex("Msg_RecvUID")));
			item.setRecvRealName(c.getString(c.getColumnIndex("Msg_Recver")));
			item.setIntro(c.getString(c.getColumnIndex("Msg_Intro")));
			item.setLat(c.getString(c.getColumnIndex("Msg_Lat")));
			item.setLon(c.getString(c.getColumnIndex("Msg_Lon")));
			item.setModel(c.getInt(c.getColumnIndex("Msg_Model")));
			item.setRemoteID(c.getString(c.getColumnIndex("Msg_RemoteID")));
			item.setRemark(c.getString(c.getColumnIndex("Info_Remark")));
			item.setUpdateTime(c.getLong(c.getColumnIndex("Info_UpdateTime")));
			item.setWriteTime(c.getLong(c.getColumnIndex("Info_WriteTime")));
			item.setFlag(c.getInt(c.getColumnIndex("Info_Flag")));
			item.setServiceFrom(c.getString(c.getColumnIndex("Info_ServiceFrom")));
			item.setServiceTo(c.getString(c.getColumnIndex("Info_ServiceTo")));

			String sRes = c.getString(c.getColumnIndex("Msg_ResIDS"));
			ArrayList<HTInfoRes> arrRes = resDao.queryResListByIDs(sRes);
			item.getArrRes().addAll(arrRes);

			arrMsg.add(item);
		}

		c.close();

		return arrMsg;
	}

	/***
	 * 获取群聊消息组的更早的
	 */
	public ArrayList<HTInfoMsg> queryChatGroupMsgListBefore(HTInfoUser user,
			String groupService, int groupUID, int[] intModels, HTInfoMsg msg, int size) {
		// Like queryMsgListBefore but for one group's code 401 rows; a null anchor uses the
		// current time as the upper bound.
		String s = " SELECT * FROM Table_Msg "
				+ " WHERE Info_Domain = '"
				+ sqlText(user.getUserDomain())
				+ "' AND Info_DomainUID = "
				+ user.getUserID()
				+ " AND "
				+ "Info_WriteTime < "
				+ (msg == null ? new Date().getTime() : msg.getWriteTime())
				+ " AND Info_Code = 401 AND (Msg_RecvUID = "
				+ groupUID
				+ " AND Info_ServiceTo = '" + sqlText(groupService) + "') ";

		// The anchor is also excluded by its own ID.
		if (msg != null) s += " AND Msg_ID <> " + msg.getID();

		if (intModels != null && intModels.length > 0) {
			s += " AND ( Msg_Model = " + intModels[0];

			for (int idx = 1; idx < intModels.length; idx++) {
				s += " OR Msg_Model = " + intModels[idx];
			}

			s += " ) ";
		}

		// Keeps the size newest group rows below the bound; the last element is the oldest of
		// them.
		s += " AND Info_Flag <> 0 AND Info_Flag <> 4"
				+ " ORDER BY Info_WriteTime DESC "
				+ " LIMIT 0, " + size;

		ArrayList<HTInfoMsg> arrMsg = new ArrayList<HTInfoMsg>();
		Cursor c = dbHelper.rawQuery(s, null);

		while (c.moveToNext()) {
			HTInfoMsg item = new HTInfoMsg();

			item.setID(c.getInt(c.getColumnIndex("Msg_ID")));
			item.setDomain(c.getString(c.getColumnIndex("Info_Domain")));
			item.setDomainUID(c.getInt(c.getColumnIndex("Info_DomainUID")));
			item.setVersion(c.getInt(c.getColumnIndex("Info_Version")));
			item.setCode(c.getInt(c.getColumnIndex("Info_Code")));
			item.setKind(c.getInt(c.getColumnIndex("Msg_Kind")));
			item.setSendUID(c.getInt(c.getColumnIndex("Msg_SendUID")));
			item.setSendRealName(c.getString(c.getColumnIndex("Msg_Sender")));
			item.setSendTime(c.getLong(c.getColumnIndex("Msg_SendTime")));
			item.setRecvUID(c.getInt(c.getColumnIndex("Msg_RecvUID")));
			item.setRecvRealName(c.getString(c.getColumnIndex("Msg_Recver")));
			item.setIntro(c.getString(c.getColumnIndex("Msg_Intro")));
			item.setLat(c.getString(c.getColumnIndex("Msg_Lat")));
			item.setLon(c.getString(c.getColumnIndex("Msg_Lon")));
			item.setModel(c.getInt(c.getColumnIndex("Msg_Model")));
			item.setRemoteID(c.getString(c.getColumnIndex("Msg_RemoteID")));
			item.setRemark(c.getString(c.getColumnIndex("Info_Remark")));
			item.setUpdateTime(c.getLong(c.getColumnIndex("Info_UpdateTime")));
			item.setWriteTime(c.getLong(c.getColumnIndex("Info_WriteTime")));
			item.setFlag(c.getInt(c.getColumnIndex("Info_Flag")));
			item.setServiceFrom(c.getString(c.getColumnIndex("Info_ServiceFrom")));
			item.setServiceTo(c.getString(c.getColumnIndex("Info_ServiceTo")));

			String sRes = c.getString(c.getColumnIndex("Msg_ResIDS"));
			ArrayList<HTInfoRes> arrRes = resDao.queryResListByIDs(sRes);
			item.getArrRes().addAll(arrRes);

			arrMsg.add(item);
		}

		// The cursor is closed after the last row is read; the list holds values copied out of it.
		c.close();

		return arrMsg;
	}

}
