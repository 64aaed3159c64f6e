/*
 * Before each test, saves the same six messages, then checks HTDaoMsg's one-to-one and group
 * queries against them. User 5 on service svc exchanges m1 to m4 with peers 9 and 12 on psvc,
 * while g1 and g2 go to group 77 on gsvc. m1 carries an image resource that is first saved through
 * HTDaoRes so the message can link to its id. Each message's time and write time are equal, so
 * every expected order below follows these times.
 */
package com.telbelio.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.telbelio.app.pojo.HTInfoMsg;
import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.pojo.HTInfoUser;
import com.telbelio.app.util.HTUtilMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTDaoMsgTest {
	private HTDaoMsg dao;
	private HTInfoUser user;
	private HTInfoMsg m1, m2, m3, m4, g1, g2;
	private HTInfoRes file;

	@Before
	public void saveMessages() {
		Context context = RuntimeEnvironment.getApplication();
		dao = new HTDaoMsg(context);
		user = new HTInfoUser();
		user.setUserID(5);
		user.setUserDomain("dm");
		user.setUserService("svc");
		file = new HTUtilMedia().createInfoRes(user, HTInfoRes.KIND_IMAGE, "/sd/a.jpg", "photo", "", "");
		// The resource is saved before any message so its id is already set when m1 links to it.
		file.setID(new HTDaoRes(context).saveRes(file));

		// Arguments are code, sender, sender's service, receiver, receiver's service, time and an
		// optional resource.
		m1 = save(201, 5, "svc", 9, "psvc", 1000, file);
		m2 = save(201, 9, "psvc", 5, "svc", 2000, null);
		m3 = save(301, 5, "svc", 9, "psvc", 3000, null);
		m4 = save(201, 5, "svc", 12, "psvc", 2500, null);
		g1 = save(401, 5, "svc", 77, "gsvc", 1500, null);
		g2 = save(401, 20, "psvc", 77, "gsvc", 2600, null);
	}

	@After
	public void closeDb() {
		HTDBOpenHelper.CloseInstance();
	}

	private HTInfoMsg save(int code, int from, String fromService, int to, String toService, long time, HTInfoRes res) {
		// Names are built from the ids, so m1 reads back with sender real name from5.
		HTInfoMsg msg = new HTUtilMedia().createInfoMsg(user, code, to, "to" + to, "hi", from, "from" + from, time);
		msg.setServiceFrom(fromService);
		msg.setServiceTo(toService);
		msg.setWriteTime(time);
		// Flag 2 keeps a message listed; setting flag 4 later removes m2 from the lists.
		msg.setFlag(2);
		if (res != null) {
			msg.getArrRes().add(res);
		}
		msg.setID(dao.saveMsg(msg));
		return msg;
	}

	private static List<Integer> ids(ArrayList<HTInfoMsg> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (HTInfoMsg msg : list) {
			ids.add(msg.getID());
		}
		return ids;
	}

	@Test
	public void oneToOneMessagesArePagedAndAnchoredWithTheirFiles() {
		// Peer 9 in pages of two, newest first: page 0 is m3 (3000) and m2 (2000), page 1 is m1
		// (1000); m2 was sent by 9, so messages in both directions count.
		assertEquals(Arrays.asList(m3.getID(), m2.getID()), ids(dao.queryMsgList(user, "psvc", 9, null, 2, 0)));
		ArrayList<HTInfoMsg> page = dao.queryMsgList(user, "psvc", 9, null, 2, 1);
		assertEquals(Arrays.asList(m1.getID()), ids(page));
		// Paged reads load the linked resource as well.
		assertEquals("/sd/a.jpg", page.get(0).getArrRes().get(0).getFilePath());
		// without a peer, every one-to-one message of the user
		assertEquals(Arrays.asList(m3.getID(), m4.getID(), m2.getID(), m1.getID()),
				ids(dao.queryMsgList(user, "psvc", 0, null, 10, 0)));

		// After m1 means newer than its time 1000, listed newest first.
		assertEquals(Arrays.asList(m3.getID(), m2.getID()), ids(dao.queryMsgListAfter(user, "psvc", 9, null, m1)));
		// Before m3 takes older messages newest first, up to the given count: 1 gives m2, 10 gives
		// m2 and m1.
		assertEquals(Arrays.asList(m2.getID()), ids(dao.queryMsgListBefore(user, "psvc", 9, null, m3, 1)));
		assertEquals(Arrays.asList(m2.getID(), m1.getID()), ids(dao.queryMsgListBefore(user, "psvc", 9, null, m3, 10)));
	}

	@Test
	public void chatGroupMessagesArePagedAndAnchored() {
		assertEquals(Arrays.asList(g2.getID(), g1.getID()), ids(dao.queryChatGroupMsgList(user, "gsvc", 77, null, 10, 0)));
		// With page size 1, page 1 skips g2 and yields g1.
		assertEquals(Arrays.asList(g1.getID()), ids(dao.queryChatGroupMsgList(user, "gsvc", 77, null, 1, 1)));
		assertEquals(Arrays.asList(g2.getID()), ids(dao.queryChatGroupMsgListAfter(user, "gsvc", 77, null, g1)));
		assertEquals(Arrays.asList(g1.getID()), ids(dao.queryChatGroupMsgListBefore(user, "gsvc", 77, null, g2, 10)));
	}

	@Test
	public void chatListHoldsTheLastMessageOfEachConversation() {
		// One message per conversation, newest first: m3 for peer 9 at 3000, m4 for peer 12 at
		// 2500, then g1 for group 77.
		assertEquals(Arrays.asList(m3.getID(), m4.getID(), g1.getID()), ids(dao.queryChatList(user, new Date())));
		assertTrue(dao.deleteMsgAll());
		assertEquals(0, dao.queryChatList(user, new Date()).size());
	}

	@Test
	public void messagesAreReadUpdatedFlaggedAndDeleted() {
		HTInfoMsg read = dao.queryMsgById(m1.getID());
		assertEquals("/sd/a.jpg", read.getArrRes().get(0).getFilePath());
		assertEquals("from5", read.getSendRealName());

		read = dao.queryMsgById(m2.getID());
		read.setIntro("edited");
		read.setRemoteID("RM2");
		// updateMsg stores the remote id; the later updateMsgInfo changes the intro but keeps RM2.
		assertTrue(dao.updateMsg(read));
		assertEquals("RM2", dao.queryMsgById(m2.getID()).getRemoteID());

		read.setIntro("again");
		read.setRemoteID("X");
		assertTrue(dao.updateMsgInfo(read));
		HTInfoMsg again = dao.queryMsgById(m2.getID());
		assertEquals("again", again.getIntro());
		assertEquals("RM2", again.getRemoteID());

		// flag 4 (deleted) leaves the lists
		again.setFlag(4);
		assertTrue(dao.updateMsgFlag(again));
		// With m2 flagged 4, peer 9's list keeps only m3 and m1.
		assertEquals(Arrays.asList(m3.getID(), m1.getID()), ids(dao.queryMsgList(user, "psvc", 9, null, 10, 0)));

		assertTrue(dao.deleteMsg(m1));
		assertNull(dao.queryMsgById(m1.getID()));
		// Deleting m1 leaves the other messages readable.
		assertEquals(m3.getID(), dao.queryMsgById(m3.getID()).getID());
	}
}
