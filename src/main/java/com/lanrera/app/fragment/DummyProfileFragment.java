/*
 * Shows a profile placeholder for a user who has not logged in, with posts and loves tabs that
 * only switch highlight colours, the tab indicator and a message. The upload and share buttons
 * open a sign-up dialog with a matching prompt, the back button pops the fragment back stack, and
 * the sign-up text replaces the current task with the registration screen. No data is loaded; each
 * handler acts only on views inflated in onCreateView.
 */
package com.lanrera.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrera.app.R;
import com.lanrera.app.activity.RegisterActivity;
import com.lanrera.app.utils.Utils;
import com.lanrera.app.widget.CustomTextView;
import com.lanrera.app.widget.SignupDialog;

public class DummyProfileFragment extends ParentFragment {

    private CustomTextView postsText;
    private CustomTextView likeText;
    private CustomTextView userProfileMessage;
    private LinearLayout showLovesLayout;
    private LinearLayout showPostsLayout;
    private View likeSelect;
    private View postSelect;
    private ImageView backButtonProfile;
    private ImageView shareProfile;
    private ImageView dummyFabButton;
    CustomTextView signUp;

    /**
     * Takes no arguments; nothing on this screen depends on a user.
     */
    public static DummyProfileFragment newInstance() {
        return new DummyProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends one analytics marker each time the fragment is created.
        Utils.sendAnalyticsMarker("Profile own - skipped login", getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dummy_profile, container, false);

        signUp = (CustomTextView) v.findViewById(R.id.signUpText);

        postsText = (CustomTextView) v.findViewById(R.id.postsText);
        showLovesLayout = (LinearLayout) v.findViewById(R.id.showLovesLayout);
        showPostsLayout = (LinearLayout) v.findViewById(R.id.showPostsLayout);
        likeText = (CustomTextView) v.findViewById(R.id.likeText);
        userProfileMessage = (CustomTextView) v.findViewById(R.id.userProfileMessage);
        backButtonProfile = (ImageView) v.findViewById( R.id.backButtonProfile);
        dummyFabButton = (ImageView) v.findViewById( R.id.dummyFabButton);
        shareProfile = (ImageView) v.findViewById( R.id.shareProfile);

        likeSelect = v.findViewById(R.id.likeSelect);
        postSelect = v.findViewById(R.id.postSelect);
        // This handler and the loves one mirror each other: the chosen tab gets the theme colour
        // and a visible indicator, the other tab gets the text colour and a GONE indicator, and
        // the message changes; nothing is fetched.
        showPostsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                postsText.setTextColor(getResources().getColor(R.color.theme_color));
                likeText.setTextColor(getResources().getColor(R.color.text_color));
                postSelect.setVisibility(View.VISIBLE);
                likeSelect.setVisibility(View.GONE);
                userProfileMessage.setText("You will see your dishes here");

            }
        });

        dummyFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built with the prompt and then shown through the static showPopUp;
                // the instance is not kept here.
                new SignupDialog("Please Login to upload your dish", getActivity());
                SignupDialog.showPopUp();
            }
        });

        shareProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog flow as the upload button, with a sharing prompt.
                new SignupDialog("Please Login to share your profile", getActivity());
                SignupDialog.showPopUp();
            }
        });

        backButtonProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous entry on the activity's fragment back stack;
                // popBackStack does nothing when that stack is empty.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });





        showLovesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                postsText.setTextColor(getResources().getColor(R.color.text_color));
                likeText.setTextColor(getResources().getColor(R.color.theme_color));
                postSelect.setVisibility(View.GONE);
                likeSelect.setVisibility(View.VISIBLE);
                userProfileMessage .setText("You will see your favourites here");


            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task so RegisterActivity
                // starts as its only activity, and finish() then ends this activity too.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }

        });

        return v;
    }
}
