/*
 * Saves four alerts for one user with flags 2, 2, 1 and 0, then checks paging of queryAlert,
 * deletion of one alert by id and deletion of all alerts, on the app database under Robolectric.
 */
package com.telbelio.app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.telbelio.app.pojo.HTInfoAlert;
import com.telbelio.app.pojo.HTInfoUser;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTDaoAlertTest {

	@After
	public void closeDb() {
		HTDBOpenHelper.CloseInstance();
	}

	@Test
	public void alertsArePagedAndDeleted() {
		HTDaoAlert dao = new HTDaoAlert(RuntimeEnvironment.getApplication());
		HTInfoUser user = new HTInfoUser();
		user.setUserID(7);
		user.setUserDomain("dm");
		int[] flags = { 2, 2, 1, 0 };
		int first = -1;
		for (int i = 0; i < flags.length; i++) {
			HTInfoAlert alert = new HTInfoAlert();
			alert.setDomain("dm");
			alert.setDomainUID(7);
			alert.setAlert("alert" + i);
			alert.setFlag(flags[i]);
			int id = dao.saveAlert(alert);
			// Keeps the id of the first saved alert, which has flag 2, for the delete below.
			first = first < 0 ? id : first;
		}

		// flag 0 is never listed
		assertEquals(2, dao.queryAlert(user, 2, 0).size());
		// Pages of two count from zero; page 1 holds the single listed alert left after the first
		// two, and its code 901 is never set in this test.
		ArrayList<HTInfoAlert> last = dao.queryAlert(user, 2, 1);
		assertEquals(1, last.size());
		assertEquals(901, last.get(0).getCode());

		HTInfoAlert gone = new HTInfoAlert();
		gone.setID(first);
		assertTrue(dao.deleteAlert(gone));
		// Three alerts were listed; deleting the first by id leaves two.
		assertEquals(2, dao.queryAlert(user, 10, 0).size());
		assertTrue(dao.deleteAlertAll());
		assertEquals(0, dao.queryAlert(user, 10, 0).size());
	}
}
