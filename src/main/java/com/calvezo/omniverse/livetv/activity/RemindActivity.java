/*
 * Runs a one-field screen that sends a reminder request for an email address. The field is
 * rechecked on every edit and when it loses focus, and the result enables or disables the remind
 * button. A click, or the keyboard's Done action when the address is valid, hides the soft
 * keyboard and hands a RemindCommand wrapped in a Task to a lazily built AsyncTaskManager, which
 * calls back through onTaskComplete. Any non-null result counts as success and closes the screen
 * after a dialog; a null result shows an error dialog and keeps the screen open. The form width
 * follows the window width through a layout listener, and the task manager is toggled with the
 * lifecycle and retained across configuration changes.
 */
package com.calvezo.omniverse.livetv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.ScreenHelper;
import com.calvezo.omniverse.livetv.activity.action.LoginAction;
import com.calvezo.omniverse.livetv.activity.helper.AccountHelper;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.RemindCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class RemindActivity extends Activity implements OnTaskCompleteListener {
    private EditText mEmail;
    private Button mRemindButton;
    private LinearLayout mForm;
    private ActionBar mActionBar;
    
    private View mRootView;
    /**
     * Last nonzero root width seen, in pixels; 0 until the first layout, so the first measurement
     * always resizes.
     */
    private int mCurrentScreenWidth;
    
    private AsyncTaskManager mAsyncTaskManager;

    /**
     * A width of 0 means the root is not yet measured. Skipping unchanged widths stops the
     * setLayoutParams call in updateRemindForm from triggering endless layout passes.
     */
    private OnGlobalLayoutListener mLayoutListener = new OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mRootView != null) {
                // Resize the form only when the root width actually changes
                int width = mRootView.getWidth();
                if (width != 0 && width != mCurrentScreenWidth) {
                    mCurrentScreenWidth = width;
                    updateRemindForm();
                }
            }
        }
    };

    /**
     * Submits on Done only when the email validates; returning false keeps the default editor
     * handling. The click listener ignores its View, so passing null is fine.
     */
    private OnEditorActionListener mEditorActionListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (isRemindValidated()) {
                    mRemindButtonClickListener.onClick(null);
                }
            }
            return false;
        }
    };

    /**
     * Revalidates on every edit, so the error marker and button state track the text as it is
     * typed.
     */
    private TextWatcher mTextChangeTextListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setStatus(isRemindValidated());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }

        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };
    
    /**
     * Also revalidates when the field loses focus.
     */
    private OnFocusChangeListener mTextChangeFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                setStatus(isRemindValidated());
            }
        }
    };
    
    /**
     * Hides the keyboard, then queues the request with the email as typed.
     */
    private OnClickListener mRemindButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String email = mEmail.getText().toString();
            hideActiveKeyboard();
            sendRemindRequest(email);
        }
    };
    
    private OnClickListener mLoginLinkClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    /**
     * Returns the activity itself, used for dialogs, strings and system services.
     */
    public Context getContext() {
        return RemindActivity.this;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        init();
    }
    
    private void init() {
        initView();
    }
    
    /**
     * Built on first use by onStart, onRetainNonConfigurationInstance or sendRemindRequest, and
     * given whatever the previous instance retained (null on a fresh start).
     */
    private AsyncTaskManager getAsyncTaskManager() {
        if (mAsyncTaskManager == null) {
            mAsyncTaskManager = new AsyncTaskManager(RemindActivity.this, this);
            mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        }
        return mAsyncTaskManager;
    }
    
    private void initView() {
        // Uses the window root, not the content frame; its width drives the form sizing.
        mRootView = findViewById(android.R.id.content).getRootView(); 
        
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        
        mForm = (LinearLayout) findViewById(R.id.remindform_container);
        if (mForm != null) {
            ViewTreeObserver observer = mForm.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(mLayoutListener);
        }
        
        mEmail = (EditText) findViewById(R.id.remindform_email_text);
        if (mEmail != null) {
            mEmail.addTextChangedListener(mTextChangeTextListener);
            mEmail.setOnFocusChangeListener(mTextChangeFocusListener);
            mEmail.setOnEditorActionListener(mEditorActionListener);
        }
        
        mRemindButton = (Button) findViewById(R.id.remindform_remind_button);
        if (mRemindButton != null) {
            // The button stays disabled until the email first validates.
            mRemindButton.setEnabled(false);
            mRemindButton.setOnClickListener(mRemindButtonClickListener);
        } 
        
        Button loginButton = (Button) findViewById(R.id.remindform_login_button);
        if (loginButton != null) {
            loginButton.setOnClickListener(mLoginLinkClickListener);
        }
        
        initActionBar();
    }
    
    private void initActionBar() {
        mActionBar.setTitle(getString(R.string.remind_title));
        mActionBar.setHomeAction(new LoginAction(getContext(), null));
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }
    
    /**
     * Large landscape screens get half the width, large portrait screens two thirds, and others
     * the full width. For example, 900 px in portrait gives 900 - 300 = 600.
     */
    private void updateRemindForm() {
        if (mForm != null) {
            ViewGroup.LayoutParams params = mForm.getLayoutParams();
            
            if (ScreenHelper.isLargeScreen()) {
                if (ScreenHelper.isLandScape()) {
                    params.width = mCurrentScreenWidth / 2;
                } else {
                    params.width = mCurrentScreenWidth - mCurrentScreenWidth / 3;
                }
            }
            
            if (!ScreenHelper.isLargeScreen()) {
                params.width = mCurrentScreenWidth;
            }

            mForm.setLayoutParams(params);
        }
    }
    
    /**
     * An empty field closes at once; any text asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        String email = mEmail.getText().toString();
        
        if (email.length() == 0) {
            finish();
        } else {
            showCloseDialog();
        }
    }
    
    /**
     * Empty input gets the empty message, a badly formed address gets the not-valid message, and
     * only a well-formed one clears the marker and returns true. Because it runs per keystroke,
     * typing "a" shows the not-valid message immediately.
     */
    private boolean isRemindValidated() {
        boolean result = false;
        
        String email = mEmail.getText().toString();
        
        if (email.length() == 0) {
            mEmail.setError(getString(R.string.validate_login_email_empty));
        } else if (!AccountHelper.checkEmail(email)) {
            mEmail.setError(getString(R.string.validate_login_email_notvalid));
        } else {
            mEmail.setError(null);
            result = true;
        }
        
        return result;
    }
    
    private void setStatus(boolean isValidated) {
        mRemindButton.setEnabled(isValidated);
    }

    /**
     * Acts only when an EditText holds focus; its window token picks the keyboard to hide, and
     * flags 0 add no options.
     */
    private void hideActiveKeyboard() {
        View view = getCurrentFocus();
        if (view != null && view instanceof EditText) {
            EditText editView = (EditText) view;
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);    
        }
    }
    
    /**
     * Picked up by the next instance through getLastNonConfigurationInstance in
     * getAsyncTaskManager.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return getAsyncTaskManager().retainTask();
    }

    /**
     * A null task is logged, a cancelled task is dropped, and only the "Remind" command is
     * handled.
     */
    @Override
    public void onTaskComplete(Task task) {
        if (task == null) {
            Log.d("Remind onTaskComplete: null");
        } else if (!task.isCancelled()) {
            if (task.getCommandName().equals("Remind")) {
                onRemind(task);
            }
        }
    }
    
    /**
     * Success depends only on the result being non-null; its content is never read. An exception
     * from task.get() is logged and leaves result null, which leads to the error dialog.
     */
    private void onRemind(Task task) {
        Object result = null; 
        
        try {
            result = task.get();
        } catch (Exception e) {
            Log.d("onRemind: " + e.getMessage());
        }
        
        if (result != null) {
            showRemindCompleteDialog();
        } else {
            showRemindErrorDialog();
        }
    }
    
    /**
     * The progress message rides on the task, and the cancelable flag is set before setupTask
     * receives it.
     */
    private void sendRemindRequest(String email) {
        Task task = new Task(new RemindCommand(email));
        task.setMessage(getContext().getString(R.string.loading_remind));
        setAsyncDialogCancelable(true);
        getAsyncTaskManager().setupTask(task);
    }
    
    /**
     * Affects only a dialog the manager already holds; a null dialog means nothing changes.
     */
    private void setAsyncDialogCancelable(boolean cancelable) {
        if (getAsyncTaskManager() != null) {
            ProgressDialog dialog = getAsyncTaskManager().getDialog();
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
        }
    }

    /**
     * The manager is enabled in onStart and onResume and disabled in onPause and onStop, so it
     * runs only while this screen is in the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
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
    
    /**
     * Yes closes the screen and No just dismisses the dialog; it is not cancelable, so back cannot
     * skip the choice. Failures are logged and leave the screen open.
     */
    private void showCloseDialog() {
        try {
            new AlertDialog.Builder(getContext())
            .setTitle(R.string.dialog_exit_register_title)
            .setMessage(R.string.dialog_exit_register_message)
            .setPositiveButton(R.string.buttons_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
            .setNegativeButton(R.string.buttons_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            
                        }
                    })
            .setCancelable(false)
            .show();
        } catch (Exception e) {
            Log.d("showCloseDialog(): " + e.getMessage());
        }    
    }
    
    /**
     * OK closes the screen without setting a result.
     */
    private void showRemindCompleteDialog() {
        try {
            new AlertDialog.Builder(getContext())
            .setTitle(R.string.api_remind_title)
            .setMessage(R.string.api_remind_message)
            .setPositiveButton(R.string.buttons_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    })
            .setCancelable(false)
            .show();
        } catch (Exception e) {
            Log.d("showRemindCompleteDialog(): " + e.getMessage());
        }    
    }
    
    /**
     * Shows a fixed message; OK only dismisses it, so the user can correct the address and retry.
     */
    private void showRemindErrorDialog() {
        try {
            new AlertDialog.Builder(getContext())
            .setTitle(R.string.api_remind_title)
            .setMessage(R.string.api_remind_error)
            .setPositiveButton(R.string.buttons_ok, null)
            .setCancelable(false)
            .show();
        } catch (Exception e) {
            Log.d("showRemindErrorDialog(): " + e.getMessage());
        }    
    }
}
