package com.cynelix.mobile.settings.social;

import android.os.Bundle;

import com.jalvatra.util.Logger;

final class FacebookLoginListener implements com.a.a.h {

    final FacebookLogin owner;

    FacebookLoginListener(FacebookLogin owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.a.a.i e) {
        // Failures are only logged; the account is left unchanged.
        Logger.error(e.getMessage());
    }

    @Override
    public void a(com.a.a.e error) {
        Logger.error(error.getMessage());
    }

    @Override
    public void a(Bundle bundle) {
        // Token and expiry are set on the account before the profile request, so they stay set
        // even if that request fails.
        String token = this.owner.facebook.b();
        long expireTime = this.owner.facebook.c();
        owner.account.setToken(token);
        owner.account.setExpirationTime(expireTime);
        Bundle params = new Bundle();
        // FacebookMeCallback reads id, name and picture from the reply to this request.
        params.putString("fields", "name, picture");
        this.owner.authenticator.a("me", params, new FacebookMeCallback(this));
        Logger.debug("Facebook: login completed!");
    }

    @Override
    public void a() {
    }

}
