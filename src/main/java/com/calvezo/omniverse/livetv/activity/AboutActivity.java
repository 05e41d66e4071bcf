/*
 * About screen with an action bar titled from resources, whose home button runs HomeAction with
 * the back indicator shown. Below it, one text view shows the app version on its first line and
 * the API bundle on its second.
 */
package com.calvezo.omniverse.livetv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.action.HomeAction;
import com.calvezo.omniverse.livetv.api.APIBundle;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.about_title));
        actionBar.setHomeAction(new HomeAction(this));
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView versionText = (TextView) findViewById(R.id.about_version_text);
        // The version comes from the package manager through CalveZoTV.getVersion.
        versionText.setText(getString(R.string.about_version, CalveZoTV.getVersion()) + "\n"
                + getString(R.string.about_bundle, APIBundle.getBundle()));
    }
}
