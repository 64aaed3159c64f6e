/*
 * Tests the event table through HTDaoEvent. Events built by HTUtilMedia.createInfoEvent are saved
 * and read back by local id and by remote id. The same events are listed with paging and a model
 * filter, updated in two ways, and finally all deleted. The second test saves four events for one
 * user, with distinct times, models and flags, plus one for another user, so each query can be
 * checked by the order of titles it returns.
 */
package com.telbelio.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.telbelio.app.pojo.HTInfoEvent;
import com.telbelio.app.pojo.HTInfoUser;
import com.telbelio.app.util.HTUtilMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTDaoEventTest {

	@After
	public void closeDb() {
		HTDBOpenHelper.CloseInstance();
	}

	@Test
	public void savedEventIsReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		HTInfoUser user = new HTInfoUser();
		user.setUserID(7);
		HTInfoEvent event = new HTUtilMedia().createInfoEvent(user, "420100", HTInfoEvent.KIND_IMAGE,
				"road", "Pothole", "deep hole", "remark", "30.5", "114.3");
		// Flag 2 keeps the event in queryEvent results, where flag 4 below hides one.
		event.setFlag(2);

		HTDaoEvent dao = new HTDaoEvent(context);
		int id = dao.saveEvent(event);
		HTInfoEvent read = dao.queryEventById(id);

		assertEquals("Pothole", read.getTitle());
		assertEquals("420100", read.getRgncd());
		assertEquals(7, read.getDomainUID());
		// A null model filter lists events of every model.
		assertEquals(1, dao.queryEvent(user, null, 10, 0).size());
	}

	private static HTInfoUser user(int id) {
		HTInfoUser user = new HTInfoUser();
		user.setUserID(id);
		user.setUserDomain("dm");
		return user;
	}

	/**
	 * Time sets the listing order, model is what the int[] filter matches, and flag 4 hides the
	 * event.
	 */
	private static HTInfoEvent event(HTInfoUser user, String title, long time, int model, int flag) {
		HTInfoEvent event = new HTUtilMedia().createInfoEvent(user, "420100", HTInfoEvent.KIND_IMAGE,
				"road", title, "story", "remark", "30.5", "114.3");
		event.setTime(time);
		event.setModel(model);
		event.setFlag(flag);
		return event;
	}

	private static List<String> titles(ArrayList<HTInfoEvent> events) {
		List<String> titles = new ArrayList<String>();
		for (HTInfoEvent event : events) {
			titles.add(event.getTitle());
		}
		return titles;
	}

	@Test
	public void eventsArePagedFilteredUpdatedAndDeleted() {
		HTDaoEvent dao = new HTDaoEvent(RuntimeEnvironment.getApplication());
		HTInfoUser user = user(7);
		HTInfoUser other = user(8);
		int a = dao.saveEvent(event(user, "a", 100, 1, 2));
		int b = dao.saveEvent(event(user, "b", 300, 2, 2));
		// c's time, 200, lies between a's and b's, so the expected order follows time rather than
		// save order.
		dao.saveEvent(event(user, "c", 200, 1, 3));
		dao.saveEvent(event(user, "deleted", 400, 1, 4));
		dao.saveEvent(event(other, "other", 500, 1, 2));

		// newest creation time first, zero-based pages; flag 4 and other users are left out
		assertEquals(Arrays.asList("b", "c"), titles(dao.queryEvent(user, null, 2, 0)));
		assertEquals(Arrays.asList("a"), titles(dao.queryEvent(user, null, 2, 1)));
		// Model 1 picks c and a, newest first; models 1 and 2 together pick all three listed
		// events.
		assertEquals(Arrays.asList("c", "a"), titles(dao.queryEvent(user, new int[] { 1 }, 10, 0)));
		assertEquals(3, dao.queryEvent(user, new int[] { 1, 2 }, 10, 0).size());

		HTInfoEvent read = dao.queryEventById(b);
		read.setTitle("b2");
		read.setRemoteID("R1");
		// updateEvent stores the new remote id as well, so b is then found by R1, but not under
		// the other user.
		assertTrue(dao.updateEvent(read));
		assertEquals("b2", dao.queryEventByRemoteId(user, "R1").getTitle());
		assertNull(dao.queryEventByRemoteId(other, "R1"));

		// updateEventInfo keeps the stored remote id
		read.setTitle("b3");
		read.setRemoteID("R2");
		assertTrue(dao.updateEventInfo(read));
		HTInfoEvent again = dao.queryEventById(b);
		assertEquals("b3", again.getTitle());
		assertEquals("R1", again.getRemoteID());
		assertNull(dao.queryEventByRemoteId(user, "R2"));

		assertTrue(dao.deleteEventAll());
		assertNull(dao.queryEventById(a));
		// deleteEventAll clears every user's events, the other user's included.
		assertEquals(0, dao.queryEvent(other, null, 10, 0).size());
	}
}
