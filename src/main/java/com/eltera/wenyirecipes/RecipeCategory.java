/*
 * Plain data holder for one recipe category, filled field by field.
 */
package com.eltera.wenyirecipes;

public class RecipeCategory {
	public String	categoryId;
	public String	memo;
	public String name;
	public String icon;
}
