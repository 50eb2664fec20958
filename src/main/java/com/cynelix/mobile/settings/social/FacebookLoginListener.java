/*
 * Handles the result of the Facebook authorize dialog. On success it copies the access token and
 * its expiry time into the account, then requests the "me" object with the name and picture
 * fields; FacebookMeCallback handles the answer. Errors are only logged, and a cancel does
 * nothing.
 */
package com.cynelix.mobile.settings.social;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.jalvatra.util.Logger;

final class FacebookLoginListener implements Facebook.DialogListener {

    final FacebookLogin owner;

    FacebookLoginListener(FacebookLogin owner) {
        this.owner = owner;
    }

    @Override
    public void onFacebookError(FacebookError e) {
        Logger.error(e.getMessage());
    }

    @Override
    public void onError(DialogError error) {
        Logger.error(error.getMessage());
    }

    @Override
    public void onComplete(Bundle bundle) {
        String token = this.owner.facebook.getAccessToken();
        long expireTime = this.owner.facebook.getAccessExpires();
        owner.account.setToken(token);
        owner.account.setExpirationTime(expireTime);
        Bundle params = new Bundle();
        params.putString("fields", "name, picture");
        // The request is asynchronous, so the debug line below is logged before the profile
        // arrives.
        this.owner.authenticator.request("me", params, new FacebookMeCallback(this));
        Logger.debug("Facebook: login completed!");
    }

    @Override
    public void onCancel() {
    }

}
