/*
 * Plain data holder for one recipe, whose equality depends only on recipeId.
 */
package com.eltera.wenyirecipes;

public class Recipe {
	public String recipeId;
	public String category;
	public String icon;
	public String name;
	public String title;
	public String ingredients;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof Recipe)){
			return false;
		} else {
			Recipe other = (Recipe) o;
			// Other fields are ignored, so recipes sharing a recipeId compare equal.
			return other.recipeId.equals(recipeId);
		}
	}
}
