/*
 * Runs the SDK once against a real promotion server and prints, after each game call, the view
 * tree of the game's layout and of the dialog on top. It saves the server address, builds the
 * game's Activity, waits for data, then walks through start, pause, play again, the full ad, the
 * game-over ad and the back key, ending with a tap on Exit. The show helper dismisses each dialog
 * after printing it, so each step starts with none open.
 */
package com.jallerel.mysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallerel.mysdk.SDK;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part: points the SDK at the server given as -Dmysdk.server, starts the game's screen
 * and prints what it shows. Run by the README's example command only.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

	@Test
	public void run() throws Exception {
		String server = System.getProperty("mysdk.server");
		if (server == null) {
			throw new IllegalStateException("give the promotion server as -Dmysdk.server=http://127.0.0.1:8000/url2.json");
		}
		// The address must be in the prefs before the Activity is built, as the SDK reads it at
		// start.
		RuntimeEnvironment.getApplication().getSharedPreferences(SDK.SHARE_FILE, Context.MODE_PRIVATE).edit()
				.putString(SDK.SERVER_ADDR, server).commit();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Waits up to 15 s for a first dialog and at least four banner games, so both pause banner
		// kinds are possible.
		long end = System.currentTimeMillis() + 15000;
		while ((ShadowDialog.getLatestDialog() == null || SDK.bannerImage.size() < 4) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		show("start", game.layout);
		game.sdk.gamePause();
		show("gamePause()", game.layout);
		game.sdk.gameAgain();
		show("gameAgain()", game.layout);
		game.sdk.showFullAd();
		show("showFullAd()", game.layout);
		game.sdk.gameAd();
		show("gameAd()", game.layout);
		// The back key should bring up the exit dialog; the Exit button is found before show
		// closes that dialog.
		game.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> exit = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(exit, "Exit", View.FIND_VIEWS_WITH_TEXT);
		show("back", game.layout);
		// The button's click handler still runs after the dialog is closed, dismissing it again
		// and calling the game's listener.
		exit.get(0).performClick();
		System.out.println("== after Exit: the game is finishing: " + game.isFinishing());
	}

	/** Prints the layout and the dialog on top, if any, and closes that dialog. */
	private static void show(String after, View layout) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== after " + after + ":");
		// The onPresentScreen log marks a shown interstitial; the logs are cleared so later steps
		// do not report it again.
		if (ShadowLog.getLogsForTag(SDK.PACKAGE_NAME).toString().contains("onPresentScreen")) {
			System.out.println("  the interstitial stand-in was shown");
			ShadowLog.clear();
		}
		System.out.print(describe(layout, "  "));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.print("  dialog " + dialog.getClass().getSimpleName() + "\n"
					+ describe(dialog.getWindow().getDecorView().findViewById(android.R.id.content), "    "));
			dialog.dismiss();
		}
	}

	private static String describe(View view, String indent) {
		String text = indent + view.getClass().getSimpleName();
		if (view instanceof TextView) {
			// Newlines become " / " so each view stays on one printed line.
			text += " \"" + ((TextView) view).getText().toString().replace("\n", " / ") + "\"";
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// An image is shown by its drawable's intrinsic size, for example 3x3 for a tiny
			// bitmap.
			text += " " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
					+ ((ImageView) view).getDrawable().getIntrinsicHeight();
		}
		text += "\n";
		// Children are printed below their parent, indented two more spaces per level.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += describe(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
		return text;
	}
}
