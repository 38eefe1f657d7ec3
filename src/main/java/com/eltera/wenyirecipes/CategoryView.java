/*
 * Shows the recipe categories from the shared RecipeManager as a list, with each row showing a
 * category's name and memo. Tapping a row starts RecipesListView and passes the row position as
 * "categoryIndex". RecipesListView resolves that index against the same recipeCategories() list.
 * Resume and pause are reported to MobclickAgent.
 */
package com.eltera.wenyirecipes;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

public class CategoryView extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list_view);
		TextView t = (TextView) findViewById(R.id.title);
		t.setText("菜谱");

		// Adapter positions match indices in recipeCategories(), and onListItemClick depends on
		// that match.
		setListAdapter(new ArrayAdapter<RecipeCategory>(this, R.layout.category_list_item_view,
				RecipeManager.sharedRecipeManager().recipeCategories()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused, so inflation happens only for new rows. attachToRoot
				// is false because the ListView adds the row itself.
				View row = convertView != null ? convertView : LayoutInflater.from(getContext())
						.inflate(R.layout.category_list_item_view, parent, false);
				RecipeCategory category = getItem(position);
				((TextView) row.findViewById(R.id.name)).setText(category.name);
				((TextView) row.findViewById(R.id.hint)).setText(category.memo);
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent it = new Intent(this, RecipesListView.class);
		// Only the position is sent, so recipeCategories() must return the same order here and in
		// RecipesListView.
		it.putExtra("categoryIndex", position);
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
