/*
 * Saves four GPS fixes, three for one user out of time order and one for another user, then checks
 * the time-range list, the latest fix per user and the deletion of all of one user's fixes.
 */
package com.telbelio.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.telbelio.app.pojo.HTInfoLoc;
import com.telbelio.app.pojo.HTInfoUser;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTDaoLocTest {

	@After
	public void closeDb() {
		HTDBOpenHelper.CloseInstance();
	}

	private static HTInfoLoc loc(HTInfoUser user, long time, String lat) {
		HTInfoLoc loc = new HTInfoLoc();
		loc.setDomain(user.getUserDomain());
		loc.setDomainUID(user.getUserID());
		loc.setGpsTimeStamp(time);
		loc.setGpsLat(lat);
		loc.setGpsLon("114.3");
		loc.setGpsDT(1.2349f);
		return loc;
	}

	@Test
	public void locationsAreListedInTimeOrderAndDeletedPerUser() {
		HTDaoLoc dao = new HTDaoLoc(RuntimeEnvironment.getApplication());
		HTInfoUser user = new HTInfoUser();
		user.setUserID(7);
		user.setUserDomain("dm");
		HTInfoUser other = new HTInfoUser();
		other.setUserID(8);
		other.setUserDomain("dm");
		dao.saveLoc(loc(user, 3000, "30.3"));
		dao.saveLoc(loc(user, 1000, "30.1"));
		dao.saveLoc(loc(user, 2000, "30.2"));
		dao.saveLoc(loc(other, 4000, "31.0"));

		// open at the start, closed at the end
		ArrayList<HTInfoLoc> list = dao.queryLocList(user, new Date(1000), new Date(3000));
		// From 1000 to 3000 this keeps the fixes at 2000 and 3000, oldest first.
		assertEquals(2, list.size());
		assertEquals("30.2", list.get(0).getGpsLat());
		assertEquals(3000, list.get(1).getGpsTimeStamp());
		// 1.2349 comes back within 0.0001 of 1.234, so the stored value is cut to three decimals,
		// not rounded to 1.235.
		assertEquals(1.234f, list.get(0).getGpsDT(), 0.0001f);

		// The latest fix is the one with the greatest timestamp, 3000, even though it was saved
		// first.
		assertEquals("30.3", dao.queryLocLast(user).getGpsLat());
		assertTrue(dao.deleteLocAll(user));
		assertNull(dao.queryLocLast(user));
		assertEquals("31.0", dao.queryLocLast(other).getGpsLat());
	}
}
