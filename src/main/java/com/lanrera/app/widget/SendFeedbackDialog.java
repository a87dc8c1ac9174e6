/*
 * Collects typed feedback with a reason chosen from three radio options and submits it to the
 * server's "user/saveFeedback" endpoint. The context and dialog are static, so the constructor
 * that takes a Context must run before showPopUp, sendUserFeedback or isInternetOn. The text field
 * stays disabled until a reason is checked. On send, blank text toasts a prompt and a lack of
 * connection toasts a network error. Otherwise the reason is mapped to "feature", "bug" or "other"
 * and passed to sendUserFeedback, which logs an analytics event and starts SendFeedbackAsyncTask.
 * The task posts the token, text and type as JSON, then shows a thank-you toast on SUCCESS or logs
 * a failure event for any other status.
 */
package com.lanrera.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanrera.app.R;
import com.lanrera.app.dto.LoginDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class SendFeedbackDialog {

	public static Context mContext;
	public static Dialog dialog;

	
	public SendFeedbackDialog(Context context) {
		mContext = context;
	}
	public SendFeedbackDialog() {
		
	}
	public static void showPopUp() {
		dialog = new Dialog(mContext, R.style.DialogCustomTheme);
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.submit_feedback);

		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		CustomTextView cancel = (CustomTextView) dialog
				.findViewById(R.id.cancelFeedback);
		CustomTextView set = (CustomTextView) dialog
				.findViewById(R.id.sendFeedback);

		final EditText input = (EditText) dialog.findViewById(R.id.enterFeedback);

		// The font is loaded from assets on every showPopUp call and is applied only to the three
		// radio buttons.
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(),
				"futuralt_light.ttf");

		final RadioGroup radioGroup = (RadioGroup) dialog
				.findViewById(R.id.reasonRadioGroup);
		final RadioButton firstOption = (RadioButton) dialog
				.findViewById(R.id.firstOption);// Feature request
		final RadioButton secondOption = (RadioButton) dialog
				.findViewById(R.id.secondOption);// Bug report
		final RadioButton thirdOption = (RadioButton) dialog
				.findViewById(R.id.otherOption);// Other

		firstOption.setTypeface(tf);
		secondOption.setTypeface(tf);
		thirdOption.setTypeface(tf);

		// The field cannot be typed into until the listener below enables it, and nothing disables
		// it again afterwards.
		input.setEnabled(false);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				input.setEnabled(true);
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (input.getText().toString().trim().length() == 0) {
					Toast.makeText(mContext, "Please enter Feedback",
							Toast.LENGTH_LONG).show();
					
				} else {
					if (isInternetOn()) {
						// The untrimmed text is sent, so leading and trailing spaces reach the
						// server even though the blank check used trimmed text.
						String feedback = input.getText().toString();
						if (firstOption.isChecked()) {
							sendUserFeedback(feedback, ("feature"));

							// The dialog closes as soon as the request starts, before any reply,
							// so the result is reported only by toast or analytics.
							dialog.dismiss();

						} else if (secondOption.isChecked()) {
							sendUserFeedback(feedback, ("bug"));

							dialog.dismiss();

						} else {
							sendUserFeedback(feedback, ("other"));

							dialog.dismiss();
						}
					
					} else {
						Toast.makeText(mContext,
								mContext
										.getString(R.string.network_error),
								Toast.LENGTH_LONG).show();
					}
				}
			}

		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}
	// Logs an analytics marker and submits the feedback to the server
	public static void sendUserFeedback(String feedBack, String feedbackType) {
				// The analytics event is sent before the request, so it is logged even when the
				// request later fails.
				Pair<String, String> firstPair = new Pair<String, String>(
				"feedback type", feedbackType);
		Pair<String, String> secondPair = new Pair<String, String>("User id",
				AppPreferences.getPreference("login_uid"));
		ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
		props.add(firstPair);
		props.add(secondPair);
		Utils.sendAnalyticsMarker(
				"Feedback submitted", props,
				mContext);

		HashMap<String, String> params = new HashMap<String, String>();
		// The request carries the stored token, while the user id goes only to the analytics
		// properties.
		params.put("token", AppPreferences.getPreference("pref_token"));
		params.put("feedback", feedBack);
		params.put("feedbackType", feedbackType);
		new SendFeedbackAsyncTask().execute(params);
	}

	
	private static class SendFeedbackAsyncTask extends AsyncTask<HashMap<String, String>, Void, LoginDTO> {

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected LoginDTO doInBackground(HashMap<String, String>... params) {
			LoginDTO loginDTO = null;
			try {
				// Any exception from building, posting or parsing is caught and leaves the result
				// null, and a null result shows nothing to the user.
				String bodyParams =Utils.getJsonBodyParams(params[0]);
				String homeGetListURL = HTTPJsonPost.getExactURL(
						Constants.SERVER_BASE_URL,
						"user/saveFeedback");
				JsonPost jsonPost = JsonPostFactory.getJsonPost();
				String editData = jsonPost.postData(homeGetListURL, bodyParams);
				loginDTO = POJOToJSON.fromJson(
						editData, LoginDTO.class);
				
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return loginDTO;
		}

		@Override
		protected void onPostExecute(LoginDTO result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getStatus().equalsIgnoreCase(("SUCCESS"))) {
						Utils.showShortLengthToast(mContext,
								"Thank you for your valuable feedback.\nWe will get back to you soon!");
						
						
					} else {
						// Every status other than SUCCESS, matched without regard to case, is
						// logged as "Feedback - failure" with the server's message and the user
						// id. No toast is shown.
						Pair<String, String> firstPair = new Pair<String, String>(
								"error", result.getMessage());
						Pair<String, String> secondPair = new Pair<String, String>(
								"User id", AppPreferences.getPreference("login_uid"));
						ArrayList<Pair<String, String>> props = new ArrayList<Pair<String, String>>();
						props.add(firstPair);
						props.add(secondPair);
						Utils.sendAnalyticsMarker(
								"Feedback - failure", props,
								mContext);
						
					}
				} catch (Exception e) {
					// Exceptions raised while reading the result, such as a null status, are
					// logged here.
					e.printStackTrace();
				}
			} 
		}
	}

	/**
	 * Returns true if the mobile or the Wi-Fi network is connected. Any other state, such as
	 * connecting, leaves the result false.
	 */
	public static boolean isInternetOn() {
		boolean connected = false;
		ConnectivityManager connec = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile entry is null-checked before use. Either network being CONNECTED makes the
		// result true.
		if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
			connected = true;
		} else if ((connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED)
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
			connected = false;
		}
		return connected;
	}
}
