package com.cynelix.mobile.settings.social;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.jalvatra.util.Logger;

/**
 * Callback passed by login(). Every failure is only logged, and a success only writes a debug
 * line.
 */
final class FacebookLogoutCallback implements com.a.a.d {

    private final FacebookLogin owner;

    FacebookLogoutCallback(FacebookLogin owner) {
        this.owner = owner;
    }

    @Override
    public void a(MalformedURLException e) {
        Logger.error(e.getMessage());
    }

    @Override
    public void a(IOException e) {
        Logger.error(e.getMessage());
    }

    @Override
    public void a(FileNotFoundException e) {
        Logger.error(e.getMessage());
    }

    @Override
    public void a(com.a.a.i e) {
        Logger.error(e.getMessage());
    }

    @Override
    public void a(String response) {
        Logger.debug("Facebook: logout completed!");
    }

}
