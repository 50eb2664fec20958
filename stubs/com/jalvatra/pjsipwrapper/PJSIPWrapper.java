// Stand-in for the native pjsip stack (libpjsip JNI) and the SIP server behind it. The server's
// accounts come from stubs/sip-accounts.txt (system property pjsip.accounts). Registration is
// answered 200, 403 for a wrong password or a domain the server doesn't serve, 404 for an
// unknown user. Calls and messages to a registered account come back as incoming ones; other
// accounts of the server answer as a peer would. Callbacks run on one background thread.
package com.jalvatra.pjsipwrapper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PJSIPWrapper {
    private static final class Account {
        String user, domain, localUri;
        boolean video;
        int status = 1;
        String statusText = "";
    }

    private static final class CallLeg {
        int id, acc, type;
        String remote;
        CallLeg peer;
        boolean confirmed, ended;
    }

    private static PJSIPListener listener;
    private static boolean running;
    private static int nextAccount, nextCall;
    private static final Map<Integer, Account> accounts = new HashMap<Integer, Account>();
    private static final Map<Integer, CallLeg> calls = new HashMap<Integer, CallLeg>();
    static final Map<String, Integer> codecPriorities = new HashMap<String, Integer>();
    private static final ArrayDeque<short[]> audio = new ArrayDeque<short[]>();
    private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "pjsip");
        t.setDaemon(true);
        return t;
    });

    private PJSIPWrapper() {
    }

    public static synchronized void setListener(PJSIPListener l) {
        listener = l;
    }

    /**
     * Ignored in this stub, like the other setters down to setAEC: nothing here sends SIP or RTP
     * traffic, so user agent, security, tunnel and echo settings change nothing.
     */
    public static void setUserAgent(String userAgent) {
    }

    public static void setTransportSecurity(int media, int signal, String zrtpCache) {
    }

    public static void setTunnelAddresses(String stun, int stunPort, String sip, int sipPort, String dns, int dnsPort) {
    }

    public static void setTunnelPort(int port) {
    }

    public static void setTunnelIP(String ip) {
    }

    public static void setAEC(int tail, int options) {
    }

    public static synchronized int init(int transport, String outboundProxy, String stun, String srvDomain, boolean ice) {
        return running ? -1 : 0;
    }

    public static synchronized int main() {
        running = true;
        return 0;
    }

    public static synchronized int release() {
        for (CallLeg c : new ArrayList<CallLeg>(calls.values())) {
            end(c, 200, "Normal call clearing");
        }
        accounts.clear();
        running = false;
        return 0;
    }

    public static synchronized int[] getAccounts() {
        int[] ids = new int[accounts.size()];
        int i = 0;
        for (int id : accounts.keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    public static synchronized void setCodecPriority(String name, int priority) {
        // Priorities are only recorded; sdp() always offers PCMU audio and H264 video whatever
        // they say.
        codecPriorities.put(name, priority);
    }

    // --- the server's accounts

    /** {password, new voicemails} of user@domain, or null */
    private static String[] lookup(String user, String domain) {
        String file = System.getProperty("pjsip.accounts", "stubs/sip-accounts.txt");
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length >= 3 && !f[0].startsWith("#") && f[0].equals(user) && f[2].equalsIgnoreCase(domain)) {
                    return new String[]{f[1], f.length > 3 ? f[3] : "0"};
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("SIP server accounts: " + file, e);
        }
        return null;
    }

    private static boolean serves(String domain) {
        String file = System.getProperty("pjsip.accounts", "stubs/sip-accounts.txt");
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length >= 3 && !f[0].startsWith("#") && f[2].equalsIgnoreCase(domain)) {
                    return true;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("SIP server accounts: " + file, e);
        }
        return false;
    }

    /** user and host (without port) of ["Name"] [<]sip:user@host[:port][;params][>] */
    private static String[] address(String uri) {
        String s = uri.trim();
        int lt = s.indexOf('<');
        if (lt >= 0) {
            s = s.substring(lt + 1, s.indexOf('>') > lt ? s.indexOf('>') : s.length());
        }
        int sip = s.indexOf("sip:");
        s = sip >= 0 ? s.substring(sip + 4) : s;
        int semi = s.indexOf(';');
        s = semi >= 0 ? s.substring(0, semi) : s;
        int at = s.indexOf('@');
        String user = at >= 0 ? s.substring(0, at) : "";
        String host = at >= 0 ? s.substring(at + 1) : s;
        int colon = host.indexOf(':');
        return new String[]{user, colon >= 0 ? host.substring(0, colon) : host};
    }

    private static Account findAccount(String uri) {
        String[] a = address(uri);
        for (Account acc : accounts.values()) {
            if (acc.user.equals(a[0]) && acc.domain.equalsIgnoreCase(a[1])) {
                return acc;
            }
        }
        return null;
    }

    private static int accountId(Account acc) {
        for (Map.Entry<Integer, Account> e : accounts.entrySet()) {
            if (e.getValue() == acc) {
                return e.getKey();
            }
        }
        return -1;
    }

    // --- registration

    public static synchronized int registerAccount(String localUri, String regUri, String realm, String authUser,
                                                   String password, String proxy, boolean publish, boolean video) {
        if (!running) {
            return -1;
        }
        final String domain = address(regUri)[1];
        final String user = address(localUri)[0];
        final int id = nextAccount++;
        final int code;
        final String reason;
        // Answered at once, with no authentication challenge such as a SIP registrar sends first.
        String[] entry = lookup(authUser, domain);
        if (!serves(domain)) {
            code = 403;
            reason = "Domain not served";
        } else if (entry == null) {
            code = 404;
            reason = "Not Found";
        } else if (!entry[0].equals(password)) {
            code = 403;
            reason = "Forbidden";
        } else {
            code = 200;
            reason = "OK";
            Account acc = new Account();
            acc.user = user;
            acc.domain = domain;
            int q = localUri.indexOf(" sip:");
            acc.localUri = q > 0 ? localUri.substring(0, q) + " <" + localUri.substring(q + 1) + ">" : "<" + localUri + ">";
            acc.video = video;
            accounts.put(id, acc);
        }
        final int waiting = entry != null && code == 200 ? Integer.parseInt(entry[1]) : 0;
        post(() -> {
            listener().onRegState(code, new String[]{reason});
            if (waiting > 0) {
                listener().onMwi("Messages-Waiting: yes\r\nVoice-Message: " + waiting + "/0 (0/0)");
            }
        });
        return id;
    }

    public static synchronized int removeAccount(int id) {
        return accounts.remove(id) != null ? 0 : -1;
    }

    // --- calls

    public static synchronized int makeCall(int acc, String uri, int type) {
        final Account from = accounts.get(acc);
        if (!running || from == null) {
            return -1;
        }
        final CallLeg out = leg(acc, uri, type);
        final Account target = findAccount(uri);
        final boolean known = target != null || lookup(address(uri)[0], address(uri)[1]) != null;
        post(() -> {
            callState(out, 1, 0, "");
            if (!known) {
                end(out, 404, "Not Found");
            } else if (target != null) {
                CallLeg in;
                synchronized (PJSIPWrapper.class) {
                    in = leg(accountId(target), from.localUri, type);
                    in.peer = out;
                    out.peer = in;
                }
                listener().onIncomingCall(in.id, in.remote);
                callState(out, 3, 180, "Ringing");
            } else {
                callState(out, 3, 180, "Ringing");
                confirm(out);
            }
        });
        return out.id;
    }

    public static synchronized int answerCall(int callId, final int code, boolean video) {
        final CallLeg in = calls.get(callId);
        if (in == null) {
            return -1;
        }
        post(() -> {
            // Any code below 300 answers here, even a provisional 180, which in SIP does not
            // answer; 300 or more rejects with the reason Busy Here whatever the code, and end()
            // ends the caller's leg with that code too.
            if (code >= 300) {
                end(in, code, "Busy Here");
            } else {
                confirm(in);
                if (in.peer != null) {
                    confirm(in.peer);
                }
            }
        });
        return 0;
    }

    public static synchronized int hangupCall(int callId) {
        final CallLeg c = calls.get(callId);
        if (c == null) {
            return -1;
        }
        post(() -> end(c, 200, "Normal call clearing"));
        return 0;
    }

    public static synchronized int setCallHold(int callId, final boolean hold) {
        final CallLeg c = calls.get(callId);
        if (c == null || !c.confirmed) {
            return -1;
        }
        post(() -> {
            listener().onMediaState(c.id, hold ? 2 : 1);
            if (c.peer != null) {
                listener().onMediaState(c.peer.id, hold ? 3 : 1);
            }
        });
        return 0;
    }

    /** blind transfer: the peer accepts the REFER and the call ends here */
    public static synchronized int transferCall(int callId, String uri) {
        final CallLeg c = calls.get(callId);
        if (c == null || !c.confirmed) {
            return -1;
        }
        // No REFER goes anywhere: ending this leg also ends its peer, so the far side is left with
        // no call rather than one to the transfer target.
        post(() -> end(c, 200, "Call transferred"));
        return 0;
    }

    /** attended transfer: both calls end here, their peers are joined */
    public static synchronized int transferCalls(int callId1, int callId2) {
        final CallLeg a = calls.get(callId1), b = calls.get(callId2);
        if (a == null || b == null) {
            return -1;
        }
        post(() -> {
            // The two peers are not connected to each other: each end() also ends that leg's peer,
            // if any, so no call remains.
            end(a, 200, "Call transferred");
            end(b, 200, "Call transferred");
        });
        return 0;
    }

    public static void addToConference(int callId) {
    }

    public static void removeFromConference(int callId) {
    }

    public static synchronized int dialDTMF(int callId, String digits, int mode) {
        CallLeg c = calls.get(callId);
        // Only the call and the digits are checked; no tone reaches the peer leg.
        return c != null && c.confirmed && digits.matches("[0-9*#A-D]+") ? 0 : -1;
    }

    public static synchronized void sipVideoCallSendPfu(int callId) {
        final CallLeg c = calls.get(callId);
        if (c != null && c.peer != null) {
            post(() -> listener().onVideoPfuRequest(c.peer.id));
        }
    }

    public static synchronized int getRemoteVideoMode(int callId) {
        CallLeg c = calls.get(callId);
        return c != null ? c.type : 0;
    }

    public static synchronized int getLocalVideoMode(int callId) {
        CallLeg c = calls.get(callId);
        return c != null && accounts.containsKey(c.acc) && accounts.get(c.acc).video ? c.type : 0;
    }

    public static synchronized String getCallRemoteSDP(int callId) {
        CallLeg c = calls.get(callId);
        // Built from fixed loopback values, not negotiated: the video port is 5004 plus twice the
        // call id and audio is 1000 higher, so call 2 has 5008 and 6008; a leg without a peer
        // reports 5000 and 6000 as remote.
        return c == null ? null : sdp(c.peer != null ? 5004 + 2 * c.peer.id : 5000, c.type);
    }

    public static synchronized String getCallLocalSDP(int callId) {
        CallLeg c = calls.get(callId);
        return c == null ? null : sdp(5004 + 2 * c.id, c.type);
    }

    public static void saveVideoSdp(int callId, String path) {
        String sdp = getCallRemoteSDP(callId);
        if (sdp != null) {
            try (FileWriter w = new FileWriter(path)) {
                w.write(sdp);
            } catch (Exception e) {
                // the native stack only logs a failed write
            }
        }
    }

    private static String sdp(int port, int type) {
        return "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=pjmedia\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio " + (port + 1000) + " RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n"
                + (type > 0 ? "m=video " + port + " RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\n" : "");
    }

    private static synchronized CallLeg leg(int acc, String remote, int type) {
        CallLeg c = new CallLeg();
        c.id = nextCall++;
        c.acc = acc;
        c.remote = remote;
        c.type = type;
        calls.put(c.id, c);
        return c;
    }

    private static void callState(CallLeg c, int state, int code, String text) {
        listener().onCallState(c.id, state, code, text);
    }

    private static void confirm(CallLeg c) {
        if (c.confirmed || c.ended) {
            return;
        }
        c.confirmed = true;
        callState(c, 4, 200, "OK");
        callState(c, 5, 200, "OK");
        listener().onMediaState(c.id, 1);
        if (c.type > 0) {
            listener().onVideoModeChanged(c.id, c.type);
        }
        audio(true);
    }

    private static void end(CallLeg c, int code, String text) {
        CallLeg peer;
        synchronized (PJSIPWrapper.class) {
            if (c.ended) {
                return;
            }
            c.ended = true;
            calls.remove(c.id);
            peer = c.peer;
        }
        callState(c, 6, code, text);
        if (peer != null) {
            end(peer, code, text);
        }
        audio(false);
    }

    // --- messages and presence

    public static synchronized int sendSMS(int acc, final String body, final String to, final String from,
                                           final String contentType, final String convId, final String requestId) {
        if (!running || !accounts.containsKey(acc)) {
            return -1;
        }
        final Account target = findAccount(to);
        final boolean known = target != null || lookup(address(to)[0], address(to)[1]) != null;
        final String sender = accounts.get(acc).localUri;
        post(() -> {
            listener().onMessageSendStatus(to, parseId(requestId), known ? 200 : 404);
            if (target != null) {
                listener().onMessageReceived(sender, contentType, body, convId);
            }
        });
        return 0;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return -1L;
        }
    }

    public static synchronized int publishMyPresence(int acc, int status, String text) {
        Account a = accounts.get(acc);
        if (a == null) {
            return -1;
        }
        a.status = status;
        a.statusText = text;
        return 0;
    }

    public static synchronized int subscribeForPresence(final String buddy, boolean subscribe) {
        if (!running || !subscribe) {
            return running ? 0 : -1;
        }
        final Account target = findAccount(buddy);
        // Presence is given once, right away; a later publishMyPresence by that account sends no
        // update, unlike a SIP subscription, which notifies on each change. Both sides share this
        // process, so the listener also hears the subscription request, named by the first
        // registered account.
        post(() -> {
            if (target != null) {
                listener().onPresenceSubscriptionRequest(accounts.isEmpty() ? buddy : accounts.values().iterator().next().localUri);
                listener().onPresence(buddy, target.status, target.statusText);
            } else {
                listener().onPresence(buddy, 0, "offline");
            }
        });
        return 0;
    }

    public static synchronized int sendPresenceSubscribeRequestResponse(int acc, String buddy, boolean accept) {
        return accounts.containsKey(acc) ? 0 : -1;
    }

    // --- audio: what is sent to a call comes back from its peer

    public static void sendAudio(short[] frame, int length) {
        // Frames go to one shared queue, not to any particular call, and come back in order from
        // receiveAudio; past 50 queued frames new ones are dropped.
        synchronized (audio) {
            if (audio.size() < 50) {
                audio.add(java.util.Arrays.copyOf(frame, length));
            }
        }
    }

    public static void receiveAudio(short[] buffer, int length) {
        short[] frame;
        synchronized (audio) {
            frame = audio.poll();
        }
        java.util.Arrays.fill(buffer, 0, length, (short) 0);
        if (frame != null) {
            System.arraycopy(frame, 0, buffer, 0, Math.min(length, frame.length));
        }
    }

    /** starts the sound device with the first confirmed call and stops it after the last, as JNI does */
    private static void audio(boolean on) {
        boolean active = false;
        synchronized (PJSIPWrapper.class) {
            for (CallLeg c : calls.values()) {
                active |= c.confirmed && !c.ended;
            }
        }
        if (on == active) {
            try {
                if (on && !audioOn) {
                    audioOn = true;
                    invoke("init", true, true);
                    invoke("start");
                } else if (!on && audioOn) {
                    audioOn = false;
                    invoke("stop");
                    invoke("close");
                }
            } catch (Throwable e) {
                audioOn = false;
            }
        }
    }

    private static boolean audioOn;

    private static void invoke(String name, Object... args) throws Exception {
        for (Method m : PJSIPAudio.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(null, args);
                return;
            }
        }
    }

    private static synchronized PJSIPListener listener() {
        return listener != null ? listener : NONE;
    }

    private static final PJSIPListener NONE = (PJSIPListener) java.lang.reflect.Proxy.newProxyInstance(
            PJSIPListener.class.getClassLoader(), new Class[]{PJSIPListener.class}, (p, m, a) -> null);

    private static void post(Runnable r) {
        events.execute(() -> {
            try {
                r.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }
}
