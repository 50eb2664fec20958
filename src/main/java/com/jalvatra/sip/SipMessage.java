/*
 * SIP MESSAGE holding the content type, remote URI, id and body as given, plus the time the object
 * was built.
 */
package com.jalvatra.sip;

import java.util.Date;

public class SipMessage {
    private final String contentType;
    private final SipUri remoteUri;
    private final String id;
    private final String body;
    /**
     * Stamped when the object is built; getTime returns this same mutable Date.
     */
    private final Date time = new Date();

    public SipMessage(String contentType, SipUri remoteUri, String id, String body) {
        this.contentType = contentType;
        this.remoteUri = remoteUri;
        this.id = id;
        this.body = body;
    }

    public String getContentType() {
        return contentType;
    }

    public SipUri getRemoteUri() {
        return remoteUri;
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public Date getTime() {
        return time;
    }
}
