package com.jallerel.mysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's part in the tests: a promotion server on 127.0.0.1 serving data made here, and a game's screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	static final List<String> requests = new CopyOnWriteArrayList<>();
	static HttpServer server;
	Activity activity;

	/** Clears SDK's static state, the saved images and what the server serves; starts a game's Activity. */
	@Before
	public void reset() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getPath().substring(1);
				requests.add(path);
				byte[] body = files.get(path);
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			});
			server.start();
		}
		files.clear();
		requests.clear();
		SDK.fullImage.clear();
		SDK.halfImageH.clear();
		SDK.halfImageV.clear();
		SDK.bannerImage.clear();
		SDK.moreiconImage.clear();
		SDK.otherAdmobId = null;
		SDK.otherAdmobRate = 0;
		SDK.mType = null;
		File[] images = new File(SDK.IMAGE_DIR).listFiles();
		for (int i = 0; images != null && i < images.length; i++) {
			images[i].delete();
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	/**
	 * Serves the index, the config with the given switches, and a zip with an .al entry for each game
	 * (even ones portrait, odd ones landscape) and a .more entry that lists them all with icons of
	 * their own.
	 */
	static void serve(JSONObject config, int games) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		JSONArray items = new JSONArray().put(new JSONObject().put("filename", "top.more"));
		JSONArray more = new JSONArray();
		for (int i = 0; i < games; i++) {
			String pname = "com.game.g" + i;
			JSONObject game = new JSONObject().put("package", pname).put("name", "Game " + i)
					.put("desc", "About " + i).put("url", "https://play.google.com/store/apps/details?id=" + pname)
					.put("icon", image(pname + ".icon")).put("fullimg", image(pname + ".full")).put("duration", "3")
					.put("halfimg", image(pname + ".half")).put("orientation", String.valueOf(i % 2));
			more.put(new JSONObject(game.toString()).put("icon", image(pname + ".top")));
			items.put(new JSONObject().put("filename", "g" + i + ".al"));
			entry(out, "g" + i + ".al", game);
		}
		entry(out, "top.more", new JSONObject().put("TOP Game", more));
		out.close();
		files.put("data.zip", zip.toByteArray());
		files.put("config.json", config.put("items", items).toString().getBytes("UTF-8"));
		files.put("url2.json", new JSONObject().put("config.json", url("config.json"))
				.put(SDK.FIELD_ZIPFILE, url("data.zip")).toString().getBytes("UTF-8"));
	}

	private static String image(String name) {
		files.put(name, new byte[] { 1, 2, 3 });
		return url(name);
	}

	private static void entry(ZipOutputStream out, String name, JSONObject content) throws Exception {
		out.putNextEntry(new ZipEntry(name));
		out.write(content.toString().getBytes("UTF-8"));
	}

	static void install(Context context, String pname) {
		PackageInfo info = new PackageInfo();
		info.packageName = pname;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(SDK.SHARE_FILE, Context.MODE_PRIVATE);
	}

	/** Starts the SDK as a game does, on a new layout, with the server's address in the prefs. */
	static SDK start(Activity activity) {
		prefs(activity).edit().putString(SDK.SERVER_ADDR, url("url2.json")).commit();
		return new SDK(activity, new RelativeLayout(activity));
	}

	/** Serves that many games with the default switches, starts the SDK and waits for all the lists. */
	static SDK load(Activity activity, final int games) throws Exception {
		serve(new JSONObject(), games);
		SDK sdk = start(activity);
		await(() -> SDK.fullImage.size() == games && SDK.bannerImage.size() == games
				&& SDK.moreiconImage.size() == games && SDK.halfImageH.size() + SDK.halfImageV.size() == games);
		return sdk;
	}

	/** Waits up to 10 s for the condition, running the main looper meanwhile. */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
