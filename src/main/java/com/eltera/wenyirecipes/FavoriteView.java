/*
 * Lists the favorite recipes held by the shared RecipeManager and opens a RecipeView for a tapped
 * one, passing its recipeId. On each resume the manager's favoriteUpdateTime is compared with the
 * last time this screen saw, and the adapter is told to refresh only when the two differ.
 */
package com.eltera.wenyirecipes;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.Date;
import java.util.List;

public class FavoriteView extends ListActivity {

	private List<Recipe> favoriteList;
	private RecipeManager recipeManager;
	private Date lastUpdateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipes_list_view);
		TextView t = (TextView) findViewById(R.id.title);
		t.setText("我的收藏");

		recipeManager = RecipeManager.sharedRecipeManager();
		favoriteList = recipeManager.favoriteList();

		setListAdapter(new RecipesAdaptor(this, R.layout.recipes_list_item_view,
				favoriteList));
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);

		// The first resume only records the time, since the adapter was just built in onCreate.
		if (lastUpdateTime == null) {
			lastUpdateTime = recipeManager.favoriteUpdateTime;
		}

		if (!lastUpdateTime.equals(recipeManager.favoriteUpdateTime)) {
			((RecipesAdaptor) getListAdapter()).notifyDataSetChanged();
			lastUpdateTime = recipeManager.favoriteUpdateTime;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent it = new Intent(this, RecipeView.class);
		// Position indexes favoriteList, the list given to the adapter.
		it.putExtra("recipeId", favoriteList.get(position).recipeId);
		startActivity(it);

	}

	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}
}
