package com.jallerel.mysdk;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class Util extends Application {
	/**
	 * Sentinel version code meaning the package is not installed; isGoogleMarketExisted compares
	 * against it.
	 */
	public final static int PACKAGE_NOT_EXISTED = -1;

	private static final String PACKAGE_GOOGLE_MARKET = "com.android.vending";

	/**
	 * A NameNotFoundException is swallowed, so a missing package yields PACKAGE_NOT_EXISTED rather
	 * than an exception.
	 */
	public static int getLocalPackageVerCode(Context context, String package_name) {
		int result = PACKAGE_NOT_EXISTED;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(package_name, 0);
			result = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	public static boolean isGoogleMarketExisted(Context context) {
		return getLocalPackageVerCode(context, PACKAGE_GOOGLE_MARKET) != PACKAGE_NOT_EXISTED;
	}

	public static void invokeURLOnMarket(Context context, String packageName) {
		String urlString = "market://details?id=" + packageName;

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(urlString);
		intent.setData(uri);

		// Lists every activity able to view the market URI, so the Play Store one can be targeted
		// over any other store app.
		List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);

		for (int i = 0; i < activities.size(); i++) {
			ResolveInfo ri = activities.get(i);
			ActivityInfo ai = ri.activityInfo;

			// If no resolved activity belongs to the Play Store package, the loop ends and nothing
			// is started.
			if (ai.packageName.equals(PACKAGE_GOOGLE_MARKET)) {
				ComponentName cn = new ComponentName(ai.packageName, ai.name);

				intent.setComponent(cn);
				context.startActivity(intent);
				break;
			}
		}
	}

	public static void invokeURLOnWeb(Context context, String package_name) {
		String urlString = "https://play.google.com/store/apps/details?id=" + package_name;

		Intent intent = new Intent();
		intent.setData(Uri.parse(urlString));
		intent.setAction(Intent.ACTION_VIEW);
		context.startActivity(intent);
	}
	
	public static void invokeURLByPackageName(Context context, String packageName) {
		if (isGoogleMarketExisted(context)) {
			invokeURLOnMarket(context, packageName);
		} else {
			invokeURLOnWeb(context, packageName);
		}
	}

	public static void invokeURL(Context context, String url){
		// A URL whose query holds id=com.example.game yields com.example.game; without an id
		// parameter the URL is opened as-is.
		String packageName = Uri.parse(url).getQueryParameter("id");

		if (packageName == null) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else if (isGoogleMarketExisted(context)) {
			invokeURLOnMarket(context, packageName);
		} else {
			invokeURLOnWeb(context, packageName);
		}
	}

	/**
	 * A game's image, with its text when there is one. A tap opens its store page and closes the dialog
	 * that shows it, if any.
	 */
	static LinearLayout gameView(final Context context, String image, String text, final String url, final Dialog dialog) {
		LinearLayout game = new LinearLayout(context);
		game.setGravity(Gravity.CENTER);
		ImageView imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		// The cached bitmap is looked up under IMAGE_PRE followed by the image string's hashCode.
		imageView.setImageBitmap(SDK.getBitMap(SDK.IMAGE_PRE + image.hashCode()));
		game.addView(imageView);
		if (text != null) {
			TextView textView = new TextView(context);
			textView.setTextColor(Color.BLACK);
			textView.setText(text);
			game.addView(textView);
		}
		game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invokeURL(context, url);
				// The store page is requested before the dialog is dismissed; dialog is null when
				// the tile is not inside one.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		return game;
	}
}
