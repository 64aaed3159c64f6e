/*
 * Checks that chat groups are stored per owning user. Two users of one domain each save a group
 * with id 77, and a read by owner and id returns that owner's own row. An id never saved reads
 * back as null, and deleting all of one owner's groups leaves the other owner's group in place.
 */
package com.telbelio.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.telbelio.app.pojo.HTInfoChatGroup;
import com.telbelio.app.pojo.HTInfoUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTDaoChatGroupTest {

	@After
	public void closeDb() {
		HTDBOpenHelper.CloseInstance();
	}

	/**
	 * The group is owned by and stored for owner, with admin flag 1 and an intro built from the
	 * name, so the fields read back can be checked against these.
	 */
	private static HTInfoChatGroup group(HTInfoUser owner, int id, String name) {
		HTInfoChatGroup group = new HTInfoChatGroup();
		group.setDomain(owner.getUserDomain());
		group.setDomainUID(owner.getUserID());
		group.setID(id);
		group.setName(name);
		group.setIntro("about " + name);
		group.setOwnUID(owner.getUserID());
		group.setFlagAdmin(1);
		return group;
	}

	@Test
	public void chatGroupIsReadPerOwnerAndDeletedWithAllOfTheOwners() {
		HTDaoChatGroup dao = new HTDaoChatGroup(RuntimeEnvironment.getApplication());
		HTInfoUser owner = new HTInfoUser();
		owner.setUserID(7);
		owner.setUserDomain("dm");
		HTInfoUser other = new HTInfoUser();
		other.setUserID(8);
		other.setUserDomain("dm");
		assertTrue(dao.saveChatGroup(group(owner, 77, "team")));
		dao.saveChatGroup(group(owner, 78, "crew"));
		// The same id 77 under another user means lookups have to tell rows apart by user as well
		// as by id.
		dao.saveChatGroup(group(other, 77, "theirs"));

		HTInfoChatGroup read = dao.queryChatGroupInfo(owner, 77);
		assertEquals("team", read.getName());
		assertEquals("about team", read.getIntro());
		assertEquals(7, read.getOwnUID());
		// Name, intro, owner id and admin flag all survive the round trip.
		assertEquals(1, read.getFlagAdmin());
		assertNull(dao.queryChatGroupInfo(owner, 79));

		assertTrue(dao.deleteChatGroupAll(owner));
		assertNull(dao.queryChatGroupInfo(owner, 77));
		assertNull(dao.queryChatGroupInfo(owner, 78));
		assertNotNull(dao.queryChatGroupInfo(other, 77));
	}
}
