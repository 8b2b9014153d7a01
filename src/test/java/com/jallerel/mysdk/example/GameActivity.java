/*
 * An example game screen wired to the SDK: it uses a RelativeLayout as its whole content and hands
 * it to the SDK along with banner and interstitial unit ids. It forwards resume, pause and destroy
 * to the SDK, and it sends back presses through sdk.exit, which finishes the activity from the
 * OnExitListener callback.
 */
package com.jallerel.mysdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.jallerel.mysdk.AdBannerType;
import com.jallerel.mysdk.OnExitListener;
import com.jallerel.mysdk.SDK;

/** A game's screen as a game uses the SDK. */
public class GameActivity extends Activity {
	RelativeLayout layout;
	SDK sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new RelativeLayout(this);
		setContentView(layout);
		sdk = new SDK(this, layout);
		sdk.requestAd("banner-unit", "interstitial-unit", AdBannerType.CENTER_BOTTOM);
		sdk.showFullScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// sdk is assigned in onCreate, which Android always runs before onResume, so sdk is not
		// null here.
		sdk.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdk.onDestroy();
	}

	@Override
	public void onBackPressed() {
		sdk.exit(new OnExitListener() {
			@Override
			public void onExit() {
				finish();
			}
		});
	}
}
