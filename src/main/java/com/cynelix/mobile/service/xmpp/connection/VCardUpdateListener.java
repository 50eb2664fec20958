/*
 * Handles presence packets carrying a vcard-temp:x:update extension. If the sender's bare address
 * differs from the client's own username@host and the extension holds a non-empty hash, it builds
 * an AvatarInfo and reports it through the owner's onIqReceived listener.
 */
package com.cynelix.mobile.service.xmpp.connection;

import com.cynelix.mobile.service.xmpp.AvatarInfo;
import com.jalvatra.util.Logger;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

final class VCardUpdateListener implements PacketListener
{
    final AsmackConnection owner;

    VCardUpdateListener(AsmackConnection owner)
    {
        this.owner = owner;
    }

    @Override
    public final void processPacket(Packet packet)
    {
        if (packet instanceof Presence)
        {
            Presence presence = (Presence) packet;
            PacketExtension xExtension = 
                    presence.getExtension("x", "vcard-temp:x:update");
            
            if (xExtension != null)
            {
                VCardUpdateExtension vCardUpdateExtension = 
                    (VCardUpdateExtension) xExtension;
                if (vCardUpdateExtension != null)
                {
                    // Reduces the full JID to its bare form, so a@b/phone becomes a@b, which lets
                    // it be compared with the account's own address and the account's own updates
                    // be skipped.
                    String from = StringUtils.parseBareAddress(presence.getFrom());
                    if (!String.format("%s@%s", owner.username, owner.host).equals(from))
                    {
                        String hash = vCardUpdateExtension.getHash();
                        // A missing or empty hash is ignored, so only updates that carry a hash
                        // are forwarded.
                        if (hash != null && !hash.equals(""))
                        {
                            AvatarInfo avatarInfo = new AvatarInfo(from, hash);
                            Logger.debug(String.format("vCard:x:update ready!", avatarInfo));
                            owner.listeners.onIqReceived(owner, avatarInfo);
                        }
                    }
                }
            }
        }
    }
}
