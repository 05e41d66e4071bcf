/*
 * Resolves tracking parameters by name from the app's Android resources, except the name
 * ga_api_key, whose value comes from the API settings instead.
 */
package com.calvezo.omniverse.livetv.util.easytracking;

import android.content.Context;

import com.calvezo.omniverse.livetv.api.API;

public class TrackerParameterLoader implements ParameterLoader {

	private final Context ctx;

	public TrackerParameterLoader(Context ctx){
		if (ctx == null) throw new NullPointerException("Context cannot be null");

		this.ctx = ctx;
	}


	private int getResourceIdForType(String name, String type){
		// getIdentifier returns 0 when no resource of that name and type exists, and callers map 0
		// to null, false or the default.
		return (ctx == null) ? 0 : ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}


	@Override
	public String getString(String name) {
        if (name.equals("ga_api_key")) {
			String key = API.getInstance().getSetting().getGoogleTrackerKey();
			// An empty key is returned as null, the same as a missing one.
			if (key == null || key.length() <= 0) return null;
			else return key;
        } else {
			int id = getResourceIdForType(name, "string");
			return (id == 0) ? null : ctx.getString(id);
        }
	}


	@Override
	public boolean getBoolean(String name) {
		int id = getResourceIdForType(name, "bool");
		// Any text other than true, in any letter case, gives false.
		return (id == 0) ? false : "true".equalsIgnoreCase(ctx.getString(id));
	}


	@Override
	public int getInt(String name, int defaultValue) {
		int id = getResourceIdForType(name, "integer");
		if(id != 0){
			try{
				// Text that does not parse as an int falls through to defaultValue.
				return Integer.parseInt(ctx.getString(id));
			}catch(NumberFormatException e){

			}
		}
		return defaultValue;
	}
}
