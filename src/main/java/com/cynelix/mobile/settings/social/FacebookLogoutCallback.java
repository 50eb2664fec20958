/*
 * Receives the result of the asynchronous logout request. Each failure kind logs its message
 * through Logger.error, and success logs a debug line. Neither the account nor the store is
 * changed in any case.
 */
package com.cynelix.mobile.settings.social;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.jalvatra.util.Logger;

final class FacebookLogoutCallback implements AsyncFacebookRunner.RequestListener {

    private final FacebookLogin owner;

    FacebookLogoutCallback(FacebookLogin owner) {
        this.owner = owner;
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        Logger.error(e.getMessage());
    }

    @Override
    public void onIOException(IOException e) {
        Logger.error(e.getMessage());
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e) {
        Logger.error(e.getMessage());
    }

    @Override
    public void onFacebookError(FacebookError e) {
        Logger.error(e.getMessage());
    }

    @Override
    public void onComplete(String response) {
        // The response body is not inspected; any completed request counts as a logout.
        Logger.debug("Facebook: logout completed!");
    }

}
