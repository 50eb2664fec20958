/*
 * Holds a presence update for a jid with a numeric presence code and a status text, and maps
 * presence codes to list icon resources.
 */
package com.cynelix.mobile.service.xmpp;

import com.cynelix.mobile.R;

public final class XmppPresence {
    private String jid;
    private String bareJid;
    private int presence;
    private String status;

    public XmppPresence(String jid, int presence, String status) {
        this.jid = jid;
        // Same bare-jid rule as XmppMessage: the text from the last '/' on is removed.
        int i = jid.lastIndexOf('/');
        this.bareJid = i >= 0 ? jid.substring(0, i) : jid;
        this.presence = presence;
        this.status = status;
    }

    public final String getBareJid() {
        return bareJid;
    }

    public final int getPresence() {
        return presence;
    }

    public final String getStatus() {
        return status;
    }

    @Override
    public final String toString() {
        return String.format("jid: %s presence: %d status: %s", jid, presence, status);
    }
    
    /**
     * Codes 2 and 4 map to the online icon, 3, 6 and 7 to the away icon, 5 to the dnd icon, and
     * every other code, including the -1 used by XmppRoster.createPresence, to the empty status
     * icon.
     */
    public static int getPresenceIcon(int presence) {
        int iconId;
        switch (presence) {
            case 2:
            case 4:
                iconId = R.drawable.ic_list_contact_online;
                break;
            case 3:
            case 6:
            case 7:
                iconId = R.drawable.ic_list_contact_away;
                break;
            case 5:
                iconId = R.drawable.ic_list_contact_dnd;
                break;
            case 0:
            case 1:
            default:
                iconId = R.drawable.ic_list_contact_status_empty;
                break;
        }
        return iconId;
    }
}
