/*
 * Serves recipe and category data from a read-only recipe database that is copied out of the app's
 * assets into the databases directory, and keeps the user's favorites in a separate local
 * database. One shared instance comes from sharedRecipeManager, and its constructor makes sure the
 * recipe database exists with the expected version before opening it. The local database opens
 * lazily on the first favorites call. That call creates or upgrades its tables and loads the
 * favorites into an in-memory list, which later adds and removes keep in step with the table.
 * Lookups by id check the last category list and the favorites before querying.
 */
package com.eltera.wenyirecipes;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecipeManager {
	
	/**
	 * Category id '0' is left out of the category list.
	 */
	private static final String QUERY_CATEGORY = "SELECT ID, NAME, ICON, MEMO " + 
												 "FROM TBL_CATEGORY WHERE ID !='0'";
	
	private static final String QUERY_CONTENT_BY_ID = "SELECT CONTENT FROM TBL_RECIPES WHERE ID = ?";
	
	// Matches by name first, then by ingredients for recipes not already matched by name
	private static final String QUERY_RECIPE_BY_CONDITION = 
						"SELECT ID, NAME, ICON, CATEGORY, TITLE, INGREDIENTS " + 
						"FROM TBL_RECIPES  WHERE (NAME LIKE ?) " + 
						"UNION ALL " + 
				 		"SELECT ID, NAME, ICON, CATEGORY, TITLE, INGREDIENTS " + 
				 		"FROM TBL_RECIPES WHERE " +  
				 		"	(INGREDIENTS LIKE ?) AND " + 
				 		"	(ID NOT IN (SELECT ID FROM TBL_RECIPES " + 
				 		"                      		WHERE NAME LIKE ?))";
	
	/**
	 * ABS(ID) makes the ids compare as numbers rather than text, so 10 sorts above 9, highest
	 * first.
	 */
	private static final String QUERY_RECIPE_BY_CATEGORY = "SELECT ID, NAME, ICON, CATEGORY, TITLE, INGREDIENTS  " + 
															"FROM TBL_RECIPES WHERE CATEGORY = ? " +
															"ORDER BY ABS(ID) DESC";
	
	private static final String QUERY_RECIPE_BY_ID = "SELECT ID, NAME, ICON, CATEGORY, TITLE, INGREDIENTS " + 
													  "FROM TBL_RECIPES WHERE ID = ?";
	
	/**
	 * initLocalDb reads these columns by position 0 to 5, so the column order must stay as listed.
	 */
	private static final String QUERY_FAVORITE_LIST = "SELECT ID, NAME, ICON, CATEGORY, TITLE, INGREDIENTS " + 
													  "FROM TBL_FAVORITE";
	
	private static final String INSERT_FAVORITE = "INSERT INTO TBL_FAVORITE (ID, NAME, ICON, CATEGORY, TITLE, INGREDIENTS) " + 
													"VALUES (?, ?, ?, ?, ?, ?)";
	
	private static final String DELETE_FAVORITE = "DELETE FROM TBL_FAVORITE WHERE ID= ?";

	private static final String LOCAL_DB_NAME = "wy_local.db";

	private static final String RECIPE_DB_NAME = "wy_recipes.db";

	private static final int RECIPE_DB_VERSION = 1;
	
	/**
	 * The single instance, created on the first sharedRecipeManager call.
	 */
	private static RecipeManager recipeManager;
	
	/**
	 * Filled once by recipeCategories and then reused for the life of the manager.
	 */
	private List<RecipeCategory> recipeCategories;
	
	/**
	 * In-memory mirror of TBL_FAVORITE; it stays null until initLocalDb runs.
	 */
	private List<Recipe> favoriteList;
	
	/**
	 * The list most recently returned by recipeListByCategoryId, searched first by recipeById.
	 */
	private List<Recipe> curRecipesList;
	
	private SQLiteDatabase recipeDb;
	
	private SQLiteDatabase localDb;
	
	/**
	 * The app's database directory with a trailing slash. It is computed when the manager is
	 * built, so RecipesApplication.onCreate must already have set the context.
	 */
	private final String DB_PATH = RecipesApplication.getAppContext().getDatabasePath(RECIPE_DB_NAME).getParent() + "/";
	
	/**
	 * Reset to the current time whenever favorites are loaded, added or removed, and when
	 * categories are first loaded.
	 */
	public Date favoriteUpdateTime;
	
	/**
	 * Returns true only when the file opens read-only and its stored user version equals the
	 * recipe_db_version resource. For example, a resource of 3 and a file version of 2 gives
	 * false, and the constructor then copies a fresh database from assets.
	 */
	private boolean recipeDbExists() {
		boolean result = false;
	    SQLiteDatabase checkDB = null;
	    Resources res = RecipesApplication.getAppContext().getResources();
	
	    try{
	        String myPath = DB_PATH + RECIPE_DB_NAME;
	        checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	        checkDB.setLocale(Locale.getDefault());
	        checkDB.setLockingEnabled(true);
	
	        int  version = checkDB.getVersion();
	        
	        if (version == res.getInteger(R.integer.recipe_db_version)) {
	        	result = true;
	        }
	    } catch(SQLiteException e){
	        Log.e("SQL", "database not found");
	    }
	
	    // checkDB is still null when the open failed, so there is nothing to close.
	    if(checkDB != null){
	    	checkDB.close();
	    }
	
	    return result;
	}
	
	/**
	 * Schema steps run by user version. Below 1 creates the favorites table; below 2 adds the
	 * new-recipe and badge tables inside a transaction. A fresh file at version 0 runs both steps
	 * and ends at 2, while a file at version 1 runs only the second.
	 */
	private void initLocalDb () {	
        localDb = SQLiteDatabase.openDatabase(DB_PATH + LOCAL_DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        
		// The version is read once, so a fresh database goes through both blocks in order.
		int version = localDb.getVersion();
        if (version < 1) {
        	
        	String initSql = "CREATE TABLE TBL_FAVORITE " + 
        					 "([ID] CHAR(19) NOT NULL," + 
        					 "[NAME] VARCHAR(100) NOT NULL, " + 
        					 "[ICON] VARCHAR(100)," +
        					 "[TITLE] VARCHAR(100), "	+
        					 "[CATEGORY] CHAR(8) NOT NULL," +
        					 "[TAGS] VARCHAR(200), "	+	
        					 "[INGREDIENTS] VARCHAR(500), "	+	
        					 "[MEMO] VARCHAR(200));";
        	localDb.execSQL(initSql);
	        // Recording version 1 here keeps the first step from running again if the second step
	        // fails.
	        localDb.setVersion(1);
	    }
        
        if (version < 2) {
        	// Current version is 2, need update
	       localDb.beginTransaction();
	       try {
	    	   // create new recipes table
	    	   localDb.execSQL("CREATE TABLE TBL_NEW_RECIPES "
	    			  + "(RECIPE_ID Varchar(19)  NOT NULL)");
	    	   
	    	   // create message badge table
	    	   localDb.execSQL("CREATE TABLE TBL_MESSAGE_BADGE " + 
	    			   		   "(MESSAGE_TYPE VARCHAR(100) NOT NULL, " +
	    			   		   "BADGE_VALUE INTEGER(5))");
	    	   
	    	   // insert init message badge data
	    	   localDb.execSQL("INSERT INTO TBL_MESSAGE_BADGE (MESSAGE_TYPE, BADGE_VALUE) " +
	    			   		   "VALUES('more.about_shecook', 1)");
	    	   
	    	   localDb.setVersion(2);
	    	   // Without this call, endTransaction rolls back both new tables and the version
	    	   // change.
	    	   localDb.setTransactionSuccessful();
	       } finally {
	    	   localDb.endTransaction();
	       }
       }
        
        // Favorites load from disk only once; later calls keep the in-memory list.
        if (favoriteList == null) {
        	favoriteList = new ArrayList<Recipe>();
       
        	Cursor cursor = localDb.rawQuery(QUERY_FAVORITE_LIST, null);
	        
        	// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        	// skipped.
        	cursor.moveToFirst();
	    	
	    	while(!cursor.isAfterLast()){
	    		Recipe recipe = new Recipe();
				recipe.recipeId = cursor.getString (0);
				recipe.name = cursor.getString(1);
				recipe.icon = cursor.getString(2);
				recipe.category = cursor.getString(3);
				recipe.title = cursor.getString(4);
				recipe.ingredients = cursor.getString(5);
				favoriteList.add(recipe);
	    		cursor.moveToNext();
	    	}
	    	
	    	cursor.close();
	    	favoriteUpdateTime = new Date();
        }
	}
	
	/**
	 * Overwrites the recipe database file with the asset of the same name, creating the directory
	 * first if needed. Any IOException becomes an Error, which the constructor does not catch.
	 */
	private void copyRecipeDb () {
		String outFilePath = DB_PATH + RECIPE_DB_NAME;
		
        try {
        	File f = new File(DB_PATH);
		    if (!f.exists()) 
		    	f.mkdir();
		    
		    AssetManager assetManager = RecipesApplication.getAppContext().getAssets();
        	
        	InputStream iStream = assetManager.open(RECIPE_DB_NAME);
            OutputStream oStream = new FileOutputStream(outFilePath);
            
            byte[] buffer = new byte[1024];
            int length;
            
            // read returns -1 at the end of the asset, which ends the loop.
            while ((length = iStream.read(buffer))>0) {
                oStream.write(buffer, 0, length);
            }

            oStream.flush();
            oStream.close();
            iStream.close();
        } catch (IOException e) {
        	throw new Error("Problem copying database from resource file.");
        }
	}
	
	/**
	 * Copies the database only when recipeDbExists reports it missing or out of date, then opens
	 * it read-write.
	 */
	private RecipeManager () {
		String dbPath = DB_PATH + RECIPE_DB_NAME;
		
		if (!recipeDbExists()) {
			copyRecipeDb();
		} 
		
	    recipeDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static RecipeManager sharedRecipeManager () {
		if (recipeManager == null) {			
			recipeManager = new RecipeManager();
		}
		return recipeManager;
	}
	
	/**
	 * Queries the database on the first call only; later calls return the cached list.
	 */
	public List<RecipeCategory> recipeCategories () {
		if (recipeCategories == null) {
			favoriteUpdateTime = new Date();			
			Cursor cursor = recipeDb.rawQuery(QUERY_CATEGORY, null);	    	
	    	recipeCategories = new ArrayList<RecipeCategory>();
	    	
	    	cursor.moveToFirst();
	    	
	    	while(!cursor.isAfterLast()){
	    		RecipeCategory c = new RecipeCategory();
				c.categoryId = cursor.getString (0);
				c.name = cursor.getString(1);
				c.icon = cursor.getString(2);
				c.memo = cursor.getString(3);
				recipeCategories.add(c);
	    		cursor.moveToNext();
	    	}
	    	
	    	cursor.close();
		} 
		
		return recipeCategories;
	}
	
	/**
	 * Returns the recipes of one category, highest id first, and keeps the list as curRecipesList
	 * so recipeById can find them without a query.
	 */
	public List<Recipe> recipeListByCategoryId (String categoryId) {
		List<Recipe> list = new ArrayList<Recipe>();
		
		String[] args = new String[] {
			categoryId
		};
		
		Cursor cursor = recipeDb.rawQuery(QUERY_RECIPE_BY_CATEGORY, args);	    	
		cursor.moveToFirst();
	    	
	    	while(!cursor.isAfterLast()){
	    		Recipe r = new Recipe();
				r.recipeId = cursor.getString (0);
				r.name = cursor.getString(1);
				r.icon = cursor.getString(2);
				r.category = cursor.getString(3);
				r.title = cursor.getString(4);
				r.ingredients = cursor.getString(5);
				// Sets category from the argument, replacing the value read from column 3.
				r.category = categoryId;
				list.add(r);
	    		cursor.moveToNext();
	    	}
	    	
	    cursor.close();
	    curRecipesList = list;
		
		return list;
	}
	
	/**
	 * Searches three places in order: the current category list, the favorites (only once they are
	 * loaded), then the database. When no row matches it returns a new Recipe with null fields,
	 * never null.
	 */
	public Recipe recipeById(String recipeId) { 
		Recipe result = null;
		if (curRecipesList != null) {
			for (Recipe r: curRecipesList) {
				if (r.recipeId.equals(recipeId)) {
					result = r;
					break;
				}
			}
		}
		if ((result == null) && (favoriteList != null)) {
			for (Recipe r: favoriteList) {
				if (r.recipeId.equals(recipeId)) {
					result = r;
					break;
				}
			}
		}
		
		if (result == null) {
			result = new Recipe();
			String[] args = new String[] {
					recipeId
			};
			Cursor cursor = recipeDb.rawQuery(QUERY_RECIPE_BY_ID, args);	    	
			cursor.moveToFirst();
		    	
		    	if(!cursor.isAfterLast()){
		    		result.recipeId = cursor.getString (0);
		    		result.name = cursor.getString(1);
		    		result.icon = cursor.getString(2);
		    		result.category = cursor.getString(3);
		    		result.title = cursor.getString(4);
		    		result.ingredients = cursor.getString(5);
		    	}
		    	
		    cursor.close();
		    
		}
		
		return result;
	}
	
	public List<Recipe> recipeListByCategory (RecipeCategory category) {
		return recipeListByCategoryId(category.categoryId);
	}
	
	/**
	 * Initialising first guarantees favoriteList is non-null. The recipe goes into the memory list
	 * and then into the table, with no duplicate check.
	 */
	public void addFavorite (Recipe recipe) {
		if (localDb == null) {
			initLocalDb();
		}
		
		favoriteUpdateTime = new Date();
		
		favoriteList.add(recipe);
		
		String[] bindArgs = {
				recipe.recipeId,
				recipe.name,
				recipe.icon,
				recipe.category,
				recipe.title,
				recipe.ingredients
		};
		
		localDb.execSQL(INSERT_FAVORITE, bindArgs);
		
		// Reports an analytics event carrying the recipe name.
		MobclickAgent.onEvent(RecipesApplication.getAppContext(), "add_to_favorite_event", recipe.name);
	}
	
	/**
	 * Removes the recipe from the list through Recipe equality, then deletes every table row with
	 * that id.
	 */
	public void removeFavorite (Recipe recipe) {
		if (localDb == null) {
			initLocalDb();
		}
		
		favoriteUpdateTime = new Date();
		
		favoriteList.remove(recipe);
		
		String[] bindArgs = {
				recipe.recipeId
		};
		
		localDb.execSQL(DELETE_FAVORITE, bindArgs);
	}
	
    public List<Recipe> favoriteList() {
    	if (localDb == null) {
			initLocalDb();
		}
		
		return favoriteList;
	}
	
	/**
	 * contains compares through Recipe.equals.
	 */
	public boolean recipeIsFavorite (Recipe recipe) {
		if (localDb == null) {
			initLocalDb();
		}
		
		return favoriteList.contains(recipe);
	}
	
	/**
	 * Builds a Recipe with only the id set, so the result depends on Recipe equality matching on
	 * recipeId.
	 */
	public boolean recipeIsFavorite (String recipeId) {
		Recipe r = new Recipe();
		r.recipeId = recipeId;
		return recipeIsFavorite(r);
	}
	
	/**
	 * Blank or whitespace-only input returns an empty list without a query, but the analytics
	 * events are still sent. For example, " egg " becomes "%egg%".
	 */
	public List<Recipe> queryRecipes (String condition) {
		List<Recipe> list = new ArrayList<Recipe>();
		
		String trimCondition = condition.trim();
		
		if (trimCondition.length() != 0) {
			String pattern = "%" + trimCondition + "%";
			String[] args = new String[] {
					pattern, pattern, pattern
			};
			Cursor cursor = recipeDb.rawQuery(QUERY_RECIPE_BY_CONDITION, args);	    	
			cursor.moveToFirst();
		    	while(!cursor.isAfterLast()){
		    		Recipe r = new Recipe();
					r.recipeId = cursor.getString (0);
					r.name = cursor.getString(1);
					r.icon = cursor.getString(2);
					r.category = cursor.getString(3);
					r.title = cursor.getString(4);
					r.ingredients = cursor.getString(5);
					list.add(r);
		    		cursor.moveToNext();
		    	}
		    	
		    cursor.close();
		}
	    
	    // For "egg" with three hits the event value is "egg = [3]".
	    MobclickAgent.onEvent(RecipesApplication.getAppContext(), "search_event", String.format("%s = [%d]", trimCondition, list.size()));
	    MobclickAgent.onEvent(RecipesApplication.getAppContext(), "search_result_count_event", list.size());
		
		return list;
	}
	
	/**
	 * Returns the empty string when no row has this id.
	 */
	public String recipeContentById (String recipeId) {
		String content = "";
		
		String[] args = new String[] {
				recipeId
		};
		
		Cursor cursor = recipeDb.rawQuery(QUERY_CONTENT_BY_ID, args);	    	
		cursor.moveToFirst();
	    	
	    	if(!cursor.isAfterLast()){
	    		content = cursor.getString(0);
	    	}
	    	
	    cursor.close();
	    
	    return content;
	}
}
