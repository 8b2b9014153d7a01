package com.jallerel.mysdk;

import android.app.Activity;

/**
 * The start-up promotion: a full image of a game at random, closed after its duration.
 */
public class FullStartDialog extends PromotionDialog {

	public FullStartDialog(Activity activity) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		SDK.FullImageBanner banner = SDK.fullImage.get(SDK.random(SDK.fullImage.size()));
		content.addView(Util.gameView(activity, banner.imgpath, null, banner.url, this));
		addButton(R.string.close, null);
		content.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, (long) (banner.duration * 1000));
	}
}
