package com.cynelix.mobile.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of SipServiceStub for a service in another process: each call becomes a
 * transaction with the stub's code.
 */
final class SipServiceProxy implements SipServiceRemote {
    private final IBinder remote;

    SipServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private Parcel call(int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.cynelix.mobile.service.ISipService");
            for (Object arg : args) {
                if (arg instanceof Boolean) {
                    data.writeInt((Boolean) arg ? 1 : 0);
                } else if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else {
                    data.writeString((String) arg);
                }
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private void run(int code, Object... args) throws RemoteException {
        call(code, args).recycle();
    }

    private int readInt(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    private boolean readBool(int code, Object... args) throws RemoteException {
        return readInt(code, args) != 0;
    }

    private String readString(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    public void startSession(String account, String sess, String host, int port, String ice, String turn, boolean logMessages) throws RemoteException { run(1, account, sess, host, port, ice, turn, logMessages); }
    public void reset() throws RemoteException { run(2); }
    public int getState() throws RemoteException { return readInt(3); }
    public int makeCall(String uri, int callType) throws RemoteException { return readInt(4, uri, callType); }
    public void removeEntry(int i) throws RemoteException { run(5, i); }
    public void setFlag(int code, boolean value) throws RemoteException { run(6, code, value); }
    public void openItem(int i) throws RemoteException { run(7, i); }
    public boolean sendMessage(String body, String to, String contentType, String id, String requestId) throws RemoteException { return readBool(8, body, to, contentType, id, requestId); }
    public void applyLevels(int callId, String digits, int dtmfMode) throws RemoteException { run(9, callId, digits, dtmfMode); }
    public void declineCall(int callId) throws RemoteException { run(10, callId); }
    public void answerCall(int callId, boolean video) throws RemoteException { run(11, callId, video); }
    public void setAudioControl(int aecMode) throws RemoteException { run(12, aecMode); }
    public void hangupCall(int callId) throws RemoteException { run(13, callId); }
    public void transferCall(int callId, String uri) throws RemoteException { run(14, callId, uri); }
    public void transferToCall(int callId, int toCallId) throws RemoteException { run(15, callId, toCallId); }
    public boolean hasItem(int code) throws RemoteException { return readBool(16, code); }
    public boolean isSpeakerOn() throws RemoteException { return readBool(17); }
    public boolean isConnected() throws RemoteException { return readBool(18); }
    public void setBluetoothOn(boolean on) throws RemoteException { run(19, on); }
    public boolean isReady() throws RemoteException { return readBool(20); }
    public void setSpeakerOn(boolean on) throws RemoteException { run(21, on); }
    public boolean isRunning() throws RemoteException { return readBool(22); }
    public void setMute(boolean mute) throws RemoteException { run(23, mute); }
    public void sendPfu(int callId) throws RemoteException { run(24, callId); }
    public int getCodeForItem(int i) throws RemoteException { return readInt(25, i); }
    public int getStatusForItem(int i) throws RemoteException { return readInt(26, i); }
    public String getNameForItem(int i) throws RemoteException { return readString(27, i); }
    public String getDetailForItem(int i) throws RemoteException { return readString(28, i); }
    public void selectItem(int i) throws RemoteException { run(29, i); }
    public void setString(String key) throws RemoteException { run(30, key); }
    public void setCodecPriority(String codec, int priority) throws RemoteException { run(31, codec, priority); }
    public int getStringResult(int code, String s) throws RemoteException { return readInt(32, code, s); }
    public int getFlagSetting(String key, boolean defaultValue) throws RemoteException { return readInt(33, key, defaultValue); }
    public int getBoolResult(String name, boolean flag) throws RemoteException { return readInt(34, name, flag); }
    public boolean isBluetoothAvailable() throws RemoteException { return readBool(35); }
    public boolean isBluetoothConnected() throws RemoteException { return readBool(36); }
    public boolean isBluetoothOn() throws RemoteException { return readBool(37); }
    public void startVideo(int callId) throws RemoteException { run(38, callId); }
    public void stopVideo(int callId) throws RemoteException { run(39, callId); }
    public String getRemoteContact(int callId) throws RemoteException { return readString(40, callId); }
}
