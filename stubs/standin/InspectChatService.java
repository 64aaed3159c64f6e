/*
 * Stand-in for the inspection server's chat service (PDAChatService.asmx), part of standin.InspectServer.
 * Written from engine/HTMainNetChat's own calls: the parameters as it builds them, JSON replies as its
 * parsers read them. It keeps contacts ("hot" users) and contact requests, chat groups with their members,
 * applications and invitations, and the discussion area (posts and comments of a group) in memory.
 *
 * Rules it keeps:
 * - Every call needs the checked header user; without one a list call gets [] and an INT call -1.
 *   INT replies are >0 on success (a new id, or 1), 0 when the request is refused.
 * - A contact entry belongs to one owner (F flag, FMW, FMT). Accepting a contact request (UserHotAdd with
 *   linkmsgid) makes both users contacts of each other; UserHotAdd without one adds the caller's own entry.
 * - T of a user is the time the service first saw the user's profile (username, realname, depart, tel) as
 *   it is now: it moves on, at least a second, whenever the profile changes. T of a group moves on with
 *   ChatGroupUpdate and ChatGroupFlagUpdate.
 * - Member kinds: 1 owner, 2 manager, 3 user; owners and managers administer the group. Only groups and
 *   members with flag 1 are listed. Request and invitation flags: 2 waiting, 1 accepted, 3 refused.
 * - The discussion area: ChatGroupDataQuery, ChatGroupDataAdd, ChatGroupDataDelete, ChatGroupDataCmtQuery,
 *   ChatGroupDataCmtAdd, ChatGroupDataCmtDelete. Posts list newest first, comments oldest first; page counts
 *   from 1, pagesize 100 when not given; kind -1 lists posts of every kind, linkid is the post (folder) a
 *   post sits under, 0 the top. Members read and write there; a post or comment is deleted by its author or
 *   the group's owner or managers.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InspectChatService {
	private final InspectServer server;

	private static class Hot {
		int owner, uid, flag = 1, fmw = -1, fmt = -1;
	}

	private static class HotMsg {
		int id, uid, hotuid, applyUid, linkId, flag;
		String applyMsg = "";
		long update, write;
	}

	private static class Group {
		int id, owner, flagPublic, flag = 1;
		String name = "", intro = "";
		long time;
	}

	private static class Member {
		int uid, kind = 3, flag = 1, fmw = -1, fmt = -1;
	}

	private static class GroupMsg {
		int id, group, uid, applyUid, inviteUid, linkId, flag;
		String applyMsg = "", inviteMsg = "";
		long update, write;
	}

	private static class Post {
		int id, group, uid, kind, isDir, linkId;
		long tm;
		String title = "", intro = "", resids = "";
	}

	private static class Comment {
		int id, post, uid, linkId;
		long tm;
		String text = "";
	}

	private final List<Hot> hots = new ArrayList<Hot>();
	private final Map<Integer, HotMsg> hotMsgs = new LinkedHashMap<Integer, HotMsg>();
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	private final Map<Integer, Map<Integer, Member>> members = new LinkedHashMap<Integer, Map<Integer, Member>>();
	private final Map<Integer, GroupMsg> groupMsgs = new LinkedHashMap<Integer, GroupMsg>();
	private final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	private final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	private final Map<Integer, Object[]> profiles = new LinkedHashMap<Integer, Object[]>();
	private final Map<Integer, InspectServer.User> users = new LinkedHashMap<Integer, InspectServer.User>();
	private int nextId = 1;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static final List<String> LISTS = Arrays.asList("UserHotMineQuery", "UserHotMineMinQuery", "UserInfo",
			"UserHotSearch", "UserHotMsgMineQuery", "ChatGroupMineQuery", "ChatGroupMineMinQuery", "ChatGroupInfo",
			"ChatGroupSearch", "ChatGroupUserQuery", "ChatGroupUserMinQuery", "ChatGroupUserApplyMsgMineQuery",
			"ChatGroupUserApplyMsgQuery", "ChatGroupUserMsgMineQuery", "ChatGroupDataQuery", "ChatGroupDataCmtQuery");
	private static final List<String> INTS = Arrays.asList("UserHotFlagUpdate", "UserHotFlagMsgUpdate", "UserHotAdd",
			"UserHotApply", "UserHotApplyRefuse", "UserHotDelete", "ChatGroupAdd", "ChatGroupUpdate", "ChatGroupFlagUpdate",
			"ChatGroupDelete", "ChatGroupUserKindUpdate", "ChatGroupUserFlagUpdate", "ChatGroupUserFlagMsgUpdate",
			"ChatGroupUserAdd", "ChatGroupUserApply", "ChatGroupUserApplyRefuse", "ChatGroupUserInvite",
			"ChatGroupUserInviteRefuse", "ChatGroupUserDelete", "ChatGroupDataAdd", "ChatGroupDataDelete",
			"ChatGroupDataCmtAdd", "ChatGroupDataCmtDelete");

	public InspectChatService(InspectServer server) {
		this.server = server;
	}

	/** PAYLOAD of a PDAChatService.asmx call (JSON or INT text); null for an unknown method. user: the checked header's user, or null. */
	public String handle(String call, Map<String, String> q, InspectServer.User user) {
		if (!LISTS.contains(call) && !INTS.contains(call)) {
			return null;
		}
		if (user == null) {
			return LISTS.contains(call) ? "[]" : "-1";
		}
		// the users are read before this service's lock is taken: the server may call groupMembers under its own
		List<InspectServer.User> all = server.users();
		synchronized (this) {
			users.clear();
			for (InspectServer.User u : all) {
				users.put(u.uid, u);
			}
			return LISTS.contains(call) ? json(list(call, q, user.uid)) : String.valueOf(change(call, q, user.uid));
		}
	}

	/** The uids of a chat group's members (flag 1), for pushing group messages. */
	public synchronized List<Integer> groupMembers(int groupId) {
		List<Integer> uids = new ArrayList<Integer>();
		if (groups.containsKey(groupId)) {
			for (Member m : members.get(groupId).values()) {
				if (m.flag == 1) {
					uids.add(m.uid);
				}
			}
		}
		return uids;
	}

	// ---------------------------------------------------------------- lists

	private List<Map<String, Object>> list(String call, Map<String, String> q, int me) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		int userid = InspectServer.intOf(q.get("userid"));
		int chatgrpid = InspectServer.intOf(q.get("chatgrpid"));
		String keyword = q.getOrDefault("keyword", "");
		switch (call) {
			case "UserHotMineQuery":
			case "UserHotMineMinQuery":
				for (Hot h : hots) {
					if (h.owner == userid && user(h.uid) != null) {
						rows.add(call.equals("UserHotMineQuery") ? userRow(h.uid, h.flag, h.fmw, h.fmt)
								: row("U", h.uid, "T", userTime(h.uid), "F", h.flag, "FMW", h.fmw, "FMT", h.fmt));
					}
				}
				break;
			case "UserInfo":
				if (user(userid) != null) {
					Hot h = hot(me, userid);
					rows.add(h == null ? userRow(userid, 0, -1, -1) : userRow(userid, h.flag, h.fmw, h.fmt));
				}
				break;
			case "UserHotSearch":
				for (InspectServer.User u : users.values()) {
					if (u.uid != me && (contains(u.username, keyword) || contains(u.realname, keyword)
							|| contains(u.depart, keyword) || contains(u.tel, keyword))) {
						rows.add(row("U", u.uid, "NM", u.realname, "DP", u.depart, "TL", u.tel, "T", userTime(u.uid)));
					}
				}
				break;
			case "UserHotMsgMineQuery":
				for (HotMsg m : hotMsgs.values()) {
					if (m.uid == me || m.hotuid == me) {
						rows.add(row("HOTMSGID", m.id, "UID", m.uid, "REALNAME", realname(m.uid), "DEPART", depart(m.uid),
								"HOTUID", m.hotuid, "HOTREALNAME", realname(m.hotuid), "HOTDEPART", depart(m.hotuid),
								"APPLYUID", m.applyUid, "APPLYMSG", m.applyMsg, "LINKMSGID", m.linkId, "FLAG", m.flag,
								"UPDATETIME", time(m.update), "WRITETIME", time(m.write)));
					}
				}
				break;
			case "ChatGroupMineQuery":
			case "ChatGroupMineMinQuery":
				for (Group g : groups.values()) {
					Member m = member(g.id, userid);
					if (g.flag == 1 && m != null) {
						rows.add(call.equals("ChatGroupMineQuery") ? groupRow(g, m)
								: row("G", g.id, "T", time(g.time), "FMW", m.fmw, "FMT", m.fmt, "KD", m.kind));
					}
				}
				break;
			case "ChatGroupInfo":
				if (groups.containsKey(chatgrpid)) {
					rows.add(groupRow(groups.get(chatgrpid), member(chatgrpid, me)));
				}
				break;
			case "ChatGroupSearch":
				for (Group g : groups.values()) {
					if (g.flag == 1 && g.flagPublic == 1 && (contains(g.name, keyword) || contains(g.intro, keyword))) {
						rows.add(row("G", g.id, "GN", g.name, "GI", g.intro, "GU", g.owner, "FP", g.flagPublic, "T", time(g.time)));
					}
				}
				break;
			case "ChatGroupUserQuery":
			case "ChatGroupUserMinQuery":
				for (int uid : groupMembers(chatgrpid)) {
					int kind = member(chatgrpid, uid).kind;
					rows.add(call.equals("ChatGroupUserMinQuery") ? row("U", uid, "T", userTime(uid), "KD", kind)
							: row("U", uid, "NM", realname(uid), "DP", depart(uid), "TL", tel(uid), "T", userTime(uid), "KD", kind));
				}
				break;
			case "ChatGroupUserApplyMsgMineQuery": // about userid joining: his applications, invitations to him
			case "ChatGroupUserApplyMsgQuery": // a group's requests, for its owner and managers
			case "ChatGroupUserMsgMineQuery": // requests userid has to answer: his groups', his invitations
				for (GroupMsg m : groupMsgs.values()) {
					boolean take = call.equals("ChatGroupUserApplyMsgMineQuery") ? m.uid == userid
							: call.equals("ChatGroupUserApplyMsgQuery") ? m.group == chatgrpid && admin(chatgrpid, me)
									: admin(m.group, userid) || m.inviteUid == userid;
					if (take) {
						rows.add(groupMsgRow(m));
					}
				}
				break;
			case "ChatGroupDataQuery":
				if (member(chatgrpid, me) != null) {
					int kind = InspectServer.intOf(q.get("kind"));
					int linkid = Math.max(0, InspectServer.intOf(q.get("linkid")));
					List<Post> found = new ArrayList<Post>();
					for (Post p : posts.values()) {
						if (p.group == chatgrpid && (kind < 0 || p.kind == kind) && p.linkId == linkid) {
							found.add(p);
						}
					}
					found.sort(Comparator.comparingLong((Post p) -> -p.tm).thenComparingInt(p -> -p.id));
					for (Post p : page(found, q)) {
						StringBuilder res = new StringBuilder();
						for (String rid : p.resids.split(",")) {
							String line = resRow(rid);
							if (line != null) {
								res.append(res.length() > 0 ? "#" : "").append(line);
							}
						}
						rows.add(row("GD", p.id, "G", p.group, "GN", groups.get(p.group).name, "U", p.uid, "NM", realname(p.uid),
								"DP", depart(p.uid), "KD", p.kind, "ISD", p.isDir, "TM", time(p.tm), "TT", p.title, "IT", p.intro,
								"LID", p.linkId, "RES", res.toString()));
					}
				}
				break;
			case "ChatGroupDataCmtQuery":
				Post post = posts.get(InspectServer.intOf(q.get("chatgrpdataid")));
				if (post != null && member(post.group, me) != null) {
					List<Comment> found = new ArrayList<Comment>();
					for (Comment c : comments.values()) {
						if (c.post == post.id) {
							found.add(c);
						}
					}
					found.sort(Comparator.comparingLong((Comment c) -> c.tm).thenComparingInt(c -> c.id));
					for (Comment c : page(found, q)) {
						int rpu = c.linkId > 0 && comments.containsKey(c.linkId) ? comments.get(c.linkId).uid : 0;
						rows.add(row("GDM", c.id, "GD", c.post, "U", c.uid, "NM", realname(c.uid), "DP", depart(c.uid),
								"TM", time(c.tm), "CMT", c.text, "LID", c.linkId, "RPU", rpu, "RPNM", realname(rpu), "RPDP", depart(rpu)));
					}
				}
				break;
			default:
				break;
		}
		return rows;
	}

	// ---------------------------------------------------------------- changes (INT replies)

	private int change(String call, Map<String, String> q, int me) {
		int userid = InspectServer.intOf(q.get("userid"));
		int hotuid = InspectServer.intOf(q.get("hotuid"));
		int chatgrpid = InspectServer.intOf(q.get("chatgrpid"));
		int linkmsgid = InspectServer.intOf(q.get("linkmsgid"));
		String msg = q.getOrDefault("msg", "");
		long now = System.currentTimeMillis();
		Group g = groups.get(chatgrpid);
		switch (call) {
			case "UserHotFlagUpdate":
			case "UserHotFlagMsgUpdate": {
				Hot h = hot(me, hotuid);
				if (h == null) {
					return 0;
				}
				if (call.equals("UserHotFlagUpdate")) {
					h.flag = InspectServer.intOf(q.get("flag"));
				} else {
					h.fmw = InspectServer.intOf(q.get("flagmsgwrn"));
					h.fmt = InspectServer.intOf(q.get("flagmsgtop"));
				}
				return 1;
			}
			case "UserHotApply": {
				if (hotuid == me || user(hotuid) == null || hot(me, hotuid) != null) {
					return 0;
				}
				HotMsg m = new HotMsg();
				m.id = nextId++;
				m.uid = me;
				m.hotuid = hotuid;
				m.applyUid = me;
				m.applyMsg = msg;
				m.flag = 2;
				m.update = m.write = now;
				hotMsgs.put(m.id, m);
				return m.id;
			}
			case "UserHotAdd": {
				if (userid == hotuid || user(userid) == null || user(hotuid) == null) {
					return 0;
				}
				if (linkmsgid > 0) {
					// accepting a request: the receiver answers, and both become contacts
					HotMsg m = waitingHotMsg(linkmsgid, userid, hotuid);
					if (m == null || m.hotuid != me) {
						return 0;
					}
					m.flag = 1;
					m.update = now;
					addHot(hotuid, userid);
				} else if (userid != me) {
					return 0;
				}
				addHot(userid, hotuid);
				return 1;
			}
			case "UserHotApplyRefuse": {
				HotMsg m = waitingHotMsg(linkmsgid, userid, hotuid);
				if (m == null || m.hotuid != me) {
					return 0;
				}
				m.flag = 3;
				m.update = now;
				HotMsg r = new HotMsg();
				r.id = nextId++;
				r.uid = m.uid;
				r.hotuid = m.hotuid;
				r.applyUid = me;
				r.applyMsg = msg;
				r.linkId = m.id;
				r.flag = 3;
				r.update = r.write = now;
				hotMsgs.put(r.id, r);
				return r.id;
			}
			case "UserHotDelete":
				return hots.remove(hot(me, hotuid)) ? 1 : 0;
			case "ChatGroupAdd": {
				int owner = InspectServer.intOf(q.get("ownuid"));
				if (user(owner) == null || q.getOrDefault("chatgrpname", "").length() == 0) {
					return 0;
				}
				g = new Group();
				g.id = nextId++;
				g.owner = owner;
				g.name = q.get("chatgrpname");
				g.intro = q.getOrDefault("chatgrpintro", "");
				g.flagPublic = InspectServer.intOf(q.get("flagpublic"));
				g.time = now;
				groups.put(g.id, g);
				members.put(g.id, new LinkedHashMap<Integer, Member>());
				addMember(g.id, owner).kind = 1;
				return g.id;
			}
			case "ChatGroupUpdate":
			case "ChatGroupFlagUpdate":
				if (g == null || !admin(chatgrpid, me)) {
					return 0;
				}
				if (call.equals("ChatGroupUpdate")) {
					g.name = q.getOrDefault("chatgrpname", g.name);
					g.intro = q.getOrDefault("chatgrpintro", g.intro);
					g.flagPublic = InspectServer.intOf(q.get("flagpublic"));
				} else {
					g.flag = InspectServer.intOf(q.get("flag"));
				}
				g.time = Math.max(now, g.time + 1000);
				return 1;
			case "ChatGroupDelete":
				if (g == null || g.owner != me) {
					return 0;
				}
				groups.remove(chatgrpid);
				members.remove(chatgrpid);
				groupMsgs.values().removeIf(m -> m.group == chatgrpid);
				posts.values().removeIf(p -> p.group == chatgrpid);
				comments.values().removeIf(c -> !posts.containsKey(c.post));
				return 1;
			case "ChatGroupUserKindUpdate": {
				int kind = InspectServer.intOf(q.get("kind"));
				Member m = member(chatgrpid, userid);
				if (g == null || g.owner != me || m == null || userid == g.owner || (kind != 2 && kind != 3)) {
					return 0;
				}
				m.kind = kind;
				return 1;
			}
			case "ChatGroupUserFlagUpdate":
			case "ChatGroupUserFlagMsgUpdate": {
				Map<Integer, Member> all = members.get(chatgrpid);
				Member m = all == null ? null : all.get(userid);
				if (m == null || (userid != me && (call.equals("ChatGroupUserFlagMsgUpdate") || !admin(chatgrpid, me)))) {
					return 0;
				}
				if (call.equals("ChatGroupUserFlagUpdate")) {
					m.flag = InspectServer.intOf(q.get("flag"));
				} else {
					m.fmw = InspectServer.intOf(q.get("flagmsgwrn"));
					m.fmt = InspectServer.intOf(q.get("flagmsgtop"));
				}
				return 1;
			}
			case "ChatGroupUserAdd": {
				if (g == null || g.flag != 1 || user(userid) == null || member(chatgrpid, userid) != null) {
					return 0;
				}
				if (linkmsgid > 0) {
					// an application is accepted by an owner or manager, an invitation by the one invited
					GroupMsg m = waitingGroupMsg(linkmsgid, chatgrpid, userid);
					if (m == null || (m.inviteUid == 0 ? !admin(chatgrpid, me) : userid != me)) {
						return 0;
					}
					m.flag = 1;
					m.update = now;
				} else if (!admin(chatgrpid, me) && !(userid == me && g.flagPublic == 1)) {
					return 0;
				}
				addMember(chatgrpid, userid);
				return 1;
			}
			case "ChatGroupUserApply":
			case "ChatGroupUserInvite": {
				boolean apply = call.equals("ChatGroupUserApply");
				int joiner = apply ? me : userid;
				if (g == null || g.flag != 1 || user(joiner) == null || member(chatgrpid, joiner) != null
						|| (!apply && member(chatgrpid, me) == null)) {
					return 0;
				}
				GroupMsg m = new GroupMsg();
				m.id = nextId++;
				m.group = chatgrpid;
				m.uid = joiner;
				if (apply) {
					m.applyUid = me;
					m.applyMsg = msg;
				} else {
					m.inviteUid = me;
					m.inviteMsg = msg;
				}
				m.flag = 2;
				m.update = m.write = now;
				groupMsgs.put(m.id, m);
				return m.id;
			}
			case "ChatGroupUserApplyRefuse":
			case "ChatGroupUserInviteRefuse": {
				// the group's side (an owner or manager) answers in the INVITE fields, the one joining in APPLY
				boolean byGroup = call.equals("ChatGroupUserApplyRefuse");
				GroupMsg m = waitingGroupMsg(linkmsgid, chatgrpid, byGroup ? userid : me);
				if (m == null || (byGroup ? !admin(chatgrpid, me) : m.inviteUid != InspectServer.intOf(q.get("inviteuid")))) {
					return 0;
				}
				m.flag = 3;
				m.update = now;
				GroupMsg r = new GroupMsg();
				r.id = nextId++;
				r.group = chatgrpid;
				r.uid = m.uid;
				r.applyUid = byGroup ? m.applyUid : me;
				r.applyMsg = byGroup ? m.applyMsg : msg;
				r.inviteUid = byGroup ? me : m.inviteUid;
				r.inviteMsg = byGroup ? msg : m.inviteMsg;
				r.linkId = m.id;
				r.flag = 3;
				r.update = r.write = now;
				groupMsgs.put(r.id, r);
				return r.id;
			}
			case "ChatGroupUserDelete":
				if (g == null || member(chatgrpid, userid) == null || userid == g.owner || (userid != me && !admin(chatgrpid, me))) {
					return 0;
				}
				members.get(chatgrpid).remove(userid);
				return 1;
			case "ChatGroupDataAdd": {
				int linkid = Math.max(0, InspectServer.intOf(q.get("linkid")));
				Post link = posts.get(linkid);
				if (g == null || member(chatgrpid, me) == null || (linkid > 0 && (link == null || link.group != chatgrpid))) {
					return 0;
				}
				Post p = new Post();
				p.id = nextId++;
				p.group = chatgrpid;
				p.uid = me;
				p.kind = InspectServer.intOf(q.get("kind"));
				p.isDir = InspectServer.intOf(q.get("isdir"));
				p.tm = millis(q.get("tm"), now);
				p.title = q.getOrDefault("title", "");
				p.intro = q.getOrDefault("intro", "");
				p.resids = q.getOrDefault("resids", "");
				p.linkId = linkid;
				posts.put(p.id, p);
				return p.id;
			}
			case "ChatGroupDataDelete": {
				Post p = posts.get(InspectServer.intOf(q.get("chatgrpdataid")));
				if (p == null || (p.uid != me && !admin(p.group, me))) {
					return 0;
				}
				removePost(p.id);
				return 1;
			}
			case "ChatGroupDataCmtAdd": {
				Post p = posts.get(InspectServer.intOf(q.get("chatgrpdataid")));
				int linkid = Math.max(0, InspectServer.intOf(q.get("linkid")));
				Comment link = comments.get(linkid);
				if (p == null || member(p.group, me) == null || (linkid > 0 && (link == null || link.post != p.id))) {
					return 0;
				}
				Comment c = new Comment();
				c.id = nextId++;
				c.post = p.id;
				c.uid = me;
				c.tm = millis(q.get("tm"), now);
				c.text = q.getOrDefault("comment", "");
				c.linkId = linkid;
				comments.put(c.id, c);
				return c.id;
			}
			case "ChatGroupDataCmtDelete": {
				Comment c = comments.get(InspectServer.intOf(q.get("chatgrpcmtid")));
				if (c == null || (c.uid != me && !admin(posts.get(c.post).group, me))) {
					return 0;
				}
				comments.remove(c.id);
				return 1;
			}
			default:
				return 0;
		}
	}

	// ---------------------------------------------------------------- state helpers

	private Hot hot(int owner, int uid) {
		for (Hot h : hots) {
			if (h.owner == owner && h.uid == uid) {
				return h;
			}
		}
		return null;
	}

	private void addHot(int owner, int uid) {
		Hot h = hot(owner, uid);
		if (h == null) {
			h = new Hot();
			h.owner = owner;
			h.uid = uid;
			hots.add(h);
		}
		h.flag = 1;
	}

	private HotMsg waitingHotMsg(int id, int uid1, int uid2) {
		HotMsg m = hotMsgs.get(id);
		boolean pair = m != null && ((m.uid == uid1 && m.hotuid == uid2) || (m.uid == uid2 && m.hotuid == uid1));
		return pair && m.flag == 2 ? m : null;
	}

	/** The member with flag 1, else null. */
	private Member member(int groupId, int uid) {
		Map<Integer, Member> all = members.get(groupId);
		Member m = all == null ? null : all.get(uid);
		return m != null && m.flag == 1 ? m : null;
	}

	private Member addMember(int groupId, int uid) {
		Member m = new Member();
		m.uid = uid;
		members.get(groupId).put(uid, m);
		return m;
	}

	private boolean admin(int groupId, int uid) {
		Member m = member(groupId, uid);
		return m != null && (m.kind == 1 || m.kind == 2);
	}

	private GroupMsg waitingGroupMsg(int id, int groupId, int uid) {
		GroupMsg m = groupMsgs.get(id);
		return m != null && m.group == groupId && m.uid == uid && m.flag == 2 ? m : null;
	}

	private void removePost(int id) {
		posts.remove(id);
		comments.values().removeIf(c -> c.post == id);
		for (Post p : new ArrayList<Post>(posts.values())) {
			if (p.linkId == id) {
				removePost(p.id);
			}
		}
	}

	/** Row `rid,relpath,remark,kind,intro` of a resource uploaded to InspectServer's file socket, else null. */
	private String resRow(String rid) {
		InspectServer.Res r = server.res(InspectServer.intOf(rid));
		return r == null ? null : r.id + "," + InspectServer.field(r.relPath) + "," + InspectServer.field(r.remark) + "," + r.kind
				+ "," + InspectServer.field(r.intro);
	}

	private String userTime(int uid) {
		InspectServer.User u = user(uid);
		String profile = u == null ? "" : u.username + "\n" + u.realname + "\n" + u.depart + "\n" + u.tel;
		Object[] seen = profiles.get(uid);
		if (seen == null || !seen[0].equals(profile)) {
			long t = System.currentTimeMillis();
			seen = new Object[] { profile, seen == null ? t : Math.max(t, (Long) seen[1] + 1000) };
			profiles.put(uid, seen);
		}
		return time((Long) seen[1]);
	}

	// ---------------------------------------------------------------- rows

	private Map<String, Object> userRow(int uid, int flag, int fmw, int fmt) {
		return row("U", uid, "NM", realname(uid), "DP", depart(uid), "TL", tel(uid), "T", userTime(uid), "F", flag,
				"FMW", fmw, "FMT", fmt);
	}

	private Map<String, Object> groupRow(Group g, Member m) {
		return row("G", g.id, "GN", g.name, "GI", g.intro, "GU", g.owner, "FP", g.flagPublic, "T", time(g.time),
				"FMW", m == null ? -1 : m.fmw, "FMT", m == null ? -1 : m.fmt, "KD", m == null ? 0 : m.kind);
	}

	private Map<String, Object> groupMsgRow(GroupMsg m) {
		Group g = groups.get(m.group);
		return row("HOTMSGID", m.id, "CHATGRPID", m.group, "CHATGRPNAME", g == null ? "" : g.name, "UID", m.uid,
				"REALNAME", realname(m.uid), "DEPART", depart(m.uid), "APPLYUID", m.applyUid, "APPLYREALNAME",
				realname(m.applyUid), "APPLYDEPART", depart(m.applyUid), "APPLYMSG", m.applyMsg, "INVITEUID", m.inviteUid,
				"INVITEREALNAME", realname(m.inviteUid), "INVITEDEPART", depart(m.inviteUid), "INVITEMSG", m.inviteMsg,
				"LINKMSGID", m.linkId, "FLAG", m.flag, "UPDATETIME", time(m.update), "WRITETIME", time(m.write));
	}

	private InspectServer.User user(int uid) {
		return users.get(uid);
	}

	private String realname(int uid) {
		InspectServer.User u = user(uid);
		return u == null ? "" : u.realname;
	}

	private String depart(int uid) {
		InspectServer.User u = user(uid);
		return u == null ? "" : u.depart;
	}

	private String tel(int uid) {
		InspectServer.User u = user(uid);
		return u == null ? "" : u.tel;
	}

	private String time(long millis) {
		return timeFormat.format(new Date(millis));
	}

	private static long millis(String s, long otherwise) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static boolean contains(String text, String keyword) {
		return text != null && text.contains(keyword);
	}

	private static <T> List<T> page(List<T> all, Map<String, String> q) {
		int page = Math.max(1, InspectServer.intOf(q.get("page")));
		int size = InspectServer.intOf(q.get("pagesize"));
		size = size < 1 ? 100 : size;
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static Map<String, Object> row(Object... namesAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			row.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return row;
	}

	/** A top-level JSON array of objects: numbers for Integer values, strings for the rest. */
	private static String json(List<Map<String, Object>> rows) {
		StringBuilder s = new StringBuilder("[");
		for (Map<String, Object> row : rows) {
			s.append(s.length() > 1 ? ",{" : "{");
			boolean first = true;
			for (Map.Entry<String, Object> e : row.entrySet()) {
				s.append(first ? "" : ",").append(quote(e.getKey())).append(':');
				s.append(e.getValue() instanceof Integer ? e.getValue().toString() : quote(String.valueOf(e.getValue())));
				first = false;
			}
			s.append('}');
		}
		return s.append(']').toString();
	}

	private static String quote(String text) {
		StringBuilder s = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				s.append('\\').append(c);
			} else if (c < 0x20) {
				s.append(String.format("\\u%04x", (int) c));
			} else {
				s.append(c);
			}
		}
		return s.append('"').toString();
	}
}
