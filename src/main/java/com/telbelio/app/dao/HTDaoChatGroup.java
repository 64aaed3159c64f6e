/*
 * Stores and reads chat groups and their member links in two local tables, Table_ChatGroup and
 * Table_ChatGroupUser, with every row scoped to one account by the pair Info_Domain and
 * Info_DomainUID. Writes go through the shared helper's execSQL, update and delete, catch any
 * exception, print it and report the outcome as a boolean. Reads build SQL for rawQuery, bind only
 * the domain as a parameter, map each cursor row onto a pojo by column name and close the cursor
 * before returning. The member reads join Table_ChatUser, so a member is listed only when that
 * user also has a row there.
 */
package com.telbelio.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telbelio.app.pojo.HTInfoChatGroup;
import com.telbelio.app.pojo.HTInfoChatUser;
import com.telbelio.app.pojo.HTInfoUser;
import com.telbelio.app.util.HTUtilLog;

import java.util.ArrayList;
import java.util.Date;

/**
 * 群组数据操作访问层
 */
public class HTDaoChatGroup
{
    /**
     * Log tag passed to HTUtilLog, so the SQL text of each query is logged under this class name.
     */
    private static final String tag = HTDaoChatGroup.class.getSimpleName();
    /**
     * Helper obtained from HTDBOpenHelper.GetInstance; every method of this class goes through it,
     * and none of them closes it.
     */
    private HTDBOpenHelper dbHelper;
    public HTDaoChatGroup(Context context)
    {
        dbHelper = HTDBOpenHelper.GetInstance(context);
    }
    //保存群组信息
    public boolean saveChatGroup(HTInfoChatGroup info)
    {
        try
        {
            // The column order here must match the order of the fifteen values in the array below.
            // Each non-string value is turned into text with String.valueOf, so a group ID of 12
            // is bound as "12".
            String sql = "INSERT INTO Table_ChatGroup ( Info_Domain, Info_DomainUID, CHATGRPID, CHATGRPNAME, CHATGRPINTRO, OWNUID, FLAGPUBLIC, Info_Remark, Info_RemoteUpdateTime, Info_UpdateTime, Info_WriteTime, Info_Flag, FLAGMSGWRN, FLAGMSGTOP, FLAGADMIN ) "
                         + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Any exception thrown by the insert lands in the catch and yields false; nothing is
            // rethrown to the caller.
            dbHelper.execSQL(sql, new String[] { info.getDomain(), String.valueOf(info.getDomainUID()), String.valueOf(info.getID()), info.getName(), info.getIntro(), String.valueOf(info.getOwnUID()), String.valueOf(info.getFlagPublic()), info.getRemark(), info.getRemoteUpdateTime(), String.valueOf(info.getUpdateTime()), String.valueOf(info.getWriteTime()), String.valueOf(info.getFlag()), String.valueOf(info.getFlagMsgWrn()), String.valueOf(info.getFlagMsgTop()), String.valueOf(info.getFlagAdmin()) });
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    //更新群组信息
    public boolean updateChatGroup(HTInfoChatGroup info)
    {
        try
        {
            // Only name, intro, public flag and the two update times are rewritten. Owner, remark,
            // write time, Info_Flag and the message and admin flags keep their stored values; the
            // narrower update methods below change some of those.
            ContentValues values = new ContentValues();
            values.put("CHATGRPNAME", info.getName());
            values.put("CHATGRPINTRO", info.getIntro());
            values.put("FLAGPUBLIC", info.getFlagPublic());
            values.put("Info_RemoteUpdateTime", info.getRemoteUpdateTime());
            values.put("Info_UpdateTime", info.getUpdateTime());
            // The row is found by the same three-part key that delete uses: the account's domain
            // and ID, plus the group ID.
            String where = "Info_Domain = ? AND Info_DomainUID = ? AND CHATGRPID = ?";
            String[] whereArgs = new String[] { info.getDomain(), String.valueOf(info.getDomainUID()), String.valueOf(info.getID()) };
            // The count of changed rows is not read, so true means only that no exception
            // occurred, even when no row matched the key.
            dbHelper.update("Table_ChatGroup", values, where, whereArgs);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    //更新群组管理标志
    public boolean updateChatGroupFlagAdmin(HTInfoChatGroup info)
    {
        try
        {
            ContentValues values = new ContentValues();
            // Writes just the admin flag and the update time, so name, intro and other fields
            // carried in the passed object are not written here.
            values.put("FLAGADMIN", info.getFlagAdmin());
            values.put("Info_UpdateTime", info.getUpdateTime());
            String where = "Info_Domain = ? AND Info_DomainUID = ? AND CHATGRPID = ?";
            String[] whereArgs = new String[] { info.getDomain(), String.valueOf(info.getDomainUID()), String.valueOf(info.getID()) };
            dbHelper.update("Table_ChatGroup", values, where, whereArgs);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    //更新群组消息标志
    public boolean updateChatGroupFlagMsg(HTInfoChatGroup info)
    {
        try
        {
            ContentValues values = new ContentValues();
            // Both message flags are written together from info, so a caller changing one of them
            // must pass the current value of the other as well.
            values.put("FLAGMSGWRN", info.getFlagMsgWrn());
            values.put("FLAGMSGTOP", info.getFlagMsgTop());
            values.put("Info_UpdateTime", info.getUpdateTime());
            String where = "Info_Domain = ? AND Info_DomainUID = ? AND CHATGRPID = ?";
            String[] whereArgs = new String[] { info.getDomain(), String.valueOf(info.getDomainUID()), String.valueOf(info.getID()) };
            dbHelper.update("Table_ChatGroup", values, where, whereArgs);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    //删除群组信息
    public boolean deleteChatGroup(HTInfoChatGroup info)
    {
        try
        {
            String where = "Info_Domain = ? AND Info_DomainUID = ? AND CHATGRPID = ?";
            String[] whereArgs = new String[] { info.getDomain(), String.valueOf(info.getDomainUID()), String.valueOf(info.getID()) };
            // Removes only the group row; its member rows in Table_ChatGroupUser are not touched
            // here.
            dbHelper.delete("Table_ChatGroup", where, whereArgs);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    //删除包含用户的所有群组信息
    public boolean deleteChatGroupAll(HTInfoUser user)
    {
        try
        {
            // With no CHATGRPID in the filter, this matches every group stored for the account.
            // For domain "corp" and user 7 it removes all of that account's groups, while their
            // rows in Table_ChatGroupUser stay.
            String where = "Info_Domain = ? AND Info_DomainUID = ?";
            String[] whereArgs = new String[] { user.getUserDomain(), String.valueOf(user.getUserID()) };
            dbHelper.delete("Table_ChatGroup", where, whereArgs);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    //根据用户信息查询包含用户的群组数据
    public ArrayList<HTInfoChatGroup> queryChatGroupData(HTInfoUser user)
    {
        // The subquery counts member rows per group key. The left join keeps groups that have no
        // member rows, and for those groups USERCNT comes back NULL.
        String sql = "SELECT A.*, B.USERCNT FROM Table_ChatGroup A LEFT JOIN (SELECT Info_Domain, Info_DomainUID, CHATGRPID, COUNT(USERID) USERCNT FROM Table_ChatGroupUser GROUP BY Info_Domain, Info_DomainUID, CHATGRPID)";
        sql += " B ON A.Info_Domain = B.Info_Domain AND A.Info_DomainUID = B.Info_DomainUID AND A.CHATGRPID = B.CHATGRPID";
        // The user ID is appended as a number while the domain is bound through the placeholder.
        // With ID 7 the clause reads "A.Info_DomainUID = 7", and rows are returned sorted by group
        // ID.
        sql += " WHERE A.Info_Domain = ? AND A.Info_DomainUID = " + user.getUserID() + " ORDER BY A.CHATGRPID";
        HTUtilLog.Log(tag, sql);
        // The list is created before the query runs, so a result with no rows gives an empty list
        // rather than null.
        ArrayList<HTInfoChatGroup> datas = new ArrayList<HTInfoChatGroup>();
        // The single argument fills the only placeholder, which is the domain.
        Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) });
        while (cursor.moveToNext() == true)
        {
            HTInfoChatGroup info = new HTInfoChatGroup();
            info.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
            info.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
            info.setID(cursor.getInt(cursor.getColumnIndex("CHATGRPID")));
            info.setName(cursor.getString(cursor.getColumnIndex("CHATGRPNAME")));
            info.setIntro(cursor.getString(cursor.getColumnIndex("CHATGRPINTRO")));
            info.setOwnUID(cursor.getInt(cursor.getColumnIndex("OWNUID")));
            info.setFlagPublic(cursor.getInt(cursor.getColumnIndex("FLAGPUBLIC")));
            info.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
            info.setRemoteUpdateTime(cursor.getString(cursor.getColumnIndex("Info_RemoteUpdateTime")));
            info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
            info.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
            info.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
            info.setFlagMsgWrn(cursor.getInt(cursor.getColumnIndex("FLAGMSGWRN")));
            info.setFlagMsgTop(cursor.getInt(cursor.getColumnIndex("FLAGMSGTOP")));
            info.setFlagAdmin(cursor.getInt(cursor.getColumnIndex("FLAGADMIN")));
            // USERCNT exists only in this query's result; queryChatGroupInfo does not set the
            // count.
            info.setUserCnt(cursor.getInt(cursor.getColumnIndex("USERCNT")));
            datas.add(info);
        }
        cursor.close();
        return datas;
    }
    //查询用户包含的群组信息
    public HTInfoChatGroup queryChatGroupInfo(HTInfoUser user, int groupID)
    {
        // Uses the same key as the update methods, with the user and group IDs inlined as numbers.
        // Only the first matching row is read.
        String sql = "SELECT * FROM Table_ChatGroup WHERE Info_Domain = ? AND Info_DomainUID = " + user.getUserID() + " AND CHATGRPID = " + groupID;
        HTUtilLog.Log(tag, sql);
        HTInfoChatGroup info = null;
        Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) });
        // When nothing matches, info stays null, so callers get null rather than an empty object.
        if (cursor.moveToNext() == true)
        {
            info = new HTInfoChatGroup(); 
            info.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
            info.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
            info.setID(cursor.getInt(cursor.getColumnIndex("CHATGRPID")));
            info.setName(cursor.getString(cursor.getColumnIndex("CHATGRPNAME")));
            info.setIntro(cursor.getString(cursor.getColumnIndex("CHATGRPINTRO")));
            info.setOwnUID(cursor.getInt(cursor.getColumnIndex("OWNUID")));
            info.setFlagPublic(cursor.getInt(cursor.getColumnIndex("FLAGPUBLIC")));
            info.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
            info.setRemoteUpdateTime(cursor.getString(cursor.getColumnIndex("Info_RemoteUpdateTime")));
            info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
            info.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
            info.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
            info.setFlagMsgWrn(cursor.getInt(cursor.getColumnIndex("FLAGMSGWRN")));
            info.setFlagMsgTop(cursor.getInt(cursor.getColumnIndex("FLAGMSGTOP")));
            info.setFlagAdmin(cursor.getInt(cursor.getColumnIndex("FLAGADMIN")));
        }
        cursor.close();
        return info;
    }
    //根据用户信息查询包含用户包含的群组数量
    public int queryChatGroupCount(HTInfoUser user)
    {
        // COUNT(1) returns a row even when no group matches, so cnt stays 0 for an account with no
        // groups.
        String sql = "SELECT COUNT(1) FROM Table_ChatGroup WHERE Info_Domain = ? AND Info_DomainUID = " + user.getUserID();
        HTUtilLog.Log(tag, sql);
        int cnt = 0;
        Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) });
        if (cursor.moveToNext() == true)
        {
            cnt = cursor.getInt(0);
        }
        cursor.close();
        return cnt;
    }

	//保存群组人员信息
    public boolean saveChatGroupUser(HTInfoUser user, int groupID, int userID, int kind, int flag)
    {
        // One timestamp in milliseconds is used for both update time and write time, so a newly
        // inserted member row has the two equal.
        long lTime = new Date().getTime();
        try
        {
            // The member link is stored under the account's domain and ID, the group ID and the
            // member's user ID, with KIND and flag saved as given.
            String sql = "INSERT INTO Table_ChatGroupUser ( Info_Domain, Info_DomainUID, CHATGRPID, USERID, KIND, Info_Flag, Info_UpdateTime, Info_WriteTime ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            dbHelper.execSQL(sql, new String[] { user.getUserDomain(), String.valueOf(user.getUserID()), String.valueOf(groupID), String.valueOf(userID), String.valueOf(kind), String.valueOf(flag), String.valueOf(lTime), String.valueOf(lTime) });
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    //更新群组人员关系信息
    public boolean updateChatGroupUserKind(HTInfoUser user, int groupID, int userID, int kind)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("KIND", kind);
            // Unlike the group updates, the update time here comes from the clock at call time
            // rather than from the caller.
            values.put("Info_UpdateTime", new Date().getTime());
            // Four-part key: account domain and ID, group ID and member user ID. A user who
            // belongs to several groups is changed only in the group given.
            String where = "Info_Domain = ? AND Info_DomainUID = ? AND CHATGRPID = ? AND USERID = ?";
            String[] whereArgs = new String[] { user.getUserDomain(), String.valueOf(user.getUserID()), String.valueOf(groupID), String.valueOf(userID) };
            dbHelper.update("Table_ChatGroupUser", values, where, whereArgs);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    //删除群组人员关系信息
    public boolean deleteChatGroupUser(HTInfoUser user, int groupID, int userID)
    {
        try
        {
            // Removes only the link; the user's row in Table_ChatUser stays.
            String where = "Info_Domain = ? AND Info_DomainUID = ? AND CHATGRPID = ? AND USERID = ?";
            String[] whereArgs = new String[] { user.getUserDomain(), String.valueOf(user.getUserID()), String.valueOf(groupID), String.valueOf(userID) };
            dbHelper.delete("Table_ChatGroupUser", where, whereArgs);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    //根据用户信息获取包含的群组人员数据
    public ArrayList<HTInfoChatUser> queryChatGroupUserData(HTInfoUser user, int groupID)
    {
        String sql = "SELECT A.*, B.KIND FROM Table_ChatUser A LEFT JOIN Table_ChatGroupUser B ";
        // Although written as a left join, the WHERE conditions on B drop any user that has no
        // matching link row. The result therefore holds only the members of this group that also
        // exist in Table_ChatUser.
        sql += " ON A.Info_Domain = B.Info_Domain AND A.Info_DomainUID = B.Info_DomainUID AND A.UID = B.USERID WHERE B.Info_Domain = ? AND B.Info_DomainUID = " + user.getUserID() + " AND B.CHATGRPID = " + groupID;
        HTUtilLog.Log(tag, sql);
        ArrayList<HTInfoChatUser> datas = new ArrayList<HTInfoChatUser>();
        Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) });
        while (cursor.moveToNext() == true)
        {
            HTInfoChatUser info = new HTInfoChatUser();
            info.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
            info.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
            info.setID(cursor.getInt(cursor.getColumnIndex("UID")));
            info.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
            info.setRealname(cursor.getString(cursor.getColumnIndex("REALNAME")));
            info.setDepart(cursor.getString(cursor.getColumnIndex("DEPART")));
            info.setTel(cursor.getString(cursor.getColumnIndex("TEL")));
            info.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
            info.setRemoteUpdateTime(cursor.getString(cursor.getColumnIndex("Info_RemoteUpdateTime")));
            info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
            info.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
            info.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
            info.setFlagHot(cursor.getInt(cursor.getColumnIndex("FLAGHOT")));
            // KIND is read from the link table, while every other field comes from Table_ChatUser.
            info.setKind(cursor.getInt(cursor.getColumnIndex("KIND")));
            datas.add(info);
        }
        cursor.close();
        return datas;
    }
    //获取群组人员的关系信息
    public HTInfoChatUser queryChatGroupUserInfo(HTInfoUser user, int groupID, int userID)
    {
        String sql = "SELECT A.*, B.KIND FROM Table_ChatUser A LEFT JOIN Table_ChatGroupUser B ";
        // The join conditions sit in the WHERE clause rather than in an ON clause, so a row comes
        // back only when user, account, group and link all match. The userID argument filters on
        // A.UID.
        sql += " WHERE A.Info_Domain = B.Info_Domain AND A.Info_DomainUID = B.Info_DomainUID AND A.UID = B.USERID AND B.Info_Domain = ? AND B.Info_DomainUID = " + user.getUserID() + " AND B.CHATGRPID = " + groupID + " AND A.UID = " + userID;
        HTUtilLog.Log(tag, sql);
        HTInfoChatUser info = null;
        Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) });
        // Only the first matching row is mapped; when no row matches, the method returns null.
        if (cursor.moveToNext() == true)
        {
            info = new HTInfoChatUser();
            info.setDomain(cursor.getString(cursor.getColumnIndex("Info_Domain")));
            info.setDomainUID(cursor.getInt(cursor.getColumnIndex("Info_DomainUID")));
            info.setID(cursor.getInt(cursor.getColumnIndex("UID")));
            info.setUsername(cursor.getString(cursor.getColumnIndex("USERNAME")));
            info.setRealname(cursor.getString(cursor.getColumnIndex("REALNAME")));
            info.setDepart(cursor.getString(cursor.getColumnIndex("DEPART")));
            info.setTel(cursor.getString(cursor.getColumnIndex("TEL")));
            info.setRemark(cursor.getString(cursor.getColumnIndex("Info_Remark")));
            info.setRemoteUpdateTime(cursor.getString(cursor.getColumnIndex("Info_RemoteUpdateTime")));
            info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("Info_UpdateTime")));
            info.setWriteTime(cursor.getLong(cursor.getColumnIndex("Info_WriteTime")));
            info.setFlag(cursor.getInt(cursor.getColumnIndex("Info_Flag")));
            info.setFlagHot(cursor.getInt(cursor.getColumnIndex("FLAGHOT")));
            info.setKind(cursor.getInt(cursor.getColumnIndex("KIND")));
        }
        cursor.close();
        return info;
    }
    //获取群组中包含的人员数量
    public int queryChatGroupUserCount(HTInfoUser user, int groupID)
    {
        // Counts link rows directly, without checking Table_ChatUser. The count can exceed the
        // size of the list from queryChatGroupUserData when a linked member has no row in
        // Table_ChatUser.
        String sql = "SELECT COUNT(1) FROM Table_ChatGroupUser WHERE Info_Domain = ? AND Info_DomainUID = " + user.getUserID() + " AND CHATGRPID = " + groupID;
        HTUtilLog.Log(tag, sql);
        int cnt = 0;
        Cursor cursor = dbHelper.rawQuery(sql, new String[] { String.valueOf(user.getUserDomain()) });
        if (cursor.moveToNext() == true)
        {
            cnt = cursor.getInt(0);
        }
        cursor.close();
        return cnt;
    }
    
}
