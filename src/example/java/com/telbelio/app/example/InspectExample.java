/*
 * Runs the library end to end under Robolectric against an InspectServer on local ports. It points
 * the engine at the server, registers two users, logs in as one, uploads an event with a file and
 * a message, then logs in as the recipient and prints what the server holds. Every engine handler
 * prints its messages and records them in the shared heard list. await polls that list while
 * idling the main looper, so each step waits for its reply or for 20 seconds. The run ends by
 * laying out a date button over a map with one marker, saving the window as a PNG, and logging
 * out.
 */
package com.telbelio.app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.telbelio.app.bdmap.HTBDMapView;
import com.telbelio.app.custom.TRKDateIntvButton;
import com.telbelio.app.engine.HTMainEngine;
import com.telbelio.app.pojo.HTInfoEvent;
import com.telbelio.app.pojo.HTInfoMsg;
import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.pojo.HTInfoSetting;
import com.telbelio.app.pojo.HTInfoUser;
import com.telbelio.app.util.HTUtilMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.InspectServer;

/**
 * The library used the way an app uses it, against the stand-in server: run with `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InspectExample {
	/**
	 * Each entry is the handler name and message code without the bundle, so await can match
	 * strings like "login 15" by equality. The copy-on-write list tolerates appends while another
	 * thread iterates it.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();

	/** A handler of the app's that prints each message the engine hands it. */
	private Handler printing(final String name) {
		// Tied to the main looper, so handleMessage runs only when the test drains that looper, as
		// await does on each poll.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				String text = name + " " + msg.what + (data.isEmpty() ? "" : " " + data);
				System.out.println(text);
				heard.add(name + " " + msg.what);
			}
		};
	}

	/**
	 * Returns on the first matching entry or after 20 seconds without failing, so a missing reply
	 * only shows in the printed output. Each pass idles the main looper, which runs queued handler
	 * messages on this thread, then sleeps 20 ms so the engine's work can progress.
	 */
	private void await(String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!heard.contains(what) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Clearing on exit drops every entry, so the next await only matches messages handled
		// after this point.
		heard.clear();
	}

	/**
	 * The password has the username + "-pw" form used for both registrations in run, so either
	 * registered user can log in through here.
	 */
	private void login(HTMainEngine engine, String service, String username, String imei) throws InterruptedException {
		HTInfoSetting setting = new HTInfoSetting();
		setting.setService(service);
		setting.setUsername(username);
		setting.setPassword(username + "-pw");
		setting.setImei(imei);
		engine.setInfoSetting(setting);
		engine.relogin();
		// A new setting followed by relogin is how run switches from ann to bob on one engine.
		await("login 15");
	}

	@Test
	public void run() throws Exception {
		// The server's ports are read back after start and handed to the engine.
		InspectServer server = new InspectServer(0, 0, 0, 0);
		server.start();
		String service = "127.0.0.1:" + server.getHttpPort();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// configure the engine to the server
		HTMainEngine engine = HTMainEngine.GetInstance(activity.getApplicationContext());
		engine.addActivity(activity);
		// The static Set* calls configure the engine before any request is made; service keeps the
		// host:port form that userRegister also receives.
		HTMainEngine.SetServerDefault(service);
		HTMainEngine.SetPortRes(server.getResPort());
		HTMainEngine.SetPortUser(server.getUserPort());
		HTMainEngine.SetPortMsg(server.getMsgPort());
		engine.changeIntv(100L, 500L, 1000L, 50L);
		// Every handler is installed before the first request, so no reply goes unrecorded.
		engine.setHandlerLogin(printing("login"));
		engine.setHandlerMsg(printing("msg"));
		engine.setHandlerUser(printing("user"));
		engine.setHandlerData(printing("data"));
		engine.setHandlerFlow(printing("flow"));
		// The engine's own IMEI is reused for both logins.
		String imei = engine.getEngineIMEI();

		// register two users, log in as the first
		int bob = Integer.parseInt(engine.userRegister(service, "bob", "bob-pw", "420100", "Bob", "139", "Water").get(0).get("UID"));
		// Only bob's UID is read back, as the message's recipient; ann's user info comes from the
		// engine after login instead.
		engine.userRegister(service, "ann", "ann-pw", "420100", "Ann", "138", "Roads");
		login(engine, service, "ann", imei);
		HTInfoUser ann = engine.getInfoUser();

		// one event with one small file
		File photo = new File(activity.getFilesDir(), "pothole.jpg");
		// A 2048-byte zero-filled file is enough for the upload; the server's stored byte count is
		// later printed next to photo.length().
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[2048]);
		}
		HTUtilMedia media = new HTUtilMedia();
		HTInfoEvent event = media.createInfoEvent(ann, "420100", HTInfoEvent.KIND_IMAGE, "2", "Pothole", "deep hole", "left lane", "30.5", "114.3");
		ArrayList<HTInfoRes> files = new ArrayList<HTInfoRes>();
		files.add(media.createInfoRes(ann, HTInfoRes.KIND_IMAGE, photo.getPath(), "front", "30.5", "114.3"));
		// The upload fills the remote IDs of event and the file record, which the server queries
		// below parse as integers.
		engine.uploadMediaData(event, files);
		await("data 254");

		// one message to the second user, who logs in and receives it
		HTInfoMsg msg = media.createInfoMsg(ann, 201, bob, "Bob", "pothole on the left lane", ann.getUserID(), ann.getUserRealname(), new Date().getTime());
		// The sender's service is copied from ann's user info before the upload.
		msg.setServiceFrom(ann.getUserService());
		engine.uploadMsgData(msg);
		await("msg 21");
		// Logging in as bob with the same IMEI and then waiting for "msg 257" shows the message
		// reaching its recipient. The server prints it as delivered once its pending list is
		// empty.
		login(engine, service, "bob", imei);
		await("msg 257");

		System.out.println("server event " + event.getRemoteID() + ": " + server.event(Integer.parseInt(event.getRemoteID())));
		InspectServer.Res res = server.res(Integer.parseInt(files.get(0).getRemoteID()));
		System.out.println("server file " + res.id + ": " + res.relPath + ", " + res.bytes.size() + " of " + photo.length() + " bytes");
		for (InspectServer.Msg m : server.messages()) {
			System.out.println("server message " + m.id + ": " + m.sendName + " -> " + m.recvName + ": " + m.intro
					+ (m.pending.isEmpty() ? " (delivered)" : " (pending)"));
		}

		// the app's screen: a date interval button over a map with one labelled marker
		RelativeLayout screen = new RelativeLayout(activity);
		TRKDateIntvButton dates = new TRKDateIntvButton(activity);
		dates.setText("Dates");
		dates.setId(View.generateViewId());
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, own height.
		screen.addView(dates, new RelativeLayout.LayoutParams(-1, -2));
		dates.setLayShow(screen);
		HTBDMapView map = new HTBDMapView(activity);
		RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(-1, -1);
		// The generated id lets the map sit BELOW the button and fill the rest of the screen.
		below.addRule(RelativeLayout.BELOW, dates.getId());
		screen.addView(map, below);
		activity.setContentView(screen);
		LatLng pothole = new LatLng(30.5, 114.3);
		map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(pothole, 15));
		map.setMapLevelName(10);
		map.setMapLevelInfo(14);
		Bundle extra = new Bundle();
		// The marker's extra bundle carries flag, name, info and start level under HTBDMapView's
		// keys.
		extra.putInt(HTBDMapView.MAPDATA_KEY_FLAG, 1);
		extra.putString(HTBDMapView.MAPDATA_KEY_NAME, "Pothole");
		extra.putString(HTBDMapView.MAPDATA_KEY_INFO, "deep hole");
		extra.putInt(HTBDMapView.MAPDATA_KEY_STARTLEVEL, HTBDMapView.MAPDATA_STARTLEVEL_NAME);
		map.addOverlay(new MarkerOptions().position(pothole).extraInfo(extra));
		// Idling runs pending layout and posted work, so the decor view has its final size before
		// the capture.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap throws if either dimension
		// is zero.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/example-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + png.getPath());

		// The logout reply is awaited before the server stops, so the engine's last exchange can
		// complete.
		engine.logout();
		await("login 17");
		server.stop();
	}
}
