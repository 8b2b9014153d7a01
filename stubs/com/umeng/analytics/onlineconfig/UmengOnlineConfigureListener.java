// Stand-in for Umeng analytics' online-config listener (not served here): only what mysdk calls.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
