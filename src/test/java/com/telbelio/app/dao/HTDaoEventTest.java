package com.telbelio.app.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.telbelio.app.pojo.HTInfoEvent;
import com.telbelio.app.pojo.HTInfoUser;
import com.telbelio.app.util.HTUtilMedia;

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
		event.setFlag(2);

		HTDaoEvent dao = new HTDaoEvent(context);
		int id = dao.saveEvent(event);
		HTInfoEvent read = dao.queryEventById(id);

		assertEquals("Pothole", read.getTitle());
		assertEquals("420100", read.getRgncd());
		assertEquals(7, read.getDomainUID());
		assertEquals(1, dao.queryEvent(user, null, 10, 0).size());
	}
}
