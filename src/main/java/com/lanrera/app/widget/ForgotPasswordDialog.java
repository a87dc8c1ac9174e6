/*
 * Shows a full-width, untitled dialog that asks for a registered email and posts it to the
 * server's forgot-password endpoint. showPopUp builds the dialog and wires its button. A tap runs
 * validation, which toasts on empty or malformed input and otherwise hides the keyboard and calls
 * doResetPassword. That method packs the trimmed email into a parameter map and starts
 * ResetPasswordAsyncTask, which posts JSON off the main thread and maps the reply to a LoginDTO.
 * The progress dialog made in the constructor and the dialog field are shared with the task's
 * callbacks, so showPopUp must run before any reset request.
 */
package com.lanrera.app.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lanrera.app.R;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;

import java.util.HashMap;

public class ForgotPasswordDialog {

	public Context mcontext;

	private CustomEditText forgotPasswordEditText;
	private CustomTextView resetPasswordButton;
	private CustomTextView headerForgotPassword;
	private ProgressDialog progressDialog;
	/**
	 * Set by showPopUp and dismissed by the task only on a SUCCESS status, so after a failed
	 * request the form stays open for another try.
	 */
	private Dialog dialog;

	public ForgotPasswordDialog(Context context) {
		mcontext = context;
		// Created once per instance and reused by the pre- and post-execute callbacks of every
		// request this instance starts.
		progressDialog = new ProgressDialog(context);
	}

	public void showPopUp() {
		dialog = new Dialog(mcontext, R.style.DialogCustomTheme);
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.forgot_password_layout);

		// The attributes object is edited in place, so the window fills the screen's width and its
		// height fits the content.
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		forgotPasswordEditText = (CustomEditText) dialog
				.findViewById(R.id.registeredMailId);
		resetPasswordButton = (CustomTextView) dialog
				.findViewById(R.id.resetPreviousPassword);

		headerForgotPassword = (CustomTextView) dialog
				.findViewById(R.id.headerForgotPassword);

		// When the stored login type is "fb" or "google", the header reads "Set Password" instead.
		// Because matches compares the whole string, "fb" matches but "fbx" does not.
		if (AppPreferences.prefContains("loginType")) {
			String loginType = AppPreferences.getPreference("loginType");
			if (loginType.matches("fb") || loginType.matches("google")) {
				headerForgotPassword.setText("Set Password");
			}
		}

		resetPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validationAndForgotPassword();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void validationAndForgotPassword() {
		// The empty check runs on trimmed text, so input such as "   " is reported as empty and
		// never reaches the email check.
		if (forgotPasswordEditText.getText().toString().trim().equals("")) {
			Utils.showShortLengthToast(mcontext, "Enter your email ID");
		} else if (!Utils.isValidEmail(forgotPasswordEditText.getText()
				.toString().trim())) {
			Utils.showShortLengthToast(mcontext,
					"Are you sure its the correct email?");

		} else {
			// The keyboard is hidden only once the input passes both checks, just before the
			// request starts.
			InputMethodManager imm = (InputMethodManager) mcontext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(forgotPasswordEditText.getWindowToken(),
					0);
			doResetPassword();

		}

	}

	private void doResetPassword() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The key comes from a string resource, and the value is the same trimmed email that was
		// validated.
		params.put(mcontext.getString(R.string.param_email),
				forgotPasswordEditText.getText().toString().trim());

		new ResetPasswordAsyncTask().execute(params);
	}

	private class ResetPasswordAsyncTask extends
			AsyncTask<HashMap<String, String>, Void, LoginDTO> {

		@Override
		protected LoginDTO doInBackground(HashMap<String, String>... params) {
			LoginDTO resetPasswordDTO = null;
			String bodyParams = Utils.getJsonBodyParams(params[0]);
			String loginURL = HTTPJsonPost
					.getExactURL(Constants.SERVER_BASE_URL,
							mcontext.getString(R.string.forgot_password_url));
			// Any exception from the post or the parse is caught here and leaves the result null,
			// which onPostExecute reports with the no-response toast.
			try {
				JsonPost jsonPost = JsonPostFactory.getJsonPost();
				String postData = jsonPost.postData(loginURL, bodyParams);
				resetPasswordDTO = POJOToJSON.fromJson(postData,
						LoginDTO.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resetPasswordDTO;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog.setMessage("");
				progressDialog.show();
			} else {
				// Shows the progress dialog only when it is not already visible, so a second
				// request started while one is running does not show it again.
				if (!progressDialog.isShowing()) {
					progressDialog.setMessage("");
					progressDialog.show();
				}
			}
		}

		@Override
		protected void onPostExecute(LoginDTO result) {
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result != null) {
				try {
					// The status is compared without regard to case. On success the form closes
					// and the server's own message is toasted.
					if (result.getStatus().equalsIgnoreCase(("SUCCESS"))) {
						dialog.dismiss();
						Utils.showShortLengthToast(mcontext,
								result.getMessage());
					} else if (result.getStatus().equalsIgnoreCase(
							mcontext.getString(R.string.response_failure))) {
						// A failure whose message is exactly "Email does not exist" gets a
						// friendlier toast, and any other failure message gets a generic one. A
						// status that is neither success nor the failure resource shows no toast.
						// Exceptions such as a null status are caught below.
						if (result.getMessage().matches("Email does not exist")) {
							Utils.showShortLengthToast(mcontext,
									"Something is not right with the ID. Try another.");
						} else {
							Utils.showShortLengthToast(mcontext,
									"Oops something went wrong");
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.showShortLengthToast(mcontext,
						mcontext.getString(R.string.no_response));
			}
			super.onPostExecute(result);
		}
	}

}
