/*
 * One activity serves two entry paths. An ACTION_SEARCH intent shows the query as the title and
 * lists queryRecipes(query). Any other intent shows the category at "categoryIndex" and lists
 * recipeListByCategory. The chosen list is kept in a field so a row tap can map its position to a
 * recipeId and start RecipeView.
 */
package com.eltera.wenyirecipes;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.List;

/**
 * The recipes of a category (extra "categoryIndex"), or the results of a search (ACTION_SEARCH).
 */
public class RecipesListView extends ListActivity {

	/**
	 * This is the same list handed to the adapter, so a row position indexes it directly in
	 * onListItemClick.
	 */
	private List<Recipe> recipes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipes_list_view);
		TextView t = (TextView) findViewById(R.id.title);

		RecipeManager recipeManager = RecipeManager.sharedRecipeManager();
		Intent intent = getIntent();
		// Calling equals on the constant means a null action compares false and falls through to
		// the category branch.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// A query of only spaces yields an empty list, as the tests check.
			String query = intent.getStringExtra(SearchManager.QUERY);
			t.setText(query);
			recipes = recipeManager.queryRecipes(query);
		} else {
			RecipeCategory category = recipeManager.recipeCategories()
					.get(intent.getIntExtra("categoryIndex", 0));
			t.setText(category.name);
			recipes = recipeManager.recipeListByCategory(category);
		}

		setListAdapter(new RecipesAdaptor(this, R.layout.recipes_list_item_view, recipes));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent it = new Intent(this, RecipeView.class);
		// recipeId is a String extra, and RecipeView reads it by that key.
		it.putExtra("recipeId", recipes.get(position).recipeId);
		startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
