package com.jallerel.mysdk;

import android.app.Activity;

/**
 * The exit dialog with a full image of a game at random.
 */
public class FullExitDialog extends PromotionDialog {

	public FullExitDialog(Activity activity, SDK sdk, OnExitListener listener) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		SDK.FullImageBanner banner = SDK.fullImage.get(SDK.random(SDK.fullImage.size()));
		content.addView(Util.gameView(activity, banner.imgpath, null, banner.url, this));
		addButton(R.string.exit, listener);
		addButton(R.string.cancel, null);
	}
}
