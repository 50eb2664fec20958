// Stand-in for the Google Talk (talk.google.com, service gmail.com) and Facebook chat
// (chat.facebook.com) XMPP servers, which can't be had here: just the XMPP that Smack 3.2.1 uses on
// those paths. Stream and features without TLS; SASL PLAIN for the Google accounts below, and
// X-FACEBOOK-PLATFORM, whose access token is checked with the Facebook SDK stand-in (com.facebook.android);
// resource bind, session, roster get/set (in memory), presence to roster contacts, messages
// between connected users (kept until the receiver comes online), vCard get (empty vCard).
// The tests start it on a loopback address to which their hosts file maps both host names.
package xmpp;

import org.json.JSONException;
import org.json.JSONObject;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public final class ChatServer implements Closeable {
    /** The Google accounts: login (bare JID) and password. */
    static final Map<String, String> GOOGLE_ACCOUNTS = Map.of("alice@gmail.com", "pw", "bob@gmail.com", "pw");
    static final String GOOGLE = "gmail.com", FACEBOOK = "chat.facebook.com";
    static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl", STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    private final ServerSocket server;
    private final Map<String, List<Session>> online = new ConcurrentHashMap<String, List<Session>>();
    private final Map<String, Map<String, Node>> rosters = new ConcurrentHashMap<String, Map<String, Node>>();
    private final Map<String, List<Node>> offline = new ConcurrentHashMap<String, List<Node>>();
    private final Set<Session> connected = ConcurrentHashMap.newKeySet();

    public ChatServer(String address, int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        Thread accept = new Thread(() -> {
            try {
                while (true)
                    new Session(server.accept()).start();
            } catch (IOException closed) {
            }
        }, "chat-server");
        accept.setDaemon(true);
        accept.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Session s : connected) {
            s.send("</stream:stream>");
            s.close();
        }
    }

    private static String bare(String jid) { return jid == null ? null : jid.replaceFirst("/.*", ""); }

    private Map<String, Node> roster(String bare) { return rosters.computeIfAbsent(bare, k -> new ConcurrentSkipListMap<String, Node>()); }

    private List<Session> sessions(String bare) {
        List<Session> list = online.get(bare);
        return list == null ? Collections.<Session>emptyList() : list;
    }

    /** Delivers to the full JID, or to every session of a bare JID; kept for later if nobody is there. */
    private void route(String to, Node stanza) {
        boolean sent = false;
        for (Session s : sessions(bare(to)))
            if (to.equals(bare(to)) || to.equals(s.jid)) {
                s.send(stanza.toString());
                sent = true;
            }
        // Only messages are kept for later, so presence to an absent user is dropped, subscription
        // requests included, which RFC 6121 servers store until the contact comes online.
        if (!sent && "message".equals(stanza.name))
            offline.computeIfAbsent(bare(to), k -> new CopyOnWriteArrayList<Node>()).add(stanza);
    }

    /** The Facebook user id that the SDK stand-in's Graph API gives for the token, or null. */
    static String facebookUser(String appId, String token) {
        // the token starts with the id of the app it was issued to; Smack sends that id lower-cased
        int bar = token == null ? -1 : token.indexOf('|');
        if (appId == null || bar < 0 || !token.substring(0, bar).equalsIgnoreCase(appId))
            return null;
        com.facebook.android.Facebook session = new com.facebook.android.Facebook(token.substring(0, bar));
        session.setAccessToken(token);
        final String[] id = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        new com.facebook.android.AsyncFacebookRunner(session).request("me", null, new com.facebook.android.AsyncFacebookRunner.RequestListener() {
            public void onComplete(String response) {
                try { id[0] = new JSONObject(response).optString("id", null); } catch (JSONException e) { }
                done.countDown();
            }
            public void onIOException(IOException e) { done.countDown(); }
            public void onFileNotFoundException(FileNotFoundException e) { done.countDown(); }
            public void onMalformedURLException(MalformedURLException e) { done.countDown(); }
            public void onFacebookError(com.facebook.android.FacebookError e) { done.countDown(); }
        });
        try { done.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        return id[0];
    }

    /** One client connection. */
    private final class Session extends Thread {
        final Socket socket;
        private final Writer out;
        String domain, bare, jid, nonce;
        Node presence;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            setDaemon(true);
            connected.add(this);
        }

        synchronized void send(String xml) {
            try { out.write(xml); out.flush(); } catch (IOException e) { close(); }
        }

        void close() {
            try { socket.close(); } catch (IOException e) { }
        }

        @Override
        public void run() {
            try {
                XmlPullParser parser = new MXParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "stream".equals(parser.getName()))
                        open(parser.getAttributeValue(null, "to"));
                    else if (event == XmlPullParser.START_TAG)
                        handle(Node.read(parser));
                    else if (event == XmlPullParser.END_TAG && "stream".equals(parser.getName()))
                        break;
                }
                send("</stream:stream>");
            } catch (Exception e) {
                // the client went away
            } finally {
                close();
                connected.remove(this);
                leave();
            }
        }

        private void open(String to) {
            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                    + Long.toHexString(new Random().nextLong()) + "' from='" + Node.escape(to) + "' version='1.0'>");
            domain = to;
            if (!GOOGLE.equals(to) && !FACEBOOK.equals(to)) {
                send("<stream:error><host-unknown xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                close();
            } else if (bare == null)
                send("<stream:features><mechanisms xmlns='" + SASL + "'><mechanism>"
                        + (FACEBOOK.equals(to) ? "X-FACEBOOK-PLATFORM" : "PLAIN") + "</mechanism></mechanisms></stream:features>");
            else
                send("<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></stream:features>");
        }

        private void handle(Node n) throws IOException {
            if (SASL.equals(n.ns))
                sasl(n);
            else if (jid == null && !"iq".equals(n.name) || bare == null)
                close();
            else if ("iq".equals(n.name))
                iq(n);
            else if ("presence".equals(n.name))
                presence(n);
            else if ("message".equals(n.name) && n.attr("to") != null) {
                n.attrs.put("from", jid);
                route(n.attr("to"), n);
            }
        }

        private void sasl(Node n) throws IOException {
            String login = null;
            if ("auth".equals(n.name) && "PLAIN".equals(n.attr("mechanism")) && GOOGLE.equals(domain)) {
                String[] plain = new String(StringUtils.decodeBase64(n.text()), StandardCharsets.UTF_8).split("\0", -1);
                if (plain.length == 3) {
                    String user = plain[1].contains("@") ? plain[1] : plain[1] + "@" + GOOGLE;
                    if (plain[2].equals(GOOGLE_ACCOUNTS.get(user)) && (plain[0].isEmpty() || plain[0].equals(plain[1]) || plain[0].equals(user)))
                        login = user;
                }
            } else if ("auth".equals(n.name) && "X-FACEBOOK-PLATFORM".equals(n.attr("mechanism")) && FACEBOOK.equals(domain)) {
                nonce = Long.toHexString(new Random().nextLong());
                send("<challenge xmlns='" + SASL + "'>" + StringUtils.encodeBase64(
                        ("version=1&method=auth.xmpp_login&nonce=" + nonce).getBytes(StandardCharsets.UTF_8), false) + "</challenge>");
                return;
            } else if ("response".equals(n.name) && nonce != null) {
                Map<String, String> reply = new HashMap<String, String>();
                for (String pair : new String(StringUtils.decodeBase64(n.text()), StandardCharsets.UTF_8).split("&"))
                    if (pair.indexOf('=') > 0)
                        reply.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                String user = nonce.equals(reply.get("nonce")) && "auth.xmpp_login".equals(reply.get("method"))
                        ? facebookUser(reply.get("api_key"), reply.get("access_token")) : null;
                nonce = null;
                if (user != null)
                    login = "-" + user + "@" + FACEBOOK;
            }
            if (login == null) {
                send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
                return;
            }
            bare = login;
            send("<success xmlns='" + SASL + "'/>");
        }

        private void iq(Node iq) {
            Node query = iq.children.isEmpty() ? null : iq.children.get(0);
            String ns = query == null ? null : query.ns, type = iq.attr("type");
            Node reply = new Node("iq", null).set("type", "result").set("id", iq.attr("id"));
            if ("result".equals(type) || "error".equals(type))
                return;
            if ("urn:ietf:params:xml:ns:xmpp-bind".equals(ns) && jid == null) {
                Node resource = query.child("resource");
                jid = bare + "/" + (resource != null && !resource.text().isEmpty() ? resource.text() : Long.toHexString(new Random().nextLong()));
                online.computeIfAbsent(bare, k -> new CopyOnWriteArrayList<Session>()).add(this);
                reply.add(new Node("bind", ns)).add(new Node("jid", ns).text(jid));
            } else if (jid == null) {
                close();
                return;
            } else if ("jabber:iq:roster".equals(ns) && "get".equals(type)) {
                Node items = reply.add(new Node("query", ns));
                items.children.addAll(roster(bare).values());
            } else if ("jabber:iq:roster".equals(ns) && "set".equals(type)) {
                for (Node item : query.children) {
                    String contact = bare(item.attr("jid"));
                    Node old = roster(bare).get(contact);
                    if ("remove".equals(item.attr("subscription")))
                        roster(bare).remove(contact);
                    else
                        roster(bare).put(contact, item.set("jid", contact).set("subscription", old != null ? old.attr("subscription") : "none"));
                    for (Session s : sessions(bare))
                        s.send(new Node("iq", null).set("type", "set").set("id", "push" + System.nanoTime()).set("to", s.jid)
                                .add(new Node("query", ns)).add(item).root().toString());
                }
            } else if ("vcard-temp".equals(ns) && "get".equals(type)) {
                reply.set("from", iq.attr("to")).add(new Node("vCard", ns));
            } else if ("urn:ietf:params:xml:ns:xmpp-session".equals(ns)) {
                // nothing to set up
            } else {
                reply.set("type", "error").add(new Node("error", null).set("type", "cancel")).add(new Node("service-unavailable", STANZAS));
            }
            send(reply.root().toString());
        }

        private void presence(Node p) {
            p.attrs.put("from", jid);
            if (p.attr("to") != null) {
                route(p.attr("to"), p);
                return;
            }
            boolean first = presence == null;
            presence = "unavailable".equals(p.attr("type")) ? null : p;
            // Presence goes to every session of every roster contact whatever the item's
            // subscription, and not to the user's own other sessions; RFC 6121 servers broadcast
            // only to contacts with subscription from or both and to the user's other available
            // resources.
            for (String contact : roster(bare).keySet())
                for (Session s : sessions(contact))
                    s.send(p.toString());
            if (first && presence != null) {
                // On the first available presence this hands back the presence of every roster
                // contact that is online, whereas RFC 6121 servers probe only contacts the user is
                // subscribed to (subscription to or both).
                for (String contact : roster(bare).keySet())
                    for (Session s : sessions(contact))
                        if (s.presence != null)
                            send(s.presence.toString());
                List<Node> kept = offline.remove(bare);
                if (kept != null)
                    for (Node m : kept)
                        send(m.toString());
            }
        }

        private void leave() {
            if (bare != null && sessions(bare).remove(this) && presence != null)
                presence(new Node("presence", null).set("type", "unavailable"));
        }
    }

    /** An XML element read from the stream, written back with the namespaces it differs in. */
    static final class Node {
        final String name, ns;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<Node> children = new ArrayList<Node>();
        private final StringBuilder text = new StringBuilder();
        private Node parent;

        Node(String name, String ns) {
            this.name = name;
            this.ns = ns;
        }

        static Node read(XmlPullParser parser) throws Exception {
            Node node = new Node(parser.getName(), parser.getNamespace());
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                String prefix = parser.getAttributePrefix(i);
                node.attrs.put(prefix == null ? parser.getAttributeName(i) : prefix + ":" + parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next())
                if (event == XmlPullParser.START_TAG)
                    node.add(read(parser));
                else if (event == XmlPullParser.TEXT)
                    node.text.append(parser.getText());
            return node;
        }

        String attr(String key) { return attrs.get(key); }

        Node set(String key, String value) {
            if (value != null)
                attrs.put(key, value);
            return this;
        }

        Node child(String name) {
            for (Node c : children)
                if (c.name.equals(name))
                    return c;
            return null;
        }

        String text() { return text.toString().trim(); }

        Node text(String value) { text.append(value); return this; }

        /** Adds the child and returns it. */
        Node add(Node child) {
            children.add(child);
            child.parent = this;
            return child;
        }

        Node root() { return parent == null ? this : parent.root(); }

        static String escape(String s) {
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
        }

        private String xml(String parentNs) {
            StringBuilder b = new StringBuilder("<").append(name);
            if (ns != null && !ns.isEmpty() && !ns.equals(parentNs) && !"jabber:client".equals(ns))
                b.append(" xmlns='").append(escape(ns)).append('\'');
            for (Map.Entry<String, String> a : attrs.entrySet())
                b.append(' ').append(a.getKey()).append("='").append(escape(a.getValue())).append('\'');
            if (children.isEmpty() && text.length() == 0)
                return b.append("/>").toString();
            b.append('>').append(escape(text.toString()));
            for (Node c : children)
                b.append(c.xml(ns));
            return b.append("</").append(name).append('>').toString();
        }

        @Override
        public String toString() { return xml("jabber:client"); }
    }
}
