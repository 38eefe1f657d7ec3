/*
 * Stand-in for the feedback service's SDK, which no registry serves: it records who asked for
 * the feedback screen.
 */
package com.feedback;

import android.app.Activity;

public class UMFeedbackService {

	public static Activity lastOpenedFrom;

	public static void openUmengFeedbackSDK(Activity activity) {
		lastOpenedFrom = activity;
	}
}
