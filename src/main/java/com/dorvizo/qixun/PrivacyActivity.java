/*
 * Shows the privacy policy string as a padded, scrollable text page under its own title; the text
 * view and scroll view are built in code, so no layout resource is used.
 */
package com.dorvizo.qixun;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 隐私政策页面.
 */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.privacy_title);
        TextView policyText = new TextView(this);
        // Turns 16 dp into pixels for the padding; at density 2.0 this is 32 px, and the int cast
        // drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        policyText.setPadding(padding, padding, padding, padding);
        policyText.setText(R.string.privacy_policy);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(policyText);
        setContentView(scrollView);
    }
}
