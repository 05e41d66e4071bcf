/*
 * Shows the app's main preference screen from an XML resource and adds custom behaviour to three
 * entries: parental control, clearing user data and the auto-login checkbox. When parental control
 * is on, its own screen opens only after the stored password is typed into a dialog; when it is
 * off, the screen opens directly. The auto-login checkbox and the clear action both edit the
 * AuthSetting from AccountHelper, then persist it through saveAuthSettings on a background thread.
 * init must run after addPreferencesFromResource and setContentView, because it looks up those
 * preferences and the action bar view.
 */
package com.calvezo.omniverse.livetv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.ScreenHelper;
import com.calvezo.omniverse.livetv.Settings;
import com.calvezo.omniverse.livetv.activity.action.HomeAction;
import com.calvezo.omniverse.livetv.activity.helper.AccountHelper;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.model.AuthSetting;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class PreferencesActivity extends PreferenceActivity{
    private ActionBar mActionBar;
    private CheckBoxPreference mUserAutoLogin;

    /**
     * Built on the first showPasswordDialog call and reused afterwards, so one dialog view and its
     * listeners serve every later show.
     */
    private AlertDialog mPasswordDialog;

    private Preference.OnPreferenceClickListener mOnParentalControlClickListener = new Preference.OnPreferenceClickListener(){

        public boolean onPreferenceClick(Preference preference){
            // With parental control off, its settings screen opens without a password; with it on,
            // the screen opens only from the password dialog's OK handler.
            if(!Settings.getInstance().getParentalControl().isEnabled()){
                startActivity(new Intent("com.calvezo.omniverse.livetv.action.PREFERENCE_PARENTAL_CONTROL"));
            }else{
                showPasswordDialog();
            }

            // Returning true consumes the click, so the framework does not also open this
            // PreferenceScreen's nested screen.
            return true;
        }
    };

    private Preference.OnPreferenceClickListener mOnClearUserDataListener = new Preference.OnPreferenceClickListener(){

        public boolean onPreferenceClick(Preference preference){
            showClearConfirmDialog();

            return true;
        }
    };

    /**
     * Copies each checkbox change into the stored AuthSetting and saves it; returning true lets
     * the framework accept and keep the new checked value. When no AuthSetting exists, only the
     * preference itself changes.
     */
    private Preference.OnPreferenceChangeListener mOnUserAutoLoginChange = new Preference.OnPreferenceChangeListener(){
        public boolean onPreferenceChange(Preference preference, Object newValue){
            boolean stayLogged = (Boolean)newValue;
            AuthSetting auth = AccountHelper.getAuthSetting(getContext());
            if(auth != null){
                auth.setStayLogged(stayLogged);

                saveAuthSettings();

                Log.d("PreferencesActivity: change auto login");
            }

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.activity_preferences);

        init();
    }

    /**
     * Returns the activity so the anonymous listeners and dialog callbacks can pass it as a
     * Context, since a plain this inside them refers to the listener.
     */
    public Context getContext(){
        return this;
    }

    private void init(){
        mActionBar = (ActionBar)findViewById(R.id.actionbar);
        mActionBar.setTitle(getString(R.string.activity_preferences));
        mActionBar.setHomeAction(new HomeAction(this));
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // Each lookup is null-checked, so a key missing from the preferences XML skips only that
        // wiring.
        Preference clearUserData = findPreference("clearUserData");
        if(clearUserData != null){
            clearUserData.setOnPreferenceClickListener(mOnClearUserDataListener);
        }

        PreferenceScreen screen = (PreferenceScreen)findPreference("preferencescreen_main");
        Preference appOnlyChannelList = findPreference("appOnlyChannelList");
        // The channel-list-only option is removed only when the screen is not large and the option
        // is currently off. For example, a phone with the option off hides it, while a phone with
        // it already on keeps it, so it can still be switched back.
        if(screen != null && appOnlyChannelList != null
           && !ScreenHelper.isLargeScreen() && !Settings.getInstance().getApplication().isShowOnlyChannelsList()){
            screen.removePreference(appOnlyChannelList);
        }

        mUserAutoLogin = (CheckBoxPreference)findPreference("userAutoLogin");
        if(mUserAutoLogin != null){
            // The listener is attached before setChecked; setChecked does not go through the
            // change listener, so syncing the box here does not start a save.
            mUserAutoLogin.setOnPreferenceChangeListener(mOnUserAutoLoginChange);

            // The stored AuthSetting overrides the persisted checkbox state; when there is none,
            // the checkbox keeps its saved value.
            AuthSetting auth = AccountHelper.getAuthSetting(getContext());
            if(auth != null){
                mUserAutoLogin.setChecked(auth.isStayLogged());
            }
        }

        PreferenceScreen parentalControlScreen = (PreferenceScreen)findPreference("appParentalControl");
        if(parentalControlScreen != null){
            parentalControlScreen.setOnPreferenceClickListener(mOnParentalControlClickListener);
        }
    }

    private void showPasswordDialog(){
        if(mPasswordDialog == null){
            try{
                final View dialogView = getLayoutInflater().inflate(R.layout.parental_control_password_dialog, null);

                TextView passwordTitle = (TextView)dialogView.findViewById(R.id.parent_control_password_title);
                if(passwordTitle != null){
                    passwordTitle.setText(R.string.parental_control_password_input);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.activity_preferences_parental_control);
                builder.setView(dialogView);

                builder.setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String password = getDialogPassword(dialogView);
                        String validPassword = Settings.getInstance().getParentalControl().getPassword();
                        // An empty or missing entry closes the dialog without a message and leaves
                        // the field as it was. Otherwise the field is cleared first, then the text
                        // is compared exactly: with a stored password of 1234, typing 1234 opens
                        // the parental control screen and 123 shows the wrong-password toast.
                        if(password != null && password.length() > 0){
                            resetDialogPassword(dialogView);

                            if(password.equals(validPassword)){
                                startActivity(new Intent("com.calvezo.omniverse.livetv.action.PREFERENCE_PARENTAL_CONTROL"));
                            }else{
                                Toast.makeText(getContext(), R.string.parental_control_password_wrong, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                builder.setNegativeButton(R.string.buttons_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetDialogPassword(dialogView);
                    }
                });

                mPasswordDialog = builder.create();
            } catch (Exception e) {
                Log.d("showPasswordDialog create: " + e.getMessage());
            }
        }

        try{
            mPasswordDialog.show();
        }catch(Exception e){
            Log.d("showPasswordDialog show: " + e.getMessage());
        }
    }

    private void resetDialogPassword(View dialogView){
        if(dialogView != null){
            EditText passwordEdit = (EditText)dialogView.findViewById(R.id.parent_control_password_text);
            if(passwordEdit != null){
                passwordEdit.setText("");
            }
        }
    }

    private String getDialogPassword(View dialogView){
        if(dialogView != null){
            EditText passwordEdit = (EditText)dialogView.findViewById(R.id.parent_control_password_text);
            if(passwordEdit != null){
                return passwordEdit.getText().toString();
            }
        }

        return null;
    }

    /**
     * Each call starts a new thread, so the caller returns before the save finishes, and two quick
     * changes start two independent saves.
     */
    private void saveAuthSettings(){
        (new Thread(mSaveAuthRunnable)).start();
    }

    private Runnable mSaveAuthRunnable = new Runnable() {
        public void run(){
            try{
                AccountHelper.saveAuth(getContext());
            }catch (Exception e){
                Log.d(e.getMessage());
            }
        }
    };

    /**
     * setCancelable(false) means Back cannot close the dialog; the user must choose Yes, which
     * wipes the credentials, or No, which only dismisses it.
     */
    private void showClearConfirmDialog(){
        try{
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.preferences_clearuserdata_dialog_title)
                    .setMessage(R.string.preferences_clearuserdata_dialog_message)
                    .setPositiveButton(R.string.buttons_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.d("PreferencesActivity: clear user data");
                            // Checks the box to match the stayLogged value written below, so the
                            // screen and the stored setting agree.
                            if(mUserAutoLogin != null){
                                mUserAutoLogin.setChecked(true);
                            }

                            AuthSetting auth = AccountHelper.getAuthSetting(getContext());
                            if(auth != null){
                                // Login and password are set to empty strings and stayLogged goes
                                // back to true; nothing is saved when no AuthSetting exists.
                                auth.setLogin("");
                                auth.setPassword("");
                                auth.setStayLogged(true);

                                saveAuthSettings();
                            }
                        }
                    }
            ).setNegativeButton(R.string.buttons_no, null).setCancelable(false).show();
        }catch(Exception e){
            Log.d("showClearConfirmDialog(): " + e.getMessage());
        }
    }

}
