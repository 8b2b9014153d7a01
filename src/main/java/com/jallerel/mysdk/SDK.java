/*
 * Drives a game's ad layer. The constructor loads on/off switches from the "mysdk_recored"
 * preferences into static fields, then init starts a background thread that fetches a JSON index
 * from JSON_URL, downloads config.json, writes its switches back to preferences, unpacks a zip of
 * entry files and passes config.json to downloadimg. startDownload reads each entry file; for
 * every image not yet on external storage, fetchImg downloads it on its own thread and then
 * saveImage records the entry in one of the static CopyOnWriteArrayLists. The show methods only
 * read those lists and switches, and post to the UI thread before touching views.
 */
package com.jallerel.mysdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDK {

	/**
	 * Extra keys for the broadcast sent by setUUID, plus the preference key under which setUUID
	 * stores the first-run time.
	 */
	static final String KEY_RECEIVE_NOTIFY = "receive_notify";
	static final String KEY_FROM_PKG = "from_package";
	static final String KEY_INSTALL_TIME = "installTime";
	static final String KEY_TARGET_PKG = "target_package";
	static final String KEY_TARGET_APPNAME = "target_appname";
	public static final String RECEIVER_ACTION = "com.jallerel.appinstalled";
	/**
	 * Set true by the matching interstitial listener when an ad loads, and false on failure or
	 * close; showFullAd only calls show() on an interstitial whose flag is true, so before
	 * requestAd both stay false and showFullAd falls back to gameAd.
	 */
	boolean otherAdRequestSuccess;
	boolean fullAdRequestSuccess;

	public static final String CONFIG_FILE = "config.json";
	public static final String FIELD_ZIPFILE = "zipfile";

	/**
	 * A config value switches a feature on only when it equals "1" exactly; any other string,
	 * including "0" or "true", stores false.
	 */
	public static final String OPEN = "1";

	/**
	 * Type codes given to fetchImg, getImageUrl and saveImage; they pick the JSON field that holds
	 * the image URL and the list the entry is added to.
	 */
	public static final int FULL = 0;
	public static final int HALF = 1;
	public static final int BANNER = 2;
	public static final int MORE = 3;

	/**
	 * Used as the index address when no SERVER_ADDR has been stored yet.
	 */
	final static String default_url = "http://203.0.113.50/app/url2.json";
	public final static String SERVER_ADDR = "server_addr";
	public final static String SHARE_FILE = "mysdk_recored";
	/**
	 * Loaded from preferences in the constructor and replaced by the online config listener; init
	 * reads it when its thread starts.
	 */
	public static String JSON_URL;
	/**
	 * Assigned by requestAd before setBannerParams runs; switching on a null enum throws
	 * NullPointerException, so setBannerParams needs it set first.
	 */
	public static AdBannerType mType;

	// 配置
	public static boolean openMyBanner;
	public static boolean openMyFullBanner;
	public static boolean openMyHalfBanner;

	/**
	 * Threshold compared with Math.random() in showFullAd; with the default 0.8, about 80 percent
	 * of calls try an interstitial and the rest go to gameAd.
	 */
	public static float admobRate;
	public static boolean openAdmobFull;
	public final static String admobFullRateTag = "admobfullrate";
	public final static String admobFullTag = "admobfull";

	public static boolean openAdmobBanner;
	public final static String admobBanner = "admobbanner";

	public static boolean openVungle;
	public final static String vungleAd = "vungle";

	/**
	 * Set only by init from config.json and never persisted, so both stay at null and 0 until a
	 * config fetch succeeds in this process.
	 */
	public static String otherAdmobId;
	public static float otherAdmobRate;
	public final static String otherAdmobIdTag = "otheradmob";
	public final static String otherAdmobRateTag = "otheradmobrate";

	// banner开关
	public final static String myBannerTag = "mybanner";
	public final static String myFullBannerTag = "myfullbanner";
	public final static String myHalfBannerTag = "myhalfbanner";

	// config end;
	Activity mActivity;
	RelativeLayout mLayout;
	AdView adView;
	Application application;

	InterstitialAd interstitialAd;
	InterstitialAd otherInterstitialAd;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	/**
	 * Downloaded images are named IMAGE_PRE plus the hashCode of their URL; a URL whose hashCode
	 * is -123 is stored as ".../gameimg/image-123".
	 */
	public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/gameimg/";
	public static final String IMAGE_PRE = IMAGE_DIR + "image";

	public static String PACKAGE_NAME;

	/**
	 * Filled by the synchronized save* methods from download threads and read from the UI thread;
	 * CopyOnWriteArrayList lets those reads iterate while writers add or replace entries.
	 */
	public static CopyOnWriteArrayList<FullImageBanner> fullImage = new CopyOnWriteArrayList<FullImageBanner>();
	public static CopyOnWriteArrayList<HalfImageBanner> halfImageH = new CopyOnWriteArrayList<HalfImageBanner>();
	public static CopyOnWriteArrayList<HalfImageBanner> halfImageV = new CopyOnWriteArrayList<HalfImageBanner>();
	public static CopyOnWriteArrayList<AppData> bannerImage = new CopyOnWriteArrayList<AppData>();
	public static CopyOnWriteArrayList<AppData> moreiconImage = new CopyOnWriteArrayList<AppData>();

	final boolean myAdDefault = true;

	/**
	 * Entry file names taken from config.json "items", split by suffix; getFilesName skips names
	 * already present, so repeated downloadimg calls do not duplicate them.
	 */
	ArrayList<String> mybannerFile = new ArrayList<String>();
	ArrayList<String> moreiconFile = new ArrayList<String>();

	/**
	 * 构造方法
	 */
	public SDK(Activity activity, RelativeLayout rlayout) {
		super();
		mActivity = activity;
		mLayout = rlayout;
		application = mActivity.getApplication();
		LOGI("" + PACKAGE_NAME);
		// PACKAGE_NAME is also the log tag used by LOGI and LOGE.
		PACKAGE_NAME = activity.getPackageName();
		interstitialAd = null;
		otherInterstitialAd = null;
		fullAdRequestSuccess = false;
		otherAdRequestSuccess = false;
		// Each switch falls back to true when no value is stored, so every ad kind starts enabled
		// on a first run.
		sharedPreferences = mActivity.getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		openMyBanner = sharedPreferences.getBoolean(myBannerTag, myAdDefault);
		openMyFullBanner = sharedPreferences.getBoolean(myFullBannerTag, myAdDefault);
		openMyHalfBanner = sharedPreferences.getBoolean(myHalfBannerTag, myAdDefault);
		openAdmobFull = sharedPreferences.getBoolean(admobFullTag, true);
		admobRate = sharedPreferences.getFloat(admobFullRateTag, 0.8f);
		openAdmobBanner = sharedPreferences.getBoolean(admobBanner, true);
		openVungle = sharedPreferences.getBoolean(vungleAd, true);
		// setUUID reads sharedPreferences, editor and PACKAGE_NAME, so it has to run after they
		// are assigned above.
		setUUID();
		JSON_URL = sharedPreferences.getString(SERVER_ADDR, default_url);
		MobclickAgent.updateOnlineConfig(mActivity);
		// When the online "serve_addr" is non-empty and differs from the current address, it is
		// stored and used by any later read of JSON_URL, including the next construction.
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			@Override
			public void onDataReceived(JSONObject data) {
				String mAddr = MobclickAgent.getConfigParams(mActivity, "serve_addr");
				if (("").equals(mAddr) || mAddr.equals(JSON_URL)) {
					return;
				} else {
					editor.putString(SERVER_ADDR, mAddr).commit();
					JSON_URL = mAddr;

				}
			}
		});
		init();
		// Analytics treats a return within 60 seconds of leaving as the same session.
		MobclickAgent.setSessionContinueMillis(60 * 1000);
	}

	public boolean isVungleOpen() {
		return openVungle;
	}

	/**
	 * Persists the current static switches so changes made by the caller survive the next
	 * construction; openVungle is not written here.
	 */
	public void saveAdSetting() {
		editor.putBoolean(myBannerTag, openMyBanner);
		editor.putBoolean(myFullBannerTag, openMyFullBanner);
		editor.putBoolean(myHalfBannerTag, openMyHalfBanner);
		editor.putBoolean(admobFullTag, openAdmobFull);
		editor.putFloat(admobFullRateTag, admobRate);
		editor.putBoolean(admobBanner, openAdmobBanner);
		editor.commit();
	}

	public void init() {
		// All network and file work runs off the UI thread; a null index result or any
		// JSONException ends the run with nothing further done.
		Thread nThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HTTPUtil.getResult(JSON_URL);
				if (result == null) {
					return;
				}
				JSONObject jObject;
				try {
					jObject = new JSONObject(result);
					String config = jObject.getString(CONFIG_FILE);
					// Overwrites the previous config.json in the app's files directory; if the
					// download fails, none of the steps below run.
					boolean bret = HTTPUtil.download(config, new File(application.getFilesDir(), CONFIG_FILE));
					if (bret) {
						File configFile = new File(application.getFilesDir(), CONFIG_FILE);
						JSONObject j = new JSONObject(getFileContent(configFile));
						LOGI("config:" + j);

						// banner config
						if (j.has(myBannerTag)) {
							String mybanner = j.getString(myBannerTag).trim();
							if (mybanner != null) {
								// These puts change preferences only; the static switches keep
								// their current values until the next SDK construction reads them.
								editor.putBoolean(myBannerTag, OPEN.equals(mybanner));
							}
						}
						// full banner
						if (j.has(myFullBannerTag)) {
							String myFullBanner = j.getString(myFullBannerTag);
							if (myFullBanner != null) {
								editor.putBoolean(myFullBannerTag, OPEN.equals(myFullBanner));
							}
						}
						// half banner
						if (j.has(myHalfBannerTag)) {
							String myhalfBanner = j.getString(myHalfBannerTag);
							if (myhalfBanner != null) {
								editor.putBoolean(myHalfBannerTag, OPEN.equals(myhalfBanner));
							}
						}
						if (j.has(admobFullTag)) {
							String adfull = j.getString(admobFullTag);
							if (adfull != null) {
								editor.putBoolean(admobFullTag, OPEN.equals(adfull));
							}
						}
						if (j.has(admobFullRateTag)) {
							String adrate = j.getString(admobFullRateTag);
							// A rate that does not parse as a float leaves the stored rate
							// unchanged.
							try {
								float fValue = Float.valueOf(adrate);
								editor.putFloat(admobFullRateTag, fValue);
							} catch (Exception e) {
							}
						}
						if (j.has(admobBanner)) {
							String adbanner = j.getString(admobBanner);
							if (adbanner != null) {
								editor.putBoolean(admobBanner, OPEN.equals(adbanner));
							}
						}
						if (j.has(vungleAd)) {
							String vungle = j.getString(vungleAd);
							if (vungle != null) {
								editor.putBoolean(vungleAd, OPEN.equals(vungle));
							}
						}
						// Unlike the switches above, these two go straight into the static fields
						// and take effect at once, which initOtherAdmob depends on.
						if (j.has(otherAdmobIdTag)) {
							otherAdmobId = j.getString(otherAdmobIdTag);
						}
						if (j.has(otherAdmobRateTag)) {
							otherAdmobRate = (float) j.getDouble(otherAdmobRateTag);
						}
						editor.commit();

						// unpack the entry files that config.json names
						String zipUrl = jObject.getString(FIELD_ZIPFILE);
						String zipName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1);
						File zipFile = new File(application.getFilesDir(), zipName);
						// The download is skipped only when the name matches the recorded one and
						// every recorded extracted file still exists. On a first run the recorded
						// name defaults to "app.zip" and the file list is empty, so isFilesExist
						// is false and the zip is fetched.
						if (!(zipName.equals(getZipName()) && isFilesExist()) && HTTPUtil.download(zipUrl, zipFile)) {
							setZipFile(unZip(zipFile, application.getFilesDir()));
							// The name is recorded even when unZip returned an empty list;
							// isFilesExist is then false, so the next run downloads again.
							setZipName(zipName);
						}

						// update banner images;
						downloadimg(configFile);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		nThread.start();
	}

	public void showFullScreen() {
		// Polls every 500 ms, at sleepTime 0, 500 … 4500, for ten checks in about five seconds,
		// waiting for init's downloads to fill fullImage. It shows one FullStartDialog as soon as
		// an entry exists. The loop also ends early once openMyFullBanner is false.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int sleepTime = 0;
				while (sleepTime < 5 * 1000 && openMyFullBanner) {
					LOGI("sleep Time=" + sleepTime);
					if (fullImage.size() > 0) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Dialog fullAdDialog = new FullStartDialog(mActivity);
								fullAdDialog.show();
							}
						});
						return;
					}
					sleepTime += 500;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		});
		thread.start();
	}

	public void onResume() {
		// The AdView exists only after requestAd, hence the null checks in the three lifecycle
		// methods.
		if (adView != null)
			adView.resume();
		MobclickAgent.onResume(mActivity);
	}

	public void onPause() {
		if (adView != null)
			adView.pause();
		MobclickAgent.onPause(mActivity);
	}

	public void onDestroy() {
		if (adView != null)
			adView.destroy();
	}

	public void gamePause() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Nothing is shown until at least one banner entry has its image on disk.
				if (bannerImage.size() == 0 || !openMyBanner) {
					return;
				}
				// With fewer than four entries only the single banner is used; with four or more,
				// random(2) picks single or multi with equal odds.
				if (bannerImage.size() < 4) {
					showSingleBanner();
				} else if (bannerImage.size() >= 4) {
					int n = random(2);
					if (n == 0) {
						showSingleBanner();
					} else {
						showMultiBanner();
					}
				}
			}
		});
	}

	public void gameAgain() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removes the self-made banners placed by gamePause and puts the AdView back when
				// that switch is on.
				mLayout.removeAllViews();
				if (openAdmobBanner && adView != null) {
					mLayout.addView(adView);
				}
			}
		});

	}

	public void requestAd(final String bannerId, final String fullId, AdBannerType type) {
		// Builds and attaches views directly without runOnUiThread, so it has to be called on the
		// UI thread.
		adView = new AdView(mActivity);
		adView.setAdUnitId(bannerId);
		adView.setAdSize(AdSize.BANNER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// mType must be stored before setBannerParams reads it.
		mType = type;
		setBannerParams(params);
		adView.setLayoutParams(params);
		// The banner is requested even when openAdmobBanner is false; it is only attached to the
		// layout when the switch is on.
		adView.loadAd(new AdRequest.Builder().build());
		if (openAdmobBanner)
			mLayout.addView(adView);

		interstitialAd = new InterstitialAd(mActivity);
		interstitialAd.setAdUnitId(fullId);
		interstitialAd.loadAd(new AdRequest.Builder().build());
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				fullAdRequestSuccess = true;
				LOGI("onreceivedAd");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				fullAdRequestSuccess = false;
				LOGI("onFailedToReceiveAd");
			}

			@Override
			public void onAdOpened() {
				LOGI("onPresentScreen");
			}

			@Override
			public void onAdClosed() {
				LOGI("onDismissScreen");
				// Clearing the flag and requesting a new ad means the next showFullAd shows the
				// interstitial only after a fresh load.
				fullAdRequestSuccess = false;
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}

			@Override
			public void onAdLeftApplication() {
				LOGI("onLeaveApplication");
			}
		});
		// otherAdmobId is set by init's background thread, so if that has not finished yet, this
		// call creates no second interstitial.
		initOtherAdmob();
	}

	public void initOtherAdmob() {
		if (otherAdmobId != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					otherInterstitialAd = new InterstitialAd(mActivity);
					otherInterstitialAd.setAdUnitId(otherAdmobId);
					otherInterstitialAd.loadAd(new AdRequest.Builder().build());
					otherInterstitialAd.setAdListener(new AdListener() {

						@Override
						public void onAdLoaded() {
							otherAdRequestSuccess = true;
							LOGI("onreceivedAd");
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							otherAdRequestSuccess = false;
							LOGI("onFailedToReceiveAd");
						}

						@Override
						public void onAdOpened() {
							LOGI("onPresentScreen");
						}

						@Override
						public void onAdClosed() {
							LOGI("onDismissScreen");
							otherAdRequestSuccess = false;
							otherInterstitialAd.loadAd(new AdRequest.Builder().build());
						}

						@Override
						public void onAdLeftApplication() {
							LOGI("onLeaveApplication");
						}
					});
				}
			});
		}
	}

	public static void setBannerParams(RelativeLayout.LayoutParams params) {
		// The default case places the banner the same way as CENTER_BOTTOM.
		switch (mType) {
		case LEFT_TOP:
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;
		case LEFT_BOTTOM:
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		case RIGHT_TOP:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;
		case RIGHT_BOTTOM:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		case CENTER_TOP:
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;

		case CENTER_BOTTOM:
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		default:
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		}
	}

	public void showFullAd() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (openAdmobFull) {
					// One random value decides both thresholds. With admobRate 0.8 and
					// otherAdmobRate 0.3: 0.2 tries the second interstitial, then the main one,
					// then gameAd; 0.5 tries the main one, then gameAd; 0.9 goes straight to
					// gameAd. The second interstitial's share is therefore the smaller of the two
					// rates.
					float value = (float) Math.random();
					LOGI("showFullAd:value=" + value + " admodFullRate=" + admobRate + " otherrate" + otherAdmobRate);
					if (value < admobRate) {
						if (otherAdmobId != null && value < otherAdmobRate && otherAdRequestSuccess) {
							otherInterstitialAd.show();
						} else if (fullAdRequestSuccess) {
							interstitialAd.show();
						} else {
							gameAd();
						}
					} else {
						gameAd();
					}
				} else {
					gameAd();
				}
			}
		});
	}

	public void gameAd() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (openMyHalfBanner) {
					boolean showGameAd = false;
					// The list is chosen by the current screen orientation; for any orientation
					// other than landscape or portrait, nothing is shown.
					int orientation = mActivity.getResources().getConfiguration().orientation;
					switch (orientation) {
					case Configuration.ORIENTATION_LANDSCAPE:
						if (halfImageH.size() > 0) {
							showGameAd = true;
						}
						break;
					case Configuration.ORIENTATION_PORTRAIT:
						if (halfImageV.size() > 0) {
							showGameAd = true;
						}
						break;
					}
					if (showGameAd) {
						GameAdDialog gameAdDialog = new GameAdDialog(mActivity, orientation);
						gameAdDialog.show();
					}
				}
			}
		});

	}

	public void exit(final OnExitListener listener) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The exit dialog shows full images when any are registered, otherwise the other
				// dialog; both get this SDK and the listener.
				if (fullImage.size() > 0) {
					FullExitDialog exitDialog = new FullExitDialog(mActivity, SDK.this, listener);
					exitDialog.show();
				} else {
					KingExitDialog dialog = new KingExitDialog(mActivity, SDK.this, listener);
					dialog.show();
				}
			}
		});
	}

	public void showSingleBanner() {
		// Called from gamePause's UI runnable; removeAllViews also detaches the AdView, which
		// gameAgain later restores.
		final SingleBanner singleBanner = new SingleBanner(mActivity);
		mLayout.removeAllViews();
		mLayout.addView(singleBanner.getBanner());
		RotateAnimation rotateAnim = new RotateAnimation(0, singleBanner.getHeight() / 2, true);
		rotateAnim.setFillAfter(true);
		singleBanner.getBanner().startAnimation(rotateAnim);
	}

	public void showMultiBanner() {
		final MultiBanner multiBanner = new MultiBanner(mActivity);
		mLayout.removeAllViews();
		mLayout.addView(multiBanner.getBanner());
		RotateAnimation rotateAnim = new RotateAnimation(0, multiBanner.getHeight() / 2, true);
		rotateAnim.setFillAfter(true);
		multiBanner.getBanner().startAnimation(rotateAnim);
	}

	/**
	 * 获取某范围内的随机数
	 * 
	 * @param max
	 *            上限（不含）
	 * @return n, n>=0 && n<max
	 */
	public static int random(int max) {
		// A new Random is made on each call; max must be positive, or nextInt throws
		// IllegalArgumentException.
		Random rand = new Random();
		return rand.nextInt(max);
	}

	public void downloadimg(File file) {
		// The file is config.json; any failure while parsing or scanning entries is printed and
		// dropped.
		try {
			JSONObject j = new JSONObject(getFileContent(file));
			LOGI("download" + j);
			getFilesName(j);
			startDownload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取文件内容
	 */
	public String getFileContent(File file) {
		// Lines are joined without separators; on any read error an empty string is returned,
		// which makes callers' new JSONObject(content) throw JSONException.
		String content = "";
		try {
			BufferedReader rd = new BufferedReader(new FileReader(file));
			String line;
			StringBuilder builder = new StringBuilder();
			while ((line = rd.readLine()) != null) {
				builder.append(line);
			}
			rd.close();
			content = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	public void getFilesName(JSONObject object) {
		// The suffix is the text after the last dot, compared ignoring case: "game1.AL" goes to
		// mybannerFile. A name with no dot is taken whole, so a file named just "more" also
		// matches.
		try {
			if (object != null) {
				JSONArray jArray = object.getJSONArray("items");
				for (int i = 0; i < jArray.length(); i++) {
					String fileName = jArray.getJSONObject(i).getString("filename").trim();
					String after_fix = fileName.substring(fileName.lastIndexOf(".") + 1);
					if (after_fix.equalsIgnoreCase("al")) {
						if (!mybannerFile.contains(fileName)) {
							mybannerFile.add(fileName);
						}
					} else if (after_fix.equalsIgnoreCase("more")) {
						if (!moreiconFile.contains(fileName)) {
							moreiconFile.add(fileName);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void startDownload() {
		// Each save* call returns true when its image is not on disk yet; fetchImg then downloads
		// it and calls the same save* again, so an entry enters a list only once its image file
		// exists.
		boolean download;
		JSONObject jObject = null;
		LOGI("startdownload");
		File imgdir = new File(IMAGE_DIR);
		if (!imgdir.exists()) {
			imgdir.mkdirs();
		}
		// Banner entry files may carry any mix of a full image, a half image and an icon, and each
		// kind is handled on its own.
		for (int i = 0; i < mybannerFile.size(); i++) {
			File file = new File(application.getFilesDir(), mybannerFile.get(i));
			String content = getFileContent(file);
			try {
				jObject = new JSONObject(content);
				if (jObject != null) {
					// 下载全图
					if (jObject.has("fullimg")) {
						download = saveFullImage(jObject);
						if (download) {
							fetchImg(jObject, FULL);
						}
					}
					if (jObject.has("halfimg")) {
						download = saveHalfImage(jObject);
						if (download) {
							fetchImg(jObject, HALF);
						}
					}
					if (jObject.has("icon")) {
						download = saveBannerImage(jObject);
						if (download) {
							fetchImg(jObject, BANNER);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < moreiconFile.size(); i++) {
			File file = new File(application.getFilesDir(), moreiconFile.get(i));
			String content = getFileContent(file);
			try {
				jObject = new JSONObject(content);
				// A "more" entry file holds its apps in the "TOP Game" array; a missing array
				// skips that file.
				JSONArray jArray = jObject.getJSONArray("TOP Game");
				for (int j = 0; j < jArray.length(); j++) {
					download = saveMoreImage(jArray.getJSONObject(j));
					if (download) {
						fetchImg(jArray.getJSONObject(j), MORE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// 下载图片
	public void fetchImg(final JSONObject data, final int type) {
		// The image is written to a "_tmp" name and renamed only after a complete read, so the
		// final name that the save* methods test with exists() never points to a partial file.
		Thread nThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean bSucc = false;
					// This is the same hashCode naming that the save* methods use to check for the
					// file.
					String imgname = IMAGE_PRE + getImageUrl(data, type).hashCode();
					File imgfile = new File(imgname);
					LOGI("fectching Img..." + imgfile.exists() + "==" + getImageUrl(data, type));
					String tempName = imgname + "_tmp";
					URL url = new URL(getImageUrl(data, type));
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setConnectTimeout(30000);
					httpURLConnection.setReadTimeout(30000);

					// Any response other than 200 leaves bSucc false, so the temporary file is
					// removed below if it exists.
					if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = httpURLConnection.getInputStream();
						FileOutputStream fileOutputStream = new FileOutputStream(tempName);
						BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
						try {
							LOGI("http length:" + httpURLConnection.getContentLength());
							byte[] buffer = new byte[1024];
							int read;
							while ((read = bufferedInputStream.read(buffer)) != -1) {
								fileOutputStream.write(buffer, 0, read);
							}
							bSucc = true;
							fileOutputStream.flush();
						} finally {
							fileOutputStream.close();
							inputStream.close();
							bufferedInputStream.close();
						}
					}

					File tempFile = new File(tempName);
					LOGI("file length" + tempFile.length());
					// An empty body counts as a failure, like an error response.
					if (bSucc && tempFile.length() != 0) {
						LOGI("fetch img success");
						tempFile.renameTo(new File(imgname));
						// This re-runs the matching save* method now that the file exists, which
						// adds or replaces the entry in its list.
						saveImage(data, type);
					} else {
						if (tempFile.exists()) {
							LOGI("fetch img fail");
							tempFile.delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		nThread.start();
	}

	/**
	 * 保存图片
	 * 
	 * @param jObject
	 * @param type
	 */
	public void saveImage(JSONObject jObject, int type) {
		// The save* return values are not used here; the call is made only to register the entry.
		switch (type) {
		case MORE:
			saveMoreImage(jObject);
			break;
		case BANNER:
			saveBannerImage(jObject);
			break;
		case FULL:
			saveFullImage(jObject);
			break;
		case HALF:
			saveHalfImage(jObject);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存游戏desc及图片
	 * 
	 * @param jObject
	 *            jSONObject
	 */
	public synchronized boolean saveBannerImage(JSONObject jObject) {
		// Returns true when the icon file is missing, meaning it still needs a download; that
		// includes a JSONException from a missing key. The entry is stored only when the icon
		// exists and the package is not installed on the device. Entries are matched by icon URL:
		// a match is replaced in place, otherwise the entry is appended. The method is
		// synchronized so download threads cannot interleave the search and the add.
		boolean bDownload = true;
		try {
			int index = -1;
			AppData appData = new AppData();
			String pname = jObject.getString("package").trim();
			String imgurl = jObject.getString("icon").trim();
			String apkurl = jObject.getString("url");
			String title = jObject.getString("name");
			String desc = jObject.getString("desc");
			File iconfile = new File(IMAGE_PRE + imgurl.hashCode());
			if (iconfile.exists()) {
				bDownload = false;
			}
			if (iconfile.exists() && !isPackageExist(pname)) {
				appData.url = apkurl;
				appData.icon = imgurl;
				appData.title = title;
				appData.desc = desc;
				appData.pname = pname;
				for (int i = 0; i < bannerImage.size(); i++) {
					if (bannerImage.get(i).equal(appData)) {
						index = i;
					}
				}
				if (index == -1) {
					bannerImage.add(appData);
				} else {
					bannerImage.set(index, appData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bDownload;
	}

	/**
	 * 保存游戏desc及图片
	 * 
	 * @param jObject
	 *            jSONObject
	 */
	public synchronized boolean saveMoreImage(JSONObject jObject) {
		// Same rules as saveBannerImage, but for the "more" list, and every field is trimmed.
		boolean bDownload = true;
		try {
			int index = -1;
			AppData appData = new AppData();
			String pname = jObject.getString("package").trim();
			String imgurl = jObject.getString("icon").trim();
			String apkurl = jObject.getString("url").trim();
			String title = jObject.getString("name").trim();
			String desc = jObject.getString("desc").trim();
			File iconfile = new File(IMAGE_PRE + imgurl.hashCode());
			if (iconfile.exists()) {
				bDownload = false;
			}
			if (iconfile.exists() && !isPackageExist(pname)) {
				appData.url = apkurl;
				appData.icon = imgurl;
				appData.title = title;
				appData.desc = desc;
				appData.pname = pname;
				for (int i = 0; i < moreiconImage.size(); i++) {
					if (moreiconImage.get(i).equal(appData)) {
						index = i;
					}
				}
				if (index == -1) {
					moreiconImage.add(appData);
				} else {
					moreiconImage.set(index, appData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bDownload;
	}

	public synchronized boolean saveFullImage(JSONObject jObject) {
		// Same download and registration rules as saveBannerImage, with entries matched by
		// full-image URL; duration comes from a string field parsed as a float.
		boolean bDownload = true;
		try {
			int index = -1;
			FullImageBanner fullImageBanner = new FullImageBanner();
			String pname = jObject.getString("package").trim();
			String fullimagepath = jObject.getString("fullimg").trim();
			File fullimgfile = new File(IMAGE_PRE + fullimagepath.hashCode());
			String apkurl = jObject.getString("url").trim();
			String title = jObject.getString("name").trim();
			float duration = Float.parseFloat(jObject.getString("duration"));
			if (fullimgfile.exists()) {
				bDownload = false;
			}
			if (fullimgfile.exists() && !isPackageExist(pname)) {
				fullImageBanner.imgpath = fullimagepath;
				fullImageBanner.pname = pname;
				fullImageBanner.url = apkurl;
				fullImageBanner.duration = duration;
				fullImageBanner.title = title;
				for (int i = 0; i < fullImage.size(); i++) {
					if (fullImage.get(i).equal(fullImageBanner)) {
						index = i;
					}
				}
				if (index == -1) {
					fullImage.add(fullImageBanner);
				} else {
					fullImage.set(index, fullImageBanner);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bDownload;
	}

	public synchronized boolean saveHalfImage(JSONObject jObject) {
		// Same rules again, matched by half-image URL; orientation 0 goes to the portrait list
		// halfImageV and 1 to the landscape list halfImageH, which gameAd reads by screen
		// orientation. Any other value is dropped.
		boolean bDownload = true;
		try {
			int index = -1;
			HalfImageBanner halfImageBanner = new HalfImageBanner();
			String pname = jObject.getString("package").trim();
			String apkurl = jObject.getString("url").trim();
			String halfimgpath = jObject.getString("halfimg").trim();
			String title = jObject.getString("name").trim();
			File halfimgfile = new File(IMAGE_PRE + halfimgpath.hashCode());
			int orientation = Integer.parseInt(jObject.getString("orientation"));
			if (halfimgfile.exists()) {
				bDownload = false;
			}
			if (halfimgfile.exists() && !isPackageExist(pname)) {
				halfImageBanner.imgpath = halfimgpath;
				halfImageBanner.pname = pname;
				halfImageBanner.url = apkurl;
				halfImageBanner.title = title;
				halfImageBanner.orientation = orientation;
				switch (halfImageBanner.orientation) {
				case 0:
					for (int i = 0; i < halfImageV.size(); i++) {
						if (halfImageV.get(i).equal(halfImageBanner)) {
							index = i;
						}
					}
					if (index == -1) {
						halfImageV.add(halfImageBanner);
					} else {
						halfImageV.set(index, halfImageBanner);
					}
					break;
				case 1:
					for (int i = 0; i < halfImageH.size(); i++) {
						if (halfImageH.get(i).equal(halfImageBanner)) {
							index = i;
						}
					}
					if (index == -1) {
						halfImageH.add(halfImageBanner);
					} else {
						halfImageH.set(index, halfImageBanner);
					}
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bDownload;
	}

	public String getImageUrl(JSONObject jObject, int type) {
		// Returns an empty string for an unknown type or a missing key.
		String url = "";
		switch (type) {
		case BANNER:
		case MORE:
			try {
				url = jObject.getString("icon");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case FULL:
			try {
				url = jObject.getString("fullimg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HALF:
			try {
				url = jObject.getString("halfimg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return url;
	}

	public String unZip(File unZipedFile, File outputDirectory) {
		// Returns the base names of the extracted files joined by commas; entries "a.al" and
		// "b.more" give "a.al,b.more", which setZipFile stores and isFilesExist later checks under
		// the files directory.
		ZipFile zipFile = null;
		StringBuilder unZipedFileName = new StringBuilder();
		boolean hasWriteFile = false;
		InputStream in = null;
		OutputStream out = null;
		try {
			zipFile = new ZipFile(unZipedFile);
			Enumeration<? extends ZipEntry> entryEnumeration = zipFile.entries();
			byte[] buffer = new byte[1024];
			ZipEntry entry = null;
			LOGI("unZip...");
			outputDirectory.mkdirs();

			while (entryEnumeration.hasMoreElements()) {
				in = null;
				out = null;
				try {
					entry = entryEnumeration.nextElement();
					String inZipName = entry.getName();
					if (entry.isDirectory()) {
						// Directory entry names end with "/", so the last character is dropped.
						String directoryName = inZipName.substring(0, inZipName.length() - 1);
						File directory = new File(outputDirectory.getPath() + File.separator + directoryName);
						// Entries whose canonical path lands outside outputDirectory, such as
						// "../x", are skipped without extracting.
						if (!isInsideDirectory(outputDirectory, directory)) {
							continue;
						}
						directory.mkdirs();
					} else {
						File entryFile = new File(outputDirectory.getPath() + File.separator + inZipName);
						if (!isInsideDirectory(outputDirectory, entryFile)) {
							continue;
						}
						int endPos = inZipName.lastIndexOf("/");
						if (endPos != -1) {
							String directoryName = inZipName.substring(0, endPos);
							File directory = new File(outputDirectory.getPath() + File.separator + directoryName);
							directory.mkdirs();
						}
						File outFile = new File(outputDirectory.getPath() + File.separator + entry.getName());
						// An existing file of the same name is deleted and then rewritten.
						if (outFile.exists()) {
							outFile.delete();
						}
						// The name is added before its bytes are copied; if the copy fails, the
						// IOException below reaches the outer catch, which clears the whole list.
						if (hasWriteFile) {
							unZipedFileName.append(",");
						}
						String fileName = outFile.getName();
						unZipedFileName.append(fileName);
						hasWriteFile = true;
						in = zipFile.getInputStream(entry);
						out = new FileOutputStream(outFile);
						int len = -1;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						out.flush();
					}
				} catch (IOException e) {
					e.printStackTrace();
					throw new IOException("解压失败：" + e.toString());
				} finally {
					// a failing close aborts the whole extraction
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// nothing counts as unpacked, so the next start unpacks the zip again
			unZipedFileName.setLength(0);
		} finally {
			try {
				if (zipFile != null) {
					// Errors while closing the archive are ignored and do not change the returned
					// list.
					zipFile.close();
				}
			} catch (IOException e) {
			}
		}
		return unZipedFileName.toString();
	}

	private boolean isInsideDirectory(File directory, File file) throws IOException {
		// Both paths are made canonical before comparing, and the separator is added so that a
		// sibling folder does not pass. With base "/data/files", "/data/files/a" is accepted but
		// "/data/files2/a" is not.
		String base = directory.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Describes one full-screen image ad; equal matches by image URL only and is false if either
	 * URL is null, which saveFullImage uses to replace a stored entry.
	 */
	class FullImageBanner {
		String imgpath;
		String pname;
		String url;
		float duration;
		String title;

		public boolean equal(FullImageBanner fullImage) {
			if (fullImage.imgpath != null && imgpath != null) {
				if (fullImage.imgpath.equals(imgpath)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Describes one half-screen image ad; orientation 0 is portrait and 1 is landscape, following
	 * saveHalfImage's routing.
	 */
	class HalfImageBanner {
		String imgpath;
		String pname;
		String url;
		String title;
		int orientation;

		public boolean equal(HalfImageBanner halfImage) {
			if (halfImage.imgpath != null && imgpath != null) {
				if (halfImage.imgpath.equals(imgpath)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Describes one app shown in a banner or "more" list; equal matches by icon URL only and is
	 * false if either icon is null.
	 */
	class AppData {
		String desc;
		String icon;
		String url;
		String title;
		String pname;

		public boolean equal(AppData appData) {
			if (appData.icon != null && icon != null) {
				if (appData.icon.equals(icon)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	public void setUUID() {
		// Runs the block only on a first run, when no "uuid" is stored. It saves a new random UUID
		// and the current time, then broadcasts RECEIVER_ACTION with this app's package as both
		// source and target, plus its label. Later constructions do nothing here.
		String uuid = sharedPreferences.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			editor.putString("uuid", uuid);
			long toDayTime = System.currentTimeMillis();
			editor.putLong(KEY_INSTALL_TIME, toDayTime);
			editor.commit();

			// Notify other app
			Intent i = new Intent(RECEIVER_ACTION);
			i.putExtra(KEY_FROM_PKG, PACKAGE_NAME);
			i.putExtra(KEY_TARGET_PKG, PACKAGE_NAME);
			i.putExtra(KEY_TARGET_APPNAME, mActivity.getResources().getString(R.string.app_name));
			mActivity.sendBroadcast(i);
		}
	}

	public long getLastNotifyTime() {
		// Returns -1 when no time has been stored.
		return sharedPreferences.getLong("update_data_last_time", -1);
	}

	public void setLastNotifyTime(long time) {
		editor.putLong("update_data_last_time", time);
		editor.commit();
	}

	public String getZipName() {
		// The "app.zip" default is what init compares against when no zip name has been recorded.
		return sharedPreferences.getString("datazip_name", "app.zip");
	}

	public void setZipName(String name) {
		editor.putString("datazip_name", name);
		editor.commit();
	}

	public void setZipFile(String name) {
		editor.putString("datazip_files", name);
		editor.commit();
	}

	public String getZipFile() {
		return sharedPreferences.getString("datazip_files", "");
	}

	public boolean isFilesExist() {
		// Returns false when no files are recorded or any listed file is missing from the files
		// directory, and true only when every listed name exists there.
		boolean ret = false;
		String files = getZipFile();
		if (!files.equals("")) {
			String[] fileArr = files.split(",");
			for (int i = 0; i < fileArr.length; i++) {
				File f = new File(application.getFilesDir() + File.separator + fileArr[i].trim());
				if (!f.exists()) {
					return ret;
				}
			}
			ret = true;
		}
		return ret;
	}

	public static Bitmap getBitMap(String imagpath) {
		// BitmapFactory.decodeFile returns null for a missing or undecodable file, so callers must
		// handle null.
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(imagpath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public boolean isPackageExist(String pkgName) {
		// A null or empty name counts as not installed. The GET_UNINSTALLED_PACKAGES flag also
		// finds packages removed with their data kept, so these are treated as installed.
		boolean ret = false;
		if (pkgName == null || "".equals(pkgName)) {
			return ret;
		}
		try {
			mActivity.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			ret = true;
		} catch (PackageManager.NameNotFoundException e) {
			ret = false;
		}
		return ret;
	}

	public void LOGI(String text) {
		// The tag is PACKAGE_NAME, which stays null until the first SDK construction sets it.
		Log.i(PACKAGE_NAME, text);
	}

	public void LOGE(String text) {
		Log.e(PACKAGE_NAME, text);
	}
}
