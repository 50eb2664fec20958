/*
 * Parses the answer to the "me" request made after login. A valid profile sets the account's login
 * to the user id, sets its name and, when the picture downloads, its avatar, and then adds the
 * account to the store. Error bodies of several shapes become a FacebookError that is only logged,
 * as are JSON failures, and in those cases the account is not added. Malformed URL and
 * file-not-found failures are dropped without logging.
 */
package com.cynelix.mobile.settings.social;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.jalvatra.util.Logger;

final class FacebookMeCallback implements AsyncFacebookRunner.RequestListener {

    private final FacebookLoginListener owner;

    FacebookMeCallback(FacebookLoginListener owner) {
        this.owner = owner;
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        // ignore
    }

    @Override
    public void onIOException(IOException e) {
        Logger.error(e.getMessage());
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e) {
        // ignore
    }

    @Override
    public void onFacebookError(FacebookError e) {
        Logger.error(e.getMessage());
    }

    @Override
    public void onComplete(String response) {
        try {
            // A bare "false" body counts as a failed request. A bare "true" is turned into a small
            // object so that parsing succeeds, but it has no "id", so getString("id") then throws
            // JSONException.
            if (response.equals("false")) {
                throw new FacebookError("request failed");
            }
            if (response.equals("true")) {
                response = "{value : true}";
            }
            JSONObject json = new JSONObject(response);

            // check for json error response
            if (json.has("error")) {
                // An "error" object supplies the message and type, and the error code is set to 0.
                JSONObject error = json.getJSONObject("error");
                throw new FacebookError(error.getString("message"), error.getString("type"), 0);
            }

            // check for facebook error response
            if (json.has("error_code") && json.has("error_msg")) {
                // The checks run in order and the first match wins. For example,
                // {"error_code":"190","error_msg":"x"} gives message x with code 190, and a body
                // with only error_reason gives a FacebookError carrying that reason.
                throw new FacebookError(json.getString("error_msg"), "", Integer.parseInt(json.getString("error_code")));
            } else if (json.has("error_code")) {
                throw new FacebookError("request failed", "", Integer.parseInt(json.getString("error_code")));
            } else if (json.has("error_msg")) {
                throw new FacebookError(json.getString("error_msg"));
            } else if (json.has("error_reason")) {
                throw new FacebookError(json.getString("error_reason"));
            }
            // Each getString throws JSONException if the key is absent, so a profile without id,
            // name or picture never reaches the store.
            String id = json.getString("id");
            String name = json.getString("name");
            String avatarUrl = json.getString("picture");
            // The download runs synchronously inside this callback. A null result leaves the
            // account's avatar as it was.
            byte[] avatar = FacebookLogin.fetchBytes(avatarUrl);

            this.owner.owner.account.setLogin(id);
            this.owner.owner.account.setName(name);
            if (avatar != null)
                this.owner.owner.account.setAvatar(avatar);
            // owner.owner is the FacebookLogin, whose store receives the finished account.
            this.owner.owner.store.addAccount(this.owner.owner.account);
        } catch (JSONException e) {
            Logger.debugWithCause("JSON: onComplete failed!", e);
        } catch (FacebookError e) {
            Logger.debugWithCause("FACEBOOK: onComplete failed!", e);
        }
    }

}
