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
	void clearValue(int code) throws RemoteException;
	
	void setStringValue(int code, String value) throws RemoteException;
	void setStringIntValue(int code, String value, int flag) throws RemoteException;
	void setBoolValue(int code, boolean value) throws RemoteException;
	void setIntValue(int code, int value) throws RemoteException;

	void reset() throws RemoteException;

	int getState() throws RemoteException;
	
	void setMode(int mode) throws RemoteException;
	
	void startSession(String account, String sess, String host, int port, String ice, String turn, boolean logMessages) throws RemoteException;
	
	boolean checkCredentials(String user, String password, String domain, String proxy, String authUser) throws RemoteException;

	void setFlag(int code, boolean value) throws RemoteException;
	
	void setEnabled(boolean ena) throws RemoteException;
	void setMuted(boolean muted) throws RemoteException;
	void setActive(boolean active) throws RemoteException;
	int getIntSetting(String key, int defaultValue) throws RemoteException;
	void setIntSetting(String key, int value) throws RemoteException;
	//item support
	int getCodeForItem(int i) throws RemoteException;        
    String getNameForItem(int i) throws RemoteException;
    String getDetailForItem(int i) throws RemoteException;
    boolean hasItem(int code) throws RemoteException;

    boolean isRegistered()throws RemoteException;
    
    boolean isConnected()throws RemoteException;
    void openItem(int i) throws RemoteException;
    void stopItem(int i) throws RemoteException;
    void removeItem(int i) throws RemoteException; 
    void removeEntry(int i) throws RemoteException;  
    int getStatusForItem(int i) throws RemoteException;
    public void selectItem(int i) throws RemoteException;
    public boolean isRunning() throws RemoteException;
 	public boolean isReady() throws RemoteException;
 	
 	 int getFlagSetting(String key, boolean defaultValue)
     throws RemoteException;

}
