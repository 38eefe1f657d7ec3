package com.eltera.wenyirecipes;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * Bottom radio buttons drive the TabHost; the built-in tab widget is not used for switching.
 */
public class MainTabView extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup tabs;
	private TabHost tabHost;
	private int lastCheckedRadioId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs);

		Resources res = getResources(); // Resource object to get Drawables
		tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, CategoryView.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost
				.newTabSpec("tab_index")
				.setIndicator("菜谱",
						res.getDrawable(R.drawable.index))
				.setContent(intent);
		tabHost.addTab(spec);

		// Do the same for the other tabs
		intent = new Intent().setClass(this, FavoriteView.class);
		spec = tabHost
				.newTabSpec("tab_favorite")
				.setIndicator("收藏", res.getDrawable(R.drawable.fav))
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, AboutView.class);
		intent.putExtra("title", "关于文怡");
		intent.putExtra("url", getResources().getText(R.string.about_wenyi_url));
		spec = tabHost
				.newTabSpec("tab_about")
				.setIndicator("关于文怡",
						res.getDrawable(R.drawable.about))
				.setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);

		tabs = (RadioGroup) findViewById(R.id.tabs);
		tabs.setOnCheckedChangeListener(this);
		// Records the layout's initially checked button so search can restore it.
		lastCheckedRadioId = tabs.getCheckedRadioButtonId();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Tag strings must match those passed to newTabSpec in onCreate.
		switch (checkedId) {
		case R.id.tab_button_index:
			lastCheckedRadioId = checkedId;
			tabHost.setCurrentTabByTag("tab_index");
			break;
		case R.id.tab_button_favorite:
			lastCheckedRadioId = checkedId;
			tabHost.setCurrentTabByTag("tab_favorite");
			break;
		case R.id.tab_button_search:
			// Search is not a tab: re-check the previous button first, which re-enters this
			// listener and keeps the current tab, then open search. lastCheckedRadioId is not
			// updated here.
			tabs.check(lastCheckedRadioId);
			this.onSearchRequested();
			break;
		case R.id.tab_button_about:
			lastCheckedRadioId = checkedId;
			tabHost.setCurrentTabByTag("tab_about");
			break;
		default:
			// no match, do nothing
			break;
		}
	}
}
