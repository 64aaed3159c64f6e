/*
 * Keeps the on-device contact and chat-group tables in step with a remote chat web service, and
 * wraps that service's other query and update operations. syncChatData reconciles contacts first
 * and then groups. It calls syncChatGroupUsers for each group it saves or already holds, and
 * finally posts a refresh message through the engine's handler. Every remote call builds a GET URL
 * from the engine's service setting, the fixed service path, an operation name, the user's header
 * text and its own parameters, then reads either a JSON list of maps or a single integer reply.
 * The engine must be attached through setEngine before use, because the URL, the user and the
 * domain stamped on each record all come from it.
 */
package com.telbelio.app.engine;

import android.content.Context;

import com.telbelio.app.dao.HTDaoChatGroup;
import com.telbelio.app.dao.HTDaoChatUser;
import com.telbelio.app.pojo.HTInfoChatGroup;
import com.telbelio.app.pojo.HTInfoChatGroupData;
import com.telbelio.app.pojo.HTInfoChatGroupDataCmt;
import com.telbelio.app.pojo.HTInfoChatGroupUserHotMsg;
import com.telbelio.app.pojo.HTInfoChatUser;
import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.pojo.HTInfoUserHotMsg;
import com.telbelio.app.util.HTUtilData;
import com.telbelio.app.util.HTUtilLog;
import com.telbelio.app.util.HTUtilNet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Combines the contact and group DAOs with wrappers around the chat web service. syncChatData is
 * the one public method that writes to the local tables; every other public method only talks to
 * the server.
 */
public class HTMainNetChat {
	private static final String TAG = HTMainNetChat.class.getSimpleName();
	/**
	 * Path of the chat web service, placed between the host taken from the settings and the
	 * operation name in each URL. It is public and not final, so an assignment elsewhere changes
	 * the path of every URL built after it.
	 */
	public static String SERVICE_CHAT_WEB = "/HTInspect/PDAChatService.asmx";
	
	/**
	 * Parses the TM text of discussion posts and comments. It is created once with the pattern
	 * "yyyy-MM-dd HH:mm:ss", so server times must use that layout; a time that fails to parse
	 * leaves the record's time unset, but the record is still returned.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Null until setEngine runs. syncChatData checks for that, while the remote wrappers read it
	 * directly to get the service host, the header text and the user.
	 */
	private HTMainEngine engine;
	/**
	 * Contact table access, also used by syncChatGroupUsers to add contact rows for group members.
	 */
	private HTDaoChatUser daoChatUser;
    /**
     * Group and membership table access, used only by syncChatData and syncChatGroupUsers.
     */
    private HTDaoChatGroup daoChatGroup;
	
	/**
	 * Builds both DAOs from the given context. The engine is not set here, so setEngine must
	 * follow before any remote call or sync.
	 */
	protected HTMainNetChat(Context context){
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		daoChatGroup = new HTDaoChatGroup(context);
		daoChatUser = new HTDaoChatUser(context);
	}
	
	/**
	 * Final, so subclasses cannot replace how the engine is attached; it is called after
	 * construction to give access to the user, the settings and the message handler.
	 */
	protected final void setEngine(HTMainEngine engine){
		this.engine = engine;
	}
	
	/**
	 * Reconciles local contacts and groups with the server for the logged-in user. For each list,
	 * a local count of zero means a first run, and the full server list is inserted as is.
	 * Otherwise the short server list is matched by ID against local rows: missing entries are
	 * fetched in full and saved, and changed entries are refreshed. Local entries absent from the
	 * server are demoted (contacts) or deleted (groups), but only when the short list was actually
	 * fetched.
	 */
	public void syncChatData(){
		// Returns with no work and no refresh message when no engine is attached, no user is
		// logged in, or the user ID is zero or negative; a user ID of 0, for example, ends here.
		if(engine==null||engine.getInfoUser()==null||engine.getInfoUser().getUserID()<=0){
			return;
		}
		// The logged-in user's ID, sent as the userid parameter of the list queries below.
		int userid = engine.getInfoUser().getUserID();
		
		//联系人列表同步
		int iCount = daoChatUser.queryChatUserCount(engine.getInfoUser());
		// Logging only; the count decides between the first-run insert and the matching path.
		HTUtilLog.Log(TAG, "Count User = "+iCount);
		// A count of 0 is treated as a first sync. getUserHotMineList returns an empty list rather
		// than null when its request fails, so a failed first fetch inserts nothing and the next
		// call takes this branch again.
		if(iCount == 0){
			//若服务器上有热点通讯录资料，则直接插入
			ArrayList<HTInfoChatUser> arry = getUserHotMineList(userid);
			// No null check is needed here because getUserHotMineList always returns a list
			// object.
			for (int i = 0; i < arry.size(); i++) {
				HTInfoChatUser info = arry.get(i);
				// Although the variable is named domainUID, it holds the contact's own ID; it is
				// stored with setID, while setDomainUID below receives the logged-in user's ID.
				int domainUID = info.getID();
				String strusername = info.getUsername();
				String strrealname = info.getRealname();
				String strdepart = info.getDepart();
				String strtel = info.getTel();
				String strremoteUpdateTime = info.getRemoteUpdateTime();
				int flagMsgWrn = info.getFlagMsgWrn();
				int flagMsgTop = info.getFlagMsgTop();
				
				// A fresh record is built instead of saving the fetched one. Only the copied
				// fields plus the user's domain and ID reach the table, and the hot flag is forced
				// to in-use.
				HTInfoChatUser infoInsert = new HTInfoChatUser();
				infoInsert.setDomain(engine.getInfoUser().getUserDomain());
				infoInsert.setDomainUID(engine.getInfoUser().getUserID());
				infoInsert.setID(domainUID);
				infoInsert.setUsername(strusername);
				infoInsert.setRealname(strrealname);
				infoInsert.setDepart(strdepart);
				infoInsert.setTel(strtel);
				infoInsert.setRemoteUpdateTime(strremoteUpdateTime);
				infoInsert.setFlagHot(HTInfoChatUser.FLAGHOT_INUSE);
				infoInsert.setFlagMsgWrn(flagMsgWrn);
				infoInsert.setFlagMsgTop(flagMsgTop);
				
				daoChatUser.saveChatUser(infoInsert);
			}
		}else{
			//获取本地联系人记录（含已降为非热点及群组成员，以便恢复为热点）
			ArrayList<HTInfoChatUser> localarry = daoChatUser.queryChatUserData(engine.getInfoUser());
			// Local rows are keyed by the contact ID as text, so server IDs are matched through
			// String.valueOf; ID 42, for example, is stored and looked up under "42". If two local
			// rows share an ID, the later one wins in the map.
			HashMap<String,HTInfoChatUser> maplocal = new HashMap<String,HTInfoChatUser>();
			for (int i = 0; i < localarry.size(); i++) {
				HTInfoChatUser info = localarry.get(i);
				maplocal.put(String.valueOf(info.getID()), info);
			}
			
			//获取服务器热点记录（相当于object.min部份）
			ArrayList<HTInfoChatUser> serverarry = getUserHotMineMinList(userid);
			// Collects every server ID seen, so the cleanup loop after this one can find local
			// rows the server no longer lists.
			HashMap<String,HTInfoChatUser> mapserver = new HashMap<String,HTInfoChatUser>();
			// A null list means the short query failed. This loop then does nothing, and the same
			// null test stops the cleanup loop from demoting every local contact.
			for (int i = 0; serverarry!=null && i < serverarry.size(); i++) {
				HTInfoChatUser infoserver = serverarry.get(i);
				int id = infoserver.getID();
				String remoteUpdatetime = infoserver.getRemoteUpdateTime();
				int flagMsgWrn = infoserver.getFlagMsgWrn();
				int flagMsgTop = infoserver.getFlagMsgTop();
				mapserver.put(String.valueOf(id), infoserver);
				//判断是否本地缺少此项
				if(maplocal.get(String.valueOf(id))==null){
					//若缺少，则需判断是否需要保存
					HTInfoChatUser infoNew = getUserHotInfo(id);//获取服务器对应的完整记录（相当于object部份）
					// If the full record cannot be fetched, the contact is skipped; it is still
					// missing locally, so the next sync tries again.
					if(infoNew!=null){
						//需要进行保存
						int domainUID = infoNew.getID();
						String strusername = infoNew.getUsername();
						String strrealname = infoNew.getRealname();
						String strdepart = infoNew.getDepart();
						String strtel = infoNew.getTel();
						String strremoteUpdateTime = infoNew.getRemoteUpdateTime();
						int iflagMsgWrn = infoNew.getFlagMsgWrn();
						int iflagMsgTop = infoNew.getFlagMsgTop();
						
						// Same copy as the first-run insert, but the fields come from the full
						// record, because the short list carries no names, department or phone.
						HTInfoChatUser infoInsert = new HTInfoChatUser();
						infoInsert.setDomain(engine.getInfoUser().getUserDomain());
						infoInsert.setDomainUID(engine.getInfoUser().getUserID());
						infoInsert.setID(domainUID);
						infoInsert.setUsername(strusername);
						infoInsert.setRealname(strrealname);
						infoInsert.setDepart(strdepart);
						infoInsert.setTel(strtel);
						infoInsert.setRemoteUpdateTime(strremoteUpdateTime);
						infoInsert.setFlagHot(HTInfoChatUser.FLAGHOT_INUSE);
						infoInsert.setFlagMsgWrn(iflagMsgWrn);
						infoInsert.setFlagMsgTop(iflagMsgTop);
						
						daoChatUser.saveChatUser(infoInsert);
					}
				}else{
					//判断是否本地原来已标记为1
					HTInfoChatUser infoLocal = maplocal.get(String.valueOf(id));
					// A local row that exists but was demoted, for example by an earlier sync when
					// the contact was missing from the server, is marked in-use again here.
					if(infoLocal.getFlagHot()!=HTInfoChatUser.FLAGHOT_INUSE){
						//说明不为1，更新为1
						infoLocal.setFlagHot(HTInfoChatUser.FLAGHOT_INUSE);
						daoChatUser.updateChatUserFlagHot(infoLocal);
					}
					// The message warning and top flags come from the short list, so a server
					// change reaches the local row without fetching the full record. Both flags
					// are written together when either one differs.
					if(!(infoLocal.getFlagMsgWrn()==flagMsgWrn&&
							infoLocal.getFlagMsgTop()==flagMsgTop)){
						//更新一下Message标试
						infoLocal.setFlagMsgWrn(flagMsgWrn);
						infoLocal.setFlagMsgTop(flagMsgTop);
						daoChatUser.updateChatUserFlagMsg(infoLocal);
					}
					//判断更新字段RemoteUpdateTime
					if(!infoLocal.getRemoteUpdateTime().equals(remoteUpdatetime)){
						// Full details are fetched only when the stored update time differs from
						// the server's; an equal time string keeps the stored names, department
						// and phone.
						HTInfoChatUser infoNew = getUserHotInfo(id);//获取服务器对应的完整记录（相当于object部份）
						if(infoNew!=null){
							//需要进行保存
							int domainUID = infoNew.getID();
							String strusername = infoNew.getUsername();
							String strrealname = infoNew.getRealname();
							String strdepart = infoNew.getDepart();
							String strtel = infoNew.getTel();
							String strremoteUpdateTime = infoNew.getRemoteUpdateTime();
							
							// The existing row object is reused, so fields not copied here, such
							// as the message flags set just above, keep their values on it.
							infoLocal.setUsername(strusername);//覆盖原记录
							infoLocal.setRealname(strrealname);
							infoLocal.setDepart(strdepart);
							infoLocal.setTel(strtel);
							infoLocal.setFlagHot(HTInfoChatUser.FLAGHOT_INUSE);
							infoLocal.setRemoteUpdateTime(strremoteUpdateTime);
							
							//若有变更，需要更新至本地
                            daoChatUser.updateChatUser(infoLocal);
						}
					}
				}
			}
			//遍历本地是否有多余项，多余项说明需要改为非热点（获取服务器记录失败时不改）
			for (int i = 0; serverarry!=null && i < localarry.size(); i++) {
				// Runs only when the short list was fetched. Rows are demoted rather than deleted,
				// so when the contact reappears on the server, the match branch above restores its
				// flag without fetching a new record.
				HTInfoChatUser infocompare = localarry.get(i);
				if(!mapserver.containsKey(String.valueOf(infocompare.getID()))){
					infocompare.setFlagHot(HTInfoChatUser.FLAGHOT_NONE);
					//更新成非热点
                    daoChatUser.updateChatUserFlagHot(infocompare);
				}
			}
		}
		
		//群组同步
		iCount = daoChatGroup.queryChatGroupCount(engine.getInfoUser());
		// Logging only; as with contacts, a zero count selects the first-run insert.
		HTUtilLog.Log(TAG, "Count Group = "+iCount);
		// First group sync: every group from the full list is saved along with its members. A
		// failed fetch returns an empty list, so nothing is inserted and the next call lands here
		// again.
		if(iCount == 0){
			//若服务器上有群组资料，则直接插入
			ArrayList<HTInfoChatGroup> arry = getChatGroupMineList(userid);
			for (int i = 0; i < arry.size(); i++) {
				HTInfoChatGroup info = arry.get(i);
				// As with contacts, this holds the group's own ID, not the user's.
				int domainUID = info.getID();
				String strname = info.getName();
				String strintro = info.getIntro();
				int ownUID = info.getOwnUID();
				int flagPublic = info.getFlagPublic();
				String strremoteUpdateTime = info.getRemoteUpdateTime();
				int flagMsgWrn = info.getFlagMsgWrn();
				int flagMsgTop = info.getFlagMsgTop();
				// getChatGroupMineList sets this to 1 only when the user's kind in the group is
				// manager or owner; otherwise it keeps the record's default.
				int flagAdmin = info.getFlagAdmin();
				
				HTInfoChatGroup infoInsert = new HTInfoChatGroup();
				infoInsert.setDomain(engine.getInfoUser().getUserDomain());
				infoInsert.setDomainUID(engine.getInfoUser().getUserID());
				infoInsert.setID(domainUID);
				infoInsert.setName(strname);
				infoInsert.setIntro(strintro);
				infoInsert.setOwnUID(ownUID);
				infoInsert.setFlagPublic(flagPublic);
				infoInsert.setRemoteUpdateTime(strremoteUpdateTime);
				infoInsert.setFlagMsgWrn(flagMsgWrn);
				infoInsert.setFlagMsgTop(flagMsgTop);
				infoInsert.setFlagAdmin(flagAdmin);
				
				// Saving and the member sync share one try block, so an exception from either is
				// printed and the loop moves on to the next group. A group saved before a
				// member-sync failure stays saved.
				try {
                    daoChatGroup.saveChatGroup(infoInsert);
					//更新该群组人员名单
					syncChatGroupUsers(domainUID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			//获取本地群组记录
			ArrayList<HTInfoChatGroup> localarry = daoChatGroup.queryChatGroupData(engine.getInfoUser());
			// Local groups are keyed by ID text, the same way as the contact map.
			HashMap<String,HTInfoChatGroup> maplocal = new HashMap<String,HTInfoChatGroup>();
			for (int i = 0; i < localarry.size(); i++) {
				HTInfoChatGroup info = localarry.get(i);
				maplocal.put(String.valueOf(info.getID()), info);
			}
			
			//获取服务器群组记录（相当于object.min部份）
			ArrayList<HTInfoChatGroup> serverarry = getChatGroupMineMinList(userid);
			// Collects the server group IDs for the deletion loop that follows.
			HashMap<String,HTInfoChatGroup> mapserver = new HashMap<String,HTInfoChatGroup>();
			// A null short list skips both this loop and the deletion loop, so a failed request
			// removes no local groups.
			for (int i = 0; serverarry!=null && i < serverarry.size(); i++) {
				HTInfoChatGroup infoserver = serverarry.get(i);
				int id = infoserver.getID();
				String remoteUpdatetime = infoserver.getRemoteUpdateTime();
				int flagMsgWrn = infoserver.getFlagMsgWrn();
				int flagMsgTop = infoserver.getFlagMsgTop();
				int flagAdmin = infoserver.getFlagAdmin();
				mapserver.put(String.valueOf(id), infoserver);
				//判断是否本地缺少此项
				if(maplocal.get(String.valueOf(id))==null){
					//若缺少，则需判断是否需要保存
					HTInfoChatGroup infoNew = getChatGroupInfo(id);//获取服务器对应的完整记录（相当于object部份）
					// A group whose details cannot be fetched is not saved and its members are not
					// synced; it is retried on the next run.
					if(infoNew!=null){
						//需要进行保存
						int domainUID =infoNew.getID();
						String strname = infoNew.getName();
						String strintro = infoNew.getIntro();
						int ownUID = infoNew.getOwnUID();
						int flagPublic = infoNew.getFlagPublic();
						String strremoteUpdateTime = infoNew.getRemoteUpdateTime();
						int iflagMsgWrn = infoNew.getFlagMsgWrn();
						int iflagMsgTop = infoNew.getFlagMsgTop();
						int iflagAdmin = infoNew.getFlagAdmin();
						
						HTInfoChatGroup infoInsert = new HTInfoChatGroup();
						infoInsert.setDomain(engine.getInfoUser().getUserDomain());
						infoInsert.setDomainUID(engine.getInfoUser().getUserID());
						infoInsert.setID(domainUID);
						infoInsert.setName(strname);
						infoInsert.setIntro(strintro);
						infoInsert.setOwnUID(ownUID);
						infoInsert.setFlagPublic(flagPublic);
						infoInsert.setRemoteUpdateTime(strremoteUpdateTime);
						infoInsert.setFlagMsgWrn(iflagMsgWrn);
						infoInsert.setFlagMsgTop(iflagMsgTop);
						infoInsert.setFlagAdmin(iflagAdmin);
						
						// The member sync runs only after the group row is saved, so a save that
						// throws skips the members too.
						try {
                            daoChatGroup.saveChatGroup(infoInsert);
							//更新该群组人员名单
							syncChatGroupUsers(domainUID);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					//判断本地管理员标记是否与服务器一致
					HTInfoChatGroup infoLocal = maplocal.get(String.valueOf(id));
					// For a group already stored, the admin flag, the message flags and the
					// details are refreshed independently. Its member list is synced at the end of
					// this branch whether or not anything else changed.
					if(infoLocal.getFlagAdmin()!=flagAdmin){
						//不一致，更新管理员标记
						infoLocal.setFlagAdmin(flagAdmin);
						daoChatGroup.updateChatGroupFlagAdmin(infoLocal);
					}
					// Same combined update as for contacts: both flags are written when either one
					// differs from the short list.
					if(!(infoLocal.getFlagMsgWrn()==flagMsgWrn&&
							infoLocal.getFlagMsgTop()==flagMsgTop)){
						//更新一下Message标试
						infoLocal.setFlagMsgWrn(flagMsgWrn);
						infoLocal.setFlagMsgTop(flagMsgTop);
						daoChatGroup.updateChatGroupFlagMsg(infoLocal);
					}
					//判断更新字段RemoteUpdateTime
					if(!infoLocal.getRemoteUpdateTime().equals(remoteUpdatetime)){
						// Details are fetched only when the stored update time differs from the
						// server's.
						HTInfoChatGroup infoNew = getChatGroupInfo(id);//获取服务器对应的完整记录（相当于object部份）
						if(infoNew!=null){
							//需要进行保存
							id = infoNew.getID();
							String strname = infoNew.getName();
							String strintro = infoNew.getIntro();
							int ownUID = infoNew.getOwnUID();
							int flagPublic = infoNew.getFlagPublic();
							String strremoteUpdateTime = infoNew.getRemoteUpdateTime();
							
							// The ID, domain and flags of the stored row are kept; only the name,
							// intro, owner, public flag and update time are replaced.
							infoLocal.setName(strname);
							infoLocal.setIntro(strintro);
							infoLocal.setOwnUID(ownUID);
							infoLocal.setFlagPublic(flagPublic);
							infoLocal.setRemoteUpdateTime(strremoteUpdateTime);
							
							// A failure while writing the refreshed row is printed and does not
							// stop the member sync that follows.
							try {
                                daoChatGroup.updateChatGroup(infoLocal);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					//更新该群组人员名单
					syncChatGroupUsers(id);
				}
			}
			//遍历本地是否有多余项，多余项说明需要删除（获取服务器记录失败时不删）
			for (int i = 0; serverarry!=null && i < localarry.size(); i++) {
				HTInfoChatGroup infocompare = localarry.get(i);
				// Groups absent from the server are deleted outright, unlike contacts, which are
				// only demoted; this runs only when the short list was fetched.
				if(!mapserver.containsKey(String.valueOf(infocompare.getID()))){
					//删除多余群组
                    daoChatGroup.deleteChatGroup(infocompare);
				}
			}
		}
		
		//刷新显示群组与联系人列表（消息23）
		if(engine.getMsgHandler()!=null){
			// Sent once after both lists are handled, even when some server requests failed, so
			// the display reloads whatever the tables now hold. Nothing is sent when the engine
			// has no handler.
			engine.getMsgHandler().sendEmptyMessage(HTMainNet.MSG_EVENT_SYN);
		}
	}
	
	/**
	 * @Title: syncChatGroupUsers
	 * @Description: 同步群组人员列表
	 * @param chatgroupid
	 */
	private void syncChatGroupUsers(int chatgroupid){
		// Reconciles the member list of one group with the same pattern as the contact sync. A
		// local count of zero inserts the full server list; otherwise server and local members are
		// matched by user ID. Each member needs a row in the contact table and a membership row in
		// the group tables, so both are checked and written separately.
		int iCount = daoChatGroup.queryChatGroupUserCount(engine.getInfoUser(), chatgroupid);
		if(iCount == 0){
			//若服务器上有群组用户资料，则直接插入
			ArrayList<HTInfoChatUser> arry = getChatGroupUserList(chatgroupid);
			// getChatGroupUserList returns null when its request fails, and the null test keeps
			// that from throwing here. Nothing is inserted, and the next sync retries this branch.
			for (int i = 0; arry!=null && i < arry.size(); i++) {
				HTInfoChatUser info = arry.get(i);
				int domainUID = info.getID();
				String strusername = info.getUsername();
				String strrealname = info.getRealname();
				String strdepart = info.getDepart();
				String strtel = info.getTel();
				String strremoteUpdateTime = info.getRemoteUpdateTime();
				int groupKind = info.getKind();
				
				//判断此用户是否已存在联系人
				HTInfoChatUser infoLocal = daoChatUser.queryChatUserInfo(engine.getInfoUser(), domainUID);
				// A member with no contact row gets one marked as not hot, so group members appear
				// in the contact table without joining the hot list. An existing contact row is
				// left unchanged.
				if(infoLocal==null){
					HTInfoChatUser infoInsert = new HTInfoChatUser();
					infoInsert.setDomain(engine.getInfoUser().getUserDomain());
					infoInsert.setDomainUID(engine.getInfoUser().getUserID());
					infoInsert.setID(domainUID);
					infoInsert.setUsername(strusername);
					infoInsert.setRealname(strrealname);
					infoInsert.setDepart(strdepart);
					infoInsert.setTel(strtel);
					infoInsert.setRemoteUpdateTime(strremoteUpdateTime);
					//默认是0，不是热点
					infoInsert.setFlagHot(HTInfoChatUser.FLAGHOT_NONE);
					// The member's kind from the group list is stored on the contact row as well.
					infoInsert.setKind(groupKind);
					//保存到通讯录
					daoChatUser.saveChatUser(infoInsert);
				}
				
				//判断此用户是否已存在于群组
				HTInfoChatUser groupuser = daoChatGroup.queryChatGroupUserInfo(engine.getInfoUser(), chatgroupid, domainUID);
				// The membership row is added only if it is missing, so a repeated sync does not
				// duplicate it. It records the group, the user and the kind, with a fixed 1 as the
				// last argument.
				if(groupuser==null){
					//保存群组用户信息（不保存用户资料信息，因为用户资料要到另一个表中）
                    daoChatGroup.saveChatGroupUser(engine.getInfoUser(), chatgroupid, domainUID, groupKind, 1);
				}
			}
		}else{
			//获取本地群组用户记录
			ArrayList<HTInfoChatUser> localarry = daoChatGroup.queryChatGroupUserData(engine.getInfoUser(), chatgroupid);
			// Local members of this group, keyed by user ID text.
			HashMap<String,HTInfoChatUser> maplocal = new HashMap<String,HTInfoChatUser>();
			for (int i = 0; i < localarry.size(); i++) {
				HTInfoChatUser info = localarry.get(i);
				maplocal.put(String.valueOf(info.getID()), info);
			}
			
			//获取服务器群组用户记录
			ArrayList<HTInfoChatUser> serverarry = getChatGroupUserList(chatgroupid);
			// Fetched once per group; a null result skips both the matching loop and the removal
			// loop.
			HashMap<String,HTInfoChatUser> mapserver = new HashMap<String,HTInfoChatUser>();
			for (int i = 0; serverarry!=null && i < serverarry.size(); i++) {
				HTInfoChatUser infoserver = serverarry.get(i);
				int id = infoserver.getID();
				String remoteUpdatetime = infoserver.getRemoteUpdateTime();
				int groupkind = infoserver.getKind();
				mapserver.put(String.valueOf(id), infoserver);
				//判断是否本地缺少此项
				if(maplocal.get(String.valueOf(id))==null){
					//若缺少，则需判断是否需要保存
					//首先插入群组用户列表
					//但需保证用户表中也要有相应资料
					HTInfoChatUser infoLocalChat = daoChatUser.queryChatUserHotInfo(engine.getInfoUser(), id);
					// This branch looks the user up with queryChatUserHotInfo, not the
					// queryChatUserInfo used in the first-run branch. Only when it returns null is
					// the full user record fetched and a contact row saved.
					if(infoLocalChat==null){
						HTInfoChatUser infoNew = getUserHotInfo(id);//获取服务器对应的完整记录（相当于object部份）
						// When the full record cannot be fetched, no contact row is saved, but the
						// membership row below is still added with the ID from the group list.
						if(infoNew!=null){
							//需要进行保存，ID取自完整记录（Kind取自群组用户记录，完整记录中没有）
							id = infoNew.getID();
							String strusername = infoNew.getUsername();
							String strrealname = infoNew.getRealname();
							String strdepart = infoNew.getDepart();
							String strtel = infoNew.getTel();
							String strremoteUpdateTime = infoNew.getRemoteUpdateTime();
							
							HTInfoChatUser infoInsert = new HTInfoChatUser();
							infoInsert.setDomain(engine.getInfoUser().getUserDomain());
							infoInsert.setDomainUID(engine.getInfoUser().getUserID());
							infoInsert.setID(id);
							infoInsert.setUsername(strusername);
							infoInsert.setRealname(strrealname);
							infoInsert.setDepart(strdepart);
							infoInsert.setTel(strtel);
							infoInsert.setRemoteUpdateTime(strremoteUpdateTime);
							// No hot flag is set on this record, unlike the first-run branch,
							// which sets not-hot explicitly.
							infoInsert.setKind(groupkind);
							
							//保存到通讯录
							daoChatUser.saveChatUser(infoInsert);
						}
					}
					//判断此用户是否已存在于群组
					HTInfoChatUser groupuser = daoChatGroup.queryChatGroupUserInfo(engine.getInfoUser(), chatgroupid, id);
					// Guards against a duplicate membership row, as in the first-run branch.
					if(groupuser==null){
						//保存群组用户信息（不保存用户资料信息，因为用户资料要到另一个表中）
                        daoChatGroup.saveChatGroupUser(engine.getInfoUser(), chatgroupid, id, groupkind, 1);
					}
				}else{
					//判断是否本地原来Kind为不相等（是否不相等于kind）
					HTInfoChatUser infoLocal = maplocal.get(String.valueOf(id));
					// A kind change is written to the membership row through daoChatGroup, keyed
					// by group and user ID.
					if(infoLocal.getKind()!=groupkind){
						//说明不相等，更新Kind
						infoLocal.setKind(groupkind);
						daoChatGroup.updateChatGroupUserKind(engine.getInfoUser(), chatgroupid, id, infoLocal.getKind());
					}
					//判断更新字段RemoteUpdateTime
					if(!infoLocal.getRemoteUpdateTime().equals(remoteUpdatetime)){
						// Contact details are refreshed only when the stored update time differs
						// from the group list's; the user record is fetched with getUserHotInfo,
						// the same call the contact sync uses.
						HTInfoChatUser infoNew = getUserHotInfo(id);//获取服务器对应的完整记录（相当于object部份）
						if(infoNew!=null){
							//需要进行保存
							int domainUID = infoNew.getID();
							String strusername = infoNew.getUsername();
							String strrealname = infoNew.getRealname();
							String strdepart = infoNew.getDepart();
							String strtel = infoNew.getTel();
							String strremoteUpdateTime = infoNew.getRemoteUpdateTime();
							int igroupkind = infoNew.getKind();
							
							// These changes are written through daoChatUser.updateChatUser, the
							// contact table call, not through the group DAO.
							infoLocal.setUsername(strusername);//覆盖原记录
							infoLocal.setRealname(strrealname);
							infoLocal.setDepart(strdepart);
							infoLocal.setTel(strtel);
							infoLocal.setRemoteUpdateTime(strremoteUpdateTime);
							infoLocal.setKind(igroupkind);
							
							//若有变更，需要更新至本地
                            daoChatUser.updateChatUser(infoLocal);
						}
					}
				}
			}
			//遍历本地是否有多余项，多余项说明需要删除（获取服务器记录失败时不删）
			for (int i = 0; serverarry!=null && i < localarry.size(); i++) {
				HTInfoChatUser infocompare = localarry.get(i);
				// Members missing from the server list are removed through deleteChatGroupUser
				// using this group's ID and the user ID; the contact table is not touched here.
				if(!mapserver.containsKey(String.valueOf(infocompare.getID()))){
					//删除多余群组用户
                    daoChatGroup.deleteChatGroupUser(engine.getInfoUser(), chatgroupid, infocompare.getID());
				}
			}
		}
	}
	
	/**********************************热点通讯录**************************************/
	/**
	 * @Title: getUserHotMineList
	 * @Description: 查询热点列表（联系人列表）
	 */
	public ArrayList<HTInfoChatUser> getUserHotMineList(int userid){
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/UserHotMineQuery?"+
				engine.getInfoUser().getHeader()+
				"&userid="+userid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		// Starts empty and is returned as is when the request or parsing throws, so a failure
		// looks the same as a user with no contacts. syncChatData uses this list only in its
		// first-run branch.
		ArrayList<HTInfoChatUser> arryret = new ArrayList<HTInfoChatUser>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			// Fills arrylist in place with one map per JSON record.
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatUser info = new HTInfoChatUser();
				// Each record is stamped with the logged-in user's domain and ID, and the
				// contact's own ID comes from key U.
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				info.setID(HTUtilData.GetDataInt(map.get("U")));
				info.setRealname(HTUtilData.GetDataString(map.get("NM")));
				info.setDepart(HTUtilData.GetDataString(map.get("DP")));
				info.setTel(HTUtilData.GetDataString(map.get("TL")));
				info.setRemoteUpdateTime(HTUtilData.GetDataString(map.get("T")));
				// setFlag receives key F; the message flags come from FMW and FMT, which the sync
				// copies into the local rows.
				info.setFlag(HTUtilData.GetDataInt(map.get("F")));
				info.setFlagMsgWrn(HTUtilData.GetDataInt(map.get("FMW")));
				info.setFlagMsgTop(HTUtilData.GetDataInt(map.get("FMT")));
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryret;
	}
	
	/**
	 * @Title: getUserHotMineMinList
	 * @Description: 查询联系人中的主要键与需要更新的几个字段（用于比较更新，若不同时更新，若相同则不需要）
	 */
	public ArrayList<HTInfoChatUser> getUserHotMineMinList(int userid){
		// Short-form query used by the sync for matching; only the ID, update time and flags are
		// read from it.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/UserHotMineMinQuery?"+
				engine.getInfoUser().getHeader()+
				"&userid="+userid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		// In the catch block this becomes null, which makes syncChatData skip its cleanup loop
		// rather than demote every local contact.
		ArrayList<HTInfoChatUser> arryret = new ArrayList<HTInfoChatUser>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatUser info = new HTInfoChatUser();
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				info.setID(HTUtilData.GetDataInt(map.get("U")));
				info.setRemoteUpdateTime(HTUtilData.GetDataString(map.get("T")));
				info.setFlag(HTUtilData.GetDataInt(map.get("F")));
				info.setFlagMsgWrn(HTUtilData.GetDataInt(map.get("FMW")));
				info.setFlagMsgTop(HTUtilData.GetDataInt(map.get("FMT")));
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			arryret = null;//获取失败（网络等），与服务器无记录区分开
		}
		return arryret;
	}
	
	/**
	 * @Title: getUserHotSearchList
	 * @Description: 模糊查询联系人
	 * @param keyword
	 */
	public ArrayList<HTInfoChatUser> getUserHotSearchList(String keyword){
		// The keyword is URL-encoded as UTF-8 so spaces and symbols survive in the query; "a b&c",
		// for example, becomes "a+b%26c". Every Java platform supports UTF-8, so the catch branch
		// is not expected to run.
		try {
			keyword = URLEncoder.encode(keyword,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/UserHotSearch?"+
			engine.getInfoUser().getHeader()+
			"&keyword="+keyword;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		// Search results carry no flags, and an empty list is returned both for no match and for a
		// failed request.
		ArrayList<HTInfoChatUser> arryret = new ArrayList<HTInfoChatUser>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatUser info = new HTInfoChatUser();
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				info.setID(HTUtilData.GetDataInt(map.get("U")));
				info.setRealname(HTUtilData.GetDataString(map.get("NM")));
				info.setDepart(HTUtilData.GetDataString(map.get("DP")));
				info.setTel(HTUtilData.GetDataString(map.get("TL")));
				info.setRemoteUpdateTime(HTUtilData.GetDataString(map.get("T")));
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryret;
	}
	
	/**
	 * @Title: getUserHotInfo
	 * @Description: 查询单位个人热点对象的详情
	 */
	public HTInfoChatUser getUserHotInfo(int userid){
		// Fetches one user's full record. The sync calls it when a contact or member is missing
		// locally or its update time changed.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/UserInfo?"+
				engine.getInfoUser().getHeader()+
				"&userid="+userid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		// Stays null unless the reply holds at least one record, so null covers both failure and
		// an empty reply; syncChatData and syncChatGroupUsers skip the entry in either case.
		HTInfoChatUser info = null;
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			// Only the first map of the reply is used, and any further maps are ignored.
			if(arrylist.size()>0){
				HashMap<String,Object> map = arrylist.get(0);
				info = new HTInfoChatUser();
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				info.setID(HTUtilData.GetDataInt(map.get("U")));
				info.setRealname(HTUtilData.GetDataString(map.get("NM")));
				info.setDepart(HTUtilData.GetDataString(map.get("DP")));
				info.setTel(HTUtilData.GetDataString(map.get("TL")));
				info.setRemoteUpdateTime(HTUtilData.GetDataString(map.get("T")));
				info.setFlag(HTUtilData.GetDataInt(map.get("F")));
				info.setFlagMsgWrn(HTUtilData.GetDataInt(map.get("FMW")));
				info.setFlagMsgTop(HTUtilData.GetDataInt(map.get("FMT")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * @Title: updateUserHotFlag
	 * @param hotuid
	 * @param flag
	 */
	public int updateUserHotFlag(int hotuid,int flag){
		// Changes a contact's flag on the server only; nothing local is written here.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/UserHotFlagUpdate?"+
				engine.getInfoUser().getHeader()+
				"&hotuid="+hotuid+
				"&flag="+flag;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		// 0 is returned when the request or the integer parse throws, so a caller cannot tell a
		// failed call from a reply that itself reads as 0.
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: updateUserHotFlagMsg
	 * @param hotuid
	 * @param flagmsgwrn
	 * @param flagmsgtop
	 */
	public int updateUserHotFlagMsg(int hotuid,int flagmsgwrn,int flagmsgtop){
		// Server-side only. The local row picks up new message flags on the next syncChatData,
		// which compares FMW and FMT from the short list.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/UserHotFlagMsgUpdate?"+
				engine.getInfoUser().getHeader()+
				"&hotuid="+hotuid+
				"&flagmsgwrn="+flagmsgwrn+
				"&flagmsgtop="+flagmsgtop;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		// Same integer-reply handling as updateUserHotFlag: 0 on any caught failure.
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: getUserHotMsgMineList
	 * @Description: 查询热点申请信息列表
	 */
	public ArrayList<HTInfoUserHotMsg> getUserHotMsgMineList(){
		// Takes no user ID; the server receives only the header text. Each map becomes an
		// HTInfoUserHotMsg through its HotMsgFromMap factory.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/UserHotMsgMineQuery?"+
				engine.getInfoUser().getHeader();
		HTUtilLog.Log(TAG,"URL: "+strurl);
		// Empty on failure, the same as when there are no messages.
		ArrayList<HTInfoUserHotMsg> arryret = new ArrayList<HTInfoUserHotMsg>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoUserHotMsg info = HTInfoUserHotMsg.HotMsgFromMap(map);
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryret;
	}
	
	/**
	 * @Title: addUserHot
	 * @Description: 直接添加（成为联系人）
	 * @param userid
	 * @param hotuid
	 * @param linkmsgid
	 */
	public int addUserHot(int userid,int hotuid,int linkmsgid){
		// The user, the contact to add and the linked message ID are all sent as plain integers.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/UserHotAdd?"+
				engine.getInfoUser().getHeader()+
				"&userid="+userid+
				"&hotuid="+hotuid+
				"&linkmsgid="+linkmsgid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: applyUserHot
	 * @Description: 添加申请
	 * @param hotuid
	 * @param msg
	 */
	public int applyUserHot(int hotuid,String msg){
		try {
			// The message is URL-encoded before it goes into the query; the encode failure branch
			// only logs, which would leave the text unchanged.
			msg = URLEncoder.encode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/UserHotApply?"+
				engine.getInfoUser().getHeader()+
				"&hotuid="+hotuid+
				"&msg="+msg;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: refuseUserHotApply
	 * @Description: 拒绝添加申请
	 * @param userid
	 * @param hotuid
	 * @param msg
	 * @param linkmsgid
	 */
	public int refuseUserHotApply(int userid,int hotuid,String msg,int linkmsgid){
		// Only msg is encoded, because the IDs are integers and need no encoding.
		try {
			msg = URLEncoder.encode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/UserHotApplyRefuse?"+
				engine.getInfoUser().getHeader()+
				"&userid="+userid+
				"&hotuid="+hotuid+
				"&msg="+msg+
				"&linkmsgid="+linkmsgid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: deleteUserHot
	 * @Description: 删除热点（联系人）
	 * @param hotuid
	 */
	public int deleteUserHot(int hotuid){
		// Deletes on the server only. If the server then drops the ID from the short list, the
		// next syncChatData demotes the local row rather than deleting it.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/UserHotDelete?"+
				engine.getInfoUser().getHeader()+
				"&hotuid="+hotuid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**********************************群组**************************************/
	/**
	 * @Title: addChatGroup
	 * @Description: 新增群组
	 * @param chatgrpname
	 * @param chatgrpintro
	 * @param ownuid
	 * @param flagpublic
	 */
	public int addChatGroup(String chatgrpname,String chatgrpintro,int ownuid,int flagpublic){
		// The name and intro are encoded in separate try blocks, so a failure on one does not stop
		// the other.
		try {
			chatgrpname = URLEncoder.encode(chatgrpname,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			chatgrpintro = URLEncoder.encode(chatgrpintro,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The owner ID and public flag travel as integers after the encoded text parameters.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupAdd?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpname="+chatgrpname+
				"&chatgrpintro="+chatgrpintro+
				"&ownuid="+ownuid+
				"&flagpublic="+flagpublic;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: updateChatGroup
	 * @Description: 修改群组
	 * @param chatgrpid
	 * @param chatgrpname
	 * @param chatgrpintro
	 * @param flagpublic
	 */
	public int updateChatGroup(int chatgrpid,String chatgrpname,String chatgrpintro,int flagpublic){
		// Updates the server copy only. syncChatData refreshes the local row when its stored
		// update time no longer matches the server's.
		try {
			chatgrpname = URLEncoder.encode(chatgrpname,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			chatgrpintro = URLEncoder.encode(chatgrpintro,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUpdate?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&chatgrpname="+chatgrpname+
				"&chatgrpintro="+chatgrpintro+
				"&flagpublic="+flagpublic;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: updateChatGroupFlag
	 * @Description: 修改群组状态
	 * @param chatgrpid
	 * @param flag
	 */
	public int updateChatGroupFlag(int chatgrpid,int flag){
		// Server-only change of the group flag, returning the parsed integer reply or 0 on
		// failure.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupFlagUpdate?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&flag="+flag;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: deleteChatGroup
	 * @Description: 删除群组
	 * @param chatgrpid
	 */
	public int deleteChatGroup(int chatgrpid){
		// Server-only delete. If the ID is then missing from the short group list, the next sync
		// deletes the local group row.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupDelete?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: getChatGroupMineList
	 * @Description: 获取群组列表
	 * @param userid
	 */
	public ArrayList<HTInfoChatGroup> getChatGroupMineList(int userid){
		// Full group list used by the first-run branch of syncChatData; an empty list is returned
		// on failure.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupMineQuery?"+
				engine.getInfoUser().getHeader()+
				"&userid="+userid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		ArrayList<HTInfoChatGroup> arryret = new ArrayList<HTInfoChatGroup>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatGroup info = new HTInfoChatGroup();
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				// The group ID comes from key G, the name from GN, the intro from GI, the owner
				// from GU and the public flag from FP.
				info.setID(HTUtilData.GetDataInt(map.get("G")));
				info.setName(HTUtilData.GetDataString(map.get("GN")));
				info.setIntro(HTUtilData.GetDataString(map.get("GI")));
				info.setOwnUID(HTUtilData.GetDataInt(map.get("GU")));
				info.setFlagPublic(HTUtilData.GetDataInt(map.get("FP")));
				info.setRemoteUpdateTime(HTUtilData.GetDataString(map.get("T")));
				info.setFlagMsgWrn(HTUtilData.GetDataInt(map.get("FMW")));
				info.setFlagMsgTop(HTUtilData.GetDataInt(map.get("FMT")));
				//判断是否存在管理员权限，若存在，默认设置为管理员资格
				int userKind = HTUtilData.GetDataInt(map.get("KD"));
				// Admin is granted when KD equals either the manager or the owner kind. For any
				// other kind, flagAdmin is not set and keeps the record's default.
				if(userKind==HTInfoChatGroup.USERKIND_MGR||userKind==HTInfoChatGroup.USERKIND_OWNER){
					info.setFlagAdmin(1);
				}
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryret;
	}
	
	/**
	 * @Title: getChatGroupMineMinList
	 * @Description: 查询群组中的主要键与需要更新的几个字段（用于比较更新，若不同时更新，若相同则不需要）
	 * @param userid
	 */
	public ArrayList<HTInfoChatGroup> getChatGroupMineMinList(int userid){
		// Short group list for matching: ID, update time, message flags and the admin flag derived
		// from KD.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupMineMinQuery?"+
				engine.getInfoUser().getHeader()+
				"&userid="+userid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		// In the catch block this becomes null, which makes syncChatData skip its deletion loop
		// rather than remove every local group.
		ArrayList<HTInfoChatGroup> arryret = new ArrayList<HTInfoChatGroup>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatGroup info = new HTInfoChatGroup();
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				info.setID(HTUtilData.GetDataInt(map.get("G")));
				info.setRemoteUpdateTime(HTUtilData.GetDataString(map.get("T")));
				info.setFlagMsgWrn(HTUtilData.GetDataInt(map.get("FMW")));
				info.setFlagMsgTop(HTUtilData.GetDataInt(map.get("FMT")));
				//判断是否存在管理员权限，若存在，默认设置为管理员资格
				int userKind = HTUtilData.GetDataInt(map.get("KD"));
				if(userKind==HTInfoChatGroup.USERKIND_MGR||userKind==HTInfoChatGroup.USERKIND_OWNER){
					info.setFlagAdmin(1);
				}
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			arryret = null;//获取失败（网络等），与服务器无记录区分开
		}
		return arryret;
	}
	
	/**
	 * @Title: getChatGroupSearchList
	 * @Description: 模糊查询群组
	 * @param keyword
	 */
	public ArrayList<HTInfoChatGroup> getChatGroupSearchList(String keyword){
		// Encoded the same way as the contact search keyword, so spaces become "+" and reserved
		// characters become percent escapes.
		try {
			keyword = URLEncoder.encode(keyword,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupSearch?"+
				engine.getInfoUser().getHeader()+
				"&keyword="+keyword;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		// Search results carry no message or admin flags; an empty list means either no match or a
		// failed request.
		ArrayList<HTInfoChatGroup> arryret = new ArrayList<HTInfoChatGroup>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatGroup info = new HTInfoChatGroup();
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				info.setID(HTUtilData.GetDataInt(map.get("G")));
				info.setName(HTUtilData.GetDataString(map.get("GN")));
				info.setIntro(HTUtilData.GetDataString(map.get("GI")));
				info.setOwnUID(HTUtilData.GetDataInt(map.get("GU")));
				info.setFlagPublic(HTUtilData.GetDataInt(map.get("FP")));
				info.setRemoteUpdateTime(HTUtilData.GetDataString(map.get("T")));
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryret;
	}
	
	/**
	 * @Title: getChatGroupInfo
	 * @Description: 获取群组详细信息
	 * @param chatgrpid
	 */
	public HTInfoChatGroup getChatGroupInfo(int chatgrpid){
		// Full record for one group, fetched by the sync when a group is missing locally or its
		// update time changed.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupInfo?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		// Null when the reply is empty or the request fails; only the first map is read.
		HTInfoChatGroup info = null;
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			if(arrylist.size()>0){
				HashMap<String,Object> map = arrylist.get(0);
				info = new HTInfoChatGroup();
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				info.setID(HTUtilData.GetDataInt(map.get("G")));
				info.setName(HTUtilData.GetDataString(map.get("GN")));
				info.setIntro(HTUtilData.GetDataString(map.get("GI")));
				info.setOwnUID(HTUtilData.GetDataInt(map.get("GU")));
				info.setFlagPublic(HTUtilData.GetDataInt(map.get("FP")));
				info.setRemoteUpdateTime(HTUtilData.GetDataString(map.get("T")));
				info.setFlagMsgWrn(HTUtilData.GetDataInt(map.get("FMW")));
				info.setFlagMsgTop(HTUtilData.GetDataInt(map.get("FMT")));
				//判断是否存在管理员权限，若存在，默认设置为管理员资格
				int userKind = HTUtilData.GetDataInt(map.get("KD"));
				if(userKind==HTInfoChatGroup.USERKIND_MGR||userKind==HTInfoChatGroup.USERKIND_OWNER){
					info.setFlagAdmin(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * @Title: getChatGroupUserList
	 * @Description: 获取群组用户列表
	 * @param chatgrpid
	 */
	public ArrayList<HTInfoChatUser> getChatGroupUserList(int chatgrpid){
		// Full member list for one group, with each member's kind taken from KD;
		// syncChatGroupUsers uses it in both of its branches.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserQuery?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		ArrayList<HTInfoChatUser> arryret = new ArrayList<HTInfoChatUser>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatUser info = new HTInfoChatUser();
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				info.setID(HTUtilData.GetDataInt(map.get("U")));
				info.setRealname(HTUtilData.GetDataString(map.get("NM")));
				info.setDepart(HTUtilData.GetDataString(map.get("DP")));
				info.setTel(HTUtilData.GetDataString(map.get("TL")));
				info.setRemoteUpdateTime(HTUtilData.GetDataString(map.get("T")));
				// The member's kind in this group, which syncChatGroupUsers stores on the
				// membership and contact rows.
				info.setKind(HTUtilData.GetDataInt(map.get("KD")));
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			arryret = null;//获取失败（网络等），与服务器无记录区分开
		}
		return arryret;
	}
	
	/**
	 * @Title: getChatGroupUserMinList
	 * @Description: 获取群组用户简易列表
	 * @param chatgrpid
	 */
	public ArrayList<HTInfoChatUser> getChatGroupUserMinList(int chatgrpid){
		// Short member list holding only the ID, update time and kind.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserMinQuery?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		// Unlike getChatGroupUserList, this returns an empty list rather than null on failure, so
		// a caller cannot tell a failed request from a group with no members.
		ArrayList<HTInfoChatUser> arryret = new ArrayList<HTInfoChatUser>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatUser info = new HTInfoChatUser();
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				info.setID(HTUtilData.GetDataInt(map.get("U")));
				info.setRemoteUpdateTime(HTUtilData.GetDataString(map.get("T")));
				info.setKind(HTUtilData.GetDataInt(map.get("KD")));
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryret;
	}
	
	/**
	 * @Title: updateChatGroupUserKind
	 * @Description: 更新群组人员类型
	 * @param chatgrpid
	 * @param userid
	 * @param kind
	 */
	public int updateChatGroupUserKind(int chatgrpid,int userid,int kind){
		// Changes a member's kind on the server. If the server then reports the new kind, the next
		// member sync writes it to the local membership row.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserKindUpdate?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&userid="+userid+
				"&kind="+kind;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: updateChatGroupUserFlag
	 * @Description: 更新群组人员状态
	 * @param chatgrpid
	 * @param userid
	 * @param flag
	 */
	public int updateChatGroupUserFlag(int chatgrpid,int userid,int flag){
		// Server-only change of one member's flag in one group, with the same 0-on-failure reply
		// handling.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserFlagUpdate?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&userid="+userid+
				"&flag="+flag;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: updateChatGroupUserFlagMsg
	 * @Description: 更新群组人员标试
	 * @param chatgrpid
	 * @param userid
	 * @param flagmsgwrn
	 * @param flagmsgtop
	 */
	public int updateChatGroupUserFlagMsg(int chatgrpid,int userid,int flagmsgwrn,int flagmsgtop){
		// Sends both message flags for one member of one group in a single request.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserFlagMsgUpdate?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&userid="+userid+
				"&flagmsgwrn="+flagmsgwrn+
				"&flagmsgtop="+flagmsgtop;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: getChatGroupUserApplyMsgMineList
	 * @Description: 获取群组邀请与加入信息列表
	 * @param userid
	 */
	public ArrayList<HTInfoChatGroupUserHotMsg> getChatGroupUserApplyMsgMineList(int userid){
		// Invitations and join requests for the given user; each map is turned into an
		// HTInfoChatGroupUserHotMsg by its HotMsgFromMap factory.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserApplyMsgMineQuery?"+
				engine.getInfoUser().getHeader()+
				"&userid="+userid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		ArrayList<HTInfoChatGroupUserHotMsg> arryret = new ArrayList<HTInfoChatGroupUserHotMsg>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatGroupUserHotMsg info = HTInfoChatGroupUserHotMsg.HotMsgFromMap(map);
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryret;
	}
	
	/**
	 * @Title: getChatGroupUserApplyMsgList
	 * @Description: 获取群组验证信息列表
	 * @param chatgrpid
	 */
	public ArrayList<HTInfoChatGroupUserHotMsg> getChatGroupUserApplyMsgList(int chatgrpid){
		// Verification messages for one group, parsed the same way as the list above.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserApplyMsgQuery?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		ArrayList<HTInfoChatGroupUserHotMsg> arryret = new ArrayList<HTInfoChatGroupUserHotMsg>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatGroupUserHotMsg info = HTInfoChatGroupUserHotMsg.HotMsgFromMap(map);
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryret;
	}
	
	/**
	 * @Title: getChatGroupUserMsgMineList
	 * @Description: 获取群组个人提问消息列表
	 * @param userid
	 */
	public ArrayList<HTInfoChatGroupUserHotMsg> getChatGroupUserMsgMineList(int userid){
		// Question messages for the given user, parsed by the same factory; an empty list covers
		// both none and failure.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserMsgMineQuery?"+
				engine.getInfoUser().getHeader()+
				"&userid="+userid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		ArrayList<HTInfoChatGroupUserHotMsg> arryret = new ArrayList<HTInfoChatGroupUserHotMsg>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatGroupUserHotMsg info = HTInfoChatGroupUserHotMsg.HotMsgFromMap(map);
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryret;
	}
	
	/**
	 * @Title: addChatGroupUser
	 * @Description: 添加群组用户（直接加入）
	 * @param chatgrpid
	 * @param userid
	 * @param inviteuid
	 * @param linkmsgid
	 */
	public int addChatGroupUser(int chatgrpid,int userid,int inviteuid,int linkmsgid){
		// Adds a user directly; inviteuid and linkmsgid are passed through as plain integers.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserAdd?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&userid="+userid+
				"&inviteuid="+inviteuid+
				"&linkmsgid="+linkmsgid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: applyChatGroupUser
	 * @Description: 添加群组用户（提出申请）
	 * @param chatgrpid
	 * @param msg
	 */
	public int applyChatGroupUser(int chatgrpid,String msg){
		// Only the group ID and the encoded message are sent; no user ID parameter is included.
		try {
			msg = URLEncoder.encode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserApply?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&msg="+msg;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: refuseChatGroupUserApply
	 * @Description: 拒绝群组申请（添加、邀请）
	 * @param chatgrpid
	 * @param userid
	 * @param msg
	 * @param linkmsgid
	 */
	public int refuseChatGroupUserApply(int chatgrpid,int userid,String msg,int linkmsgid){
		// The refusal message is encoded; the group, user and linked message IDs follow as
		// integers.
		try {
			msg = URLEncoder.encode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserApplyRefuse?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&userid="+userid+
				"&msg="+msg+
				"&linkmsgid="+linkmsgid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: inviteChatGroupUser
	 * @Description: 邀请群组用户
	 * @param chatgrpid
	 * @param userid
	 * @param msg
	 */
	public int inviteChatGroupUser(int chatgrpid,int userid,String msg){
		// Invites one user to one group with an encoded message.
		try {
			msg = URLEncoder.encode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserInvite?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&userid="+userid+
				"&msg="+msg;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: refuseChatGroupUserInvite
	 * @Description: 拒绝群组邀请
	 * @param chatgrpid
	 * @param inviteuid
	 * @param msg
	 * @param linkmsgid
	 */
	public int refuseChatGroupUserInvite(int chatgrpid,int inviteuid,String msg,int linkmsgid){
		// Sends the inviting user's ID, not the invited user's, together with the encoded message
		// and the linked message ID.
		try {
			msg = URLEncoder.encode(msg,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserInviteRefuse?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&inviteuid="+inviteuid+
				"&msg="+msg+
				"&linkmsgid="+linkmsgid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: deleteChatGroupUser
	 * @Description: 删除群组用户
	 * @param chatgrpid
	 * @param userid
	 */
	public int deleteChatGroupUser(int chatgrpid,int userid){
		// Server-only removal. If the server list then omits the user, the next member sync of
		// this group removes the local membership row.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupUserDelete?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&userid="+userid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: getChatGroupData
	 * @Description: 获取群组讨论区数据
	 * @param chatgrpid
	 * @param kind
	 * @param linkid
	 * @param page
	 * @param pagesize
	 */
	public ArrayList<HTInfoChatGroupData> getChatGroupData(int chatgrpid,int kind,int linkid,int page,int pagesize){
		// Page, page size, kind and linkid are passed through to the server unchanged.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupDataQuery?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&kind="+kind+
				"&linkid="+linkid+
				"&page="+page+
				"&pagesize="+pagesize;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		ArrayList<HTInfoChatGroupData> arryret = new ArrayList<HTInfoChatGroupData>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatGroupData info = new HTInfoChatGroupData();
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				
				// Post fields are read by short keys: GD fills the post ID, while G and GN carry
				// the group's ID and name.
				info.setChatGrpDataID(HTUtilData.GetDataInt(map.get("GD")));
				info.setChatGrpID(HTUtilData.GetDataInt(map.get("G")));
				info.setChatGrpName(HTUtilData.GetDataString(map.get("GN")));
				info.setUID(HTUtilData.GetDataInt(map.get("U")));
				info.setRealname(HTUtilData.GetDataString(map.get("NM")));
				info.setDepart(HTUtilData.GetDataString(map.get("DP")));
				info.setKind(HTUtilData.GetDataInt(map.get("KD")));
				info.setIsDir(HTUtilData.GetDataInt(map.get("ISD")));
				// The time text is parsed with dateFormat in its own try block, so a bad time
				// leaves tm unset but keeps the rest of the post.
				String strTm = HTUtilData.GetDataString(map.get("TM"));
				try {
					info.setTm(dateFormat.parse(strTm));
				} catch (Exception e) {
					e.printStackTrace();
				}
				info.setTitle(HTUtilData.GetDataString(map.get("TT")));
				info.setIntro(HTUtilData.GetDataString(map.get("IT")));
				info.setLinkID(HTUtilData.GetDataInt(map.get("LID")));
				//资源关联信息：行以#分隔，列以逗号分隔（RemoteID,RelPath,Remark,Kind,Intro）
				String strRes = HTUtilData.GetDataString(map.get("RES"));
				// RES holds the attached resources: rows are split on '#' and columns on ','. For
				// example, "r1,p1,m1,2,i1#r2,p2,m2,3,i2" yields two resources with kinds 2 and 3.
				String[] strRess = strRes.split("#");
				for (int j = 0; j < strRess.length; j++) {
					// The limit -1 keeps trailing empty columns: "r1,p1,,2," splits into five
					// parts with an empty remark and intro, while the default split would drop the
					// trailing empty part and give four.
					String[] strResInfo = strRess[j].split(",", -1);
					// A row with any other column count, for example one whose remark contains a
					// comma, is skipped without notice.
					if(strResInfo.length==5){
						HTInfoRes infoRes = new HTInfoRes();
						infoRes.setRemoteID(strResInfo[0]);
						infoRes.setRelPath(strResInfo[1]);
						infoRes.setRemark(strResInfo[2]);
						infoRes.setKind(HTUtilData.GetDataInt(strResInfo[3]));
						infoRes.setIntro(strResInfo[4]);
						info.getArrRes().add(infoRes);
					}
				}
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryret;
	}
	
	/**
	 * @Title: addChatGroupData
	 * @Description: 新增群组讨论区消息
	 * @param chatgrpid
	 * @param kind
	 * @param isdir
	 * @param tm
	 * @param title
	 * @param intro
	 * @param arrres
	 * @param linkid
	 */
	public int addChatGroupData(int chatgrpid,int kind,int isdir,Date tm,String title,String intro,List<HTInfoRes> arrres,int linkid){
		// The title and intro are encoded in separate try blocks, like the group name and intro.
		try {
			title = URLEncoder.encode(title, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			intro = URLEncoder.encode(intro, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Builds a comma-separated list of resource IDs, skipping any resource whose remote ID is
		// null or empty; iResCount decides whether a comma goes first. For IDs "A", "" and "B",
		// the result is "A,B" with a count of 2.
		String strResIDs = "";
		int iResCount = 0;
		// A null list leaves strResIDs empty, so the request is sent with an empty resids
		// parameter.
		if(arrres!=null){
			//循环res节，取每一个ID，并用逗号分隔，如："Data1,Data2,Data3"
			for (int i = 0; i < arrres.size(); i++) {
				HTInfoRes info = arrres.get(i);
				if(info.getRemoteID()!=null&&info.getRemoteID().length()>0){
					//存在ID
					if(iResCount==0){
						strResIDs = strResIDs+info.getRemoteID();
					}else{
						strResIDs = strResIDs+","+info.getRemoteID();
					}
					iResCount++;
				}
			}
		}
		// The time is sent as tm.getTime(), milliseconds since the epoch, not in the text layout
		// used to parse replies.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupDataAdd?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpid="+chatgrpid+
				"&kind="+kind+
				"&isdir="+isdir+
				"&tm="+tm.getTime()+
				"&title="+title+
				"&intro="+intro+
				"&resids="+strResIDs+
				"&linkid="+linkid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: deleteChatGroupData
	 * @Description: 删除群组讨论区消息
	 * @param chatgrpdataid
	 */
	public int deleteChatGroupData(int chatgrpdataid){
		// Deletes one post on the server by its ID and returns the parsed reply, or 0 on failure.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupDataDelete?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpdataid="+chatgrpdataid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: getChatGroupDataComment
	 * @Description: 获取群组讨论区消息评论
	 * @param chatgrpdataid
	 * @param page
	 * @param pagesize
	 */
	public ArrayList<HTInfoChatGroupDataCmt> getChatGroupDataComment(int chatgrpdataid,int page,int pagesize){
		// Comments for one post, fetched one page at a time.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupDataCmtQuery?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpdataid="+chatgrpdataid+
				"&page="+page+
				"&pagesize="+pagesize;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		ArrayList<HTInfoChatGroupDataCmt> arryret = new ArrayList<HTInfoChatGroupDataCmt>();
		try {
			ArrayList<HashMap<String,Object>> arrylist = new ArrayList<HashMap<String,Object>>();
			HTUtilNet.GetWebServiceJsonData(strurl, arrylist);
			for (int i = 0; i < arrylist.size(); i++) {
				HashMap<String,Object> map = arrylist.get(i);
				HTInfoChatGroupDataCmt info = new HTInfoChatGroupDataCmt();
				info.setDomain(engine.getInfoUser().getUserDomain());
				info.setDomainUID(engine.getInfoUser().getUserID());
				
				// GDM fills the comment's ID and GD the post it belongs to; the RP keys fill the
				// reply-to user's ID, name and department.
				info.setChatGrpCmtID(HTUtilData.GetDataInt(map.get("GDM")));
				info.setChatGrpDataID(HTUtilData.GetDataInt(map.get("GD")));
				info.setUID(HTUtilData.GetDataInt(map.get("U")));
				info.setRealname(HTUtilData.GetDataString(map.get("NM")));
				info.setDepart(HTUtilData.GetDataString(map.get("DP")));
				String strTm = HTUtilData.GetDataString(map.get("TM"));
				// Same per-record time parsing as posts: a failure leaves tm unset and keeps the
				// comment.
				try {
					info.setTm(dateFormat.parse(strTm));
				} catch (Exception e) {
					e.printStackTrace();
				}
				info.setComment(HTUtilData.GetDataString(map.get("CMT")));
				info.setLinkID(HTUtilData.GetDataInt(map.get("LID")));
				info.setReplyUID(HTUtilData.GetDataInt(map.get("RPU")));
				info.setReplyRealname(HTUtilData.GetDataString(map.get("RPNM")));
				info.setReplyDepart(HTUtilData.GetDataString(map.get("RPDP")));
				
				arryret.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arryret;
	}
	
	/**
	 * @Title: addChatGroupDataComment
	 * @Description: 新增群组讨论区消息评论（或回复）
	 * @param chatgrpdataid
	 * @param tm
	 * @param comment
	 * @param linkid
	 */
	public int addChatGroupDataComment(int chatgrpdataid,Date tm,String comment,int linkid){
		// Only the comment text needs encoding; the time follows as milliseconds since the epoch.
		try {
			comment = URLEncoder.encode(comment, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupDataCmtAdd?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpdataid="+chatgrpdataid+
				"&tm="+tm.getTime()+
				"&comment="+comment+
				"&linkid="+linkid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
	
	/**
	 * @Title: deleteChatGroupDataComment
	 * @Description: 删除群组讨论区消息评论（或回复）
	 * @param chatgrpcmtid
	 */
	public int deleteChatGroupDataComment(int chatgrpcmtid){
		// Deletes one comment or reply on the server by its ID, with the same 0-on-failure result.
		String strurl = "http://"+engine.getInfoSetting().getService()+HTMainNetChat.SERVICE_CHAT_WEB+"/ChatGroupDataCmtDelete?"+
				engine.getInfoUser().getHeader()+
				"&chatgrpcmtid="+chatgrpcmtid;
		HTUtilLog.Log(TAG,"URL: "+strurl);
		int iret = 0;
		try {
			String htmlret = HTUtilNet.GetWebServiceString(strurl);
			iret = HTUtilData.GetDataInt(htmlret);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iret;
	}
}
