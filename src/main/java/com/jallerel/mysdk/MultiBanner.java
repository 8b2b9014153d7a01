package com.jallerel.mysdk;

import android.app.Activity;

/**
 * The pause banner with four different games side by side.
 */
public class MultiBanner extends SingleBanner {

	public MultiBanner(Activity activity) {
		super(activity, 4);
	}
}
