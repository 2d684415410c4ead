/*
 * Stand-in for the Umeng analytics SDK (not served by any registry): the analytics service
 * is not rebuilt, an event is counted by logging its id under the tag "MobclickAgent".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
		Log.i("MobclickAgent", "onEvent " + eventId);
	}
}
