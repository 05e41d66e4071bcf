/*
 * Runs the login screen. Listeners on the email and password fields enable the login button only
 * while isLoginValidated passes. A click saves the entered credentials on a background thread and
 * submits a LoginCommand through an AsyncTaskManager, which reports back through onTaskComplete. A
 * successful login, or a registration reported by RegisterActivity, goes through setLogged.
 * setLogged sets a result intent carrying redirect hints read from the starting intent, then
 * either finishes or first opens LocationActivity. Facebook sign-in is wired only when APIFacebook
 * reports it enabled, and unmatched activity results are forwarded to the Facebook helper. The
 * task manager is created lazily, and a running task is handed over across configuration changes.
 */
package com.calvezo.omniverse.livetv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.ScreenHelper;
import com.calvezo.omniverse.livetv.activity.action.HomeAction;
import com.calvezo.omniverse.livetv.activity.action.RegisterAction;
import com.calvezo.omniverse.livetv.activity.helper.AccountHelper;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.APIFacebook;
import com.calvezo.omniverse.livetv.api.model.User;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.model.AuthSetting;
import com.calvezo.omniverse.livetv.model.FacebookSession;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.LoginCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;
import com.calvezo.omniverse.livetv.util.facebook.DialogError;
import com.calvezo.omniverse.livetv.util.facebook.Facebook;
import com.calvezo.omniverse.livetv.util.facebook.FacebookError;
import com.calvezo.omniverse.livetv.widget.ActionBar;

/**
 * Implements OnTaskCompleteListener because the AsyncTaskManager is built with this activity as
 * its listener and delivers finished tasks to onTaskComplete.
 */
public class LoginActivity extends Activity implements OnTaskCompleteListener {
    /**
     * This result code is set by setLogged and is also the code expected back from
     * RegisterActivity and LocationActivity. It shares the value 1 with ACTIVITY_REQUEST_REGISTER,
     * but onActivityResult compares the two against different parameters.
     */
    public static final int ACTIVITY_RESULT_OK = 1;
    public static final int ACTIVITY_REQUEST_REGISTER = 1;
    public static final int ACTIVITY_REQUEST_LOCATION = 2;

    /**
     * When false, both the register button and the action bar register action are left out. The
     * email format check in isLoginValidated only runs when isNeedValidEmail is true; otherwise
     * only emptiness is checked.
     */
    private boolean isRegistrationEnabled = true;
    private boolean isNeedValidEmail = false;
    /**
     * Both fields are filled from intent extras in initData and read only by setLogged; a channel
     * value of 0 means no free channel to return to.
     */
    private boolean mReturnToSubscription;
    private int mReturnToFreeChannel;

    private View mRootView;
    private ActionBar mActionBar;
    private LinearLayout mForm;
    private EditText mEmail;
    private EditText mPassword;
    private CheckBox mStayLogged;
    private Button mLoginButton;
    private Button mLoginFacebookButton;
    private Intent mRegisterIntent;

    public Context getContext() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private AsyncTaskManager mAsyncTaskManager;
    /**
     * Every lifecycle callback goes through this getter, so the first caller creates the manager.
     * handleRetainedTask receives whatever onRetainNonConfigurationInstance returned before a
     * restart, so a login still running is reattached.
     */
    private AsyncTaskManager getAsyncTaskManager() {
        if (mAsyncTaskManager == null) {
            mAsyncTaskManager = new AsyncTaskManager(this, this);
            mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        }

        return mAsyncTaskManager;
    }

    /**
     * initView must run first, because initData writes the saved login into mEmail.
     */
    private void init() {
        initView();
        initData();
    }

    private void initView() {
        // The root view's width drives the form sizing in mLayoutListener.
        mRootView = findViewById(android.R.id.content).getRootView();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mForm = (LinearLayout) findViewById(R.id.loginform_container);
        if (mForm != null) {
            ViewTreeObserver observer = mForm.getViewTreeObserver();
            // The listener fires on every layout pass and resizes the form whenever the window
            // width changes, for example on rotation.
            observer.addOnGlobalLayoutListener(mLayoutListener);
        }
        mEmail = (EditText) findViewById(R.id.loginform_email_text);
        if (mEmail != null) {
            mEmail.addTextChangedListener(mTextChangeTextListener);
            mEmail.setOnFocusChangeListener(mTextChangeFocusListener);
            mEmail.setOnEditorActionListener(mEditorActionListener);
        }
        mPassword = (EditText) findViewById(R.id.loginform_password_text);
        if (mPassword != null) {
            mPassword.addTextChangedListener(mTextChangeTextListener);
            mPassword.setOnFocusChangeListener(mTextChangeFocusListener);
            mPassword.setOnEditorActionListener(mEditorActionListener);
        }
        mStayLogged = (CheckBox) findViewById(R.id.loginform_staylogged_checkbox);
        TextView stayLoggedTitle = (TextView) findViewById(R.id.loginform_staylogged_title);
        if (stayLoggedTitle != null) {
            stayLoggedTitle.setOnClickListener(mStayLoggedTitleClickListener);
        }
        mLoginButton = (Button) findViewById(R.id.loginform_login_button);
        if (mLoginButton != null) {
            // The button starts disabled; the text and focus listeners enable it once
            // isLoginValidated returns true.
            mLoginButton.setEnabled(false);
            mLoginButton.setOnClickListener(mLoginButtonClickListener);
        }

        RelativeLayout loginFacebookButtonHolder = (RelativeLayout) findViewById(R.id.loginform_login_facebook_button_holder);
        if (loginFacebookButtonHolder != null) {
            if (APIFacebook.isEnabled()) {
                loginFacebookButtonHolder.setVisibility(View.VISIBLE);
            } else {
                loginFacebookButtonHolder.setVisibility(View.GONE);
            }
        }
        mLoginFacebookButton = (Button) findViewById(R.id.loginform_login_facebook_button);
        // The click handler is only attached when Facebook is enabled; in that case the holder is
        // visible too.
        if (mLoginFacebookButton != null && APIFacebook.isEnabled()) {
            mLoginFacebookButton.setOnClickListener(mLoginFacebookButtonClickListener);
        }
        Button registerButton = (Button) findViewById(R.id.loginform_register_button);
        if (registerButton != null) {
            registerButton.setOnClickListener(mRegisterLinkClickListener);
            if (!isRegistrationEnabled) registerButton.setVisibility(View.GONE);
        }
        TextView remindButton = (TextView) findViewById(R.id.loginform_remind_button);
        if (remindButton != null) {
            remindButton.setOnClickListener(mRemindLinkClickListener);
        }
        initActionBar();
    }

    private void initActionBar() {
        mActionBar.setTitle(getString(R.string.login_title));
        mActionBar.setHomeAction(new HomeAction(this));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // The action bar register action reuses the same cached intent as the register button.
        if (isRegistrationEnabled) mActionBar.addAction(new RegisterAction(getContext(), getRegisterIntent()));
    }

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mRootView != null) {
                int width = mRootView.getWidth();
                // A width of 0 means no layout has happened yet. setLayoutParams in
                // updateLoginForm requests another layout, which calls this listener again; the
                // equality check turns that second call into a no-op.
                if (width != 0 && width != mCurrentScreenWidth) {
                    mCurrentScreenWidth = width;
                    updateLoginForm();
                }
            }
        }
    };
    private int mCurrentScreenWidth;

    /**
     * Example with a width of 1200: large landscape gives 600, large portrait gives 1200 - 400 =
     * 800, and any other screen uses the full 1200.
     */
    private void updateLoginForm() {
        if (mForm != null) {
            ViewGroup.LayoutParams params = mForm.getLayoutParams();
            if (ScreenHelper.isLargeScreen()) {
                if (ScreenHelper.isLandScape()) {
                    params.width = mCurrentScreenWidth / 2;
                } else {
                    params.width = mCurrentScreenWidth - (mCurrentScreenWidth / 3);
                }
            }
            if (!ScreenHelper.isLargeScreen()) {
                params.width = mCurrentScreenWidth;
            }
            mForm.setLayoutParams(params);
        }
    }

    private void initData() {
        // The saved login prefills the email field. A stored password is wiped and stay-logged
        // reset, then persisted off the main thread, so no password survives opening this screen.
        AuthSetting auth = AccountHelper.getAuthSetting(getContext());
        if (auth != null) {
            mEmail.setText(auth.getLogin());
            if (auth.getPassword() != null && auth.getPassword().length() > 0) {
                auth.setPassword("");
                auth.setStayLogged(false);
                saveAuthSettings();
            }
        }
        // Defaults are set first so an intent without extras leaves no redirect for setLogged.
        mReturnToSubscription = false;
        mReturnToFreeChannel = 0;
        Intent recIntent = getIntent();
        if (recIntent != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // needSubscription only shows a toast, while beforeSubscription also marks that
                // setLogged should ask for a redirect to subscriptions.
                if (bundle.getBoolean("needSubscription", false)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.videoplayer_watchtimeout_login), Toast.LENGTH_LONG).show();
                }
                if (bundle.getBoolean("beforeSubscription", false)) {
                    Toast.makeText(getContext(), getContext().getString(R.string.subscriptions_login), Toast.LENGTH_LONG).show();
                    mReturnToSubscription = true;
                }
                // Only a positive needFreeSD channel is kept; 0 or a missing extra leaves no
                // channel redirect.
                int channel = bundle.getInt("needFreeSD", 0);
                if (channel > 0) {
                    Toast.makeText(getContext(), getContext().getString(R.string.videoplayer_freesdmode_return), Toast.LENGTH_LONG).show();
                    mReturnToFreeChannel = channel;
                }
            }
        }
    }

    @SuppressWarnings("static-method")
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The keyboard Done action runs the same handler as the login button, passing null
            // because that handler never reads its view. Returning false lets the EditText apply
            // its default handling of the action.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (isLoginValidated()) {
                    mLoginButtonClickListener.onClick(null);
                }
            }
            return false;
        }
    };

    /**
     * The intent is created once and cached, so the action bar and the register button start the
     * same Intent object.
     */
    private Intent getRegisterIntent() {
        if (mRegisterIntent == null) {
            mRegisterIntent = new Intent(getContext(), RegisterActivity.class);
        }
        return mRegisterIntent;
    }

    /**
     * Returns true only when both fields are non-empty and, if isNeedValidEmail is set, the email
     * passes AccountHelper.checkEmail. Field errors are cleared only on success. With email "a"
     * and an empty password, the password gets an error and the result is false. In the
     * empty-field branch, the format check only runs when the email itself is not empty.
     */
    private boolean isLoginValidated() {
        boolean result = false;
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        if ((email.length() == 0) || (password.length() == 0)) {
            if (email.length() == 0) {
                mEmail.setError(getString(R.string.validate_login_email_empty));
            } else if (isNeedValidEmail && !AccountHelper.checkEmail(email)) {
                mEmail.setError(getString(R.string.validate_login_email_notvalid));
            }
            if (password.length() == 0) {
                mPassword.setError(getString(R.string.validate_login_password_empty));
            }
        } else {
            if (isNeedValidEmail && !AccountHelper.checkEmail(email)) {
                mEmail.setError(getString(R.string.validate_login_email_notvalid));
            } else {
                mEmail.setError(null);
                mPassword.setError(null);
                result = true;
            }
        }
        return result;
    }

    private TextWatcher mTextChangeTextListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Revalidating on every keystroke keeps the login button state and the field errors
            // current while typing.
            setStatus(isLoginValidated());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };
    
    private View.OnFocusChangeListener mTextChangeFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                // Revalidates when a field loses focus, so an error appears even if the text was
                // never changed.
                setStatus(isLoginValidated());
            }
        }
    };

    /**
     * Assumes mLoginButton was found in initView.
     */
    private void setStatus(boolean isValidated) {
        mLoginButton.setEnabled(isValidated);
    }

    private View.OnClickListener mStayLoggedTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mStayLogged != null) {
                // Tapping the label toggles the checkbox, so the text acts as part of the control.
                mStayLogged.setChecked(!mStayLogged.isChecked());
            }
        }
    };

    private View.OnClickListener mLoginButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String login = mEmail.getText().toString();
            String password = mPassword.getText().toString();
            boolean stayLogged = mStayLogged.isChecked();
            // Credentials and the stay-logged choice are stored and saved before the request is
            // sent, so they are persisted whether or not the login succeeds.
            AccountHelper.setAuthSetting(login, password, stayLogged);
            saveAuthSettings();
            // The keyboard is hidden before the progress dialog of the login task appears.
            hideActiveKeyboard();
            sendLoginRequest(login, password);
        }
    };

    private View.OnClickListener mLoginFacebookButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The Facebook helper starts authorization from this activity, and its result comes
            // back through onActivityResult into authorizeCallback. On completion only the session
            // is saved and the token logged; this screen stays open. Error, dialog error and
            // cancel all show the same toast.
            CalveZoTV.getInstance().getFacebook().authorize(LoginActivity.this, new Facebook.DialogListener() {
				@Override
				public void onFacebookError(FacebookError e) {
                    Log.d("onFacebookError: " + e.getMessage());
                    Toast.makeText(getContext(), getContext().getString(R.string.facebook_login_error), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onError(DialogError e) {
                    Log.d("onError: " + e.getMessage());
                    Toast.makeText(getContext(), getContext().getString(R.string.facebook_login_error), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onComplete(Bundle values) {
                    FacebookSession.save(getContext(), CalveZoTV.getInstance().getFacebook());
                    Log.d("Facebook AccessToken: " + CalveZoTV.getInstance().getFacebook().getAccessToken());
				}
				@Override
				public void onCancel() {
                    Log.d("Facebook: cancel");
                    Toast.makeText(getContext(), getContext().getString(R.string.facebook_login_error), Toast.LENGTH_SHORT).show();
				}
            });
        }
    };

    private View.OnClickListener mRegisterLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The request code lets onActivityResult recognise the answer from RegisterActivity.
            startActivityForResult(getRegisterIntent(), ACTIVITY_REQUEST_REGISTER);
        }
    };

    private View.OnClickListener mRemindLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getContext(), RemindActivity.class));
        }
    };

    private Runnable mSaveAuthRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a new background thread for each save; a failure is only logged.
            try {
                AccountHelper.saveAuth(getContext());
            } catch (Exception e) {
                Log.d(e.getMessage());
            }
        }
    };

    private void hideActiveKeyboard() {
        View view = getCurrentFocus();
        // The keyboard is only hidden when the focused view is an EditText; otherwise nothing
        // happens.
        if ((view != null) && (view instanceof EditText)) {
            EditText text = (EditText) view;
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A registration counts only with an OK result, a data intent and a true registered extra;
        // a missing data intent or a false extra leaves the screen open.
        if (requestCode == ACTIVITY_REQUEST_REGISTER && resultCode == ACTIVITY_RESULT_OK && data != null) {
            boolean registered = data.getBooleanExtra("registered", false);
            if (registered) {
                setLogged();
            }
        } else if (requestCode == ACTIVITY_REQUEST_LOCATION && resultCode == ACTIVITY_RESULT_OK) {
            finish();
        } else if (APIFacebook.isEnabled()) {
            CalveZoTV.getInstance().getFacebook().authorizeCallback(requestCode, resultCode, data);
        }
    }

    /**
     * The subscription redirect takes precedence over the free channel, and only one of them is
     * added. The result is set before LocationActivity may be opened, so it is already in place
     * when the location result finishes this activity. If LocationActivity returns anything other
     * than OK, this screen stays open.
     */
    private void setLogged() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("logged", true);
        if (mReturnToSubscription) {
            resultIntent.putExtra("redirectToSubscription", true);
        } else if (mReturnToFreeChannel > 0) {
            resultIntent.putExtra("redirectToFreeChannel", mReturnToFreeChannel);
        }
        setResult(ACTIVITY_RESULT_OK, resultIntent);
        if (!API.getInstance().getUser().isLocated()) {
            startActivityForResult(new Intent(getContext(), LocationActivity.class), ACTIVITY_REQUEST_LOCATION);
        } else {
            finish();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The retained task comes back through getLastNonConfigurationInstance in
        // getAsyncTaskManager after the activity is recreated.
        return getAsyncTaskManager().retainTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Together with onResume and onPause, this leaves the manager disabled from onPause on
        // until onStart or onResume enables it again.
        getAsyncTaskManager().setEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getAsyncTaskManager().setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAsyncTaskManager().setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getAsyncTaskManager().setEnabled(false);
    }

    @Override
    public void onTaskComplete(Task task) {
        // A null task is only logged, and only a command named "Login" is handled.
        if (task == null) {
            Log.d("Login onTaskComplete: null");
        } else if (task.getCommandName().equals("Login")) {
            onLogin(task);
        }
    }

    @SuppressWarnings("synthetic-access")
    private void onLogin(Task task) {
        // A cancelled task is ignored with no message. An exception from task.get is logged and
        // leaves result null, and any result that is not a User shows the error dialog.
        if (task != null && !task.isCancelled()) {
            Object result = null;
            try {
                result = task.get();
            } catch (Exception e) {
                Log.d("onLogin: " + e.getMessage());
            }
            if (result == null || !(result instanceof User)) {
                showLoginErrorDialog();
            } else {
                setLogged();
            }
        }
    }

    private void sendLoginRequest(String login, String password) {
        Task task = new Task(new LoginCommand(login, password));
        // The message is the text of the progress dialog run by the task manager while the command
        // executes.
        task.setMessage(getContext().getString(R.string.loading_login));
        // getDialog may return null at this point, in which case setAsyncDialogCancelable changes
        // nothing.
        setAsyncDialogCancelable(true);
        getAsyncTaskManager().setupTask(task);
    }

    private void setAsyncDialogCancelable(boolean cancelable) {
        if (getAsyncTaskManager() != null) {
            ProgressDialog dialog = getAsyncTaskManager().getDialog();
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
        }
    }

    private void saveAuthSettings() {
        // Each call starts a new thread, so two quick saves have no guaranteed order.
        new Thread(mSaveAuthRunnable).start();
    }

    private void showLoginErrorDialog() {
        try {
            // The dialog cannot be dismissed by back or outside touches, only by its OK button; an
            // exception while building or showing it is logged.
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.api_error_login_title)
                    .setMessage(R.string.api_error_login_message)
                    .setPositiveButton(R.string.buttons_ok, null)
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            Log.d("showLoginErrorDialog(): " + e.getMessage());
        }
    }
}
