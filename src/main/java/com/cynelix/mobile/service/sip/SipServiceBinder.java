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
   * Any SipException becomes a bare RemoteException, and its message is not carried over.
   */
  @Override
  public final void startSession(String userName,
                                 String password,
                                 String serverHost,
                                 int port,
                                 String authUser,
                                 String displayName,
                                 boolean videoEnabled) throws RemoteException
  {
    try
    {
      SipManager2.register(userName, password, serverHost, port, authUser, displayName, videoEnabled);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public final void reset()
  {
    SipManager2.unregister();
  }
  
  @Override
  public final int makeCall(String name, int callType)
  {
    try
    {
      // Places a call. Failure is logged and returns -1, the same value makeCall gives before
      // init.
      return SipManager2.makeCall(name,callType);
    }
    catch (SipException e)
    {
      Logger.error(e);
      return -1;
    }
  }
  
  @Override
  public final void declineCall(int value) throws RemoteException
  {
    try
    {
      // Rejects the call with 486. Negative ids and calls before init return quietly.
      SipManager2.rejectCall(value);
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
      // Hangs up the call; negative ids are ignored.
      SipManager2.hangUp(callId);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public final int getState()
  {
    return SipManager2.getRegistrationState();
  }
  
  @Override
  public final void answerCall(int value, boolean sourseId) throws RemoteException
  {
    try
    {
      // Answers with 200; the flag says whether video is accepted.
      SipManager2.acceptCall(value,sourseId );
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public final void applyLevels(int key, String value, int burst) throws RemoteException
  {
    try
    {
      // The arguments go to sendDtmf as streamId, digits and callId.
      SipManager2.sendDtmf(key, value, burst);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public final void sendPfu(int key) throws RemoteException
  {
    // Requests a video PFU, with no initialized check.
    SipManager2.sendVideoPfu(key);
  }
  
  @Override
  public final boolean sendMessage(String message, String to, String contentType, String conv_id, String requestId) 
  {
    boolean result=true;
    try
    {
      // Also returns true when sendMessage skipped sending because init had not run.
      SipManager2.sendMessage(message, to, contentType, conv_id, requestId);
    }
    catch (SipException e)
    {
      Logger.error(e);
      result=false;
    }
    return result;
  }
  
  @Override
  public final void setFlag(int sipCallId, boolean onHold )  throws RemoteException{
    
    try
    {
      SipManager2.setCallHold(sipCallId, onHold);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public final void selectItem(int callId)
  {
    SipManager2.addToConference(callId);
  }
  
  @Override
  public final void openItem(int callId)
  {
    SipManager2.removeFromConference(callId);
  }
  
  @Override
  public final void transferCall(int callId, String value) throws RemoteException
  {
    try
    {
      SipManager2.transferCall(callId, value);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
  
  
  @Override
  public final void transferToCall(int callId1, int callId2) throws RemoteException
  {
    try
    {
      SipManager2.transferCalls( callId1, callId2);
    }
    catch (SipException e)
    {
      throw new RemoteException();
    }
  }
 
  @Override
  public final boolean hasItem(int streamId)
  {
    // The PJSIPAudio calls here and below run with no initialized check.
    return PJSIPAudio.setVolume(streamId);
  }
  
  @Override
  public final boolean isReady()
  {
    return PJSIPAudio.incVolume();
  }
  
  @Override
  public final boolean isRunning()
  {
    return PJSIPAudio.decVolume();
  }
  
  @Override
  public final void setMute(boolean value)
  {
    PJSIPAudio.setMute(value);
  }
  
  @Override
  public final boolean isConnected()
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
  
  @Override
  public final void setAudioControl(int value)
  {
    // Sets the AEC mode; this is ignored before init.
    SipManager2.setEchoCancellation(value);
  }
  
  @Override
  public final int getCodeForItem(int SipCallId)
  {
    return SipManager2.getRemoteVideoMode(SipCallId);
  }
  
  @Override
  public final int getStatusForItem(int SipCallId)
  {
    return SipManager2.getLocalVideoMode(SipCallId);
  }
  
  @Override
  public final String getNameForItem(int SipCallId)
  {
    // A negative call id returns null without calling the wrapper.
    return SipCallId < 0 ? null : PJSIPWrapper.getCallRemoteSDP(SipCallId);
  }
  
  @Override
  public final String getDetailForItem(int SipCallId)
  {
    return SipCallId < 0 ? null : PJSIPWrapper.getCallLocalSDP(SipCallId);
  }
  
  @Override
  public final void removeEntry(int port){
    SipManager2.setTunnelPort(port);
    
  }
  
  @Override
  public final void setString(String ip){
    SipManager2.setTunnelIp(ip);
  }
  
  @Override
  public final void setCodecPriority(String name, int priority)
  {
    SipManager2.setCodecPriority(name, priority);
  }
  
  @Override
  public final int getStringResult(int status, String status_text){
    // Returns the wrapper status, or -1 before init.
    return SipManager2.publishPresence(status, status_text);
  }

  @Override
  public final int getFlagSetting(String buddy, boolean activate){
    return SipManager2.subscribeForPresence(buddy, activate);
    
  }

  @Override
  public final int getBoolResult(String buddy, boolean accept)
  {
    return SipManager2.sendPresenceSubscribeResponse(buddy, accept);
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
