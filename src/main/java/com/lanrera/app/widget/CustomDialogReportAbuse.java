/*
 * Shows a report-abuse dialog with six reason radio buttons and a message box, then posts the
 * chosen reason to the server in the background. showPopUp stores the dialog, the context and the
 * radio group in static fields, which setRequestParametersForReporting and getPostAbuseMessage
 * later read from the worker thread. A valid tap on report starts a thread that builds the JSON
 * body, posts it, parses a ReportAbuseDTO and, on a SUCCESS status, toasts the server's message on
 * the UI thread.
 */
package com.lanrera.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanrera.app.R;
import com.lanrera.app.dto.ReportAbuseDTO;
import com.lanrera.app.preferences.AppPreferences;
import com.lanrera.app.utils.Constants;
import com.lanrera.app.utils.JsonPost;
import com.lanrera.app.utils.JsonPostFactory;
import com.lanrera.app.utils.POJOToJSON;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.utils.http.HTTPJsonPost;

import java.io.IOException;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

/**
 * Custom PopUp for Report Abuse Checks.
 *
 *
 */



public class CustomDialogReportAbuse {
    private static Dialog dialog;
    private static Typeface tf;
    public static Context mcontext;
    private static RadioGroup radioGroup;
    /**
     * Holds the server's success message so the UI-thread Runnable can read it after the worker
     * thread sets it.
     */
    private static String statusMessage;



    /**
     * placeId and dishPlaceId go into the report body unchanged; context must be an Activity,
     * because the success path casts mcontext to Activity to reach the UI thread.
     */
    public static void showPopUp(final long placeId, final long dishPlaceId, final Context context) {
        dialog = new Dialog(context, R.style.DialogCustomTheme);
        // Loads the typeface from its asset file on every call and applies it to all six reason
        // buttons below.
        tf = Typeface.createFromAsset(context.getAssets(), "futuralt_light.ttf");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.report_abuse_dialog_layout);

        mcontext = context;
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setGravity(Gravity.CENTER);

        getPostAbuseMessage();
        CustomTextView cancel = (CustomTextView) dialog.findViewById(R.id.cancelReportMessage);
        final CustomEditText message = (CustomEditText) dialog.findViewById(R.id.report_abuse_message);


        radioGroup = (RadioGroup) dialog.findViewById(R.id.reasonRadioGroup);
        RadioButton firstOption = (RadioButton) dialog.findViewById(R.id.firstOption);
        RadioButton secondOption = (RadioButton) dialog.findViewById(R.id.secondOption);
        RadioButton thirdOption = (RadioButton) dialog.findViewById(R.id.thirdOption);
        RadioButton fourthOption = (RadioButton) dialog.findViewById(R.id.fourthOption);
        RadioButton fifthOption = (RadioButton) dialog.findViewById(R.id.fifthOption);
        final RadioButton sixthOption = (RadioButton) dialog.findViewById(R.id.sixthOption);

        firstOption.setTypeface(tf);
        secondOption.setTypeface(tf);
        thirdOption.setTypeface(tf);
        fourthOption.setTypeface(tf);
        fifthOption.setTypeface(tf);
        sixthOption.setTypeface(tf);


        // The free-text message starts disabled and is enabled only while the sixth reason is
        // checked, through the listener below.
        message.setEnabled(false);

        firstOption.setTextColor(context.getResources().getColor(R.color.theme_color));
        secondOption.setTextColor(context.getResources().getColor(R.color.theme_color));
        thirdOption.setTextColor(context.getResources().getColor(R.color.theme_color));
        fourthOption.setTextColor(context.getResources().getColor(R.color.theme_color));
        fifthOption.setTextColor(context.getResources().getColor(R.color.theme_color));
        sixthOption.setTextColor(context.getResources().getColor(R.color.theme_color));

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Choosing any other reason disables the box again but keeps any text already
                // typed, which getPostAbuseMessage still sends.
                if(checkedId == R.id.sixthOption) {
                    message.setEnabled(true);
                } else {
                    message.setEnabled(false);
                }

            }
        });




        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        CustomTextView report = (CustomTextView) dialog.findViewById(R.id.reportAbuse);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // getCheckedRadioButtonId returns -1 when no reason is selected, so the user
                    // gets a toast and the dialog stays open.
                    if(radioGroup.getCheckedRadioButtonId() == -1) {
                        Utils.showShortLengthToast(mcontext, "Please select one reason");
                    } else if (message.getText().length() < 5 && sixthOption.isChecked()){
                        message.setError("Please provide message");
                    } else {

                        // The network call runs on its own thread so the UI thread is not blocked;
                        // the request parameters are read from the dialog's views inside run.
                        Thread t = new Thread() {
                            public void run() {
                                String bodyParams = Utils.getJsonBodyParams(setRequestParametersForReporting(context, placeId, dishPlaceId));

                                String reportAbuseURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, context.getString(R.string.post_report_abuse));
                                ReportAbuseDTO
                                        responseDTO = null;
                                try {
                                    JsonPost jsonPost = JsonPostFactory.getJsonPost();
                                    String postData =  jsonPost.postData(reportAbuseURL, bodyParams);
                                    // The response body is mapped onto ReportAbuseDTO, and only a
                                    // status equal to SUCCESS in any letter case leads to a toast.
                                    responseDTO = POJOToJSON.fromJson(postData, ReportAbuseDTO.class);

                                    if (responseDTO.getStatus().equalsIgnoreCase("SUCCESS")) {
                                        statusMessage = responseDTO.getMessage();
                                        ((Activity) mcontext).runOnUiThread(new Runnable() {
                                            public void run() {
                                                Utils.showShortLengthToast(mcontext, statusMessage);
                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        t.start();


                        // The dialog closes as soon as the thread starts, without waiting for the
                        // server's answer.
                        dialog.dismiss();
                    }

            }
        });

        // Touches outside do not close this dialog, unlike the coach-mark dialogs; the cancel link
        // and a valid report both dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


    /**
     * Reads the current text of the message box on the stored dialog, which is empty when nothing
     * was typed.
     */
    private static String getPostAbuseMessage() {
        EditText post_abuse_message_box = (EditText) dialog.findViewById(R.id.report_abuse_message);
        return post_abuse_message_box.getText().toString();
    }

    /**
     * Builds the request map: the saved pref_token, a fixed report type, the selected button's
     * label as the reason, the message text and both ids in decimal, so placeId 42 becomes "42".
     * Keys other than token come from string resources. A reason must be checked before this is
     * called, which the report handler ensures.
     */
    protected static HashMap<String, String> setRequestParametersForReporting(final Context context, final long placeId, final long dishPlaceId) {

        ////get selected radio button from radioGroup
        int id = radioGroup.getCheckedRadioButtonId();

        // Maps the checked id to its position among the group's children and back to the child at
        // that position, whose label becomes the reason text.
        View radioButton = radioGroup.findViewById(id);
        int radioId = radioGroup.indexOfChild(radioButton);
        RadioButton btn = (RadioButton) radioGroup.getChildAt(radioId);
        String selection = (String) btn.getText();

        /**Set parameter **/
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("token", AppPreferences.getPreference("pref_token"));
        params.put(context.getString(R.string.report_type), context.getString(R.string.reportabuse_type));
        params.put(context.getString(R.string.report_reason), selection);
        params.put(context.getString(R.string.report_message), getPostAbuseMessage());
        params.put(context.getString(R.string.report_placeId), String.valueOf(placeId));
        params.put(context.getString(R.string.report_dishPlaceId), String.valueOf(dishPlaceId));

        return params;
    }

    /**
     * Performs the same post as the report thread off the UI thread: doInBackground returns the
     * parsed DTO or null on any exception, and onPostExecute inspects the result only when it is
     * not null.
     */
    private class ReportAbuseAsyncTask extends AsyncTask<HashMap<String, String>, Void, ReportAbuseDTO> {


        ReportAbuseDTO localDTO = null;


        @Override
        protected ReportAbuseDTO doInBackground(HashMap<String, String>... params) {
            try {
                // Only the first parameter map is used; any further maps are ignored.
                String bodyParams = Utils.getJsonBodyParams(params[0]);

                //Create url with url parameter name and query string parameters

                String reportAbuseURL = HTTPJsonPost.getExactURL(Constants.SERVER_BASE_URL, mcontext.getString(R.string.post_report_abuse));


                JsonPost jsonPost = JsonPostFactory.getJsonPost();
                String postData =  jsonPost.postData(reportAbuseURL, bodyParams);
                ReportAbuseDTO responseDTO = POJOToJSON.fromJson(postData, ReportAbuseDTO.class);

                return responseDTO;


            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(ReportAbuseDTO result) {
            if (result != null) {
                localDTO = result;
                if (localDTO.getStatus().equalsIgnoreCase("SUCCESS") ) {
                   localDTO.getMessage();
                }
            }
        }
    }
}
