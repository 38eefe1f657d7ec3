/*
 * Drives the app end to end under Robolectric: the main tabs, categories, a recipe list, the
 * recipe page, favorites, search, the ad switch and the about page. Before each test, the
 * RecipeManager singleton field is cleared by reflection and the static MobclickAgent log is
 * emptied. Helpers build activities from intents, tap list rows and return the intent each tap
 * started, and read row names out of either adapter type.
 */
package com.eltera.wenyirecipes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecipesAppTest {

	/**
	 * The cast holds only if the manifest names RecipesApplication as the application class.
	 */
	private RecipesApplication app;

	@Before
	public void freshManager() throws Exception {
		// The manager is a process-wide singleton; each test starts with a new app and data folder.
		Field f = RecipeManager.class.getDeclaredField("recipeManager");
		// setAccessible lets the test write the field whatever its access modifier.
		f.setAccessible(true);
		// Passing null as the target sets the static field, so no manager from an earlier test
		// stays cached there.
		f.set(null, null);
		// The log is static and shared by all tests, so clearing it keeps each contains check
		// local to one test.
		MobclickAgent.log.clear();
		app = (RecipesApplication) RuntimeEnvironment.getApplication();
	}

	private MainTabView startMain() {
		// Every test that uses startMain also checks that the launcher intent resolves to
		// MainTabView.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainTabView.class.getName(), launch.getComponent().getClassName());
		// setup() drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(MainTabView.class, launch).setup().get();
	}

	private static Intent tabIntent(MainTabView main, String tag) {
		// Reads the Intent the tab was built with without starting the tab's activity.
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent clickRow(ListView list, int position) {
		// The view passed is null, and the position doubles as the id, because these activities
		// use only the position.
		list.performItemClick(null, position, position);
		// getNextStartedActivity removes the intent from the queue and returns null when nothing
		// was started.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	private static RecipeView openRecipe(String recipeId) {
		return start(RecipeView.class, new Intent().putExtra("recipeId", recipeId));
	}

	private static String[] listed(ListView list) {
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			Object item = list.getAdapter().getItem(i);
			// Any item other than a Recipe is cast to RecipeCategory, so another type would throw
			// ClassCastException.
			names[i] = item instanceof Recipe ? ((Recipe) item).name : ((RecipeCategory) item).name;
		}
		return names;
	}

	@Test
	public void radioButtonsSwitchTabsAndSearchKeepsTheTab() {
		MainTabView main = startMain();
		TabHost tabHost = main.getTabHost();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs);
		assertEquals("tab_index", tabHost.getCurrentTabTag());
		assertEquals(CategoryView.class.getName(), tabIntent(main, "tab_index").getComponent().getClassName());
		assertEquals(FavoriteView.class.getName(), tabIntent(main, "tab_favorite").getComponent().getClassName());
		assertEquals(AboutView.class.getName(), tabIntent(main, "tab_about").getComponent().getClassName());

		main.findViewById(R.id.tab_button_favorite).performClick();
		assertEquals("tab_favorite", tabHost.getCurrentTabTag());

		// The search button leaves both the checked radio button and the current tab unchanged.
		main.findViewById(R.id.tab_button_search).performClick();
		assertEquals(R.id.tab_button_favorite, tabs.getCheckedRadioButtonId());
		assertEquals("tab_favorite", tabHost.getCurrentTabTag());

		main.findViewById(R.id.tab_button_about).performClick();
		assertEquals("tab_about", tabHost.getCurrentTabTag());
		main.findViewById(R.id.tab_button_index).performClick();
		assertEquals("tab_index", tabHost.getCurrentTabTag());
	}

	@Test
	public void categoryTabListsTheBundledCategories() {
		CategoryView view = start(CategoryView.class, tabIntent(startMain(), "tab_index"));
		String[] names = listed(view.getListView());
		// The bundled data holds exactly two categories in this order.
		assertEquals(2, names.length);
		assertEquals("家常菜", names[0]);
		assertEquals("汤", names[1]);
	}

	@Test
	public void staleRecipeDatabaseIsReplaced() {
		File dbFile = app.getDatabasePath("wy_recipes.db");
		dbFile.getParentFile().mkdirs();
		SQLiteDatabase stale = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		stale.setVersion(99);
		stale.close();

		assertEquals(2, RecipeManager.sharedRecipeManager().recipeCategories().size());
		// The copy is opened read-only so that checking its version cannot change it.
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(app.getResources().getInteger(R.integer.recipe_db_version), copy.getVersion());
		copy.close();
	}

	@Test
	public void categoryOpensItsRecipesNewestFirstAndARecipeShowsItsContent() throws Exception {
		CategoryView categories = start(CategoryView.class, tabIntent(startMain(), "tab_index"));
		RecipesListView recipes = start(RecipesListView.class, clickRow(categories.getListView(), 0));
		assertEquals("家常菜", ((TextView) recipes.findViewById(R.id.title)).getText().toString());
		// Row 1 is therefore 番茄炒蛋, whose recipeId is "9".
		assertArrayEquals(new String[] {"红烧肉", "番茄炒蛋"}, listed(recipes.getListView()));

		Intent open = clickRow(recipes.getListView(), 1);
		assertEquals("9", open.getStringExtra("recipeId"));
		RecipeView view = start(RecipeView.class, open);
		assertEquals("番茄炒蛋", ((TextView) view.findViewById(R.id.title)).getText().toString());

		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view.findViewById(R.id.webkit))
				.getLastLoadDataWithBaseURL();
		// With this base URL, the relative image src step1.png resolves inside Recipes/1/9/. The
		// asset open below throws if that file is missing.
		assertEquals("file:///android_asset/Recipes/1/9/", page.baseUrl);
		assertTrue(page.data.startsWith("<html>"));
		assertTrue(page.data.trim().endsWith("</html>"));
		assertTrue(page.data.contains("番茄切块炒软") && page.data.contains("<img src=\"step1.png\"/>"));
		// The $CONTENT$ placeholder in the page must have been replaced.
		assertFalse(page.data.contains("$CONTENT$"));
		view.getAssets().open("Recipes/1/9/step1.png").close();
		assertTrue(MobclickAgent.log.contains("recipe_view_event 番茄炒蛋"));
	}

	@Test
	public void adLoadsOnlyWhenTheSwitchIsOn() {
		// getConfigParams reads this property. The finally block clears it so later code sees ""
		// again.
		System.setProperty("ad_switcher", "on");
		try {
			ActivityController<RecipeView> on = Robolectric.buildActivity(RecipeView.class,
					new Intent().putExtra("recipeId", "9")).setup();
			AdView ad = (AdView) on.get().findViewById(R.id.adView);
			assertNotNull(ad.loadedRequest);
			// Destroying the controller must also destroy the ad view.
			on.destroy();
			assertTrue(ad.destroyed);
		} finally {
			System.clearProperty("ad_switcher");
		}
		// With the property unset, the switch reads "" and no request is loaded.
		assertNull(((AdView) openRecipe("9").findViewById(R.id.adView)).loadedRequest);
	}

	@Test
	public void favoritesAreAddedListedOpenedRemovedAndKept() throws Exception {
		RecipeView nine = openRecipe("9");
		Button button = (Button) nine.findViewById(R.id.rightButton);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals("收藏", button.getText().toString());
		button.performClick();
		assertEquals("取消收藏", button.getText().toString());
		// Recipe "9" and recipe "11" are now favorites, in that order.
		openRecipe("11").findViewById(R.id.rightButton).performClick();

		ActivityController<FavoriteView> favorites = Robolectric.buildActivity(FavoriteView.class,
				tabIntent(startMain(), "tab_favorite")).setup();
		ListView list = favorites.get().getListView();
		assertEquals("我的收藏", ((TextView) favorites.get().findViewById(R.id.title)).getText().toString());
		// Both favorites are listed in the order they were added above.
		assertArrayEquals(new String[] {"番茄炒蛋", "罗宋汤"}, listed(list));
		assertEquals("9", clickRow(list, 0).getStringExtra("recipeId"));

		Button again = (Button) openRecipe("9").findViewById(R.id.rightButton);
		assertEquals("取消收藏", again.getText().toString());
		again.performClick();
		// Pausing and resuming the favorites screen refreshes its list. Idling the main looper
		// then runs the posted layout work so the child count reflects the change.
		favorites.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MobclickAgent.log.containsAll(Arrays.asList("add_to_favorite_event 番茄炒蛋",
				"pause FavoriteView", "resume FavoriteView")));
		// The child count checks the rows actually laid out, not just the adapter count.
		assertEquals(1, list.getChildCount());
		assertArrayEquals(new String[] {"罗宋汤"}, listed(list));

		// Clearing the singleton again proves the favorite is read back from storage rather than
		// from the old instance.
		freshManager();
		List<Recipe> kept = RecipeManager.sharedRecipeManager().favoriteList();
		assertEquals(1, kept.size());
		assertEquals("11", kept.get(0).recipeId);
	}

	@Test
	public void searchListsNameMatchesThenIngredientMatchesAndBlankFindsNothing() {
		// GET_META_DATA is needed to read default_searchable, which names the search activity
		// relative to the package.
		ActivityInfo main = app.getPackageManager().resolveActivity(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()),
				PackageManager.GET_META_DATA).activityInfo;
		assertEquals(".RecipesListView", main.metaData.getString("android.app.default_searchable"));
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName());
		assertEquals(RecipesListView.class.getName(),
				app.getPackageManager().resolveActivity(search, 0).activityInfo.name);

		RecipesListView results = start(RecipesListView.class, search.putExtra(SearchManager.QUERY, "番茄"));
		// The search for 番茄 lists the name match first, then the ingredient match. The log line
		// records the result count, 2.
		assertArrayEquals(new String[] {"番茄炒蛋", "罗宋汤"}, listed(results.getListView()));
		assertEquals("11", clickRow(results.getListView(), 1).getStringExtra("recipeId"));
		assertTrue(MobclickAgent.log.contains("search_event 番茄 = [2]"));

		// A whitespace-only query produces an adapter with no rows.
		RecipesListView blank = start(RecipesListView.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "  "));
		assertEquals(0, blank.getListView().getAdapter().getCount());
	}

	@Test
	public void aboutPageLinksOpenTheClassPageFeedbackOrTheBrowser() throws Exception {
		AboutView about = start(AboutView.class, tabIntent(startMain(), "tab_about"));
		assertEquals("关于文怡", ((TextView) about.findViewById(R.id.title)).getText().toString());
		WebView web = (WebView) about.findViewById(R.id.webkit);
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
		InputStream page = about.getAssets().open("about.html");
		String html = new String(page.readAllBytes(), "UTF-8");
		page.close();
		// The page must contain both command links that the web client intercepts.
		assertTrue(html.contains("command://AboutClass") && html.contains("command://Feedback"));

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the URL was handled. Handling it starts AboutView again with the
		// class page's title and url extras.
		assertTrue(client.shouldOverrideUrlLoading(web, "command://AboutClass"));
		Intent classPage = shadowOf(about).getNextStartedActivity();
		assertEquals(AboutView.class.getName(), classPage.getComponent().getClassName());
		assertEquals("文怡美食生活馆", classPage.getStringExtra("title"));
		assertEquals("file:///android_asset/class.html", classPage.getStringExtra("url"));
		about.getAssets().open("class.html").close();

		// The feedback link opens the feedback service from this activity and starts no activity.
		client.shouldOverrideUrlLoading(web, "command://Feedback");
		assertSame(about, UMFeedbackService.lastOpenedFrom);
		assertNull(shadowOf(about).getNextStartedActivity());

		// Any other URL is handed to an ACTION_VIEW intent carrying that same URL.
		client.shouldOverrideUrlLoading(web, "http://example.com/");
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/", browser.getDataString());
	}
}
