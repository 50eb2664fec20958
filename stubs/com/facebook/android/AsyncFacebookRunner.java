// Stand-in for the old Facebook Android SDK's AsyncFacebookRunner: answers the Graph requests the
// app makes (me, me/feed) and logout from the local sign-in of class Facebook, on a thread of its
// own like the SDK.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AsyncFacebookRunner {
    /** Posted statuses per user id. */
    public static final Map<String, List<String>> feeds = new ConcurrentHashMap<String, List<String>>();
    private final Facebook session;

    public AsyncFacebookRunner(Facebook session) {
        this.session = session;
    }

    /** Logout: ends the session. */
    public void logout(Context context, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                if (session.getAccessToken() != null)
                    Facebook.users.remove(session.getAccessToken());
                session.setAccessToken(null);
                listener.onComplete("true");
            }
        }.start();
    }

    public void request(String path, Bundle params, RequestListener listener) {
        request(path, params, "GET", listener);
    }

    public void request(final String path, final Bundle params, final String method, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                // Nothing goes over the network, so unlike the SDK this never calls onIOException,
                // onFileNotFoundException or onMalformedURLException; only a failure to build the
                // JSON answer reaches onFacebookError.
                try {
                    listener.onComplete(answer(path, params, method));
                } catch (JSONException e) {
                    listener.onFacebookError(new FacebookError(e.getMessage()));
                }
            }
        }.start();
    }

    private String answer(String path, Bundle params, String method) throws JSONException {
        JSONObject json = new JSONObject();
        String user = session.isSessionValid() ? Facebook.users.get(session.getAccessToken()) : null;
        if (user == null)
            return json.put("error", new JSONObject().put("message", "Invalid OAuth access token").put("type", "OAuthException")).toString();
        if ("me".equals(path) && "GET".equals(method)) {
            json.put("id", user);
            json.put("name", System.getProperty("com.facebook.android.user.name"));
            json.put("picture", System.getProperty("com.facebook.android.user.picture"));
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

    /** The answer to a request. */
    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onFileNotFoundException(FileNotFoundException e);

        void onMalformedURLException(MalformedURLException e);

        void onFacebookError(FacebookError e);
    }
}
