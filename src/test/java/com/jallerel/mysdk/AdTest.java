/*
 * Drives the SDK's ad paths under Robolectric against Fixture's local server: banner placement and
 * lifecycle, interstitial versus promotion choice, the half-image game-over ad for each
 * orientation, the timed start-up image, and the return from pause banner to ad banner. Each test
 * starts an SDK through Fixture, waits on a condition while the main looper runs, then inspects
 * the layout, the logs or the latest dialog.
 */
package com.jallerel.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Ad banner, interstitials, start-up promotion, game-over ad, back to the game. */
public class AdTest extends Fixture {

	@Test
	public void requestAdPlacesTheBannerAtItsTypeUnlessItIsOff() throws Exception {
		// With a second ad id set, the test also waits for that second request to succeed.
		SDK.otherAdmobId = "other-id";
		SDK sdk = start(activity);
		sdk.requestAd("banner-id", "full-id", AdBannerType.RIGHT_TOP);
		await(() -> sdk.fullAdRequestSuccess && sdk.otherAdRequestSuccess);
		// getRules is indexed by rule; a nonzero entry means the rule is set.
		int[] rules = ((RelativeLayout.LayoutParams) sdk.mLayout.getChildAt(0).getLayoutParams()).getRules();
		assertTrue(sdk.mLayout.getChildAt(0) instanceof AdView);
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0 && rules[RelativeLayout.ALIGN_PARENT_TOP] != 0);
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		sdk.onPause();
		sdk.onResume();
		sdk.onDestroy();
		String logs = ShadowLog.getLogsForTag("AdView").toString() + ShadowLog.getLogsForTag("MobclickAgent");
		// (?s) lets .* cross newlines; the pattern requires pause, resume and destroy on the ad
		// view, in that order, before the two lifecycle calls logged under the second tag.
		assertTrue(logs, logs.matches("(?s).*'pause'.*'resume'.*'destroy'.*'onPause .*'onResume .*"));

		// The saved switch is read by the next start, after which requestAd adds no view.
		prefs(activity).edit().putBoolean(SDK.admobBanner, false).commit();
		SDK off = start(activity);
		off.requestAd("banner-id", "full-id", AdBannerType.CENTER_BOTTOM);
		assertEquals(0, off.mLayout.getChildCount());
	}

	@Test
	public void showFullAdShowsTheLoadedInterstitialByRate() throws Exception {
		SDK sdk = start(activity);
		sdk.requestAd("banner-id", "full-id", AdBannerType.CENTER_BOTTOM);
		await(() -> sdk.fullAdRequestSuccess);
		// With a rate of 1 the test expects the loaded interstitial and no promotion dialog.
		SDK.admobRate = 1;
		sdk.showFullAd();
		assertTrue(ShadowLog.getLogsForTag(SDK.PACKAGE_NAME).toString().contains("onPresentScreen"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void gameAdShowsAHalfImageForTheOrientation() throws Exception {
		load(activity, 2);
		// From here the server answers 404 to every path, so the starts inside shownGame fetch no
		// new data.
		files.clear();
		// Game 0 has orientation 0 (even index) and is the portrait half image; game 1 is the
		// landscape one.
		assertEquals("com.game.g0", shownGame(activity));
		// A new Activity built after this qualifier change reports landscape.
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals("com.game.g1", shownGame(Robolectric.buildActivity(Activity.class).setup().get()));
	}

	/** Shows the game-over ad with admobRate 0, taps its image and gives the game whose store page opens. */
	private String shownGame(Activity activity) {
		SDK sdk = start(activity);
		// A rate of 0 makes showFullAd show the GameAdDialog instead of an interstitial.
		SDK.admobRate = 0;
		sdk.showFullAd();
		GameAdDialog dialog = (GameAdDialog) ShadowDialog.getLatestDialog();
		dialog.content.getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
		// The store URL's id query parameter is the game's package name.
		return shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("id");
	}

	@Test
	public void showFullScreenShowsAFullImageThatOpensTheStore() throws Exception {
		SDK sdk = load(activity, 1);
		sdk.showFullScreen();
		await(() -> ShadowDialog.getLatestDialog() instanceof FullStartDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((FullStartDialog) dialog).content.getChildAt(0).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.game.g0",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());

		sdk.showFullScreen();
		// The first dialog stays the latest until the new one is built, so this waits for a
		// different object.
		await(() -> ShadowDialog.getLatestDialog() != dialog);
		// The served duration is "3", so the dialog closes 3000 ms after it is built: open at 2900
		// ms, closed by 3100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void gameAgainPutsTheAdBannerBackInPlaceOfThePauseBanner() throws Exception {
		SDK sdk = load(activity, 1);
		sdk.requestAd("banner-id", "full-id", AdBannerType.CENTER_BOTTOM);
		sdk.gamePause();
		assertFalse(sdk.mLayout.getChildAt(0) instanceof AdView);
		sdk.gameAgain();
		assertEquals(1, sdk.mLayout.getChildCount());
		// The restored child must be the same AdView object, not a new one.
		assertEquals(sdk.adView, sdk.mLayout.getChildAt(0));
	}
}
