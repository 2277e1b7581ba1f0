/*
 * Lets the user view and replace the API base URL. onCreate shows the value stored in the
 * SessionsManager preferences. saveApiUrl trims the input and rejects empty text; otherwise it
 * stores the URL, points the session's REST adapter at it, confirms with a toast and closes the
 * screen.
 */
package pt.isa.lynx.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.lynx.R;
import pt.isa.lynx.managers.authentication.SessionsManager;

/**
 * Shows the stored API URL and stores the one typed by the user. Opened by a long press on the
 * login logo.
 */
public class ChangeApiActivity extends BaseActivity {

    private EditText mApiUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_api);
        setTitle(R.string.change_api_title);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mApiUrl = (EditText) findViewById(R.id.changeApiUrl);
        // The field starts with the stored URL, so the user edits the current value.
        mApiUrl.setText(SessionsManager.getInstance().getPreferences().getApiUrl());

        BootstrapButton buttonSave = (BootstrapButton) findViewById(R.id.changeApiSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveApiUrl();
            }
        });
    }

    /**
     * The preference keeps the address for later starts; setRestAdapter switches this run to it.
     */
    private void saveApiUrl() {
        String url = mApiUrl.getText().toString().trim();
        // Input made only of spaces is empty after trim; it gets an inline error and nothing is
        // stored.
        if (url.isEmpty()) {
            mApiUrl.setError(getString(R.string.change_api_error_empty_url));
            mApiUrl.requestFocus();
            return;
        }

        SessionsManager.getInstance().getPreferences().setApiUrl(url);
        SessionsManager.getInstance().setRestAdapter(url);

        // The toast shows the trimmed URL, passed as the format argument of change_api_saved.
        Toast.makeText(this, getString(R.string.change_api_saved, url), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaving through up stores nothing; only the Save button changes the URL.
        onBackPressed();
        return true;
    }
}
