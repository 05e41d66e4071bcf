/*
 * Prepares the API for use by trying init up to twice, then, when a context is given and the saved
 * setting asks to stay logged in, logging in again with the stored credentials. It then loads
 * channels and groups. The result is a map keyed "channels" and "groups", or null when the API
 * stays unavailable.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import android.content.Context;

import com.calvezo.omniverse.livetv.activity.helper.AccountHelper;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.User;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.model.AuthSetting;

import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;

public class InitCommand implements ICommand {
	/**
	 * This is optional, and when it is null, as with the no-argument constructor, the stored-login
	 * step is skipped.
	 */
	private Context mContext;
	
	public InitCommand() {
		
	}
	
	public InitCommand( Context context ) {
		mContext = context;
	}

	@Override
	public Object run() {
		Object result = null;
		API api = API.getInstance();
		if( !API.isAvailable() ) {
			api.init();
		}
		if( !API.isAvailable() ) {
			Log.d( "Reconnect to init API!" );
			api.init();
		}
		if( !API.isAvailable() ) {
			Log.d( "API is not available!" );
		} else {
			if ( mContext != null ) {
				AuthSetting setting = AccountHelper.getAuthSetting( mContext );
				if ( setting != null && setting.isStayLogged() ) {
					User user = api.login( setting.getLogin(), setting.getPassword() );
					if ( user != null ) {
						api.setUser( user );
						try {
							ACRA.getErrorReporter().putCustomData( "user", user.getEmail() );
						} catch ( Exception exp ) {
							Log.d( exp.getMessage() );
						}	
					}
				}
			}

			// If getChannels throws, the map is returned empty, and if getGroups throws, it holds
			// only channels.
			Map<String, Object> incomeData = new HashMap<String, Object>();
			try {
				// Load data
				incomeData.put( "channels", api.getChannels() );
				incomeData.put( "groups", api.getGroups() );
			} catch (Exception e) {
				Log.d( e.getMessage() );
			}

			result = incomeData;
		}
		return result;
	}
}
