/*
 * Static facade over the native PJSIP wrapper that runs one SIP stack and keeps at most one
 * account registered through it. setContext must come first, because init reads app resources from
 * the context and installs a SipEventListener that broadcasts through the same context. init then
 * sets the user agent and media security, starts the stack, and sets the initialized flag that
 * most methods check before touching native code. register caches the server, user and display
 * details in static fields so later local URIs and messages reuse them, and AccountId ties calls,
 * messages and presence to that account; shutdown removes all accounts and releases the stack.
 */
package com.cynelix.mobile.service.sip;

import android.content.Context;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.settings.AppSettings;
import com.cynelix.mobile.util.DeviceInfo;
import com.jalvatra.pjsipwrapper.PJSIPAudio;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.settings.TransportNames;
import com.jalvatra.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class PJSIPManager
{
  /**
   * Server host and port last given to register; buildLocalUri reads them, so they hold meaningful
   * values only after a register call.
   */
  private static String serverHost;
  private static int port;
  /**
   * True only between a successful init, where both PJSIPWrapper.init and main returned 0, and the
   * start of shutdown. While false, guarded methods log a warning and return without error.
   */
  private static boolean initialized;
  
  /**
   * Last registration state reported by SipEventListener.onRegState; register sets it to -1 before
   * each attempt so a value left over from an earlier account is not reported.
   */
  static int regState;

  
  /**
   * Provides context.
   * @param context
   */
  public static void setContext(Context context)
  {
    // Must be set before init, which reads the app name from it; SipEventListener.broadcast sends
    // nothing while it is null.
    PJSIPManager.context = context;
  }

  /**
   * Creates PJSUA instance and initializes module.
   * @param transportType transport passed to PJSIP
   * @param outboundProxy not used, no outbound proxy is set
   * @throws SipException initialization error
   */
  public static synchronized void init(int transportType,
                                       String outboundProxy,
                                       boolean enableIce) throws SipException
  {
    TransportType = 0;
    
    // No outbound proxy, STUN server or SRV records domain is configured
    outboundProxy = null;
    String stunServer = null;
    String srvRecordsDomain = null;
    Logger.info("PJSIPManager.init: transport=" + TransportNames.getTransportName(transportType)+
             " outboundproxy=" + outboundProxy+
             " stunServer=" + stunServer +
             "srvRecordsDomain=" + srvRecordsDomain);
    // The listener is installed before the stack is initialised and started, so callbacks raised
    // from that point on already become broadcasts.
    PJSIPWrapper.setListener(new SipEventListener());
    // Has the form app-name/version-name (Android release).
    String userAgent = context.getString(R.string.app_name) + "/" + DeviceInfo.getVersionName() + " (Android " + android.os.Build.VERSION.RELEASE + ")";
    Logger.info("PJSIPManager.init: userAgent=" + userAgent);
    PJSIPWrapper.setUserAgent(userAgent);
    AppSettings settings=VippieApplication.getSettings();
    // The security mode is read from getCallSecurityMode. Per the log mapping below, 0 is none, 1
    // is SRTP optional, 2 is SRTP required and 3 is ZRTP.
    int secureType = settings.getCallSecurityMode();
    // The signalling security mode is fixed at 1 whatever call security mode is chosen.
    int secureSignalMode = 1;
    Logger.info(String.format("PJSIPManager.security transport stream encription: %s, secureSignalMode: %d", new Object[] { secureType == 1 ? "SRTP_OPTIONAL" : secureType == 2 ? "SRTP_REQUIRED" : secureType == 3 ? "ZRTP" : secureType == 0 ? "NONE" : "Unknown",  secureSignalMode }));
    // Only ZRTP (mode 3) gets the absolute path of the settings cache file; every other mode
    // passes an empty string. Security is configured before PJSIPWrapper.init and main run.
    PJSIPWrapper.setTransportSecurity(secureType, secureSignalMode, secureType == 3 ? settings.getCacheFile(context).getAbsolutePath() : "");  
    // Any nonzero result throws SipException and leaves initialized false, so the guarded methods
    // keep ignoring requests.
    int result = PJSIPWrapper.init(transportType, outboundProxy, stunServer, srvRecordsDomain, enableIce);
    if (result != 0)
      throw new SipException("PJSIPWrapper.init: " + result);
    result = PJSIPWrapper.main();
    if (result != 0)
      throw new SipException("PJSIPWrapper.main(): " + result);
    initialized = true;
  }
  
  /**
   * Destroys PJSUA instance, releasing instance.
   * @throws SipException 
   */
  public static synchronized void shutdown() throws SipException
  {
    // Cleared first, so a failure later in shutdown still leaves the manager marked uninitialised.
    initialized=false;
    // Removes every account the wrapper reports, not just AccountId; removeAccount resets
    // AccountId to -1 when it is among them.
    int[] accounts = PJSIPWrapper.getAccounts();
    for(int id:accounts)
       removeAccount(id);
    
    // The listener is detached before the release status is checked, so a failed release still
    // throws only after the listener is gone.
    int result = PJSIPWrapper.release();
    PJSIPWrapper.setListener(null);
    if (result != 0)
      throw new SipException("PJSIPWrapper.release(): " + result);
  }

  /**
   * Registers user on SIP server.
   * @param userName user name used to identify on server
   * @param password password used to authenticate on registar
   * @param serverHost SIP server host
   * @param port SIP server port
   * @param authUser user name used for authentication, if set
   * @param displayName user name for display
   * @param videoEnabled 
   * @throws SipException registration error
   */
  public static synchronized void register(String userName,
                                           String password,
                                           String serverHost,
                                           int port,
                                           String authUser,
                                           String displayName,
                                           boolean videoEnabled) throws SipException
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring register");
      return;
    }
    
    // Any previously registered account is removed first, so at most one account exists; when
    // AccountId is -1 this does nothing.
    removeAccount(AccountId);
    // Connection type 1 uses port 0
    int connectionType = VippieApplication.getSettings().getTransport();
    VippieApplication.getInstance();
    // With port 0, both the local URI and regUri get ":0" appended, because only 5060 is omitted
    // from them.
    if (connectionType == 1)
      port = 0;
    // In PJSIP a realm of "*" lets these credentials answer a challenge from any realm.
    String realm = "*";
    
    String regUri=null;
    
    
    // These statics are updated before registration is attempted, so they keep the new values even
    // if registerAccount fails below.
    PJSIPManager.serverHost = serverHost;
    PJSIPManager.userName = userName;
    PJSIPManager.port = port;
   
    // An empty display name or auth user is stored as null. The local URI then has no quoted name,
    // and userName is used to authenticate.
    if (isEmpty(displayName))
      displayName = null;
    PJSIPManager.displayName = displayName;
    
    if (isEmpty(authUser))
      authUser = null;
    PJSIPManager.authUser = authUser;
    
    {
        String uri = buildLocalUri();
        // Example: host h with port 5080 gives "sip:h:5080", and with port 5060 just "sip:h". The
        // same string plus ";hide" is passed as the proxy.
        if (port != 5060)
          regUri = applyTransportSuffix(String.format("sip:%s:%d", serverHost, port));
        else
          regUri = applyTransportSuffix(String.format("sip:%s", serverHost));
        String proxy = regUri + ";hide";
        
        regState = -1;
         Logger.info( String.format("SIP register: uri=%s reguri=%s", uri, regUri ));
        // Returns the new account id, or a negative code on failure; a negative id stays in
        // AccountId, and makeCall then rejects calls.
        AccountId = PJSIPWrapper.registerAccount(uri, regUri, realm, authUser != null ? authUser : userName, password, proxy, true, videoEnabled);
        Logger.info("PJSIPManager: register: id=" + AccountId);
        if (AccountId < 0)
          throw new SipException("PJSIPWrapper.register(): accountId=" + AccountId);
      }
  }
  
  /**
   * Removes the registered account.
   */
  public static synchronized void unregister()
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring unregister");
      return;
    }
  
    removeAccount(AccountId);
  }

  /**
   * Makes call to number.
   * @param phoneNumber number used to connect call
   * @return identifier of a call
   * @throws SipException cannot connect call
   */
  public static synchronized int makeCall(String phoneNumber, int callType) throws SipException
  {
    // -1 is also the result when the stack is not initialised, and no exception is thrown in that
    // case.
    int result = -1;
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring call");
      return result;
    }

    // A registered account is required; removeAccount and a failed register both leave AccountId
    // negative.
    if (AccountId < 0)
      throw new SipException("PJSIPWrapper.makeCall: Account not registered");
    
    Logger.info( String.format("PJSIPManager make call - number: %s", phoneNumber));

    String uri = applyTransportSuffix(phoneNumber);
    Logger.info( String.format("PJSIPManager make call - uri: %s", uri));

    // The wrapper's call id, negative on failure, is the handle that hangUp, acceptCall and the
    // other call methods take.
    result = PJSIPWrapper.makeCall(AccountId, uri, callType);
    if (result < 0)
      throw new SipException("PJSIPWrapper.makeCall: callId=" + result);
    return result;
  }
  
  /**
   * Release call regarding identification.
   * @param callId call identification
   * @throws SipException cannot disconnect call
   */
  public static synchronized void hangUp(int callId) throws SipException
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring release call");
      return;
    }

    // Negative ids, such as the -1 makeCall returns, are ignored with a warning instead of being
    // passed to the wrapper.
    if (callId < 0)
    {
      Logger.warn("PJSIPManager releasing call with id < 0 ignored");
      return;
    }

    int result = PJSIPWrapper.hangupCall(callId);
    if (result != 0)
      throw new SipException("PJSIPWrapper.makeCall: status=" + result);
  }
  
  /**
   * Answers for incoming call.
   * @param callId call details
   * @throws SipException answer failed
   */
  public static synchronized void acceptCall(int callId, boolean videoAccepted) throws SipException
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring accept call");
      return;
    }

    if (callId < 0)
    {
      Logger.warn("PJSIPManager answering call with id < 0 ignored");
      return;
    }

    // Status 200 answers the call, and videoAccepted is passed through unchanged.
    answerCall( callId, 200, videoAccepted);
  }
  
  /**
   * Rejects incoming call.
   * @param callId call details
   * @throws SipException rejection failed
   */
  public static synchronized void rejectCall(int callId) throws SipException
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring reject call");
      return;
    }
    if (callId < 0)
    {
      Logger.warn("PJSIPManager rejecting call with id < 0 ignored");
      return;
    }
    // Status 486 Busy Here declines the call, always without video.
    answerCall(callId, 486, false);
  }
  
  /**
   * Answers on incoming call.
   * @param callId identifier of a call
   * @param statusCode 200 - OK
   *                   486 - busy
   */
  private static synchronized void answerCall(int callId, int statusCode, boolean videoAccepted) throws SipException
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring answer call");
      return;
    }
    
    int result = PJSIPWrapper.answerCall(callId, statusCode, videoAccepted);
    if (result != 0)
      throw new SipException("PJSIPWrapper.answerCall: status=" + result);
  }
  
  /**
   * Adds DTMF to queue.
   * @param callId id of the call
   * @param digits the DTMF digits
   * @param mode DTMF mode
   */
  public static synchronized void sendDtmf(int callId, String digits, int mode) throws SipException
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring dial DTMF");
      return;
    }
    
    int result = PJSIPWrapper.dialDTMF(callId, digits, mode);
    if (result != 0)
      throw new SipException("PJSIPWrapper.dialDTMF: status=" + result);
  }
  
  /**
   * Forwards straight to the wrapper without the initialized check, and the wrapper's result is
   * not examined.
   */
  public static void sendVideoPfu(int sipCallId)
  {
    PJSIPWrapper.sipVideoCallSendPfu(sipCallId);
  }
  
  public static void setCallHold(int callId, boolean on ) throws SipException
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring call hold");
      return;
    }

    int result=  PJSIPWrapper.setCallHold(callId, on);
    
    if (result != 0)
        throw new SipException("PJSIPWrapper.setCallHold: status=" + result);
  }
  
  /**
   * Adds call to conferences with given id.
   * @param callId identification of call
   */
  public static synchronized void addToConference(int callId)
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring add to conference");
      return;
    }
    PJSIPWrapper.addToConference(callId);
  }

  /**
   * Removes call from conference with given id.
   * @param callId identification of call
   */
  public static synchronized void removeFromConference(int callId)
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring remove from conference");
      return;
    }

    PJSIPWrapper.removeFromConference(callId);
  }

  /**
   * Transfers call to number.
   * @throws SipException 
   */
  public static void transferCall(int callId, String toNumber) throws SipException
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring transfer call");
      return;
    }
    // The target number gets the same transport suffix as an outgoing call URI.
    int status = PJSIPWrapper.transferCall(callId, applyTransportSuffix(toNumber));
    if (status != 0)
      throw new SipException("PJSIPWrapper.transferCall: status=" + status);
  }
  
  /**
   * Transfers one call to another.
   * @throws SipException 
   */
  public static synchronized void transferCalls( int callId1, int callId2 ) throws SipException
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring transfers calls");
      return;
    }
    int status = PJSIPWrapper.transferCalls(callId1, callId2);
    if (status != 0)
      throw new SipException("PJSIPWrapper.transferCalls: status=" + status);
  }
  
  public static void sendMessage(String text,
                                 String to,
                                 String contentType,
                                 String conversationId,
                                 String requestID) throws SipException
  {

    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - send message");
      return;
    }
    // The sender URI is rebuilt from the values stored by the last register call.
    String from = buildLocalUri();
    // A one-character text is padded with a space, e.g. "a" becomes "a "; the log below still
    // reports the original length of 1.
    String body = text.length() == 1 ? text + " " : text;
    String uri = applyTransportSuffix(to);
    String dispStr=String.format("PJSIPManager - send message - uri: %s from: %s number: %s message: %d char(s) confirmationId: %s",  uri, from, to,text != null ? text.length() : -1, requestID);
    Logger.info( dispStr);
    // Sent from the current AccountId; any nonzero status raises SipException after it has been
    // logged.
    int status = PJSIPWrapper.sendSMS(AccountId, body, uri, from, contentType, conversationId, requestID);
    dispStr=String.format("PJSIPWrapper sendSMS - status: %d uri: %s",  status, uri);
    Logger.info( dispStr);
    if (status != 0)
      throw new SipException("PJSIPWrapper.sendMessage: status=" + status);
  }

  public static synchronized void setCodecPriority(String name, int priority)
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring set codec priority");
      return;
    }

    PJSIPWrapper.setCodecPriority(name, priority);
  }
  
  public static synchronized void setEchoCancellation(int aecMode)
  {
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring set echo cancellation");
      return;
    }
    // The echo cancellation mode goes to the audio layer rather than the SIP wrapper, but it is
    // still gated on init.
    PJSIPAudio.setAEC(aecMode);
  }
  
  /**
   * Tunnel port and IP are forwarded whether or not init has run.
   */
  public static synchronized void setTunnelPort(int port)
  {
    PJSIPWrapper.setTunnelPort(port);
  }
  
  public static synchronized void setTunnelIp(String ip){
    PJSIPWrapper.setTunnelIP(ip);
  }
  
  private static synchronized void setTunnelAddresses(String stun_address, 
                                                      int stun_port, 
                                                      String sip_address,
                                                      int rtp_port,
                                                      String dns_address,
                                                      int dns_port )
  {
    PJSIPWrapper.setTunnelAddresses(stun_address, stun_port, 
        sip_address, rtp_port, 
        dns_address, dns_port);
  }
  
  /**
   * Every host is resolved first, so an unresolvable host throws before any tunnel address is set.
   * STUN uses getTunnelLocalId with getTunnelPort, SIP uses getTunnelRemoteIp with getTunnelRemotePort, and
   * DNS uses getSipServer with getSipPort.
   */
  public static void applyTunnelSettings() throws SipException
  {
    AppSettings settings = VippieApplication.getSettings();
    setTunnelAddresses(resolveHost(settings.getTunnelLocalId()), settings.getTunnelPort(),
        resolveHost(settings.getTunnelRemoteIp()), settings.getTunnelRemotePort(),
        resolveHost(settings.getSipServer()), settings.getSipPort());
  }
  
  /**
   * Both video-mode getters return -1 without calling the wrapper when the stack is not
   * initialised.
   */
  public static synchronized int getRemoteVideoMode(int callId)
  {
    int result = -1;
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring getRemoteVideoMode");
      return result;
    }
    result=PJSIPWrapper.getRemoteVideoMode(callId);
    return result;
  }
  
  public static synchronized int getLocalVideoMode(int callId)
  {
    int result = -1;
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring getLocalVideoMode");
      return result;
    }
    result=PJSIPWrapper.getLocalVideoMode(callId);
    return result;
  }
  
  /**
   * Presence is published for the current AccountId. Like the other presence methods, it returns
   * the wrapper's status, or -1 when the stack is uninitialised.
   */
  public static synchronized int publishPresence(int pres_status, String pres_status_text)
  {
    int result = -1;
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring publishMyPresence");
      return result;
    }
    
    result=PJSIPWrapper.publishMyPresence(AccountId, pres_status, pres_status_text);
    return result;
  }
  
  public static synchronized int subscribeForPresence(String buddy, boolean subscribe )
  {
    int result = -1;
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring subscribeForPresence");
      return result;
    }
    // Unlike publishing and answering a subscription request, subscribing does not pass AccountId.
    result=PJSIPWrapper.subscribeForPresence(buddy, subscribe);
    return result;
  }
  
  public static synchronized int sendPresenceSubscribeResponse(String buddy, boolean accept){
    int result = -1;
    if(!initialized)
    {
      Logger.warn("PJSIPManager not inited - ignoring sendPresenceSubscribeRequestResponse");
      return result;
    }
    result=PJSIPWrapper.sendPresenceSubscribeRequestResponse(AccountId, buddy, accept);
    
    return result;
    
  }
   
  /**
   * Removes account od id accId.
   * @param accId id of Account to be released
   */
  private static void removeAccount(int accId)
  {
    // Negative ids, including the -1 that means no account, are ignored.
    if (accId >= 0)
    {
      // AccountId is cleared only when the removed id is the current one; the wrapper's removal
      // status is logged but not checked.
      if (AccountId == accId)
        AccountId = -1;
      Logger.info( "PJSIPManager: removeAccount: id=" + accId + " status=" + PJSIPWrapper.removeAccount(accId));
    }
  }
  
  /**
   * Builds local URI used to identify user account on SIP server.
   * @return local URI
   */
  private static String buildLocalUri()
  {
    // Example: user 100, host h, port 5080 and display name N give "\"N\" sip:100@h:5080"; with
    // port 5060 and no display name the result is "sip:100@h".
    String serverName = serverHost;
    if (port != 5060)
      serverName += ":" + port;
    if (displayName != null)
      return String.format("\"%s\" sip:%s@%s", displayName, userName, serverName);
    else
      return String.format("sip:%s@%s", userName, serverName);
  }
  
  private static boolean isEmpty(String s)
  {
    return s == null || s.equals("");
  }
  
  /**
   * Shared with SipEventListener, which reads it for every broadcast and for the cache directory.
   */
  protected static Context context = null;
  private static String displayName;
  private static String userName;
  private static String authUser;
  /**
   * -1 means no account; register sets it and removeAccount resets it.
   */
  private static int AccountId = -1;
  private static int TransportType=0;
  
  /**
   * Reports 0 while there is no account, otherwise the last regState. That value is -1 between
   * register and the first onRegState callback.
   */
  public static int getRegistrationState() {
    int state=0;
    if (AccountId>=0)
        state=regState;
    return state;
  }
 
  /**
   * InetAddress.getByName returns a literal IP unchanged and otherwise performs a DNS lookup; the
   * tunnel receives the resulting numeric address string.
   */
  private static String resolveHost(String host)  throws SipException{
    try {
      return  InetAddress.getByName(host).getHostAddress();
    } catch (UnknownHostException e) {
      throw new SipException("Cannot resolve domain address.");
    }
  }
  
  private static String applyTransportSuffix(String sipUri)
  {
    // 1 appends ";lr;transport=tcp" and 2 appends ";lr;transport=tls", e.g. "sip:h" becomes
    // "sip:h;lr;transport=tcp"; any other value leaves the URI as given.
    switch (TransportType) {
    case 1:
      sipUri += ";lr;transport=tcp";
      break;
    case 2:
      sipUri += ";lr;transport=tls";
      break;
    } 
    return sipUri;
  }
  
  public static synchronized boolean isInitialized() {
    return initialized;
  }
}
