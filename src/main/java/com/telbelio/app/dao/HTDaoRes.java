/*
 * Stores and reads attachment records in the SQLite table Table_Res, mapping each row to an
 * HTInfoRes and back, through the HTDBOpenHelper obtained once in the constructor. Inserts stamp
 * Info_WriteTime with the current time, and no update here touches that column, so write time
 * keeps insertion order. The sync queries depend on that order: queryResSyncingCount counts
 * qualifying rows for a user, and queryResSyncingLast returns the next older one, so passing each
 * result back in walks backwards through the queue. The three query-by methods build the same
 * HTInfoRes from every column, so a schema change must reach every mapper and the insert.
 */
package com.telbelio.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.pojo.HTInfoUser;

import java.util.ArrayList;
import java.util.Date;

/**
 * 附件操作类。
 */
public class HTDaoRes {

    // 数据库操作实例
    private HTDBOpenHelper dbHelper;

    public HTDaoRes(Context context) {
        // The helper comes from a static factory taking the context, not from a constructor; how
        // many instances it hands out is decided inside HTDBOpenHelper.
        dbHelper = HTDBOpenHelper.GetInstance(context);
    }

    /**
     * 数据库操作 - 添加附件
     */
    public void saveResAll(ArrayList<HTInfoRes> listRes) {
        // A null list is ignored rather than thrown on; an empty list does nothing because the
        // loop body never runs.
        if (listRes == null) {
            return;
        }
        for (int i = 0; i < listRes.size(); i++) {
            // Each record is inserted by its own saveRes call and the returned IDs are discarded,
            // so callers needing the new Res_ID values must call saveRes themselves.
            saveRes(listRes.get(i));
        }
    }

    /**
     * 数据库操作 - 添加附件
     */
    public int saveRes(HTInfoRes res) {
        // Twenty column names are matched by twenty placeholders and a twenty-element argument
        // array in the same order; adding, removing or reordering a column means changing all
        // three together. Res_ID is not listed, so its value comes from the table definition.
        // Numbers are passed as strings via String.valueOf, so a kind of 3 is sent as "3".
        int resID = dbHelper.saveAndRetId("INSERT INTO Table_Res ("
                + " Info_Domain,"
                + " Info_DomainUID,"
                + " Info_Version,"
                + " Info_Code,"
                + " Res_Kind,"
                + " Res_FilePath,"
                + " Res_RelPath,"
                + " Res_Intro,"
                + " Res_CreateTime,"
                + " Res_Lat,"
                + " Res_Lon,"
                + " Res_RemoteID,"
                + " Res_EventID_Local,"
                + " Res_EventID_Remote,"
                + " Info_Remark,"
                + " Info_UpdateTime,"
                + " Info_WriteTime,"
                + " Info_Flag,"
                + " Info_ServiceFrom,"
                + " Info_ServiceTo"
                + " ) VALUES (" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[]{
                res.getDomain(),
                String.valueOf(res.getDomainUID()),
                String.valueOf(res.getVersion()),
                String.valueOf(res.getCode()),
                String.valueOf(res.getKind()),
                res.getFilePath(),
                res.getRelPath(),
                res.getIntro(),
                String.valueOf(res.getTime()),
                res.getLat(),
                res.getLon(),
                res.getRemoteID(),
                String.valueOf(res.getEventIDLocal()),
                res.getEventIDRemote(),
                res.getRemark(),
                String.valueOf(res.getUpdateTime()),
                String.valueOf(new Date().getTime()),
                String.valueOf(res.getFlag()),
                res.getServiceFrom(),
                res.getServiceTo()
        });

        // Whatever saveAndRetId yields for this insert is passed straight back to the caller
        // unchanged.
        return resID;
    }

    /**
     * 数据库操作 - 更新附件
     */
    public boolean updateRes(HTInfoRes res) {
        try {
            // Writes every editable attachment column, including Res_RemoteID; domain, user ID,
            // version, code, write time and the service columns are left as stored.
            ContentValues values = new ContentValues();
            values.put("Res_Kind", res.getKind());
            values.put("Res_FilePath", res.getFilePath());
            values.put("Res_RelPath", res.getRelPath());
            values.put("Res_Intro", res.getIntro());
            values.put("Res_CreateTime", res.getTime());
            values.put("Res_Lat", res.getLat());
            values.put("Res_Lon", res.getLon());
            values.put("Res_RemoteID", res.getRemoteID());
            values.put("Res_EventID_Remote", res.getEventIDRemote());
            values.put("Res_EventID_Local", res.getEventIDLocal());
            values.put("Info_Remark", res.getRemark());
            values.put("Info_UpdateTime", res.getUpdateTime());
            values.put("Info_Flag", res.getFlag());
            // Rows are matched by Res_ID alone, so res.getID() must hold the stored ID. The number
            // of affected rows is not checked, so true means only that no exception was thrown,
            // even when no row matched.
            dbHelper.update("Table_Res", values, "Res_ID = ?", new String[] { String.valueOf(res.getID()) });
            return true;

        } catch (Exception e) {
            // Any exception is printed and swallowed; the caller sees only the false return below.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 数据库操作 - 更新附件（不更新RemoteID）
     */
    public boolean updateResInfo(HTInfoRes res) {
        try {
            // Same columns as updateRes except Res_RemoteID, so a remote ID stored by
            // updateResRemote is not overwritten with whatever the passed object carries.
            ContentValues values = new ContentValues();
            values.put("Res_Kind", res.getKind());
            values.put("Res_FilePath", res.getFilePath());
            values.put("Res_RelPath", res.getRelPath());
            values.put("Res_Intro", res.getIntro());
            values.put("Res_CreateTime", res.getTime());
            values.put("Res_Lat", res.getLat());
            values.put("Res_Lon", res.getLon());
            values.put("Res_EventID_Remote", res.getEventIDRemote());
            values.put("Res_EventID_Local", res.getEventIDLocal());
            values.put("Info_Remark", res.getRemark());
            values.put("Info_UpdateTime", res.getUpdateTime());
            values.put("Info_Flag", res.getFlag());
            dbHelper.update("Table_Res", values, "Res_ID = ?", new String[] { String.valueOf(res.getID()) });
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 数据库操作 - 更新附件（仅更新RemoteID）
     */
    public boolean updateResRemote(HTInfoRes res) {
        try {
            // Touches only the remote ID, update time and flag, leaving file paths, location and
            // event links as stored.
            ContentValues values = new ContentValues();
            values.put("Res_RemoteID", res.getRemoteID());
            values.put("Info_UpdateTime", res.getUpdateTime());
            values.put("Info_Flag", res.getFlag());
            dbHelper.update("Table_Res", values, "Res_ID = ?", new String[] { String.valueOf(res.getID()) });
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 数据库操作 - 更新附件（仅更新Flag）
     */
    public boolean updateResFlag(HTInfoRes res) {
        try {
            // Changes just update time and flag, for callers that only move a record between flag
            // states.
            ContentValues values = new ContentValues();
            values.put("Info_UpdateTime", res.getUpdateTime());
            values.put("Info_Flag", res.getFlag());
            dbHelper.update("Table_Res", values, "Res_ID = ?", new String[] { String.valueOf(res.getID()) });
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 数据库操作 - 按本地事件ID更新附件的远程事件ID
     */
    public boolean updateResEIDRemoteByLoc(int eventIDLoc, String eventIDRemote) {
        try {
            // Only the remote event ID is written; flag and update time stay as they were.
            ContentValues values = new ContentValues();
            values.put("Res_EventID_Remote", eventIDRemote);
            // Matches on the local event ID rather than Res_ID, so every attachment linked to that
            // local event gets the same remote event ID in one statement.
            dbHelper.update("Table_Res", values, "Res_EventID_Local = ?", new String[] { String.valueOf(eventIDLoc) });
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 数据库操作 - 删除附件(全部)
     */
    public boolean deleteResAll() {
        try {
            // With no where clause every row is removed, across all domains and users, not just
            // the current user's.
            dbHelper.delete("Table_Res", null, null);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 数据库操作 - 删除附件
     */
    public boolean deleteRes(HTInfoRes res) {
        try {
            // Only the ID of the passed object is read; none of its other fields matter for the
            // delete.
            dbHelper.delete("Table_Res", "Res_ID = ?", new String[] { String.valueOf(res.getID()) });
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 数据库操作 - 删除附件(无效数据)
     */
    public boolean deleteResInvalide() {
        try {
            // Removes rows linked to no event at all: no local event ID, and a remote event ID
            // that is either empty or NULL. A row with a local event ID survives even if its
            // remote event ID is empty.
            dbHelper.delete("Table_Res", "Res_EventID_Local IS NULL AND (Res_EventID_Remote = '' OR Res_EventID_Remote IS NULL)", null);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 数据库操作 - 查询附件(ID)
     */
    public HTInfoRes queryResByID(int resID) {
        // The integer ID is concatenated into the SQL text instead of bound; an int can only
        // produce digits and an optional minus sign.
        String sql = " SELECT * FROM Table_Res WHERE Res_ID = " + resID;
        Cursor cursor = dbHelper.rawQuery(sql, null);
        HTInfoRes res = null;
        // Only the first matching row is mapped; when none exists the method returns null, so
        // callers must check for it.
        if (cursor.moveToNext()) {
            res = new HTInfoRes();
            res.setID(cursor.getInt(cursor.getColumnIndex("Res_ID")));
            res.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
            res.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
            res.setVersion(cursor.getInt(cursor.getColumnIndex("Info_Version")));
            res.setCode(cursor.getInt(cursor.getColumnIndex("Info_Code")));
            res.setKind(cursor.getInt(cursor.getColumnIndex("Res_Kind")));
            res.setFilePath(cursor.getString(cursor.getColumnIndex("Res_FilePath")));
            res.setRelPath(cursor.getString(cursor.getColumnIndex("Res_RelPath")));
            res.setIntro(cursor.getString(cursor.getColumnIndex("Res_Intro")));
            res.setTime(cursor.getLong(cursor.getColumnIndex("Res_CreateTime")));
            res.setLat(cursor.getString(cursor.getColumnIndex("Res_Lat")));
            res.setLon(cursor.getString(cursor.getColumnIndex("Res_Lon")));
            res.setRemoteID(cursor.getString(cursor.getColumnIndex("Res_RemoteID")));
            res.setEventIDLocal(cursor.getInt(cursor.getColumnIndex("Res_EventID_Local")));
            res.setEventIDRemote(cursor.getString(cursor.getColumnIndex("Res_EventID_Remote")));
            res.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
            res.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
            res.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
            res.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
            res.setServiceFrom(cursor.getString(cursor.getColumnIndex("Info_ServiceFrom")));
            res.setServiceTo(cursor.getString(cursor.getColumnIndex("Info_ServiceTo")));
        }

        // Closed on both the found and not-found paths before returning; an exception thrown while
        // mapping would skip this close.
        cursor.close();
        return res;
    }

    /**
     * 数据库操作 - 查询附件(RemoteID)
     */
    public HTInfoRes queryResByRemoteID(HTInfoUser user, String remoteID) {
        // Domain and remote ID are bound as arguments while the user ID is concatenated; the
        // lookup is scoped to one user's domain and user ID, so the same remote ID under another
        // user is not found.
        String sql = " SELECT * FROM Table_Res"
                + " WHERE Info_Domain = ?"
                + " AND Info_DomainUID = " + user.getUserID()
                + " AND Res_RemoteID = ?";

        // String.valueOf turns a null remoteID into the four-letter text "null", so a null
        // argument matches only rows storing that text, never rows whose Res_RemoteID is SQL NULL.
        Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()), String.valueOf(remoteID) });
        HTInfoRes res = null;
        if (cursor.moveToNext()) {
            res = new HTInfoRes();
            res.setID(cursor.getInt(cursor.getColumnIndex("Res_ID")));
            res.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
            res.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
            res.setVersion(cursor.getInt(cursor.getColumnIndex("Info_Version")));
            res.setCode(cursor.getInt(cursor.getColumnIndex("Info_Code")));
            res.setKind(cursor.getInt(cursor.getColumnIndex("Res_Kind")));
            res.setFilePath(cursor.getString(cursor.getColumnIndex("Res_FilePath")));
            res.setRelPath(cursor.getString(cursor.getColumnIndex("Res_RelPath")));
            res.setIntro(cursor.getString(cursor.getColumnIndex("Res_Intro")));
            res.setTime(cursor.getLong(cursor.getColumnIndex("Res_CreateTime")));
            res.setLat(cursor.getString(cursor.getColumnIndex("Res_Lat")));
            res.setLon(cursor.getString(cursor.getColumnIndex("Res_Lon")));
            res.setRemoteID(cursor.getString(cursor.getColumnIndex("Res_RemoteID")));
            res.setEventIDLocal(cursor.getInt(cursor.getColumnIndex("Res_EventID_Local")));
            res.setEventIDRemote(cursor.getString(cursor.getColumnIndex("Res_EventID_Remote")));
            res.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
            res.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
            res.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
            res.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
            res.setServiceFrom(cursor.getString(cursor.getColumnIndex("Info_ServiceFrom")));
            res.setServiceTo(cursor.getString(cursor.getColumnIndex("Info_ServiceTo")));
        }

        cursor.close();
        return res;
    }

    /**
     * 数据库操作 - 查询附件(ID列表)
     */
    public ArrayList<HTInfoRes> queryResListByIDs(String resIDs) {
        // resIDs is pasted as-is into the IN list, so it must be a comma-separated list of IDs
        // such as "3,7,9", giving IN (3,7,9).
        String sql = " SELECT * FROM Table_Res"
                + " WHERE Res_ID IN (" + resIDs + ") "
                + " ORDER BY Res_CreateTime ASC";

        // Results come back in ascending create time, not in the order the IDs were given; IDs
        // with no row are simply absent from the list.
        Cursor cursor = dbHelper.rawQuery(sql, null);
        ArrayList<HTInfoRes> list = new ArrayList<>();
        HTInfoRes res;
        while (cursor.moveToNext()) {
            res = new HTInfoRes();
            res.setID(cursor.getInt(cursor.getColumnIndex("Res_ID")));
            res.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
            res.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
            res.setVersion(cursor.getInt(cursor.getColumnIndex("Info_Version")));
            res.setCode(cursor.getInt(cursor.getColumnIndex("Info_Code")));
            res.setKind(cursor.getInt(cursor.getColumnIndex("Res_Kind")));
            res.setFilePath(cursor.getString(cursor.getColumnIndex("Res_FilePath")));
            res.setRelPath(cursor.getString(cursor.getColumnIndex("Res_RelPath")));
            res.setIntro(cursor.getString(cursor.getColumnIndex("Res_Intro")));
            res.setTime(cursor.getLong(cursor.getColumnIndex("Res_CreateTime")));
            res.setLat(cursor.getString(cursor.getColumnIndex("Res_Lat")));
            res.setLon(cursor.getString(cursor.getColumnIndex("Res_Lon")));
            res.setRemoteID(cursor.getString(cursor.getColumnIndex("Res_RemoteID")));
            res.setEventIDLocal(cursor.getInt(cursor.getColumnIndex("Res_EventID_Local")));
            res.setEventIDRemote(cursor.getString(cursor.getColumnIndex("Res_EventID_Remote")));
            res.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
            res.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
            res.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
            res.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
            res.setServiceFrom(cursor.getString(cursor.getColumnIndex("Info_ServiceFrom")));
            res.setServiceTo(cursor.getString(cursor.getColumnIndex("Info_ServiceTo")));
            list.add(res);

        }// while

        cursor.close();
        // Never null: an empty list is returned when no row matches.
        return list;
    }

    /**
     * 数据库操作 - 查询附件(本地事件id=localEventID)
     */
    public ArrayList<HTInfoRes> queryResListByEIDLoc(int localEventID) {
        // Besides the local event ID, rows flagged 0 or 4 are left out; the sync queries below
        // instead exclude 0, 1 and 5, so the two filters differ.
        String sql = " SELECT * FROM Table_Res"
                + " WHERE Res_EventID_Local = " + localEventID
                + " AND Info_Flag <> 0 AND Info_Flag <> 4"
                + " ORDER BY Res_CreateTime ASC";

        Cursor cursor = dbHelper.rawQuery(sql, null);
        ArrayList<HTInfoRes> list = new ArrayList<>();
        HTInfoRes res;
        while (cursor.moveToNext()) {
            res = new HTInfoRes();
            res.setID(cursor.getInt(cursor.getColumnIndex("Res_ID")));
            res.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
            res.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
            res.setVersion(cursor.getInt(cursor.getColumnIndex("Info_Version")));
            res.setCode(cursor.getInt(cursor.getColumnIndex("Info_Code")));
            res.setKind(cursor.getInt(cursor.getColumnIndex("Res_Kind")));
            res.setFilePath(cursor.getString(cursor.getColumnIndex("Res_FilePath")));
            res.setRelPath(cursor.getString(cursor.getColumnIndex("Res_RelPath")));
            res.setIntro(cursor.getString(cursor.getColumnIndex("Res_Intro")));
            res.setTime(cursor.getLong(cursor.getColumnIndex("Res_CreateTime")));
            res.setLat(cursor.getString(cursor.getColumnIndex("Res_Lat")));
            res.setLon(cursor.getString(cursor.getColumnIndex("Res_Lon")));
            res.setRemoteID(cursor.getString(cursor.getColumnIndex("Res_RemoteID")));
            res.setEventIDLocal(cursor.getInt(cursor.getColumnIndex("Res_EventID_Local")));
            res.setEventIDRemote(cursor.getString(cursor.getColumnIndex("Res_EventID_Remote")));
            res.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
            res.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
            res.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
            res.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
            res.setServiceFrom(cursor.getString(cursor.getColumnIndex("Info_ServiceFrom")));
            res.setServiceTo(cursor.getString(cursor.getColumnIndex("Info_ServiceTo")));
            list.add(res);

        }// while

        // Closed after the loop so the whole result set has been copied into the list before the
        // cursor is released.
        cursor.close();
        return list;
    }

    /**
     * 数据库操作 - 查询写入时间早于当前附件的最近一条待同步附件
     */
    public HTInfoRes queryResSyncingLast(HTInfoUser user, HTInfoRes currentRes) {
        // With no current attachment, the cutoff is the current time, so the walk starts from the
        // newest qualifying row written before now.
        long writeTime = new Date().getTime();
        if (currentRes != null) {
            writeTime = currentRes.getWriteTime();
        }

        // Rows are sorted by write time and ID DESC with LIMIT 0, 1, so only the newest row before
        // the cutoff comes back: older, or written at the same time with a lower ID than
        // currentRes. For example, with rows written at 100, 200 and 300 and a cutoff of 300, the
        // row at 200 is returned. Rows also need a positive local event ID, a non-empty remote
        // event ID, a flag other than 0, 1 or 5, and this user's domain and user ID.
        String sql = " SELECT * FROM Table_Res"
                + " WHERE Info_Domain = ?"
                + " AND Info_DomainUID = " + user.getUserID()
                + " AND Res_EventID_Local > 0 AND Res_EventID_Remote IS NOT NULL AND Res_EventID_Remote <> '' AND (Info_WriteTime < " + writeTime
                + " OR (Info_WriteTime = ? AND Res_ID < ?))"
                + " AND Info_Flag <> 0 AND Info_Flag <> 1 AND Info_Flag <> 5"
                + " ORDER BY Info_WriteTime DESC, Res_ID DESC LIMIT 0, 1";

        // Placeholders are bound in textual order: domain, then the write time for the equality
        // test, then the current ID. The same write time is also concatenated into the strict
        // less-than test. With a null currentRes the ID is 0, so the tie branch needs Res_ID < 0
        // and in effect only rows strictly older than now come back. For example, passing the row
        // written at 200 with ID 8 returns rows written before 200, or at 200 with an ID below 8.
        Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()), String.valueOf(writeTime),
                String.valueOf(currentRes == null ? 0 : currentRes.getID()) });
        HTInfoRes res = null;

        // No qualifying older row yields null, which marks the end of a backwards walk.
        if (cursor.moveToNext()) {
            res = new HTInfoRes();
            res.setID(cursor.getInt(cursor.getColumnIndex("Res_ID")));
            res.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
            res.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
            res.setVersion(cursor.getInt(cursor.getColumnIndex("Info_Version")));
            res.setCode(cursor.getInt(cursor.getColumnIndex("Info_Code")));
            res.setKind(cursor.getInt(cursor.getColumnIndex("Res_Kind")));
            res.setFilePath(cursor.getString(cursor.getColumnIndex("Res_FilePath")));
            res.setRelPath(cursor.getString(cursor.getColumnIndex("Res_RelPath")));
            res.setIntro(cursor.getString(cursor.getColumnIndex("Res_Intro")));
            res.setTime(cursor.getLong(cursor.getColumnIndex("Res_CreateTime")));
            res.setLat(cursor.getString(cursor.getColumnIndex("Res_Lat")));
            res.setLon(cursor.getString(cursor.getColumnIndex("Res_Lon")));
            res.setRemoteID(cursor.getString(cursor.getColumnIndex("Res_RemoteID")));
            res.setEventIDLocal(cursor.getInt(cursor.getColumnIndex("Res_EventID_Local")));
            res.setEventIDRemote(cursor.getString(cursor.getColumnIndex("Res_EventID_Remote")));
            res.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
            res.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
            res.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
            res.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
            res.setServiceFrom(cursor.getString(cursor.getColumnIndex("Info_ServiceFrom")));
            res.setServiceTo(cursor.getString(cursor.getColumnIndex("Info_ServiceTo")));
        }

        cursor.close();
        return res;
    }

    /**
     * 数据库操作 - 查询待同步附件数量
     */
    public int queryResSyncingCount(HTInfoUser user) {
        // Uses the same user, event-link and flag conditions as queryResSyncingLast but with no
        // write-time cutoff, so the count can include rows that walk would not reach, such as rows
        // written at or after the starting time.
        String sql = " SELECT COUNT(1) FROM Table_Res"
                + " WHERE Info_Domain = ?"
                + " AND Info_DomainUID = " + user.getUserID()
                + " AND Res_EventID_Local > 0 AND Res_EventID_Remote IS NOT NULL AND Res_EventID_Remote <> ''"
                + " AND Info_Flag <> 0 AND Info_Flag <> 1 AND Info_Flag <> 5";

        // Only the domain is bound; the user ID is concatenated into the SQL text, as in the other
        // user-scoped queries.
        Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) });
        int count = 0;

        // COUNT always yields one row, so the guard is a formality and count stays 0 only if the
        // cursor is unexpectedly empty.
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }

        // Closed before returning so the count query does not leave a cursor open on the helper.
        cursor.close();
        return count;
    }
}
