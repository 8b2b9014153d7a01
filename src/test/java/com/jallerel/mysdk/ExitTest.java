/*
 * Checks the exit flow and store links: which exit dialog appears, that only its exit button
 * reaches the game's listener, that the more-games list can be read while entries are still being
 * added, and how a store page opens with and without a Play app. Dialogs are found as the latest
 * shown one, and buttons by their text.
 */
package com.jallerel.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Exit, and a game's store page. */
public class ExitTest extends Fixture {
	/**
	 * Counts the listener's calls; each test expects 0 or 1.
	 */
	final AtomicInteger exits = new AtomicInteger();
	final OnExitListener listener = () -> exits.incrementAndGet();

	private PromotionDialog exit(SDK sdk) {
		sdk.exit(listener);
		return (PromotionDialog) ShadowDialog.getLatestDialog();
	}

	/** Clicks the dialog's button with that text. */
	private static void click(PromotionDialog dialog, int text) {
		// The content's parent is the dialog's vertical layout, whose child 1 is the button row.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.content.getParent()).getChildAt(1);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Text is matched against the resource string, as addButton sets it from the resource
			// id.
			if (((TextView) buttons.getChildAt(i)).getText().equals(dialog.getContext().getString(text))) {
				buttons.getChildAt(i).performClick();
			}
		}
		// Every button closes the dialog, so it must be gone after the click.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitShowsAFullImageAndOnlyTheExitButtonCallsTheListener() throws Exception {
		SDK sdk = load(activity, 1);
		PromotionDialog dialog = exit(sdk);
		assertTrue(dialog instanceof FullExitDialog);
		// Cancel has no listener, so the count stays 0.
		click(dialog, R.string.cancel);
		assertEquals(0, exits.get());
		click(exit(sdk), R.string.exit);
		assertEquals(1, exits.get());
	}

	@Test
	public void exitWithoutFullImagesAsksAndListsTheMoreGames() throws Exception {
		SDK sdk = load(activity, 2);
		// Without full images, exit shows the dialog that lists the more games.
		SDK.fullImage.clear();
		PromotionDialog dialog = exit(sdk);
		assertTrue(dialog instanceof KingExitDialog);
		// Child 0 is the question text; children 1 and 2 are the two games.
		assertEquals(3, dialog.content.getChildCount());
		dialog.content.getChildAt(2).performClick();
		// Child 2 is the second game, at index 1 in the list.
		assertEquals(SDK.moreiconImage.get(1).url, shadowOf(activity).getNextStartedActivity().getDataString());
		click(exit(sdk), R.string.exit);
		assertEquals(1, exits.get());
	}

	/**
	 * A background thread adds 200 entries through saveImage while the main thread keeps building
	 * dialogs that walk the same list; the test expects no exception and all 200 entries.
	 */
	@Test
	public void exitDialogListsTheMoreGamesWhileTheirImagesStillArrive() throws Exception {
		final SDK sdk = start(activity);
		new File(SDK.IMAGE_DIR).mkdirs();
		Thread downloads = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				try {
					String icon = url("icon" + i);
					// The icon file is created first, under the name saveImage looks for.
					new File(SDK.IMAGE_PRE + icon.hashCode()).createNewFile();
					sdk.saveImage(new JSONObject().put("package", "p" + i).put("icon", icon).put("url", icon)
							.put("name", "n").put("desc", "d"), SDK.MORE);
					// The short sleeps spread the additions across many dialog builds.
					Thread.sleep(5);
				} catch (Exception e) {
				}
			}
		});
		downloads.start();
		while (downloads.isAlive()) {
			new KingExitDialog(activity, sdk, listener);
		}
		assertEquals(200, SDK.moreiconImage.size());
	}

	@Test
	public void storePageOpensInGooglePlayWhenItIsThereElseOnTheWeb() {
		// With no Play app, the hl parameter is dropped and the intent names no component.
		Util.invokeURL(activity, "https://play.google.com/store/apps/details?id=com.game.a&hl=en");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.game.a", web.getDataString());
		assertNull(web.getComponent());
		Util.invokeURL(activity, "https://example.com/a.apk");
		assertEquals("https://example.com/a.apk", shadowOf(activity).getNextStartedActivity().getDataString());

		// Installing the Play app and registering its details activity for the market URI should
		// make the next link use it.
		install(activity, "com.android.vending");
		ResolveInfo play = new ResolveInfo();
		play.activityInfo = new ActivityInfo();
		play.activityInfo.packageName = "com.android.vending";
		play.activityInfo.name = "com.android.vending.Details";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.game.a")), play);
		Util.invokeURLByPackageName(activity, "com.game.a");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.game.a", market.getDataString());
		// The market intent is aimed at that activity.
		assertEquals("com.android.vending.Details", market.getComponent().getClassName());
	}
}
