/*
 * Implements a SASL mechanism for Smack where the login name is an application id and the password
 * an access token. authenticate stores both and sends an auth request naming the mechanism with
 * empty text; challengeReceived decodes the base64 challenge into URL-encoded key/value pairs and
 * answers with method and nonce echoed, plus the token, the application id, a call id from the
 * current time and version 1.0, all base64-encoded.
 */
package com.jalvatra.xmpp.facebook;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.StringUtils;

/**
 * SASL X-FACEBOOK-PLATFORM: the login name is the application id, the password the access token.
 * The server's challenge carries method and nonce, which the response echoes with the token.
 */
public class SASLXFacebookPlatformMechanism extends SASLMechanism {

	private String apiKey;
	private String accessToken;

	public SASLXFacebookPlatformMechanism(SASLAuthentication saslAuthentication) {
		super(saslAuthentication);
	}

	@Override
	protected String getName() {
		return "X-FACEBOOK-PLATFORM";
	}

	@Override
	public void authenticate(String apiKey, String host, String accessToken) throws IOException, XMPPException {
		this.apiKey = apiKey;
		this.accessToken = accessToken;
		this.hostname = host;
		getSASLAuthentication().send(new AuthMechanism(getName(), ""));
	}

	@Override
	public void challengeReceived(String challenge) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(StringUtils.decodeBase64(challenge), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without '=' or with an empty key are skipped; a missing method or nonce is
			// then sent as the text null through String.valueOf.
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String response = "method=" + URLEncoder.encode(String.valueOf(params.get("method")), "UTF-8")
				+ "&nonce=" + URLEncoder.encode(String.valueOf(params.get("nonce")), "UTF-8")
				+ "&access_token=" + URLEncoder.encode(accessToken, "UTF-8")
				+ "&api_key=" + URLEncoder.encode(apiKey, "UTF-8")
				+ "&call_id=" + System.currentTimeMillis() + "&v=1.0";
		getSASLAuthentication().send(new Response(StringUtils.encodeBase64(response.getBytes("UTF-8"), false)));
	}
}
