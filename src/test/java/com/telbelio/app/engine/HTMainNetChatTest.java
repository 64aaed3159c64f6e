/*
 * Drives HTMainNetChat through HTMainEngine against a local InspectServer that each test starts on
 * fresh ports, acting as several registered users by logging in as each in turn. Setup points the
 * engine's user, resource and default service at that server. It also routes the login, message
 * and data handlers into one list of message codes, which the helpers clear and then poll while
 * idling the main looper. Results are checked in two places: the values the chat calls return, and
 * the local tables that HTDaoChatUser and HTDaoChatGroup read after a sync. Every sync must post
 * code 23 before code 302.
 */
package com.telbelio.app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telbelio.app.dao.HTDaoChatGroup;
import com.telbelio.app.dao.HTDaoChatUser;
import com.telbelio.app.pojo.HTInfoChatGroup;
import com.telbelio.app.pojo.HTInfoChatGroupData;
import com.telbelio.app.pojo.HTInfoChatGroupDataCmt;
import com.telbelio.app.pojo.HTInfoChatGroupUserHotMsg;
import com.telbelio.app.pojo.HTInfoChatUser;
import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.pojo.HTInfoSetting;
import com.telbelio.app.pojo.HTInfoUserHotMsg;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.InspectServer;

@RunWith(RobolectricTestRunner.class)
public class HTMainNetChatTest {
	/**
	 * Started anew before each test and stopped after it, so users and groups from one test never
	 * reach the next; some tests also change a user directly in its data behind the engine's back.
	 */
	private InspectServer server;
	/**
	 * The server's HTTP endpoint as host:port, used as the default server, as each login's service
	 * and for every registration.
	 */
	private String service;
	private HTMainEngine engine;
	private HTMainNetChat chat;
	/**
	 * The what of every message any of the three handlers receives, in arrival order; callers
	 * clear it before each step they wait on so codes from an earlier step cannot satisfy the
	 * wait.
	 */
	private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

	@Before
	public void start() throws Exception {
		server = new InspectServer(0, 0, 0, 0);
		server.start();
		service = "127.0.0.1:" + server.getHttpPort();
		// Binding port 0 on loopback yields a port that is free at that moment; the try block
		// closes the socket again before the engine is given the port, so the engine can bind it
		// itself.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			HTMainEngine.SetPortUser(free.getLocalPort());
		}
		HTMainEngine.SetPortRes(server.getResPort());
		HTMainEngine.SetServerDefault(service);
		engine = HTMainEngine.GetInstance(RuntimeEnvironment.getApplication());
		// Posts land on the main looper, which Robolectric runs only when idled, so codes are
		// added only while await idles it.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		// One handler for all three channels, so await can wait on a code whichever path posts it.
		engine.setHandlerLogin(handler);
		engine.setHandlerMsg(handler);
		engine.setHandlerData(handler);
		chat = engine.getMainNetChat();
	}

	@After
	public void stop() {
		engine.logout();
		server.stop();
	}

	/** Registers a user on the stand-in and gives its uid. */
	private int register(String name) {
		// Takes UID from the first row of the reply. The other fields are derived from the name,
		// so "bob" is stored with realname "bob R", tel "5553" and depart "Dept bob", which later
		// assertions read back. A reply without a numeric UID fails here with an exception.
		return Integer.parseInt(engine.userRegister(service, name, "pw", "420100", name + " R", "555" + name.length(), "Dept " + name).get(0).get("UID"));
	}

	private void login(String name) {
		// The password "pw" matches the one register uses, and the IMEI differs per user name.
		HTInfoSetting setting = new HTInfoSetting();
		setting.setService(service);
		setting.setUsername(name);
		setting.setPassword("pw");
		setting.setImei("imei-" + name);
		engine.setInfoSetting(setting);
		// Cleared before login so a code 15 left from an earlier login cannot end the wait at
		// once.
		codes.clear();
		engine.login();
		await(15);
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper so queued handler messages run and add
	 * their codes, with a 10 ms sleep between rounds; on timeout it fails the test with the codes
	 * seen so far rather than returning quietly.
	 */
	private void await(int code) {
		long end = System.currentTimeMillis() + 10000;
		while (!codes.contains(code) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Rethrown unchecked because the helpers that call await declare no exceptions.
				throw new RuntimeException(e);
			}
		}
		assertTrue("code " + code + " in " + codes, codes.contains(code));
	}

	/**
	 * Waits for code 302, then requires code 23 before it: [23, 302] passes, while [302] alone
	 * fails because indexOf(23) is -1.
	 */
	private void sync() {
		codes.clear();
		engine.syncChatData();
		await(302);
		assertTrue(codes.toString(), codes.indexOf(23) >= 0 && codes.indexOf(23) < codes.indexOf(302));
	}

	@Test
	public void syncStoresContactsGroupsAndMembers() {
		int a = register("ann"), b = register("bob"), c = register("cat");
		login("ann");
		// A message id of 0 adds bob as a contact at once, with no request to answer.
		assertEquals(1, chat.addUserHot(a, b, 0));
		int g = chat.addChatGroup("Team", "road crew", a, 1);
		assertEquals(1, chat.addChatGroupUser(g, c, 0, 0));
		sync();

		HTDaoChatUser users = new HTDaoChatUser(RuntimeEnvironment.getApplication());
		ArrayList<HTInfoChatUser> hot = users.queryChatUserHotData(engine.getInfoUser());
		assertEquals(1, hot.size());
		assertEquals("bob R", hot.get(0).getRealname());
		// 3 covers ann, bob and cat: bob is linked to ann as a contact and cat only as a member of
		// Team.
		assertEquals(3, users.queryChatUserCount(engine.getInfoUser()));
		HTDaoChatGroup groups = new HTDaoChatGroup(RuntimeEnvironment.getApplication());
		ArrayList<HTInfoChatGroup> mine = groups.queryChatGroupData(engine.getInfoUser());
		assertEquals(1, mine.size());
		assertEquals("Team", mine.get(0).getName());
		assertEquals(1, mine.get(0).getFlagAdmin());
		// Two members: ann, who created the group, and cat.
		assertEquals(2, mine.get(0).getUserCnt());
		// A member added directly without an inviter is stored with kind 3, while the creator has
		// kind 1, as syncFollowsAGroupsMembers also shows.
		assertEquals(3, groups.queryChatGroupUserInfo(engine.getInfoUser(), g, c).getKind());
	}

	@Test
	public void contactsAreSearchedAskedForAnsweredFlaggedAndDeleted() {
		int a = register("ann"), b = register("bob"), c = register("cat");
		login("ann");
		// The search text "bo" matches bob only, not ann or cat.
		ArrayList<HTInfoChatUser> found = chat.getUserHotSearchList("bo");
		assertEquals(1, found.size());
		assertEquals(b, found.get(0).getID());
		assertEquals("Dept bob", chat.getUserHotInfo(b).getDepart());
		assertTrue(chat.applyUserHot(b, "hi bob") > 0);
		// The id of ann's request to cat is kept so cat's refusal can name it and the flag listing
		// below can find the linked entry.
		int toCat = chat.applyUserHot(c, "hi cat");
		login("bob");
		HTInfoUserHotMsg ask = chat.getUserHotMsgMineList().get(0);
		assertEquals(a, ask.getApplyUID());
		assertEquals("hi bob", ask.getApplyMsg());
		// Bob accepts by passing the request's id, which makes each a contact of the other, as the
		// next line checks from bob's side.
		assertEquals(1, chat.addUserHot(a, b, ask.getHotMsgID()));
		assertEquals(a, chat.getUserHotMineList(b).get(0).getID());
		login("cat");
		assertTrue(chat.refuseUserHotApply(a, c, "no thanks", toCat) > 0);

		login("ann");
		StringBuilder flags = new StringBuilder();
		// Each entry is written as hotUID:flag:linked-to-toCat.
		for (HTInfoUserHotMsg m : chat.getUserHotMsgMineList()) {
			flags.append(m.getHotUID()).append(':').append(m.getFlag()).append(':').append(m.getLinkMsgID() == toCat).append(' ');
		}
		// Three entries: the request to bob, marked 1 after bob accepted; the request to cat,
		// marked 3; and cat's refusal, also 3, the only one whose link id is toCat.
		assertEquals(b + ":1:false " + c + ":3:false " + c + ":3:true ", flags.toString());
		assertEquals(1, chat.updateUserHotFlag(b, 4));
		// The last two arguments read back as warn 0 and top 1 through getFlagMsgWrn and
		// getFlagMsgTop below.
		assertEquals(1, chat.updateUserHotFlagMsg(b, 0, 1));
		HTInfoChatUser bob = chat.getUserHotMineList(a).get(0);
		assertEquals("bob R", bob.getRealname());
		assertEquals(4, bob.getFlag());
		assertEquals(0, bob.getFlagMsgWrn());
		assertEquals(1, chat.getUserHotMineMinList(a).get(0).getFlagMsgTop());
		assertEquals(1, chat.deleteUserHot(b));
		assertEquals(0, chat.getUserHotMineList(a).size());
	}

	@Test
	public void chatGroupsTakeMembersByInvitationAndApplication() {
		int a = register("ann"), b = register("bob"), c = register("cat");
		login("ann");
		// Created with a final argument of 0, which updateChatGroup then changes to 1 along with
		// the name and intro.
		int g = chat.addChatGroup("Team", "road crew", a, 0);
		assertEquals(1, chat.updateChatGroup(g, "Team B", "night crew", 1));
		// The search matches on the intro, since "night" appears only in the new intro.
		assertEquals("Team B", chat.getChatGroupSearchList("night").get(0).getName());
		assertEquals(1, chat.getChatGroupInfo(g).getFlagAdmin());
		int toBob = chat.inviteChatGroupUser(g, b, "join us");
		int toCat = chat.inviteChatGroupUser(g, c, "you too");
		login("bob");
		HTInfoChatGroupUserHotMsg invite = chat.getChatGroupUserApplyMsgMineList(b).get(0);
		assertEquals(a, invite.getInviteUID());
		assertEquals("join us", invite.getInviteMsg());
		// Bob joins by naming ann as the inviter and the invitation's id.
		assertEquals(1, chat.addChatGroupUser(g, b, a, toBob));
		login("cat");
		assertTrue(chat.refuseChatGroupUserInvite(g, a, "busy", toCat) > 0);
		int ask = chat.applyChatGroupUser(g, "let me in");
		// Cat cannot admit herself on her own application, so this returns 0.
		assertEquals(0, chat.addChatGroupUser(g, c, 0, ask));

		login("ann");
		// Four messages for the group: the two invitations, cat's refusal and cat's application,
		// which is the fourth in ann's own list.
		assertEquals(4, chat.getChatGroupUserApplyMsgList(g).size());
		assertEquals("let me in", chat.getChatGroupUserMsgMineList(a).get(3).getApplyMsg());
		assertTrue(chat.refuseChatGroupUserApply(g, c, "full", ask) > 0);
		// After refusing the application, ann still adds cat directly, giving three members.
		assertEquals(1, chat.addChatGroupUser(g, c, 0, 0));
		assertEquals(3, chat.getChatGroupUserList(g).size());
		assertEquals(1, chat.updateChatGroupUserKind(g, b, 2));
		// Index 1 is bob, whose kind was just changed to 2.
		assertEquals(2, chat.getChatGroupUserMinList(g).get(1).getKind());
		assertEquals(1, chat.updateChatGroupUserFlagMsg(g, a, 0, 1));
		assertEquals(1, chat.getChatGroupMineList(a).get(0).getFlagMsgTop());
		assertEquals(1, chat.updateChatGroupUserFlag(g, c, 4));
		assertEquals(1, chat.deleteChatGroupUser(g, b));
		// Only 1 left after removing bob: cat, flagged 4 just before, is no longer listed either.
		assertEquals(1, chat.getChatGroupUserList(g).size());
		assertEquals(1, chat.updateChatGroupFlag(g, 0));
		// Setting the group's flag to 0 takes it off ann's min list before the group itself is
		// deleted.
		assertEquals(0, chat.getChatGroupMineMinList(a).size());
		assertEquals(1, chat.deleteChatGroup(g));
		assertNull(chat.getChatGroupInfo(g));
	}

	@Test
	public void discussionAreaKeepsPostsAndComments() throws Exception {
		int a = register("ann"), b = register("bob");
		login("ann");
		ArrayList<HTInfoRes> files = new ArrayList<HTInfoRes>();
		// Two files, the second with an empty caption, so the listing can be checked to keep it.
		for (String caption : new String[] { "north pier", "" }) {
			HTInfoRes r = HTMainEngineTest.res(engine.getInfoUser(), HTMainEngineTest.file(100));
			r.setIntro(caption);
			files.add(r);
		}
		codes.clear();
		// The files are uploaded before a post refers to them; the test waits for code 254 before
		// going on.
		engine.uploadMediaData(null, files);
		await(254);
		int g = chat.addChatGroup("Team", "", a, 0);
		chat.addChatGroupUser(g, b, 0, 0);
		// Milliseconds are cut off before a minute is taken away, e.g. 123456 ms becomes 123000
		// and then 63000, so the exact Date equality below does not rest on sub-second precision
		// surviving storage.
		Date tm = new Date(System.currentTimeMillis() / 1000 * 1000 - 60000);
		// An entry with third argument 1 and no files; the post below passes its id as the last
		// argument, which places the post under it, as the read by dir shows.
		int dir = chat.addChatGroupData(g, 1, 1, tm, "Folder", "photos", null, 0);
		int post = chat.addChatGroupData(g, 1, 0, tm, "Pothole", "deep & wide", files, dir);
		// A top-level comment by ann (reply id 0), which bob answers below.
		int first = chat.addChatGroupDataComment(post, tm, "seen", 0);
		HTInfoChatGroupData read = chat.getChatGroupData(g, -1, dir, 1, 10).get(0);
		assertEquals(post, read.getChatGrpDataID());
		assertEquals("deep & wide", read.getIntro());
		assertEquals(tm, read.getTm());
		assertEquals("ann R", read.getRealname());
		assertEquals(2, read.getArrRes().size()); // a file with an empty caption is listed too
		assertEquals("", read.getArrRes().get(1).getIntro());
		// At the top level only one entry is listed; the post sits under dir.
		assertEquals(1, chat.getChatGroupData(g, -1, 0, 1, 10).size());

		login("bob");
		// Bob's comment answers ann's, so its reply uid is ann's.
		int reply = chat.addChatGroupDataComment(post, new Date(), "fixed?", first);
		ArrayList<HTInfoChatGroupDataCmt> cmts = chat.getChatGroupDataComment(post, 1, 10);
		assertEquals(2, cmts.size());
		assertEquals("fixed?", cmts.get(1).getComment());
		assertEquals(a, cmts.get(1).getReplyUID());
		// Bob may delete his own comment but not ann's, which returns 0.
		assertEquals(0, chat.deleteChatGroupDataComment(first));
		assertEquals(1, chat.deleteChatGroupDataComment(reply));
		assertEquals(1, chat.getChatGroupDataComment(post, 1, 10).size());
		// Bob cannot delete ann's entry either; ann can, and that also removes the post under it
		// and the post's comments, as the last two checks show.
		assertEquals(0, chat.deleteChatGroupData(dir));
		login("ann");
		assertEquals(1, chat.deleteChatGroupData(dir));
		assertEquals(0, chat.getChatGroupData(g, -1, 0, 1, 10).size());
		assertEquals(0, chat.getChatGroupDataComment(post, 1, 10).size());
	}

	@Test
	public void syncFollowsNewChangedRemovedAndReturningContacts() {
		int a = register("ann"), b = register("bob"), c = register("cat"), d = register("dan");
		login("ann");
		chat.addUserHot(a, b, 0);
		chat.addUserHot(a, c, 0);
		sync();
		HTDaoChatUser users = new HTDaoChatUser(RuntimeEnvironment.getApplication());
		assertEquals(2, users.queryChatUserHotCount(engine.getInfoUser()));

		chat.addUserHot(a, d, 0);
		// Renames cat directly in the server's data, so only a sync can bring the new name into
		// the local table.
		server.userById(c).realname = "Cat Two";
		assertEquals(1, chat.updateUserHotFlagMsg(c, 0, 1));
		// Bob is removed as a contact but, as checked below, stays in the local user table with
		// flagHot 0.
		assertEquals(1, chat.deleteUserHot(b));
		sync();
		assertEquals("dan R", users.queryChatUserHotInfo(engine.getInfoUser(), d).getRealname());
		HTInfoChatUser cat = users.queryChatUserInfo(engine.getInfoUser(), c);
		assertEquals("Cat Two", cat.getRealname());
		assertEquals(0, cat.getFlagMsgWrn());
		assertEquals(1, cat.getFlagMsgTop());
		assertEquals(0, users.queryChatUserInfo(engine.getInfoUser(), b).getFlagHot());

		// Adding bob again and syncing sets flagHot back to 1, giving three contacts: bob, cat and
		// dan.
		chat.addUserHot(a, b, 0);
		sync();
		assertEquals(1, users.queryChatUserInfo(engine.getInfoUser(), b).getFlagHot());
		assertEquals(3, users.queryChatUserHotCount(engine.getInfoUser()));
	}

	@Test
	public void syncFollowsAGroupsMembers() {
		int a = register("ann"), b = register("bob"), c = register("cat"), d = register("dan");
		login("ann");
		int g = chat.addChatGroup("Team", "road crew", a, 0);
		chat.addChatGroupUser(g, b, 0, 0);
		chat.addChatGroupUser(g, d, 0, 0);
		// A second group, deleted later to check that a sync removes it locally.
		int gone = chat.addChatGroup("Old", "", a, 0);
		sync();
		HTDaoChatGroup groups = new HTDaoChatGroup(RuntimeEnvironment.getApplication());
		// 3 members: ann, bob and dan.
		assertEquals(3, groups.queryChatGroupUserCount(engine.getInfoUser(), g));
		assertEquals(2, groups.queryChatGroupCount(engine.getInfoUser()));

		assertEquals(1, chat.addChatGroupUser(g, c, 0, 0));
		assertEquals(1, chat.updateChatGroupUserKind(g, b, 2));
		assertEquals(1, chat.deleteChatGroupUser(g, d));
		assertEquals(1, chat.updateChatGroup(g, "Team B", "night crew", 1));
		assertEquals(1, chat.updateChatGroupUserFlagMsg(g, a, 0, 1));
		assertEquals(1, chat.deleteChatGroup(gone));
		// Makes bob a contact too, so the flagHot checks below tell a contact (bob) from a mere
		// member (cat).
		chat.addUserHot(a, b, 0);
		sync();
		assertEquals(1, groups.queryChatGroupCount(engine.getInfoUser()));
		HTInfoChatGroup team = groups.queryChatGroupInfo(engine.getInfoUser(), g);
		assertEquals("Team B", team.getName());
		assertEquals(1, team.getFlagPublic());
		assertEquals(0, team.getFlagMsgWrn());
		assertEquals(1, team.getFlagMsgTop());
		assertEquals(1, team.getFlagAdmin());
		StringBuilder kinds = new StringBuilder();
		for (HTInfoChatUser u : groups.queryChatGroupUserData(engine.getInfoUser(), g)) {
			kinds.append(u.getID()).append(':').append(u.getKind()).append(' ');
		}
		// Dan is gone, bob has the kind set above and cat the kind of a directly added member.
		assertEquals(a + ":1 " + b + ":2 " + c + ":3 ", kinds.toString());
		HTDaoChatUser users = new HTDaoChatUser(RuntimeEnvironment.getApplication());
		assertEquals(1, users.queryChatUserInfo(engine.getInfoUser(), b).getFlagHot());
		assertEquals(0, users.queryChatUserInfo(engine.getInfoUser(), c).getFlagHot());

		server.stop(); // a sync that cannot reach the server keeps what is stored
		// sync() still asserts 23 before 302 here, so a sync ends with both codes even when the
		// server cannot be reached.
		sync();
		assertEquals(1, groups.queryChatGroupCount(engine.getInfoUser()));
		assertEquals(3, groups.queryChatGroupUserCount(engine.getInfoUser(), g));
		assertEquals(1, users.queryChatUserInfo(engine.getInfoUser(), b).getFlagHot());
	}
}
