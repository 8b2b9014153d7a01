package com.jallerel.mysdk;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.List;

/**
 * The game-over promotion: a half image of a game at random, for the screen's orientation.
 */
public class GameAdDialog extends PromotionDialog {

	public GameAdDialog(Activity activity, int orientation) {
		super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
		List<SDK.HalfImageBanner> banners = orientation == Configuration.ORIENTATION_LANDSCAPE ? SDK.halfImageH
				: SDK.halfImageV;
		SDK.HalfImageBanner banner = banners.get(SDK.random(banners.size()));
		content.addView(Util.gameView(activity, banner.imgpath, null, banner.url, this));
		addButton(R.string.close, null);
	}
}
