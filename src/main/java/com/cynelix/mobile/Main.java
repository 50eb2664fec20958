/*
 * Routes a launch to exactly one screen and then finishes itself. Activation input opens when the
 * app is not activated, or when a fresh start fails the app-start activation event. Otherwise the
 * login screen opens on first run, and otherwise the dialer opens with the launching intent passed
 * through the helper. The finally block runs finish() on every path, including the early returns
 * and any exception from the lookups.
 */
package com.cynelix.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynelix.mobile.activation.ActivationEvent;
import com.cynelix.mobile.activation.Activatable;
import com.cynelix.mobile.dialer.DialerActivity;
import com.cynelix.mobile.settings.AppSettings;
import com.cynelix.mobile.util.NativeActionInterceptHelper;

public class Main extends Activity
{
    private Activatable activationManager;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            if (activationManager == null)
            {
                activationManager = VippieApplication.getSessionHelper().getActivation();
            }

            final boolean openActivation;
            // The order of the checks matters: onEvent(ON_APP_START) is sent only when the app is
            // already activated and not marked running, so a relaunch while running skips it.
            // Example: activated, not running, onEvent returns false leads to SerialInput.
            if (!activationManager.isActivated() ||
                    !VippieApplication.isAppRunning() && !activationManager.onEvent(ActivationEvent.ON_APP_START))
            {
                startActivity(new Intent(Main.this, SerialInput.class));
                openActivation = true;
            }
            else
            {
                openActivation = false;
            }

            if (openActivation)
            {
                return;
            }

            final boolean openLogin;

            final AppSettings settings = VippieApplication.getSettings();
            if (settings.isFirstRun())
            {
                // CLEAR_TOP removes anything stacked above an existing login screen.
                startActivity(new Intent(Main.this, LoginScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                openLogin = true;
            }
            else
            {
                openLogin = false;
            }

            if (openLogin)
            {
                return;
            }

            final Intent intent = new Intent(Main.this, DialerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The helper gets both the launching intent and the new dialer intent before the
            // dialer starts.
            NativeActionInterceptHelper.copyIntent(getIntent(), intent);
            startActivity(intent);
        }
        finally
        {
            finish();
        }
    }

}
