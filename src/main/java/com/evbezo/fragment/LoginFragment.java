/*
 * Shows a login dialog for the host BaseActivity, prefilled with the username saved in shared
 * preferences and with the password kept in memory from the last successful login in this process.
 * Pressing the login button checks that a username is present, locks the inputs and starts a
 * UserLoginTask with this fragment as its listener. The dialog stays open until
 * onAuthenticationResult runs. That callback unlocks the inputs, then either shows an error text,
 * or saves the username, keeps the password in sPassword, dismisses the dialog and passes the
 * result to the activity's onLoginDialogFinished. The exit button passes the dialog to the
 * activity's onExitClick.
 */
package com.evbezo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbezo.model.LoginResult;
import com.evbezo.ontkernel.BaseActivity;
import com.evbezo.ontkernel.R;
import com.evbezo.ontkernel.UserLoginTask;
import com.evbezo.utils.Constants;

/**
 * Implements the login task's listener so the task reports its result back to this fragment.
 */
public class LoginFragment extends DialogFragment implements UserLoginTask.AuthenticationListener {

	private AlertDialog loginDialog;
	private ProgressBar mProgress;
	private TextView mLoginError;
	private TextView mUserName;
	private TextView mPassword;
	private Button mOkButton;
	/**
	 * Host activity, set in onAttach; it supplies the app version and receives exit clicks and the
	 * final login result.
	 */
	BaseActivity mCurrentActivity;
	private View loginDialogView;
	/**
	 * The password of the last successful login, kept for this run of the app only, so that a
	 * vehicle change can log in again. It is never stored.
	 */
	static String sPassword = "";
	
	static LoginFragment newInstance(int errorNum) {
		LoginFragment f = new LoginFragment();

		// Supply the error number as an argument.
		Bundle args = new Bundle();
		args.putInt("error", errorNum);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
        // Verify that the host activity is a BaseActivity
        try {
            // The cast makes a host that is not a BaseActivity fail when the fragment attaches,
            // instead of later at a button press.
            mCurrentActivity = (BaseActivity) activity;
        } catch (ClassCastException e) {
            // The activity is not a BaseActivity, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		loginDialogView = inflater.inflate(R.layout.login_dialog_new,null);
		
		View alertDialogTitleView = inflater.inflate(R.layout.alert_dialog_title,
				null);
		builder.setView(loginDialogView);
		builder.setCustomTitle(alertDialogTitleView);
		alertDialogTitleView.findViewById(R.id.warning).setVisibility(View.GONE);
		alertDialogTitleView.findViewById(R.id.close).setVisibility(View.GONE);
		alertDialogTitleView.findViewById(R.id.img_background).setVisibility(View.VISIBLE);
		mPassword = (TextView) loginDialogView.findViewById(R.id.password);
		mUserName = (TextView) loginDialogView.findViewById(R.id.userName);
		// Plain text input with suggestions turned off, so the keyboard offers no corrections for
		// the username.
		mUserName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mLoginError = (TextView) loginDialogView.findViewById(R.id.loginerror);
		mProgress = (ProgressBar) loginDialogView.findViewById(R.id.progress);
		// With no saved username the field starts empty; the password field is empty until a login
		// in this process has succeeded.
		try {
			SharedPreferences appSettings = getActivity().getSharedPreferences(Constants.ONTIME_PREF_FILE, 0);
			mUserName.setText(appSettings.getString(Constants.ONTIME_PREF_USER, ""));
			mPassword.setText(sPassword);
			// Leaving the username field runs validation again, which enables or disables the
			// login button and marks a blank field with an error.
			mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						updateOkButton();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		builder.setPositiveButton(R.string.login,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						//This leads to auto-dismiss, so we use another mechanism. See mOkButton.SetOnClickListener
					}
				})
				.setNegativeButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mCurrentActivity.onExitClick(dialog);
							}
						});
		// Cancel is allowed but no cancel listener is set; with the key listener below, the back
		// key is swallowed while a touch outside still cancels the dialog.
		builder.setCancelable(true);
		builder.setOnCancelListener(null);
		loginDialog = builder.create();
		// Returning true for KEYCODE_BACK consumes it, so back does not close the dialog; all
		// other keys go on to default handling.
		loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
				    return true; //do nothing
				}
				return false;
			}
			
		});
		
		loginDialog.setCanceledOnTouchOutside(true);
		loginDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The button exists only once the dialog is shown, so its listener is replaced
				// here; a View click listener bypasses the AlertDialog handler that would dismiss
				// the dialog, letting it stay open while the request runs.
				mOkButton = loginDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				mOkButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// do not dismiss, continue after web request complete
						String username = mUserName.getText().toString().trim();
						// Both fields are trimmed before use, so a username made only of spaces
						// fails validation.
						String pw = mPassword.getText().toString().trim();
						if (validate()) {
							// submit login
							mProgress.setVisibility(View.VISIBLE);
							mLoginError.setText(R.string.loginwait);
							mUserName.setEnabled(false);
							mPassword.setEnabled(false);
							// Inputs and button stay disabled until onAuthenticationResult enables
							// them again, so this dialog cannot start a second request while one
							// is pending.
							mOkButton.setEnabled(false);
							new UserLoginTask(username, pw,
									mCurrentActivity.getAppVersion(), LoginFragment.this).execute();
						}
					}
				});
			}
		});

		// Create the AlertDialog object
		return loginDialog;
	}

	/**
	 * Called on focus loss and after each login result; it relies on mOkButton having been set by
	 * the show listener.
	 */
	protected void updateOkButton() {
		if (!validate()) {
			mOkButton.setEnabled(false);
		} else {
			mOkButton.setEnabled(true);
		}
	}

	/**
	 * validate inputs
	 */
	private boolean validate() {
		// Only the username is checked: an empty or whitespace-only name sets an error hint on the
		// field and returns false, while an empty password passes.
		boolean valid = true;

		String userName = mUserName.getText().toString().trim();
		// username is mandatory
		if (userName.length() == 0) {
			mUserName.setError(getActivity().getString(
					R.string.error_validation_username_mandatory));
			valid = false;
		}

		return valid;
	}

	@Override
	public void onAuthenticationResult(LoginResult loginResult) {
		// The UI is unlocked before the result is examined, so every outcome, failures included,
		// leaves the inputs editable again.
		mProgress.setVisibility(View.GONE);
		mLoginError.setText("");
		mUserName.setEnabled(true);
		mPassword.setEnabled(true);
		updateOkButton();

		// A null result is shown as a missing connection.
		if(loginResult == null) {
			mLoginError.setText(R.string.noconnection);
		}
		else if (loginResult.isSuccess()) {
			// store the username; the password is kept in memory only, and a copy stored by an
			// earlier version is removed
			SharedPreferences appSettings = mCurrentActivity.getSharedPreferences(Constants.ONTIME_PREF_FILE, 0);
			SharedPreferences.Editor editor = appSettings.edit();

			editor.putString(Constants.ONTIME_PREF_USER, mUserName.getText().toString());
			editor.remove(Constants.ONTIME_PREF_PW);
			sPassword = mPassword.getText().toString();
			// commit writes the preferences synchronously, before the keyboard is hidden and the
			// activity is told the login finished.
			editor.commit();

			// Hide softkeyboard
			InputMethodManager imm = (InputMethodManager) mCurrentActivity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before dismissing so it does not stay open over the activity.
			imm.hideSoftInputFromWindow(mUserName.getWindowToken(), 0);
			loginDialog.dismiss();
			mCurrentActivity.onLoginDialogFinished(loginResult);

		} else {
			// Error codes pick the message: for example 3 shows the expired-licence text, and a
			// code not listed, such as 7, falls to the generic login failure, as 1 does. Code 0
			// leaves the error line empty, as it was cleared above.
			switch (loginResult.getErrorType()) {
			case 3:
				mLoginError.setText(R.string.msg_license_expired);
				break;
			case 2:
				mLoginError.setText(R.string.msg_account_not_activated);
				break;
			case 1:
				mLoginError.setText(R.string.loginfailure);
				break;
			case 4:
				mLoginError.setText(R.string.msg_licenses_exceeded);
				break;
			case 5:
				mLoginError.setText(R.string.msg_version_not_supported);
				break;
			case 0:
				break;
			default:
				mLoginError.setText(R.string.loginfailure);
			}
		}

	}

}
