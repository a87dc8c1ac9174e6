/*
 * Shows a dialog for choosing which backend and image host the app uses, either from fixed presets
 * or as a custom pair of URLs. When the view is built, it fills the two URL fields and the radio
 * selection from saved preferences, falling back to the current Constants values. Checking a
 * preset overwrites both fields with that preset's URLs, while touching either field switches to
 * the custom option so the typed text is kept. Confirming writes the chosen URLs and radio id to
 * both Constants and AppPreferences and then dismisses; cancelling dismisses without saving.
 */
package com.lanrera.app.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrera.app.R;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.widget.CustomEditText;
import com.lanrera.app.widget.CustomTextView;

public class ServerChange extends DialogFragment {

	/**
	 * Set in onAttach and cleared in onDetach, so onButtonPressed forwards nothing while the
	 * fragment is detached.
	 */
	private OnFragmentInteractionListener mListener;
	protected FragmentActivity mActivity;
	/**
	 * Static, so it is shared by every instance and reassigned each time a view is created.
	 */
	private static Typeface tf;

	/**
	 * Static and reassigned in each onCreateView; the touch listener reaches the group through
	 * this field, so it acts on whichever view was built most recently.
	 */
	private static RadioGroup radioGroup;
	
	public static ServerChange newInstance() {
        return new ServerChange();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the dialog framework, which adds the returned
		// view itself.
		final View v = inflater.inflate(R.layout.fragment_server_change, container, false);
		
		// Loaded from the app assets on every view creation and applied to the six radio buttons
		// below.
		tf = Typeface.createFromAsset(getActivity().getAssets(),"futuralt_light.ttf");
		CustomTextView cancel = (CustomTextView) v.findViewById(R.id.cancelSetUrl);		
		final CustomEditText serverUrlText = (CustomEditText)v.findViewById(R.id.urlServer);
		final CustomEditText imageUrlText = (CustomEditText)v.findViewById(R.id.urlImage);
		radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		final RadioButton serverApp = (RadioButton) v.findViewById(R.id.serverApp);
		final RadioButton serverProd = (RadioButton) v.findViewById(R.id.serverProd);
		final RadioButton serverStage = (RadioButton) v.findViewById(R.id.serverStage);
		final RadioButton serverDev = (RadioButton) v.findViewById(R.id.serverDev);
		final RadioButton serverIntra = (RadioButton) v.findViewById(R.id.serverIntra);
		final RadioButton serverCustom = (RadioButton) v.findViewById(R.id.serverCustom);
		
		serverApp.setTypeface(tf);
		serverProd.setTypeface(tf);
		serverStage.setTypeface(tf);
		serverDev.setTypeface(tf);
		serverIntra.setTypeface(tf);
		serverCustom.setTypeface(tf);
		
		// A saved value takes priority; a null preference means nothing was saved yet, so the
		// field starts from Constants, which the Set handler also updates.
		if (AppPreferences.getPreference("SERVER_BASE_URL")!=null) {
			serverUrlText.setText(AppPreferences.getPreference("SERVER_BASE_URL"));
		} else {
			serverUrlText.setText(Constants.SERVER_BASE_URL);
		}
		if (AppPreferences.getPreference("IMAGE_BASE_URL")!=null) {
			imageUrlText.setText(AppPreferences.getPreference("IMAGE_BASE_URL"));
		} else {
			imageUrlText.setText(Constants.IMAGE_BASE_URL);
		}
		
		// The saved value is the decimal string of a resource id written by the Set handler; a
		// non-numeric value would make parseInt throw. This runs before the change listener is
		// attached, so restoring the selection does not overwrite the restored URL texts with a
		// preset's.
		if (AppPreferences.getPreference("SERVER_BASE_URL_SELECTED")!=null) {
			radioGroup.check(Integer.parseInt(AppPreferences.getPreference("SERVER_BASE_URL_SELECTED")));
		}
		else
		{
			radioGroup.check(Constants.SERVER_DIALOG_SELECTED_ID);
		}	
				
		// Editing either URL field switches the selection to the custom server
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Checking the custom button runs the listener's custom branch, which leaves both
				// texts untouched.
				radioGroup.check(R.id.serverCustom);
				serverUrlText.setCursorVisible(true);
				// Returning false leaves the touch unconsumed, so the field still takes focus and
				// places its cursor.
				return false;
			}
		};
		
		serverUrlText.setOnTouchListener(onTouchListener);
		imageUrlText.setOnTouchListener(onTouchListener);
		
		serverApp.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
		serverProd.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
		serverStage.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
		serverDev.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
		serverIntra.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
		serverCustom.setTextColor(getActivity().getResources().getColor(R.color.theme_color));
		
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each preset replaces both fields and hides the server field's cursor; the custom
				// case only shows the cursor, so whatever text is present becomes the custom
				// value.
				switch (checkedId) {
				case R.id.serverApp:
	            	serverUrlText.setText("https://app.server.example:1443/platform/");
					imageUrlText.setText("http://image.server.example/");
					serverUrlText.setCursorVisible(false);
	                break;

	            case R.id.serverProd:
	            	serverUrlText.setText("http://prod.server.example:8080/platform/");
					imageUrlText.setText("http://image.server.example/");
					serverUrlText.setCursorVisible(false);
	                break;

	            case R.id.serverStage:
	            	serverUrlText.setText("http://stage.server.example:8080/platform/");
					imageUrlText.setText("http://simage.server.example/");
					serverUrlText.setCursorVisible(false);
	                break;
	                
	            case R.id.serverDev:
	            	serverUrlText.setText("http://dev.server.example:8080/platform/");
					imageUrlText.setText("http://dimage.server.example/");
					serverUrlText.setCursorVisible(false);
	                break;
	                
	            case R.id.serverIntra:
	            	serverUrlText.setText("http://192.168.1.27:8080/platform/");
					imageUrlText.setText("http://192.168.1.27/");
					serverUrlText.setCursorVisible(false);
	                break;
	                
	            case R.id.serverCustom:
	            	serverUrlText.setCursorVisible(true);
	                break;

	            default:
	            	break;
	        }
			}
		});
		
		
		CustomTextView set = (CustomTextView) v.findViewById(R.id.setUrl);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String serverUrl = "", imageUrl = "";
				int idServerBaseUrlSelected;
				
				// Presets take their URLs from these literals rather than the fields, so only the
				// custom option uses typed text; if no button is checked, the final branch falls
				// back to the first preset.
				if (serverApp.isChecked()) {
					serverUrl = "https://app.server.example:1443/platform/";
					imageUrl = "http://image.server.example/";
					idServerBaseUrlSelected = R.id.serverApp;
				} else if(serverProd.isChecked()) {
					serverUrl = "http://prod.server.example:8080/platform/";
					imageUrl = "http://image.server.example/";
					idServerBaseUrlSelected = R.id.serverProd;
				} else if (serverStage.isChecked()) {
					serverUrl = "http://stage.server.example:8080/platform/";
					imageUrl = "http://simage.server.example/";
					idServerBaseUrlSelected = R.id.serverStage;
				} else if (serverDev.isChecked()) {
					serverUrl = "http://dev.server.example:8080/platform/";
					imageUrl = "http://dimage.server.example/";
					idServerBaseUrlSelected = R.id.serverDev;
				} else if (serverIntra.isChecked()) {
					serverUrl = "http://192.168.1.27:8080/platform/";
					imageUrl = "http://192.168.1.27/";
					idServerBaseUrlSelected = R.id.serverIntra;
				} else if (serverCustom.isChecked()) {
					serverUrl = serverUrlText.getText().toString();
					imageUrl = imageUrlText.getText().toString();
					idServerBaseUrlSelected = R.id.serverCustom;
				} else {
					serverUrl = "https://app.server.example:1443/platform/";
					imageUrl = "http://image.server.example/";
					idServerBaseUrlSelected = R.id.serverApp;
				}
				
				// Fields are reset to the values being saved before the dialog closes.
				serverUrlText.setText(serverUrl);
				imageUrlText.setText(imageUrl);
				// Constants carry the choice for the running process, while the preferences below
				// are what the reads at the top of onCreateView restore the next time this dialog
				// opens.
				Constants.SERVER_BASE_URL = serverUrl;
				Constants.IMAGE_BASE_URL = imageUrl;
				Constants.SERVER_DIALOG_SELECTED_ID = idServerBaseUrlSelected;
				AppPreferences.setPreference("SERVER_BASE_URL", serverUrl);
				AppPreferences.setPreference("IMAGE_BASE_URL", imageUrl);
				// Stored as a decimal string so Integer.parseInt can turn it back into the radio
				// id.
				AppPreferences.setPreference("SERVER_BASE_URL_SELECTED", String.valueOf(idServerBaseUrlSelected));
				
				ServerChange.this.getDialog().dismiss();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServerChange.this.getDialog().dismiss();
			}
		});
		// A window feature must be requested before the dialog window receives its content, and
		// onCreateView runs before that happens; this removes the title bar.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return v;
	}

	/**
	 * Forwards the URI to the attached activity only while a listener is set.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both casts are inside the try, so a failure in either one is rethrown with the
			// message naming the activity.
			mListener = (OnFragmentInteractionListener) activity;
			mActivity = (FragmentActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
