package com.calvezo.omniverse.livetv.util.support;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

/*
 * Before API level 11 - some API can't be used before specified apilevel. 
 * To resolve this - such functions implemented as common function but special invoke used.
 */
public class Honeycomb {
	
	public static int getSdkVersion(){
		return Build.VERSION.SDK_INT;
	}
	
	public static boolean isHoneyComb(){
		boolean is;
		int api = getSdkVersion();
		switch(api){
		case Build.VERSION_CODES.HONEYCOMB:
		case Build.VERSION_CODES.HONEYCOMB_MR1:
		case Build.VERSION_CODES.HONEYCOMB_MR2:
			is = true;
			break;
			default:
				is = false;
		}
		
		return is;
	}
	
	public static boolean isHoneyUp() {
		// Strictly greater, so HONEYCOMB itself (API 11) returns false and both status bar calls
		// skip it.
		return getSdkVersion() > Build.VERSION_CODES.HONEYCOMB;
	}
	
	/**
	 * hideStatusBar
	 * does nothing below API level 14
	 * @param v - View
	 * */
	public static void hideStatusBar(View v) {
		if (isHoneyUp()) {
			try{
			    // Looked up by reflection and invoked only on ICE_CREAM_SANDWICH or later; any
			    // failure is ignored and the bar stays as it was.
			    Method m = View.class.getMethod("setSystemUiVisibility",new Class[] { int.class });
			    if (m != null)
				if (getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					m.invoke(v, View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
			} catch(Exception e){
			
			}
		}
	}

	/**
	 * showStatusBar
	 * does nothing up to API level 11
	 * @param v - View
	 * */
	public static void showStatusBar(View v) {
		if (isHoneyUp()) {
			try{
				// Any reflection or invoke failure is swallowed, so the call then does nothing.
				Method m = View.class.getMethod("setSystemUiVisibility",new Class[] { int.class });
				
				if (m != null)
					m.invoke(v, View.SYSTEM_UI_FLAG_VISIBLE);
			} catch(Exception e){
			
			}
		}
	}
}
