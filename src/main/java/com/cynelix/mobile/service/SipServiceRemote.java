package com.cynelix.mobile.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the service. Every call may cross a process boundary, so each declares
 * RemoteException.
 */
public interface SipServiceRemote extends IInterface {
	int getStringResult(int code, String s) throws RemoteException;
	int getBoolResult(String name, boolean flag) throws RemoteException;

	void setString(String key) throws RemoteException;
	void declineCall(int callId) throws RemoteException;
	
	void transferCall(int callId, String uri) throws RemoteException;
	void applyLevels(int callId, String digits, int dtmfMode) throws RemoteException;
	void answerCall(int callId, boolean video) throws RemoteException;
	void transferToCall(int callId, int toCallId) throws RemoteException;

	void reset() throws RemoteException;

	int getState() throws RemoteException;
	
	void hangupCall(int callId) throws RemoteException;
	
	void startSession(String account, String sess, String host, int port, String ice, String turn, boolean logMessages) throws RemoteException;
	
	boolean sendMessage(String body, String to, String contentType, String id, String requestId) throws RemoteException;

	void setFlag(int code, boolean value) throws RemoteException;
	
	void setMute(boolean mute) throws RemoteException;
	void setBluetoothOn(boolean on) throws RemoteException;
	void setSpeakerOn(boolean on) throws RemoteException;
	int makeCall(String uri, int callType) throws RemoteException;
	void setCodecPriority(String codec, int priority) throws RemoteException;
	//item support
	int getCodeForItem(int i) throws RemoteException;        
    String getNameForItem(int i) throws RemoteException;
    String getDetailForItem(int i) throws RemoteException;
    boolean hasItem(int code) throws RemoteException;

    boolean isSpeakerOn()throws RemoteException;
    
    boolean isConnected()throws RemoteException;
    void openItem(int i) throws RemoteException;
    void setAudioControl(int aecMode) throws RemoteException;
    void sendPfu(int callId) throws RemoteException; 
    void removeEntry(int i) throws RemoteException;  
    int getStatusForItem(int i) throws RemoteException;
    public void selectItem(int i) throws RemoteException;
    public boolean isRunning() throws RemoteException;
 	public boolean isReady() throws RemoteException;
 	
 	 int getFlagSetting(String key, boolean defaultValue)
     throws RemoteException;

	boolean isBluetoothAvailable() throws RemoteException;
	boolean isBluetoothConnected() throws RemoteException;
	boolean isBluetoothOn() throws RemoteException;
	void startVideo(int callId) throws RemoteException;
	void stopVideo(int callId) throws RemoteException;
	String getRemoteContact(int callId) throws RemoteException;

}
