/*
 * Implements SipServiceStub by forwarding each method to PJSIPManager, PJSIPAudio or PJSIPWrapper,
 * adding only call-id checks and exception translation. When PJSIPManager throws SipException,
 * eight methods rethrow it as a RemoteException, makeCall logs it and returns -1, and sendMessage
 * logs it and returns false. Requests made before init are ignored by PJSIPManager and return
 * normally here. The Bluetooth state queries report false, and startVideo and stopVideo only log.
 */
package com.cynelix.mobile.service.sip;

import android.os.RemoteException;

import com.cynelix.mobile.service.SipServiceStub;
import com.jalvatra.pjsipwrapper.PJSIPAudio;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.util.Logger;

/**
 * This class provides communication with SIP service.
 */
public final class SipServiceBinder extends SipServiceStub
{
  /**
   * A registration failure surfaces as a RemoteException, while a call made before init returns
   * normally because PJSIPManager ignores it.
   */
  @Override
  public final void register(String userName,
                                 String password,
                                 String serverHost,
                                 int port,
                                 String authUser,
                                 String displayName,
                                 boolean videoEnabled) throws RemoteException
  {
    try
    {
      PJSIPManager.register(userName, password, serverHost, port, authUser, displayName, videoEnabled);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public final void unregister()
  {
    PJSIPManager.unregister();
  }
  
  /**
   * Returns -1 both on SipException and when the stack is not initialised; otherwise it returns
   * the wrapper's call id.
   */
  @Override
  public final int makeCall(String name, int callType)
  {
    try
    {
      return PJSIPManager.makeCall(name,callType);
    }
    catch (SipException e)
    {
      Logger.error(e);
      return -1;
    }
  }
  
  /**
   * Declining answers the call with 486 Busy Here.
   */
  @Override
  public final void declineCall(int value) throws RemoteException
  {
    try
    {
      PJSIPManager.rejectCall(value);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public final void hangupCall(int callId) throws RemoteException
  {
    try
    {
      PJSIPManager.hangUp(callId);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public final int getRegistrationState()
  {
    return PJSIPManager.getRegistrationState();
  }
  
  /**
   * sourseId is passed on as the video-accepted flag for a 200 answer.
   */
  @Override
  public final void answerCall(int value, boolean sourseId) throws RemoteException
  {
    try
    {
      PJSIPManager.acceptCall(value,sourseId );
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public final void sendDtmf(int callId, String digits, int mode) throws RemoteException
  {
    try
    {
      PJSIPManager.sendDtmf(callId, digits, mode);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  /**
   * Forwards straight to the wrapper, with no initialized check and no call-id check.
   */
  @Override
  public final void sendPfu(int key) throws RemoteException
  {
    PJSIPManager.sendVideoPfu(key);
  }
  
  /**
   * Returns false only when PJSIPManager threw; a send skipped because the stack is not
   * initialised still returns true.
   */
  @Override
  public final boolean sendMessage(String message, String to, String contentType, String conv_id, String requestId) 
  {
    boolean result=true;
    try
    {
      PJSIPManager.sendMessage(message, to, contentType, conv_id, requestId);
    }
    catch (SipException e)
    {
      Logger.error(e);
      result=false;
    }
    return result;
  }
  
  @Override
  public final void setCallHold(int sipCallId, boolean onHold )  throws RemoteException{
    
    try
    {
      PJSIPManager.setCallHold(sipCallId, onHold);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public final void addToConference(int callId)
  {
    PJSIPManager.addToConference(callId);
  }
  
  @Override
  public final void removeFromConference(int callId)
  {
    PJSIPManager.removeFromConference(callId);
  }
  
  @Override
  public final void transferCall(int callId, String value) throws RemoteException
  {
    try
    {
      PJSIPManager.transferCall(callId, value);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  
  /**
   * Joins two existing calls by id through PJSIPManager.transferCalls, and a failure becomes a
   * RemoteException.
   */
  @Override
  public final void transferToCall(int callId1, int callId2) throws RemoteException
  {
    try
    {
      PJSIPManager.transferCalls( callId1, callId2);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
 
  /**
   * The volume, mute, speaker and Bluetooth controls call PJSIPAudio directly, without
   * PJSIPManager's initialized check, and return its results unchanged.
   */
  @Override
  public final boolean setVolume(int streamId)
  {
    return PJSIPAudio.setVolume(streamId);
  }
  
  @Override
  public final boolean incVolume()
  {
    return PJSIPAudio.incVolume();
  }
  
  @Override
  public final boolean decVolume()
  {
    return PJSIPAudio.decVolume();
  }
  
  @Override
  public final void setMute(boolean value)
  {
    PJSIPAudio.setMute(value);
  }
  
  @Override
  public final boolean isMuted()
  {
    return PJSIPAudio.isMuted();
  }
  
  @Override
  public final void setSpeakerOn(boolean value)
  {
    PJSIPAudio.setSpeaker(value);
  }
  
  @Override
  public final boolean isSpeakerOn()
  {
    return PJSIPAudio.isSpeakerEnable();
  }
  
  @Override
  public final void setBluetoothOn(boolean value)
  {
    PJSIPAudio.setBluetoothEnable(value);
  }
  
  /**
   * Unlike the other audio settings, echo cancellation goes through PJSIPManager and is ignored
   * before init.
   */
  @Override
  public final void setEchoCancellation(int value)
  {
    PJSIPManager.setEchoCancellation(value);
  }
  
  @Override
  public final int getRemoteVideoMode(int SipCallId)
  {
    return PJSIPManager.getRemoteVideoMode(SipCallId);
  }
  
  @Override
  public final int getLocalVideoMode(int SipCallId)
  {
    return PJSIPManager.getLocalVideoMode(SipCallId);
  }
  
  /**
   * A negative call id returns null without reaching the wrapper; getLocalSdp behaves the same
   * way.
   */
  @Override
  public final String getRemoteSdp(int SipCallId)
  {
    return SipCallId < 0 ? null : PJSIPWrapper.getCallRemoteSDP(SipCallId);
  }
  
  @Override
  public final String getLocalSdp(int SipCallId)
  {
    return SipCallId < 0 ? null : PJSIPWrapper.getCallLocalSDP(SipCallId);
  }
  
  /**
   * Tunnel port and IP are forwarded whether or not the stack is initialised.
   */
  @Override
  public final void setTunnelPort(int port){
    PJSIPManager.setTunnelPort(port);
    
  }
  
  @Override
  public final void setTunnelIp(String ip){
    PJSIPManager.setTunnelIp(ip);
  }
  
  @Override
  public final void setCodecPriority(String name, int priority)
  {
    PJSIPManager.setCodecPriority(name, priority);
  }
  
  /**
   * The presence methods return the wrapper's status, or -1 when the stack is not initialised.
   */
  @Override
  public final int publishPresence(int status, String status_text){
    return PJSIPManager.publishPresence(status, status_text);
  }

  @Override
  public final int subscribeForPresence(String buddy, boolean activate){
    return PJSIPManager.subscribeForPresence(buddy, activate);
    
  }

  @Override
  public final int sendPresenceSubscribeResponse(String buddy, boolean accept)
  {
    return PJSIPManager.sendPresenceSubscribeResponse(buddy, accept);
  }


  /**
   * Bluetooth SCO audio is not implemented (see PJSIPAudio.setBluetoothEnable).
   */
  @Override
  public final boolean isBluetoothAvailable()
  {
    return false;
  }

  @Override
  public final boolean isBluetoothConnected()
  {
    return false;
  }

  @Override
  public final boolean isBluetoothOn()
  {
    return false;
  }

  /**
   * Video streams run through libvideo, which the calling screen starts and stops itself.
   */
  @Override
  public final void startVideo(int callId)
  {
    Logger.debug("SipServiceBinder startVideo " + callId);
  }

  @Override
  public final void stopVideo(int callId)
  {
    Logger.debug("SipServiceBinder stopVideo " + callId);
  }

  @Override
  public final String getRemoteContact(int callId)
  {
    return null;
  }
}
