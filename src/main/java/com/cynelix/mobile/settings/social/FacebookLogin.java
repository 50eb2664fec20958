/*
 * Runs the Facebook part of adding an account. loginWithPermissions opens the authorize dialog,
 * and its FacebookLoginListener stores the access token and then requests the user's profile.
 * FacebookMeCallback then fills in the account and hands it to the store. logout goes through the
 * asynchronous runner and reports to FacebookLogoutCallback. fetchBytes downloads the avatar image
 * that the profile callback uses.
 */
package com.cynelix.mobile.settings.social;

import android.app.Activity;

import com.cynelix.mobile.service.socialhub.SocialHubApi;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

final class FacebookLogin {

    /**
     * These fields are package-visible because the listener and callback classes read and update
     * them after login completes.
     */
    XmppAccount account;

    Facebook facebook;

    final AsyncFacebookRunner authenticator;

    SocialHubApi store;

    public FacebookLogin(XmppAccount account, SocialHubApi store) {
        this.account = account;
        this.facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        // The runner wraps the same Facebook instance, so requests sent through it use the token
        // obtained by authorize.
        this.authenticator = new AsyncFacebookRunner(this.facebook);
        this.store = store;
    }

    public void logout(Activity activity) {
        this.authenticator.logout(activity, new FacebookLogoutCallback(this));
    }

    public void loginWithPermissions(Activity activity, String[] permissions) {
        this.facebook.authorize(activity, permissions, new FacebookLoginListener(this));
    }

    /**
     * Returns the whole response body of the URL as bytes, or null when anything fails, such as a
     * malformed URL, a connection error or a read error. The stream is closed whenever it was
     * opened.
     */
    static byte[] fetchBytes(String imageUrl) {
        byte[] data = null;
        URL url;
        BufferedInputStream input = null;

        try {
            url = new URL(imageUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            input = new BufferedInputStream(connection.getInputStream());
            // read until end of stream, available() may report only part of the data
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks; a 10000-byte image takes three reads of 4096, 4096 and
            // 1808 bytes, and then read returns -1.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            data = output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return data;
    }
}
