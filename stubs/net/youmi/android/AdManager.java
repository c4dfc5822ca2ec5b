// Stand-in for the ad SDK's set-up: it takes the app's id and secret and contacts no ad service.
package net.youmi.android;

import android.content.Context;

public class AdManager {
	public static void init(Context context, String appId, String appSecret,
			int intervalSeconds, boolean testMode) {
	}
}
