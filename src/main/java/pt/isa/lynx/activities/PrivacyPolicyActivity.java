/*
 * Shows the bundled privacy policy HTML asset in a WebView, with the action bar's up arrow acting
 * as back.
 */
package pt.isa.lynx.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import pt.isa.lynx.R;

public class PrivacyPolicyActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_privacy_policy);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.webViewText);
        webView.loadUrl("file:///android_asset/html/privacy_policy.html");
    }

    /**
     * Up navigation behaves like Back, returning to the screen that opened the policy, and reports
     * the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
