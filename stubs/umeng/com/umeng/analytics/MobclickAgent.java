// Stand-in for the Umeng analytics SDK's MobclickAgent (an outside analytics service that is not
// served with these members): only the calls that the app makes, and they send nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
