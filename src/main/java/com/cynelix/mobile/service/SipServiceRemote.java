/*
 * Declares the operations a SIP service exposes to other processes: registration, call control
 * keyed by an int call id, audio routing, presence, messaging, conference and video. Extending
 * IInterface means implementations also supply asBinder. Every method declares RemoteException, so
 * callers must handle a failed transaction.
 */
package com.cynelix.mobile.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface SipServiceRemote extends IInterface {
	int publishPresence(int status, String text) throws RemoteException;
	int sendPresenceSubscribeResponse(String buddy, boolean accept) throws RemoteException;

	void setTunnelIp(String ip) throws RemoteException;
	void declineCall(int callId) throws RemoteException;
	
	void transferCall(int callId, String uri) throws RemoteException;
	void sendDtmf(int callId, String digits, int dtmfMode) throws RemoteException;
	void answerCall(int callId, boolean video) throws RemoteException;
	/**
	 * Unlike transferCall, which takes a URI, this takes a second call id.
	 */
	void transferToCall(int callId, int toCallId) throws RemoteException;

	void unregister() throws RemoteException;

	int getRegistrationState() throws RemoteException;
	
	void hangupCall(int callId) throws RemoteException;
	
	/**
	 * Takes the account fields as seven positional parameters; userName and authUser are separate
	 * strings, and serverHost and port are given apart.
	 */
	void register(String userName, String password, String serverHost, int port, String authUser, String displayName, boolean videoEnabled) throws RemoteException;
	
	/**
	 * Returns a boolean, while the presence methods return an int.
	 */
	boolean sendMessage(String body, String to, String contentType, String id, String requestId) throws RemoteException;

	void setCallHold(int callId, boolean onHold) throws RemoteException;
	
	void setMute(boolean mute) throws RemoteException;
	void setBluetoothOn(boolean on) throws RemoteException;
	void setSpeakerOn(boolean on) throws RemoteException;
	int makeCall(String uri, int callType) throws RemoteException;
	void setCodecPriority(String codec, int priority) throws RemoteException;
	int getRemoteVideoMode(int callId) throws RemoteException;        
    String getRemoteSdp(int callId) throws RemoteException;
    String getLocalSdp(int callId) throws RemoteException;
    /**
     * Takes a stream id, while incVolume and decVolume take no argument; all three return a
     * boolean.
     */
    boolean setVolume(int streamId) throws RemoteException;

    boolean isSpeakerOn()throws RemoteException;
    
    boolean isMuted()throws RemoteException;
    void removeFromConference(int callId) throws RemoteException;
    void setEchoCancellation(int aecMode) throws RemoteException;
    void sendPfu(int callId) throws RemoteException; 
    void setTunnelPort(int port) throws RemoteException;  
    int getLocalVideoMode(int callId) throws RemoteException;
    public void addToConference(int callId) throws RemoteException;
    public boolean decVolume() throws RemoteException;
 	public boolean incVolume() throws RemoteException;
 	
 	 int subscribeForPresence(String buddy, boolean subscribe)
     throws RemoteException;

	boolean isBluetoothAvailable() throws RemoteException;
	boolean isBluetoothConnected() throws RemoteException;
	boolean isBluetoothOn() throws RemoteException;
	void startVideo(int callId) throws RemoteException;
	void stopVideo(int callId) throws RemoteException;
	String getRemoteContact(int callId) throws RemoteException;

}
