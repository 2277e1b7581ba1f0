/*
 * Holds the user on this screen until the permissions AppPermissions checks are held. onCreate
 * moves on at once when they already are, and otherwise opens the request.
 * onRequestPermissionsResult checks them again after each answer. goToNextView picks the next
 * screen from mNextView, which is filled from the CODE_NEXT_VIEW extra, and finishes this one.
 * After a refusal, mMessage explains why and the button asks again.
 */
package pt.isa.lynx.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.lynx.R;
import pt.isa.lynx.utils.AppPermissions;

/**
 * Asks for the permissions AppPermissions lists. Once all are granted it opens the screen named by
 * the extra CODE_NEXT_VIEW ("HomepageActivity" or "SetPhoneNumberActivity"); refused, it explains
 * why and the button asks again.
 */
public class ActivatePermissionsActivity extends BaseActivity {

    public static final String CODE_NEXT_VIEW = "CODE_NEXT_VIEW";

    private String mNextView;
    private TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_permissions);
        setTitle(R.string.activate_permissions_title);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras mNextView stays null, which goToNextView treats as the homepage.
            mNextView = bundle.getString(CODE_NEXT_VIEW);
        }

        mMessage = (TextView) findViewById(R.id.activatePermissionsMessage);

        BootstrapButton buttonActivate = (BootstrapButton) findViewById(R.id.activatePermissionsButton);
        buttonActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPermissions.LaunchRequiredPermissionsPopup(ActivatePermissionsActivity.this);
            }
        });

        if (AppPermissions.HasAllRequiredAppPermissions(this)) {
            goToNextView();
        } else if (savedInstanceState == null) {
            AppPermissions.LaunchRequiredPermissionsPopup(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results under AppPermissions.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS are handled
        // here.
        if (requestCode != AppPermissions.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            return;
        }

        // Reads the current permission state instead of grantResults, so every required permission
        // is counted even if the answer covered only some of them.
        if (AppPermissions.HasAllRequiredAppPermissions(this)) {
            goToNextView();
        } else {
            mMessage.setText(getString(R.string.activate_permissions_refused));
        }
    }

    /**
     * Opens the screen LoginActivity named, the way LoginActivity opens it.
     */
    private void goToNextView() {
        Intent intent;
        if ("SetPhoneNumberActivity".equals(mNextView)) {
            intent = new Intent(this, SetPhoneNumberActivity.class);
            // NEW_TASK with CLEAR_TASK empties the task, so back cannot return to this or earlier
            // screens; the homepage branch keeps the existing task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(this, HomepageActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
