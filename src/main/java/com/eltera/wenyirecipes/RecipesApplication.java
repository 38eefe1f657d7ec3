/*
 * Stores the application context in a static field at startup so classes like RecipeManager can
 * reach it, and reads a remote flag that decides whether ads load.
 */
package com.eltera.wenyirecipes;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.mobclick.android.MobclickAgent;

public class RecipesApplication extends Application {

	private static Context context;  
 	
	public static int sysVersion = Integer.parseInt(Build.VERSION.SDK);
		
	public void onCreate() {  
		super.onCreate();  
		
		context = getApplicationContext();  	 
	}  
	
	public static Context getAppContext() {  
		return RecipesApplication.context;  
	}
	
	/**
	 * Returns true only when the remote "ad_switcher" parameter equals "on".
	 */
	public static boolean isAdEnabled() {
		String ad_switcher = MobclickAgent.getConfigParams(context, "ad_switcher");
		
		return !"".equals(ad_switcher) && ad_switcher.equals("on");
	}
}
