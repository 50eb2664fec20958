// Stand-in for the old Facebook Android SDK's session class (Facebook): a plain local sign-in. The
// signed-in user is the one named by the system properties com.facebook.android.user.id,
// com.facebook.android.user.name and com.facebook.android.user.picture (a URL); without them
// sign-in fails.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Facebook {
    static final Map<String, String> users = new ConcurrentHashMap<String, String>();
    private static final long LIFETIME = 3600L * 1000L;
    private final String appId;
    private String token;
    private long expires;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** Authorize: issues a token for the device's user. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        String user = System.getProperty("com.facebook.android.user.id");
        if (user == null || System.getProperty("com.facebook.android.user.name") == null) {
            listener.onFacebookError(new FacebookError("No Facebook user signed in", "OAuthException", 0));
            return;
        }
        token = appId + "|" + UUID.randomUUID();
        expires = System.currentTimeMillis() + LIFETIME;
        users.put(token, user);
        Bundle values = new Bundle();
        values.putString("access_token", token);
        values.putString("expires_in", String.valueOf(LIFETIME / 1000L));
        listener.onComplete(values);
    }

    public String getAccessToken() {
        return token;
    }

    public long getAccessExpires() {
        return expires;
    }

    public void setAccessToken(String token) {
        this.token = token;
    }

    public void setAccessExpires(long expires) {
        this.expires = expires;
    }

    /** Session valid: a token this service issued and not expired. */
    public boolean isSessionValid() {
        return token != null && users.containsKey(token) && (expires == 0 || System.currentTimeMillis() < expires);
    }

    /** The outcome of sign-in (authorize). */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError error);

        void onError(DialogError error);

        void onCancel();
    }
}
