/*
 * Checks the pause banner that gamePause places in the layout: one game with title and description
 * when fewer than four games are known, otherwise one game or four distinct ones, each icon
 * opening its own game, and nothing when there are no games or the switch is off.
 */
package com.jallerel.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** The pause banner. */
public class BannerTest extends Fixture {

	@Before
	public void setType() {
		// Fixture resets the banner type to null, so each test sets one first.
		SDK.mType = AdBannerType.CENTER_TOP;
	}

	/** Pauses the game and gives the banner that the layout then holds. */
	private static ViewGroup pause(SDK sdk) {
		sdk.gamePause();
		assertTrue(sdk.mLayout.getChildAt(0).getAnimation() instanceof RotateAnimation);
		return (ViewGroup) sdk.mLayout.getChildAt(0);
	}

	private static String title(ViewGroup banner, int game) {
		// Child 1 of a game view is its title text; child 0 is the icon.
		return ((TextView) ((ViewGroup) banner.getChildAt(game)).getChildAt(1)).getText().toString();
	}

	@Test
	public void fewerThanFourGamesGiveASingleBanner() throws Exception {
		// Three games are fewer than the four a multi banner needs; each of five pauses expects
		// one game reading "Game n", newline, "About n".
		SDK sdk = load(activity, 3);
		for (int i = 0; i < 5; i++) {
			ViewGroup banner = pause(sdk);
			assertEquals(1, banner.getChildCount());
			assertTrue(title(banner, 0).matches("Game \\d\nAbout \\d"));
		}
	}

	@Test
	public void fourGamesGiveASingleOrAMultiBannerOfDifferentGames() throws Exception {
		SDK sdk = load(activity, 5);
		Set<Integer> sizes = new HashSet<Integer>();
		// The banner kind is chosen at random, so 30 pauses are taken to see both sizes.
		for (int i = 0; i < 30; i++) {
			ViewGroup banner = pause(sdk);
			sizes.add(banner.getChildCount());
			Set<String> titles = new HashSet<String>();
			for (int j = 0; j < banner.getChildCount(); j++) {
				titles.add(title(banner, j));
			}
			// Distinct titles equal to the child count mean no game repeats within a banner.
			assertEquals(banner.getChildCount(), titles.size());
		}
		assertEquals("[1, 4]", sizes.toString());
	}

	@Test
	public void aTapOnAMultiBannerIconOpensThatGame() throws Exception {
		load(activity, 4);
		ViewGroup banner = (ViewGroup) new MultiBanner(activity).getBanner();
		for (int j = 0; j < 4; j++) {
			banner.getChildAt(j).performClick();
			String game = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("id");
			// The number in the title must match the package's trailing number, so each icon opens
			// its own game.
			assertEquals(title(banner, j), "Game " + game.substring("com.game.g".length()));
		}
	}

	@Test
	public void nothingShowsWhenTheBannerIsOffOrThereAreNoGames() throws Exception {
		SDK sdk = start(activity);
		sdk.gamePause();
		assertEquals(0, sdk.mLayout.getChildCount());
		// This time games exist, but the banner switch is turned off.
		load(activity, 1);
		SDK.openMyBanner = false;
		sdk.gamePause();
		assertEquals(0, sdk.mLayout.getChildCount());
	}
}
