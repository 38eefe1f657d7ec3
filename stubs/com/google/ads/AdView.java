/*
 * Stand-in for the ad SDK's banner view, which no registry serves: a plain view that records the
 * request it is given and fetches nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdRequest loadedRequest;

	public boolean destroyed;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		loadedRequest = request;
	}

	public void destroy() {
		destroyed = true;
	}
}
