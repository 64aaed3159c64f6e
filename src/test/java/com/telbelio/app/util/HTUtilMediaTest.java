/*
 * Exercises HTUtilMedia under Robolectric's media shadows: the recording timer reported through
 * the listener, playback that completes or is stopped, and the factory methods that build
 * resource, event and message records. The listener that media() installs appends each timer tick
 * and each completed player to the test's lists, and both arrive only while the main looper is
 * idled. The recorder, held in a private field, is read by reflection so its shadow's state can be
 * checked after stopping.
 */
package com.telbelio.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import com.telbelio.app.pojo.HTInfoEvent;
import com.telbelio.app.pojo.HTInfoMsg;
import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.pojo.HTInfoUser;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTUtilMediaTest {
	/**
	 * Seconds values passed to onMediaTimerUpdate, in order.
	 */
	private final List<Integer> ticks = new ArrayList<Integer>();
	private final List<MediaPlayer> completed = new ArrayList<MediaPlayer>();
	/**
	 * Shadows of every player created, in creation order, filled by the create listener.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	private HTUtilMedia media() {
		HTUtilMedia media = new HTUtilMedia();
		media.setOnMediaEventListener(new HTUtilMedia.HTOnMediaEventListener() {
			public void onMediaTimerUpdate(int updateTimerInSeconds) {
				ticks.add(updateTimerInSeconds);
			}
			public void onMediaPlayerComplete(MediaPlayer mediaPlayer) {
				completed.add(mediaPlayer);
			}
		});
		return media;
	}

	@Test
	public void recordingReportsItsLengthEachSecondUntilStopped() throws Exception {
		HTUtilMedia media = media();
		String file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.amr").getPath();

		assertEquals(HTInfoRes.AUDIO_STATUS_RECORD, media.recordAudioStart(file));
		Field field = HTUtilMedia.class.getDeclaredField("recorder");
		field.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder) field.get(media);
		long end = System.currentTimeMillis() + 3000;
		// Waits up to 3 seconds for the tick of second 1, idling the main looper after each 20 ms
		// sleep since ticks arrive only through it.
		while (!ticks.contains(1) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The first ticks are 0 and then 1, so counting starts at 0 when recording begins.
		assertEquals(Arrays.asList(0, 1), ticks.subList(0, 2));

		assertEquals(HTInfoRes.AUDIO_STATUS_STOP, media.recordAudioStop());
		// the stopped recorder is released
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		shadowOf(Looper.getMainLooper()).idle();
		// The count after draining the looper; waiting past one second with no new tick shows the
		// timer stopped with the recording.
		int seen = ticks.size();
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(seen, ticks.size());
	}

	@Test
	public void playbackRunsToTheEndOrIsStopped() {
		String file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.amr").getPath();
		// Gives this path a 400 ms duration and no preparation delay, so the shadow player can
		// play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(400, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		HTUtilMedia media = media();

		media.playAudio(file);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// 500 ms of looper time passes the 400 ms length, so the player completes and the listener
		// receives it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, players.get(0).getState());
		assertEquals(1, completed.size());
		assertSame(players.get(0), shadowOf(completed.get(0)));

		media.playAudio(file);
		// the finished player is released when the next one replaces it
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		media.playAudioStop();
		assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(1).getState());
		// No second completion follows a stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, completed.size());
	}

	@Test
	public void kindsAndInfoObjectsCarryTheProviderOffset() {
		HTInfoUser user = new HTInfoUser();
		user.setUserID(7);
		user.setUserDomain("dm");
		HTUtilMedia media = new HTUtilMedia(2);

		HTInfoRes audio = media.createInfoRes(user, HTInfoRes.KIND_AUDIO, "/sd/a.amr", "voice", "30.5", "114.3");
		// With this media built from 2 the audio record carries kind 23, and getResKind maps that
		// back to KIND_AUDIO.
		assertEquals(23, audio.getKind());
		assertEquals(HTInfoRes.KIND_AUDIO, media.getResKind(audio));
		assertEquals(HTInfoRes.STATUS_EXIST, audio.getStatus());
		assertEquals(7, audio.getDomainUID());
		HTInfoRes video = media.createInfoRes(user, HTInfoRes.KIND_VIDEO, "/sd/b.mp4", "", "", "");
		HTInfoRes file = media.createInfoRes(user, HTInfoRes.KIND_FILE, "/sd/c.txt", "", "", "");

		// null and a list holding only a plain file give 0, file plus video plus audio gives 2,
		// and audio plus video gives 1.
		assertEquals(0, media.getEventKind(null));
		assertEquals(0, media.getEventKind(new ArrayList<HTInfoRes>(Arrays.asList(file))));
		assertEquals(2, media.getEventKind(new ArrayList<HTInfoRes>(Arrays.asList(file, video, audio))));
		assertEquals(1, media.getEventKind(new ArrayList<HTInfoRes>(Arrays.asList(audio, video))));
		assertTrue(media.hasAudio(new ArrayList<HTInfoRes>(Arrays.asList(video, audio))));
		assertFalse(media.hasAudio(new ArrayList<HTInfoRes>(Arrays.asList(video, file))));

		HTInfoEvent event = media.createInfoEvent(user, "", HTInfoEvent.KIND_VIDEO, "road", "Pothole", "story", "note", "30.5", "114.3");
		assertEquals("dm", event.getDomain());
		assertEquals(HTInfoEvent.KIND_VIDEO, event.getKind());
		assertEquals("story", event.getIntro());
		assertEquals("note", event.getRemark());
		assertEquals("", event.getRgncd());

		HTInfoMsg msg = media.createInfoMsg(user, HTInfoMsg.CODE_MSG_M2M, 9, "Bob", "hi", 7, "Al", 1234L);
		// CODE_MSG_M2M becomes code 201 in the message.
		assertEquals(201, msg.getCode());
		assertEquals(9, msg.getRecvUID());
		assertEquals("Al", msg.getSendRealName());
		assertEquals(1234L, msg.getSendTime());
	}
}
