/*
 * Stand-in for the Facebook Android SDK (v1) class Facebook. Facebook sign-in is
 * switched off in this build (APIFacebook.isEnabled() is false): authorize() ends
 * at once with onCancel(), and no access token is ever given.
 */
package com.calvezo.omniverse.livetv.util.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	public Facebook(String appId) {
	}

	public void authorize(Activity activity, DialogListener listener) {
		listener.onCancel();
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return null;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
