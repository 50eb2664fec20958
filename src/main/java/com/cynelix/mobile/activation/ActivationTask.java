/*
 * Sends one GET to the provider server and hands back the reply as an ActivationResult. Subclasses
 * name the request type and receive the answer: doInBackground calls the static request, and
 * onPostExecute passes its result through handleResult to onResult on the UI thread. request can
 * also be called directly, and then it blocks the calling thread until the reply arrives or the
 * call fails. Failures are returned as an ERROR result instead of being thrown.
 */
package com.cynelix.mobile.activation;

import android.os.AsyncTask;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One request to the provider server, run in the background: GET base/path?user=..&name=value..,
 * answered with text/plain lines. The base URL is the setting settings_key_provider_url.
 */
public abstract class ActivationTask extends AsyncTask<Object, Object, Object>
{
    private final String[] params;

    /**
     * params are name, value pairs sent besides the user name.
     */
    protected ActivationTask(String... params)
    {
        this.params = params;
    }

    public abstract RequestType getRequestType();

    public abstract void onResult(ActivationResult result);

    @Override
    protected Object doInBackground(Object... unused)
    {
        return request(getRequestType(), params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleResult((ActivationResult) result);
    }

    protected void handleResult(ActivationResult result)
    {
        onResult(result);
    }

    public static String getServerUrl()
    {
        return VippieApplication.getSettings().getPreferences().getEntry("settings_key_provider_url").getString();
    }

    public static ActivationResult request(RequestType type, String... params)
    {
        try
        {
            StringBuilder url = new StringBuilder(getServerUrl()).append('/').append(type.getPath())
                    .append("?user=").append(URLEncoder.encode(VippieApplication.getSettings().getUsername(), "UTF-8"));
            // Walks params in pairs, so an odd trailing name with no value is dropped; with three
            // params only the first pair is sent. Names are appended as given, and only the values
            // are URL-encoded.
            for (int i = 0; i + 1 < params.length; i += 2)
            {
                url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try
            {
                // Any status other than 200 gives ERROR with an empty array, so callers can check
                // the data length without a null check.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    Logger.warn("Provider server answered " + connection.getResponseCode() + " for " + type.getPath());
                    return new ActivationResult(ActivationStatus.ERROR, new String[0]);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                List<String> lines = new ArrayList<String>();
                for (String line; (line = reader.readLine()) != null; )
                {
                    lines.add(line);
                }
                // An empty body still counts as OK, with a zero-length array.
                return new ActivationResult(ActivationStatus.OK, lines.toArray(new String[lines.size()]));
            }
            finally
            {
                // Runs on both return paths, so the connection is released whether the status was
                // rejected or the body was read.
                connection.disconnect();
            }
        }
        catch (Exception e)
        {
            // Encoding, URL, connection and read failures all end here and are returned as ERROR
            // rather than thrown.
            Logger.error("Provider server request " + type.getPath() + " failed: " + e);
            return new ActivationResult(ActivationStatus.ERROR, new String[0]);
        }
    }
}
