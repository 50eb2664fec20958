// Stand-in for the old Facebook Android SDK's session class (Facebook), which this app carries under
// letter names: a plain local sign-in. The signed-in user is the one named by the system properties
// com.a.a.user.id, com.a.a.user.name and com.a.a.user.picture (a URL); without them sign-in fails.
package com.a.a;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class f {
    static final Map<String, String> users = new ConcurrentHashMap<String, String>();
    private static final long LIFETIME = 3600L * 1000L;
    private final String appId;
    private String token;
    private long expires;

    public f(String appId) {
        this.appId = appId;
    }

    /** Authorize: issues a token for the device's user. */
    public void a(Activity activity, String[] permissions, h listener) {
        String user = System.getProperty("com.a.a.user.id");
        if (user == null || System.getProperty("com.a.a.user.name") == null) {
            listener.a(new i("No Facebook user signed in", "OAuthException", 0));
            return;
        }
        token = appId + "|" + UUID.randomUUID();
        expires = System.currentTimeMillis() + LIFETIME;
        users.put(token, user);
        Bundle values = new Bundle();
        values.putString("access_token", token);
        values.putString("expires_in", String.valueOf(LIFETIME / 1000L));
        listener.a(values);
    }

    public String b() {
        return token;
    }

    public long c() {
        return expires;
    }

    public void a(String token) {
        this.token = token;
    }

    public void a(long expires) {
        this.expires = expires;
    }

    /** Session valid: a token this service issued and not expired. */
    public boolean a() {
        return token != null && users.containsKey(token) && (expires == 0 || System.currentTimeMillis() < expires);
    }
}
