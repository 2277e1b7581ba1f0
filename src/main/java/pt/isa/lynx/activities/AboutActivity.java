/*
 * Fills the about screen's text views from string resources formatted with build-time values
 * (version name, company name and support phone), and gives the action bar an up arrow that
 * behaves like the back key.
 */
package pt.isa.lynx.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import pt.isa.lynx.BuildConfig;
import pt.isa.lynx.R;

/**
 * Static information screen, opened from the Settings menu item action_about.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_title);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the applied theme has no action bar, so the up
        // arrow is only enabled when there is one.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((TextView) findViewById(R.id.aboutAppName)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.aboutVersion)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
        ((TextView) findViewById(R.id.aboutCompany)).setText(getString(R.string.about_company, BuildConfig.COMPANY_NAME));
        ((TextView) findViewById(R.id.aboutSupportPhone)).setText(getString(R.string.about_support_phone, BuildConfig.COMPANY_SUPPORT_PHONE_NUMBER));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up does what back does, returning to whichever screen opened this one; returning true
        // marks the event as handled.
        onBackPressed();
        return true;
    }
}
