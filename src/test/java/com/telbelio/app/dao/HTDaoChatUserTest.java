/*
 * Saves three chat contacts for one user and one for another, then checks the listing order, the
 * count of hot contacts, deleting one contact and deleting all of a user's contacts. Every query
 * is scoped by user, so the other user's contact, which shares id 30, never appears in the owner's
 * results.
 */
package com.telbelio.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.telbelio.app.pojo.HTInfoChatUser;
import com.telbelio.app.pojo.HTInfoUser;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTDaoChatUserTest {

	@After
	public void closeDb() {
		HTDBOpenHelper.CloseInstance();
	}

	/**
	 * Username and real name are built from the id, so rows can be told apart after reading.
	 */
	private static HTInfoChatUser chatUser(HTInfoUser owner, int id, int hot) {
		HTInfoChatUser chatUser = new HTInfoChatUser();
		chatUser.setDomain(owner.getUserDomain());
		chatUser.setDomainUID(owner.getUserID());
		chatUser.setID(id);
		chatUser.setUsername("u" + id);
		chatUser.setRealname("Real " + id);
		chatUser.setFlagHot(hot);
		return chatUser;
	}

	@Test
	public void chatUsersAreListedCountedAndDeletedPerOwner() {
		HTDaoChatUser dao = new HTDaoChatUser(RuntimeEnvironment.getApplication());
		HTInfoUser owner = new HTInfoUser();
		owner.setUserID(7);
		owner.setUserDomain("dm");
		HTInfoUser other = new HTInfoUser();
		other.setUserID(8);
		other.setUserDomain("dm");
		assertTrue(dao.saveChatUser(chatUser(owner, 30, 1)));
		dao.saveChatUser(chatUser(owner, 20, 0));
		dao.saveChatUser(chatUser(owner, 40, 1));
		dao.saveChatUser(chatUser(other, 30, 1));

		ArrayList<HTInfoChatUser> list = dao.queryChatUserData(owner);
		// Saved as 30, 20, 40 but listed with 20 first and 30 second, which fits sorting by id,
		// username or real name.
		assertEquals(3, list.size());
		assertEquals(20, list.get(0).getID());
		assertEquals("Real 30", list.get(1).getRealname());
		// Hot flag 1 on ids 30 and 40 gives 2.
		assertEquals(2, dao.queryChatUserHotCount(owner));

		// The delete is matched from a freshly built object with the same user and id; removing 30
		// drops the hot count to 1.
		assertTrue(dao.deleteChatUser(chatUser(owner, 30, 1)));
		assertEquals(2, dao.queryChatUserData(owner).size());
		assertEquals(1, dao.queryChatUserHotCount(owner));

		assertTrue(dao.deleteChatUserAll(owner));
		assertEquals(0, dao.queryChatUserData(owner).size());
		assertEquals(1, dao.queryChatUserData(other).size());
	}
}
