/*
 * Stand-in for the analytics service's SDK, which no registry serves: it keeps what the app
 * reports in a log, and answers online parameters from JVM system properties.
 */
package com.mobclick.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	public static final List<String> log = new ArrayList<String>();

	public static void onResume(Context context) {
		log.add("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log.add("pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		log.add(eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, int count) {
		log.add(eventId + " " + count);
	}

	/** "" while unset, as the service answers before it has fetched the parameters. */
	public static String getConfigParams(Context context, String key) {
		return System.getProperty(key, "");
	}
}
