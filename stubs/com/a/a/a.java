// Stand-in for the old Facebook Android SDK's AsyncFacebookRunner under letter names: answers the
// Graph requests the app makes (me, me/feed) and logout from the local sign-in of class f, on a
// thread of its own like the SDK.
package com.a.a;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class a {
    /** Posted statuses per user id. */
    public static final Map<String, List<String>> feeds = new ConcurrentHashMap<String, List<String>>();
    private final f session;

    public a(f session) {
        this.session = session;
    }

    /** Logout: ends the session. */
    public void a(Context context, final d listener) {
        new Thread() {
            @Override
            public void run() {
                if (session.b() != null)
                    f.users.remove(session.b());
                session.a((String) null);
                listener.a("true");
            }
        }.start();
    }

    public void a(String path, Bundle params, d listener) {
        a(path, params, "GET", listener);
    }

    public void a(final String path, final Bundle params, final String method, final d listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.a(request(path, params, method));
                } catch (JSONException e) {
                    listener.a(new i(e.getMessage()));
                }
            }
        }.start();
    }

    private String request(String path, Bundle params, String method) throws JSONException {
        JSONObject json = new JSONObject();
        String user = session.a() ? f.users.get(session.b()) : null;
        if (user == null)
            return json.put("error", new JSONObject().put("message", "Invalid OAuth access token").put("type", "OAuthException")).toString();
        if ("me".equals(path) && "GET".equals(method)) {
            json.put("id", user);
            json.put("name", System.getProperty("com.a.a.user.name"));
            json.put("picture", System.getProperty("com.a.a.user.picture"));
        } else if ("me/feed".equals(path) && "POST".equals(method) && params.getString("message") != null) {
            List<String> feed = feeds.get(user);
            if (feed == null)
                feeds.put(user, feed = new CopyOnWriteArrayList<String>());
            feed.add(params.getString("message"));
            json.put("id", user + "_" + feed.size());
        } else {
            json.put("error", new JSONObject().put("message", "Unsupported request " + method + " " + path).put("type", "GraphMethodException"));
        }
        return json.toString();
    }
}
