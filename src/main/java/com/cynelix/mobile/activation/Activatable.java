package com.cynelix.mobile.activation;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.util.Logger;

/**
 * The licence check. The app counts as activated only after the provider server has accepted an
 * activation code; the accepted codes are kept and checked again with the server at start-up.
 */
public class Activatable
{
    private static final String ACTIVATED = "activated";

    private ActivationListener listener;

    private static SharedPreferences store()
    {
        return VippieApplication.getAppContext().getSharedPreferences("activation", Context.MODE_PRIVATE);
    }

    public boolean isActivated()
    {
        return store().getString("code", null) != null;
    }

    public void setListener(ActivationListener listener)
    {
        this.listener = listener;
    }

    /**
     * At app start the stored codes are sent again: a refusal ends the activation, while an
     * unreachable server keeps it. Other events only report the activation state.
     */
    public boolean onEvent(ActivationEvent event)
    {
        if (!isActivated())
        {
            return false;
        }
        if (event == ActivationEvent.ON_APP_START)
        {
            SharedPreferences store = store();
            ActivationResult result = ActivationTask.request(ActivationRequest.Activation,
                    "code", store.getString("code", ""), "operator", store.getString("operator", ""));
            if (ActivationStatus.OK.equals(result.getStatus()) && !isAccepted(result))
            {
                Logger.warn("Activation withdrawn by the server");
                store.edit().clear().commit();
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the codes to the server in the background; the listener gets the answer.
     */
    public void activate(ActivationEvent event, final String code, final String operatorCode)
    {
        Logger.debug("Activation requested from " + event);
        new ActivationTask("code", code, "operator", operatorCode)
        {
            @Override
            public RequestType getRequestType()
            {
                return ActivationRequest.Activation;
            }

            @Override
            public void onResult(ActivationResult result)
            {
                boolean success = ActivationStatus.OK.equals(result.getStatus()) && isAccepted(result);
                if (success)
                {
                    store().edit().putString("code", code).putString("operator", operatorCode).commit();
                }
                if (listener != null)
                {
                    listener.onActivationResult(success, result);
                }
            }
        }.execute();
    }

    private static boolean isAccepted(ActivationResult result)
    {
        return result.getData().length > 0 && ACTIVATED.equals(result.getData()[0].trim());
    }
}
