/*
 * Turns parental control on or off behind a password and greys out the filter settings while it is
 * off. The enable/disable button's title also serves as the screen's state: setSettingsEnabled
 * writes the enable or disable wording, and isEnabled reads it back to decide what the password
 * dialog's OK button does. Enabling stores the typed password through Settings; disabling requires
 * it to match the stored one.
 */
package com.calvezo.omniverse.livetv.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.Settings;
import com.calvezo.omniverse.livetv.activity.action.HomeAction;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class PreferencesParentalControlActivity extends PreferenceActivity{
    private ActionBar mActionBar;

    private Preference mEnablePreferenceButton;
    private ListPreference mContentFilterList;
    private PreferenceCategory mDontAllowCategory;

    private AlertDialog mPasswordDialog;

    /**
     * The button never toggles anything directly; every click goes through the password dialog.
     */
    private Preference.OnPreferenceClickListener mOnEnablePreferenceClickListener = new Preference.OnPreferenceClickListener(){

        public boolean onPreferenceClick(Preference preference) {
            showPasswordDialog();

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_parental_control);
        setContentView(R.layout.activity_preferences);

        init();
    }

    public Context getContext(){
        return this;
    }

    private void init(){
        mActionBar = (ActionBar)findViewById(R.id.actionbar);
        mActionBar.setTitle(getString(R.string.activity_preferences_parental_control));
        mActionBar.setHomeAction(new HomeAction(this));
        mActionBar.setDisplayHomeAsUpEnabled(true);

        // The three lookups must all succeed, because setSettingsEnabled uses these fields without
        // null checks, so the preferences XML has to define these keys.
        mEnablePreferenceButton = findPreference("pcEnableDisable");
        if(mEnablePreferenceButton != null){
            mEnablePreferenceButton.setOnPreferenceClickListener(mOnEnablePreferenceClickListener);
        }

        mContentFilterList = (ListPreference)findPreference("pcContentFilter");
        mDontAllowCategory = (PreferenceCategory)findPreference("pcDontAllowCategory");

        // Starts from the disabled look and switches only if Settings reports parental control on,
        // so the opened screen matches the stored state.
        setSettingsEnabled(false);

        if(Settings.getInstance().getParentalControl().isEnabled()){
            setSettingsEnabled(true);
        }
        Log.d("SET: " + Settings.getInstance().getParentalControl().toString());
    }

    private void enableParentalControl(String password){
        // An empty or missing password is refused with a toast; parental control stays off and the
        // screen is unchanged.
        if(password == null || password.length() <= 0){
            Toast.makeText(getContext(), R.string.parental_control_password_empty, Toast.LENGTH_LONG).show();
            return;
        }

        Settings.getInstance().getParentalControl().enable(getContext(), password);

        setSettingsEnabled(true);
    }

    private void disableParentalControl(String password){
        // Only an exact match with the stored password turns the feature off. With a stored 1234,
        // typing 1234 disables it, while 123 shows the wrong-password toast and keeps it on.
        if(password == null || !password.equals(Settings.getInstance().getParentalControl().getPassword())){
            Toast.makeText(getContext(), R.string.parental_control_password_wrong, Toast.LENGTH_LONG).show();
            return;
        }

        Settings.getInstance().getParentalControl().disable(getContext());

        setSettingsEnabled(false);
    }

    private void setSettingsEnabled(boolean enabled){
        mContentFilterList.setEnabled(enabled);
        mDontAllowCategory.setEnabled(enabled);

        if(enabled){
            mEnablePreferenceButton.setTitle(R.string.parental_control_disable);
            mEnablePreferenceButton.setSummary(R.string.parental_control_disable_summary);
        }else{
            mEnablePreferenceButton.setTitle(R.string.parental_control_enable);
            mEnablePreferenceButton.setSummary(R.string.parental_control_enable_summary);
        }
    }

    /**
     * Reads the state from the button title rather than from Settings. Any title other than the
     * enable wording counts as enabled, and a missing button counts as disabled, so this holds
     * only while every state change goes through setSettingsEnabled.
     */
    private boolean isEnabled(){
        String enableTitle = getResources().getString(R.string.parental_control_enable);
        return (mEnablePreferenceButton != null && !mEnablePreferenceButton.getTitle().toString().equals(enableTitle));
    }

    private void showPasswordDialog(){
        if(mPasswordDialog == null){
            try{
                final View dialogView = getLayoutInflater().inflate(R.layout.parental_control_password_dialog, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.parental_control_enable);
                builder.setView(dialogView);

                builder.setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The branch is chosen at click time, so the one cached dialog handles
                        // both enabling and disabling; the field is cleared afterwards whatever
                        // the outcome.
                        if(isEnabled()){
                            disableParentalControl(getDialogPassword(dialogView));
                        }else{
                            enableParentalControl(getDialogPassword(dialogView));
                        }
                        resetDialogPassword(dialogView);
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
            // The cached dialog is retitled on each show, because the state may have changed since
            // it was built with the enable title.
            mPasswordDialog.setTitle(isEnabled() ? R.string.parental_control_disable : R.string.parental_control_enable);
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
}
