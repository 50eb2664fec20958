/*
 * Smack-based connection that logs in with the Facebook platform SASL mechanism, which is
 * registered when the class loads. The account's access token is passed as the login password
 * argument.
 */
package com.cynelix.mobile.service.xmpp.facebook;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.connection.AsmackConnection;
import com.jalvatra.xmpp.facebook.SASLXFacebookPlatformMechanism;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;

public final class FacebookLoginAuthenticator extends
		AsmackConnection {
	
	static {
        // The mechanism is registered with Smack globally and placed at index 0 of the supported
        // list, so the change applies to every Smack connection in the process.
        SASLAuthentication.registerSASLMechanism("X-FACEBOOK-PLATFORM", SASLXFacebookPlatformMechanism.class);
        SASLAuthentication.supportSASLMechanism("X-FACEBOOK-PLATFORM", 0);

	}
	
	private XmppAccount account;
	public FacebookLoginAuthenticator(XmppAccount account)
	{
		this.account = account;
	}

	@Override
	protected final void login() throws XMPPException {
		// The resource argument is a random whole number from 0 to 999 as text. For example,
		// Math.random() returning 0.4567 gives (int) 456.7, which is "456".
		getConnection().login("YOUR_FACEBOOK_APP_ID", account.getToken(),
	               Integer.toString((int)(1000.0 * Math.random())));
	}
}
