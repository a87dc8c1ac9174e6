/*
 * Shows one badge with its name, reason and image, plus share and thanks buttons. The
 * "profileFlag" extra picks the mode. When it is true, the name, image URL, reason and id come
 * from extras. When it is false, only the scroll flag and a uid (default 1) are read, so the text
 * fields stay null and badgeId stays 0. The thanks button then either opens ViewPostActivity for
 * that uid or just closes the screen.
 */
package com.lanrera.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanrera.app.R;
import com.lanrera.app.widget.CustomTextView;

public class BadgesActivity extends ActionBarActivity {
    private String imageUrl;
    private String badgeName;
    private String reason;
    private int badgeId;
    boolean flag;
    private long uID;
    private boolean isScrollDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.badges_layout);
        Intent intent = getIntent();
        // With no intent, every field keeps its Java default, and flag stays false.
        if (intent != null) {
            flag = intent.getBooleanExtra("profileFlag", false);
            if (flag == true) {
                badgeName = getIntent().getStringExtra("badgeName");
                imageUrl = getIntent().getStringExtra("badgeUrl");
                reason = getIntent().getStringExtra("reason");
                // If the extra is missing, badgeId falls back to 0, which the share link then ends
                // with.
                badgeId = getIntent().getIntExtra("badgeId", 0);
            } else {
                isScrollDown = intent.getBooleanExtra(getString(R.string.args_scroll_down), false);
                uID = intent.getLongExtra(getString(R.string.args_dish_place_uid), 1);
            }
        }
        CustomTextView badge = (CustomTextView) findViewById(R.id.badgeName);
        CustomTextView badgeDescription = (CustomTextView) findViewById(R.id.badgeDescription);
        ImageView badgeImage = (ImageView) findViewById(R.id.badgeImage);
        badge.setText(badgeName);
        badgeDescription.setText(reason);
        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result in Glide's
        // disk cache.
        Glide.with(this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(badgeImage);
        final CustomTextView thanks = (CustomTextView) findViewById(R.id.thanksText);
        final CustomTextView shareBadge = (CustomTextView) findViewById(R.id.shareBadge);

        shareBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The link is the fixed prefix plus the id; badgeId 12 gives ".../badge/id/12".
                // The user picks the target app from the chooser.
                sharingIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT, "http://badges.example/badge/id/" + badgeId);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
        thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside profile mode this opens the post view for uID with scrolling off and no
                // animation. It then finishes, so Back does not return to this screen. In profile
                // mode it only finishes.
                if (flag != true) {
                    Intent intent = new Intent(getBaseContext(), ViewPostActivity.class);
                    intent.putExtra(getString(R.string.args_dish_place_uid), uID);
                    intent.putExtra(getString(R.string.args_scroll_down), false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

}
