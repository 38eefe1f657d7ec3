/*
 * Binds each Recipe to a row showing its name, its title and an icon. The icon is decoded from the
 * asset path Recipes/category/recipeId/icon.
 */
package com.eltera.wenyirecipes;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Rows of recipes: name, title and the icon from the recipe's asset folder.
 */
public class RecipesAdaptor extends ArrayAdapter<Recipe> {

	/**
	 * Keeps the layout id passed to super so getView can inflate that same layout.
	 */
	private int resource;

	public RecipesAdaptor(Context context, int resource, List<Recipe> recipes) {
		super(context, resource, recipes);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		Recipe recipe = getItem(position);
		((TextView) row.findViewById(R.id.name)).setText(recipe.name);
		((TextView) row.findViewById(R.id.title)).setText(recipe.title);

		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		// Clears the icon before loading so a recycled row does not keep the previous recipe's
		// image when the asset cannot be opened.
		icon.setImageBitmap(null);
		try {
			// For example, category 1, recipe "9" and icon "a.png" give the path
			// "Recipes/1/9/a.png". If the asset is missing, open throws IOException and the row
			// stays without an icon.
			InputStream is = getContext().getAssets().open(
					String.format("Recipes/%s/%s/%s", recipe.category, recipe.recipeId, recipe.icon));
			// decodeStream returns null for data it cannot decode, which leaves the icon empty.
			icon.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (IOException e) {
			// no icon for this recipe
		}
		return row;
	}
}
