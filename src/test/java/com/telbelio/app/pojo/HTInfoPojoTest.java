/*
 * Round-trips hot-message records through their map form and checks the resource kind derived from
 * a file name.
 */
package com.telbelio.app.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

/** The records' conversions that the chat sync and a received message's files rest on. */
public class HTInfoPojoTest {

	@Test
	public void hotMessagesWithoutATimeGoToAMapAndBack() {
		HTInfoUserHotMsg user = new HTInfoUserHotMsg();
		user.setHotMsgID(5);
		// A record with only an id set comes back with that id and a null update time, so a
		// missing time must survive the conversion.
		HTInfoUserHotMsg userBack = HTInfoUserHotMsg.HotMsgFromMap(HTInfoUserHotMsg.HotMsgToMap(user));
		assertEquals(5, userBack.getHotMsgID());
		assertNull(userBack.getUpdateTime());
		HTInfoChatGroupUserHotMsg group = new HTInfoChatGroupUserHotMsg();
		group.setChatGrpID(3);
		// The group record gets the same update time back, while its unset write time stays null.
		group.setUpdateTime(new Date(1797442754000L));
		HTInfoChatGroupUserHotMsg groupBack = HTInfoChatGroupUserHotMsg.HotMsgFromMap(HTInfoChatGroupUserHotMsg.HotMsgToMap(group));
		assertEquals(3, groupBack.getChatGrpID());
		assertEquals(group.getUpdateTime(), groupBack.getUpdateTime());
		assertNull(groupBack.getWriteTime());
	}

	@Test
	public void anAacFileIsAudio() {
		assertEquals(HTInfoRes.KIND_AUDIO, HTInfoRes.GetResKind("/sd/voice.aac"));
	}
}
