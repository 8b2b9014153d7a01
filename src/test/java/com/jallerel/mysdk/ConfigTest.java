/*
 * Checks what a start does: saving a uuid and install time and broadcasting the install once,
 * reading remote switches into prefs and static fields, filling the promotion lists from the
 * served zip, changing the server address from an online parameter, unzipping safely, and
 * reloading saved switches. Tests that fetch data wait on a saved key, the list sizes or the
 * server's request log, because the work runs off the main thread.
 */
package com.jallerel.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;

/** Start, remote configuration, promotion data, server address, switches, unZip. */
public class ConfigTest extends Fixture {

	@Test
	public void firstStartSavesUuidAndAnnouncesTheInstallOnce() {
		start(activity);
		SharedPreferences prefs = prefs(activity);
		assertNotNull(prefs.getString("uuid", null));
		assertTrue(prefs.getLong(SDK.KEY_INSTALL_TIME, 0) > 0);
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Exactly one broadcast, carrying the host's package and the SDK's name, marks the
		// install.
		assertEquals(1, sent.size());
		assertEquals(SDK.RECEIVER_ACTION, sent.get(0).getAction());
		assertEquals(activity.getPackageName(), sent.get(0).getStringExtra(SDK.KEY_FROM_PKG));
		assertEquals("mysdk", sent.get(0).getStringExtra(SDK.KEY_TARGET_APPNAME));

		// A second start with the same prefs must not add a broadcast.
		start(activity);
		assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void configSwitchesAreSavedAndReadByTheNextStart() throws Exception {
		// Switches are strings of "0" or "1"; the rates arrive as a string and as a number.
		serve(new JSONObject("{mybanner:'0', myhalfbanner:'1', admobfull:'0', admobfullrate:'0.3',"
				+ " admobbanner:'0', vungle:'0', otheradmob:'other-id', otheradmobrate:0.2}"), 0);
		start(activity);
		final SharedPreferences prefs = prefs(activity);
		// The test takes the saved datazip_name as the sign that the data has been processed.
		await(() -> prefs.contains("datazip_name"));
		assertFalse(prefs.getBoolean(SDK.myBannerTag, true));
		assertTrue(prefs.getBoolean(SDK.myHalfBannerTag, false));
		assertEquals(0.3f, prefs.getFloat(SDK.admobFullRateTag, 0), 0);
		assertEquals("other-id", SDK.otherAdmobId);
		assertEquals(0.2f, SDK.otherAdmobRate, 0.0001);

		// With the server emptied, the next start can only take its switches from the saved prefs.
		files.clear();
		SDK sdk = start(activity);
		assertFalse(SDK.openMyBanner || SDK.openAdmobFull || SDK.openAdmobBanner || sdk.isVungleOpen());
		assertTrue(SDK.openMyFullBanner && SDK.openMyHalfBanner);
	}

	@Test
	public void promotionDataFillsTheListsAndLeavesInstalledGamesOut() throws Exception {
		// An installed game should be left out of the lists.
		install(activity, "com.game.g2");
		serve(new JSONObject(), 3);
		start(activity);
		// With three games served and g2 installed, two remain for the full, banner and more
		// lists; g0 is portrait and g1 landscape, one half image each.
		await(() -> SDK.fullImage.size() == 2 && SDK.bannerImage.size() == 2 && SDK.moreiconImage.size() == 2
				&& SDK.halfImageV.size() == 1 && SDK.halfImageH.size() == 1 && new File(SDK.IMAGE_DIR).list().length == 12);
		assertTrue(new File(activity.getFilesDir(), "g0.al").exists());
		assertEquals("com.game.g1", SDK.halfImageH.get(0).pname);
		assertEquals("com.game.g0", SDK.halfImageV.get(0).pname);
		for (SDK.AppData app : SDK.bannerImage) {
			assertFalse(app.pname.equals("com.game.g2"));
			// Each image is saved under IMAGE_PRE plus its URL's hashCode.
			assertTrue(new File(SDK.IMAGE_PRE + app.icon.hashCode()).exists());
		}
	}

	@Test
	public void missingIndexLeavesTheListsEmpty() throws Exception {
		serve(new JSONObject(), 2);
		// Without the index, the first request is a 404.
		files.remove("url2.json");
		start(activity);
		await(() -> requests.contains("url2.json"));
		// This pause lets any later step run before checking that no config file or list entry
		// appeared.
		Thread.sleep(300);
		assertFalse(new File(activity.getFilesDir(), SDK.CONFIG_FILE).exists());
		assertTrue(SDK.fullImage.isEmpty() && SDK.bannerImage.isEmpty());
	}

	@Test
	public void onlineParameterSetsTheServerAddress() throws Exception {
		files.put("online.json", new JSONObject().put("serve_addr", url("other.json")).toString().getBytes());
		// The online parameters are fetched from the URL named by this system property.
		System.setProperty("umeng.onlineconfig.url", url("online.json"));
		try {
			start(activity);
			await(() -> url("other.json").equals(prefs(activity).getString(SDK.SERVER_ADDR, "")));
			assertEquals(url("other.json"), SDK.JSON_URL);
		} finally {
			// Clearing the property keeps the other tests on the default online source.
			System.clearProperty("umeng.onlineconfig.url");
		}
	}

	@Test
	public void unZipSkipsEntriesOutsideTheDirectory() throws Exception {
		File zip = new File(activity.getCacheDir(), "t.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// One plain entry, one that climbs out of the directory with "..", and one inside a
		// subfolder.
		for (String name : new String[] { "a.al", "../x", "d/b.more" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(1);
		}
		out.close();
		File dir = new File(activity.getCacheDir(), "out");
		// unZip returns the names of the kept entries without their folders, comma-joined; "../x"
		// is skipped.
		assertEquals("a.al,b.more", start(activity).unZip(zip, dir));
		assertTrue(new File(dir, "d/b.more").exists());
		assertFalse(new File(activity.getCacheDir(), "x").exists());
	}

	@Test
	public void savedSwitchesAreReadByTheNextStart() {
		SDK sdk = start(activity);
		SDK.openMyBanner = false;
		SDK.admobRate = 0.25f;
		sdk.saveAdSetting();
		// The static field is set back to true, so only the saved value can make it false again.
		SDK.openMyBanner = true;
		start(activity);
		assertFalse(SDK.openMyBanner);
		assertEquals(0.25f, SDK.admobRate, 0);
	}
}
