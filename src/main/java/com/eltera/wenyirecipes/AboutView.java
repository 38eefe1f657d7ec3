package com.eltera.wenyirecipes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

public class AboutView extends Activity {

	private WebView browser;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.web_view);

		TextView t = (TextView) findViewById(R.id.title);
		browser = (WebView) findViewById(R.id.webkit);

		Intent intent = getIntent();
		t.setText(intent.getStringExtra("title"));

		browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// The client is installed before the first loadUrl so that link clicks in the loaded page
		// reach the handler below.
		browser.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equals("command://AboutClass")) {

					Intent intent = new Intent()
							.setClass(AboutView.this, AboutView.class);
					intent.putExtra("title", "文怡美食生活馆");
					intent.putExtra("url",
							AboutView.this.getResources().getText(R.string.about_class_url));
					AboutView.this.startActivity(intent);
				} else if (url.equals("command://Feedback")) {
					
					UMFeedbackService.openUmengFeedbackSDK(AboutView.this); 

				} else {
					//自定义跳转方法
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					AboutView.this.startActivity(browserIntent);

				}
				// Returning true for every URL stops the WebView from navigating itself, so this
				// page stays shown after any link is clicked.
				return true;
			}
		});

		browser.loadUrl(intent.getStringExtra("url"));

	}

	@Override
	public void onResume() {
		super.onResume();
        // Paired with the onPause call below so each visible period of this screen is reported.
        MobclickAgent.onResume(this);

	}
	
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}
}
