package com.jallerel.mysdk;

import android.app.Activity;
import android.widget.TextView;

/**
 * The exit dialog without full images: it asks, and lists the more games.
 */
public class KingExitDialog extends PromotionDialog {

	public KingExitDialog(Activity activity, SDK sdk, OnExitListener listener) {
		super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
		TextView ask = new TextView(activity);
		ask.setText(R.string.exit_ask);
		content.addView(ask);
		for (SDK.AppData app : SDK.moreiconImage) {
			content.addView(Util.gameView(activity, app.icon, app.title, app.url, this));
		}
		addButton(R.string.exit, listener);
		addButton(R.string.cancel, null);
	}
}
