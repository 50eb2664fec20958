/*
 * Shows a login form with username and password fields, and a create-account button only when the
 * signup address constant is non-empty. saveAndOpenDialer stores the trimmed credentials, clears
 * the first-run flag, saves, and replaces this screen with the dialer. This class never calls it
 * itself. The click listeners are built with this activity. Back sends the whole task to the
 * background instead of closing the screen.
 */
package com.cynelix.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cynelix.mobile.dialer.DialerActivity;
import com.cynelix.mobile.settings.Settings;

public class LoginScreen extends Activity
{
    private EditText usernameInput;
    /**
     * Package-visible, unlike usernameInput, so other code in the package can reach the password
     * field directly.
     */
    EditText passwordInput;

    private Button continueButton;

    private Button createAccountButton;

    /**
     * onCreate shows the create-account button only while this address is non-empty.
     */
    static final String SIGNUP_URL = "http://203.0.113.7/OSiphone/signupmobile.aspx?config=CommonClientConfig&referrer=androidDialer";

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        usernameInput = (EditText) findViewById(R.id.login_username);
        passwordInput = (EditText) findViewById(R.id.login_password);
        passwordInput.setOnEditorActionListener(new HideKeyboardOnEditorAction(this));
        continueButton = (Button) findViewById(R.id.login_button_continue);
        continueButton.setOnClickListener(new LoginClickListener(this));
        createAccountButton = (Button) findViewById(R.id.login_create_account);

        String url = SIGNUP_URL;
        // An empty address hides the button with GONE, so it also takes no layout space.
        if (!"".equals(url))
        {
            createAccountButton.setVisibility(View.VISIBLE);
            createAccountButton.setOnClickListener(new CreateAccountClickListener(this));
        }
        else
        {
            createAccountButton.setVisibility(View.GONE);
        }
    }

    /**
     * The three entries are written first and saved once. Main opens this login screen while
     * isFirstRun() holds, so saving false here lets later launches go to the dialer.
     */
    final void saveAndOpenDialer()
    {
        Settings settings = VippieApplication.getSettings().getPreferences();

        settings.getEntry("settings_key_user_name").setValue(usernameInput.getText().toString().trim());
        settings.getEntry("settings_key_password").setValue(passwordInput.getText().toString().trim());
        settings.getEntry("settings_key_first_run").setValue(false);
        settings.save();

        Intent intent = new Intent(this, DialerActivity.class);
        // CLEAR_TOP drops activities above an existing dialer instance. finish() then removes this
        // screen so it is not left under the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("ACTION_NO_SPLASH");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back only minimizes the application
        moveTaskToBack(true);
    }

}
