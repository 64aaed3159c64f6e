/*
 * Checks HTDaoRes against the Robolectric database by saving two resources in one call, then
 * reading, updating and deleting them. Lookups by remote ID stay within the owning user, the
 * invalid-row sweep removes only a row with no local event id, and deleteResAll empties the table.
 * The helper instance is closed after each test.
 */
package com.telbelio.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.pojo.HTInfoUser;
import com.telbelio.app.util.HTUtilMedia;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTDaoResTest {

	@After
	public void closeDb() {
		HTDBOpenHelper.CloseInstance();
	}

	@Test
	public void resourcesAreSavedFoundUpdatedAndDeleted() {
		Context context = RuntimeEnvironment.getApplication();
		HTInfoUser user = new HTInfoUser();
		user.setUserID(7);
		user.setUserDomain("dm");
		HTInfoUser other = new HTInfoUser();
		other.setUserID(8);
		other.setUserDomain("dm");
		HTUtilMedia media = new HTUtilMedia();
		HTInfoRes photo = media.createInfoRes(user, HTInfoRes.KIND_IMAGE, "/sd/a.jpg", "photo", "30.5", "114.3");
		photo.setEventIDLocal(3);
		photo.setEventIDRemote("E3");
		photo.setRemoteID("R1");
		photo.setFlag(2);
		// a message attachment: no local or remote event
		HTInfoRes voice = media.createInfoRes(user, HTInfoRes.KIND_AUDIO, "/sd/b.amr", "voice", "30.5", "114.3");
		voice.setRemoteID("R2");

		HTDaoRes dao = new HTDaoRes(context);
		dao.saveResAll(new ArrayList<HTInfoRes>(Arrays.asList(photo, voice)));
		HTInfoRes read = dao.queryResByRemoteID(user, "R1");
		assertEquals("/sd/a.jpg", read.getFilePath());
		assertEquals(3, read.getEventIDLocal());
		assertEquals("E3", read.getEventIDRemote());
		// The same remote ID asked for by another user (ID 8 in the same domain) gives null, so
		// the lookup is keyed on the user as well as the remote ID.
		assertNull(dao.queryResByRemoteID(other, "R1"));

		read.setIntro("new intro");
		read.setRemoteID("R9");
		// Reading back by local ID afterwards shows that updateRes rewrites the remote ID as well,
		// from R1 to R9, not only the intro.
		assertTrue(dao.updateRes(read));
		HTInfoRes updated = dao.queryResByID(read.getID());
		assertEquals("new intro", updated.getIntro());
		assertEquals("R9", updated.getRemoteID());

		// only a row without any local event id is invalid; linked rows and attachments stay
		HTDBOpenHelper.GetInstance(context).execSQL(
				"INSERT INTO Table_Res (Info_Domain, Info_DomainUID, Res_Kind, Res_RemoteID) VALUES (?, ?, ?, ?)",
				new Object[] { "dm", 7, 1, "R3" });
		// The raw insert fills only domain, user, kind and remote ID and leaves the event columns
		// unset; the row's local ID is read through the DAO so it can be checked after the sweep.
		int invalid = dao.queryResByRemoteID(user, "R3").getID();
		assertTrue(dao.deleteResInvalide());
		assertNull(dao.queryResByID(invalid));
		// The photo (local event 3) and the voice attachment (no event ids at all) must both
		// survive deleteResInvalide.
		assertNotNull(dao.queryResByID(read.getID()));
		assertNotNull(dao.queryResByRemoteID(user, "R2"));

		// The rows removed here include the attachment with no event, so the delete does not
		// depend on event linkage.
		assertTrue(dao.deleteResAll());
		assertNull(dao.queryResByID(read.getID()));
		assertNull(dao.queryResByRemoteID(user, "R2"));
	}
}
