/*
 * Displays one recipe in a WebView. It resolves the recipe from the "recipeId" intent extra
 * through the shared RecipeManager, puts that recipe's content into a raw HTML template, and loads
 * the result with a base URL inside the recipe's asset folder. The right title button toggles
 * favorite status and swaps between its two labels. An ad loads only when remote config enables
 * it, and analytics sessions follow resume and pause.
 */
package com.eltera.wenyirecipes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

public class RecipeView extends Activity implements View.OnClickListener, AdListener {

	/**
	 * Static, so the template is read at most once per process and shared by every instance.
	 */
	private static String template;
	
	private RecipeManager recipeManager;
	
	private Button favoriteButton;
	
	private Recipe recipe;
	
	private WebView browser;
	
	private AdView adView;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        recipeManager = RecipeManager.sharedRecipeManager();
        
        setContentView(R.layout.web_view);
        
        TextView titleView = (TextView) findViewById(R.id.title);
        browser = (WebView) findViewById(R.id.webkit);
        favoriteButton = (Button) findViewById(R.id.rightButton);
        
        String recipeId = getIntent().getStringExtra("recipeId");
        // recipeById never returns null, so recipe.name is safe to read even for an unknown id.
        recipe = recipeManager.recipeById(recipeId);
        
        titleView.setText(recipe.name);
        
        // The starting label reflects whether the recipe is already a favorite.
        if (recipeManager.recipeIsFavorite(recipeId)) {
        	favoriteButton.setText("取消收藏");
        } else {
        	favoriteButton.setText("收藏");
        }
        
        favoriteButton.setOnClickListener(this);
        favoriteButton.setVisibility(View.VISIBLE);
        
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        if (template == null) {
            try {
    			InputStream is = getResources().openRawResource(R.raw.recipe_template);
    			// available() is taken as the whole size of the raw resource, which a single read
    			// then fills.
    			int size = is.available();
    			byte[] buffer = new byte[size];
    			is.read(buffer);
    			is.close();
    			template = new String(buffer);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }
        
        adView = (AdView) this.findViewById(R.id.adView);
        
        if (RecipesApplication.isAdEnabled()) {
	        AdRequest request = new AdRequest();
	        adView.loadAd(request);
        }
        
        // The $CONTENT$ placeholder in the template receives the recipe's stored content.
        String recipeContent = template.replace("$CONTENT$", recipeManager.recipeContentById(recipe.recipeId));
        
        String baseUrl = String.format("file:///android_asset/Recipes/%s/%s/", recipe.category, recipe.recipeId);
        browser.loadDataWithBaseURL(baseUrl, recipeContent, null, null, null);
        
        MobclickAgent.onEvent(this, "recipe_view_event", recipe.name);
    }

	/**
	 * Checks the current status first, then does the opposite and sets the matching label.
	 */
	public void onClick(View v) {
		if (recipeManager.recipeIsFavorite(recipe)) {
			recipeManager.removeFavorite(recipe);
			favoriteButton.setText("收藏");
		} else {
			recipeManager.addFavorite(recipe);
			favoriteButton.setText("取消收藏");
		}
	}

	/**
	 * The AdListener callbacks are empty; ad events cause no action.
	 */
	public void onReceiveAd(Ad ad) {
		
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		
	}

	public void onPresentScreen(Ad ad) {
		
	}

	public void onDismissScreen(Ad ad) {
		
	}

	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Pairs with onPause so analytics can time the session.
	    MobclickAgent.onResume(this);  
	}
   
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		// The ad view is destroyed before super.onDestroy.
		if (adView != null) {
	      adView.destroy();
	    }
		
	    super.onDestroy();
	}
}
