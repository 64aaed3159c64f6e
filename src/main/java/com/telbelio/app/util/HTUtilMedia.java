/*
 * Records microphone audio to a file, plays audio files back, and builds resource, event and
 * message objects stamped with a user's domain and ID. A recording run owns the recorder and a
 * Timer whose thread raises elapsedSeconds once a second and posts to updateHandler, which then
 * calls the listener's onMediaTimerUpdate on the handler's thread. Playback completion reaches the
 * listener through onCompletion. Resource kinds are stored with an offset of 10 per provider
 * index: createInfoRes adds it and getResKind removes it.
 */
package com.telbelio.app.util;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.telbelio.app.engine.HTMainNet;
import com.telbelio.app.pojo.HTInfoEvent;
import com.telbelio.app.pojo.HTInfoMsg;
import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.pojo.HTInfoUser;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HTUtilMedia implements OnCompletionListener {
	public final static int RES_KIND_INDEX_NONE = 0;
	// resource kind = ProviderIndex + Kind
	// FOR NO PROVIDER, THE KIND VALUES KEEP THE SAME
	// FOR ANY PROVIDER, THE KIND VALUES SHIFT BY 10 * (PROVIDER_INDEX)
	private final int kindOffset;
	
	// Listener definition
	public interface HTOnMediaEventListener {
		abstract void onMediaTimerUpdate(int updateTimerInSeconds);
		abstract void onMediaPlayerComplete(MediaPlayer mediaPlayer);
	}
	private HTOnMediaEventListener listener;
	public void setOnMediaEventListener(HTOnMediaEventListener listener) {
		this.listener = listener;
	}
	
	private MediaRecorder recorder;
	private MediaPlayer player;
	private int elapsedSeconds;
	private Timer timer;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * timer callbacks to the listener run there rather than on the Timer thread.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HTMainNet.MSG_TIMER_UPDATE: // timer update
				if (listener != null) {
					listener.onMediaTimerUpdate(elapsedSeconds);
				}
				break;
			default:
				break;
			}
		}
	};
	
	// Programmes in PROVIDER_INDEX = 0
	public HTUtilMedia() {
		this.kindOffset = 0;
	}
	
	// Programmes in PROVIDER_INDEX != 0
	public HTUtilMedia(int providerIndex) {
		if (providerIndex < 0) {
			this.kindOffset = 0;
		} else {
			this.kindOffset = 10 * providerIndex;
		}
	}
	
	/**
	 * Strips the provider offset by keeping the last decimal digit: kind 3 under provider index 2
	 * is stored as 23, and 23 % 10 gives 3. This holds only for base kinds 0 to 9.
	 */
	public int getResKind(int kind) {
		return (kind % 10);
	}
	public int getResKind(HTInfoRes infoRes) {
		return (infoRes.getKind() % 10);
	}
	/**
	 * Scans resources in list order, and the first audio, image or video resource decides. Audio
	 * or image yields an image event and video yields a video event, so [video, image] gives
	 * video. Other kinds are skipped, and null, empty or no match gives none.
	 */
	public int getEventKind(ArrayList<HTInfoRes> arrRes) {
		if (arrRes == null || arrRes.size() == 0) {
			return HTInfoEvent.KIND_NONE;
		}
		
		for (int i = 0; i < arrRes.size(); i++) {
			HTInfoRes infoRes = arrRes.get(i);
			if (getResKind(infoRes) == HTInfoRes.KIND_AUDIO
					|| getResKind(infoRes) == HTInfoRes.KIND_IMAGE) {
				return HTInfoEvent.KIND_IMAGE;
			}
			if (getResKind(infoRes) == HTInfoRes.KIND_VIDEO) {
				return HTInfoEvent.KIND_VIDEO;
			}
		}
		return HTInfoEvent.KIND_NONE;
	}
	
	public boolean hasAudio(ArrayList<HTInfoRes> arrRes) {
		if (arrRes == null || arrRes.size() == 0) {
			return false;
		}
		
		for (int i = 0; i < arrRes.size(); i++) {
			HTInfoRes infoRes = arrRes.get(i);
			if (getResKind(infoRes) == HTInfoRes.KIND_AUDIO) { // audio
				return true;
			}
		}
		return false;
	}
	
	public HTInfoRes createInfoRes(HTInfoUser infoUser,
			int kind,
			String filePath,
			String intro,
			String lat,
			String lon) {
		HTInfoRes infoRes = new HTInfoRes();
		infoRes.setDomain(infoUser.getUserDomain());
		infoRes.setDomainUID(infoUser.getUserID());
		// The caller passes the base kind, and the stored kind carries this instance's provider
		// offset.
		infoRes.setKind(kind + kindOffset);
		infoRes.setFilePath(filePath);
		infoRes.setIntro(intro);
		infoRes.setLat(lat);
		infoRes.setLon(lon);
		infoRes.setStatus(HTInfoRes.STATUS_EXIST);
		return infoRes;
	}
	
	public HTInfoEvent createInfoEvent(HTInfoUser infoUser,
			String regionCode,
			int kind,
			String type,
			String title,
			String intro,
			String remark,
			String lat,
			String lon) {
		HTInfoEvent infoEvent = new HTInfoEvent();
		infoEvent.setDomain(infoUser.getUserDomain());
		infoEvent.setDomainUID(infoUser.getUserID());
		// Unlike resource kinds, the event kind is stored without the provider offset.
		infoEvent.setKind(kind);
		infoEvent.setType(type);
		infoEvent.setTitle(title);
		infoEvent.setIntro(intro);
		infoEvent.setRemark(remark);
		infoEvent.setLat(lat);
		infoEvent.setLon(lon);
		// A null or empty region code is not set, so the event keeps its own initial value.
		if (regionCode != null && regionCode.length() > 0) {
			infoEvent.setRgncd(regionCode);
		}
		return infoEvent;
	}
	
	public HTInfoMsg createInfoMsg(HTInfoUser infoUserSrc,
			int msgCode,
			int msgRecvUID,
			String msgRecvRealName,
			String msgIntro,
			int msgSendUID,
			String msgSendRealName,
			long msgSendTime) {
		HTInfoMsg infoMsg = new HTInfoMsg();
		infoMsg.setDomain(infoUserSrc.getUserDomain());
		infoMsg.setDomainUID(infoUserSrc.getUserID());
		infoMsg.setCode(msgCode);
		infoMsg.setRecvUID(msgRecvUID);
		infoMsg.setRecvRealName(msgRecvRealName);
		infoMsg.setIntro(msgIntro);
		infoMsg.setSendUID(msgSendUID);
		infoMsg.setSendRealName(msgSendRealName);
		infoMsg.setSendTime(msgSendTime);
		return infoMsg;
	}
	
	// returns 2 when recording started, 4 on failure
	public int recordAudioStart(String audioFileName) {
		int audioStatus = HTInfoRes.AUDIO_STATUS_STOP;
		// Cancels any running timer and releases any earlier recorder first, so only one recorder
		// and one timer exist at a time.
		this.recordAudioStop();
		try {
			this.recorder = new MediaRecorder();
			this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			this.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			
			// output file name & path
			this.recorder.setOutputFile(audioFileName);
			// prepare recorder
			this.recorder.prepare();
			// start record
			this.recorder.start();
			
			// The first tick runs at delay 0 and raises this to 0, so the listener sees 0, 1, 2
			// and so on.
			this.elapsedSeconds = -1;
			this.timer = new Timer();
			this.timer.schedule(new TimerTask() {
				@Override
				public void run() {
					elapsedSeconds++;
					updateHandler.sendEmptyMessage(HTMainNet.MSG_TIMER_UPDATE);
				}
			}, 0, 1000);
			audioStatus = HTInfoRes.AUDIO_STATUS_RECORD;
		} catch (Exception e) {
			e.printStackTrace();
			// a recorder whose setup failed is released
			if (this.recorder != null) {
				this.recorder.release();
				this.recorder = null;
			}
		}
		return audioStatus;
	}
	/**
	 * The timer is cancelled before the recorder stops, so no tick reports time after recording
	 * ends. The recorder is released even when stop throws.
	 */
	public int recordAudioStop() {
		// Returns the stop status in every case, even when stopping the recorder throws.
		int audioStatus = HTInfoRes.AUDIO_STATUS_STOP;
		try {
			// cancel the timer
			if (this.timer != null) {
				this.timer.cancel();
				this.timer = null;
			}
			
			// stop the recorder
			if (this.recorder != null) {
				this.recorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (this.recorder != null) {
				this.recorder.release();
				this.recorder = null;
			}
		}
		return audioStatus;
	}
	
	/**
	 * Stops and releases any current player first. Failures in setup or playback are only printed,
	 * and nothing is reported to the caller.
	 */
	public void playAudio(String audioFileName) {
		this.playAudioStop();
		// playAudioStop only stops the player, so the old player is released here before the field
		// is replaced. A player whose setup threw stays in the field until this point on the next
		// call.
		if (this.player != null) {
			this.player.release();
		}
		try {
			this.player = new MediaPlayer();
			this.player.setOnCompletionListener(this);
			this.player.setDataSource(audioFileName);
			this.player.prepare();
			this.player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stops only a player that is currently playing and does not release it; it stays allocated
	 * until the next playAudio call.
	 */
	public void playAudioStop() {
		try {
			if (this.player != null && this.player.isPlaying()) {
				this.player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (this.listener != null) {
			this.listener.onMediaPlayerComplete(this.player);
		}
	}
}
