/*
 * In onCreate it saves the application Context, opens the private "FastRecord" preferences and
 * loads two Roboto fonts from assets. It also records whether any activity can view MP4 video.
 * Other classes read these through static fields and getters, which hold null or false until
 * onCreate has run.
 */
package com.peldero.fastrecordpro.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;

import java.util.List;

public class VideoApplication extends Application{
	private static Context context;
	private static SharedPreferences preferences;
	public static Typeface tf_regular;

	public static Typeface tf_light;
	public static boolean watch_intent_available;
	

	@Override
	public void onCreate() {
		super.onCreate();		
		context = getApplicationContext();
		
		//Manejador de preferencias
		preferences = context.getSharedPreferences("FastRecord",Context.MODE_PRIVATE);
		
		//Fuentes
		tf_light = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"); 
		tf_regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"); 
		
		//OPCIONES DE INTENT
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The intent has a MIME type but no data URI, so the check asks whether any activity views
        // video/mp4 at all.
        intent.setDataAndType(null, "video/mp4");
        watch_intent_available = isIntentAvailable(context, intent);
	}
	

	public static Context getAppContext() {
		return context;
	}
	
	public static SharedPreferences getPreferences() {
		return preferences;
	}
	
	public static boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit start can reach. An empty list gives false.
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

}
