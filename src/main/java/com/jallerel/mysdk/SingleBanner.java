package com.jallerel.mysdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The pause banner: a bar, at the place of the ad banner, with a game at random.
 */
public class SingleBanner {
	private final LinearLayout banner;
	private final int height;

	public SingleBanner(Activity activity) {
		this(activity, 1);
	}

	/**
	 * A bar with count different games side by side.
	 */
	SingleBanner(Activity activity, int count) {
		height = (int) (56 * activity.getResources().getDisplayMetrics().density);
		banner = new LinearLayout(activity);
		banner.setBackgroundColor(Color.rgb(255, 244, 200));
		ArrayList<SDK.AppData> apps = new ArrayList<SDK.AppData>(SDK.bannerImage);
		Collections.shuffle(apps);
		for (SDK.AppData app : apps.subList(0, count)) {
			LinearLayout game = Util.gameView(activity, app.icon,
					count == 1 ? app.title + "\n" + app.desc : app.title, app.url, null);
			if (count > 1) {
				// icon above title, to fit the narrow place
				game.setOrientation(LinearLayout.VERTICAL);
				game.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
			}
			banner.addView(game, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		SDK.setBannerParams(params);
		banner.setLayoutParams(params);
	}

	public View getBanner() {
		return banner;
	}

	public int getHeight() {
		return height;
	}
}
