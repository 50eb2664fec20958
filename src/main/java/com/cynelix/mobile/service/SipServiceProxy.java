/*
 * Marshals SipServiceRemote calls across Binder. Every public method passes a transaction code and
 * its arguments to call. call writes the interface token and the arguments into a Parcel, runs a
 * blocking transaction, rethrows any exception the service wrote, and returns the reply. run,
 * readInt, readBool and readString then read at most one result and recycle the reply.
 */
package com.cynelix.mobile.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of SipServiceStub for a service in another process: each call becomes a
 * transaction with the stub's code.
 */
final class SipServiceProxy implements SipServiceRemote {
    /**
     * The binder of the remote service; every transaction goes to it, and asBinder returns it
     * unchanged.
     */
    private final IBinder remote;

    SipServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Returns the reply Parcel unread and not yet recycled; the caller owns it and must recycle it
     * after reading.
     */
    private Parcel call(int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token goes first so the receiving side can check the descriptor before it reads
            // any arguments.
            data.writeInterfaceToken("com.cynelix.mobile.service.ISipService");
            // Arguments are written in call order, and the stub has to read them back in the same
            // order and types. Example: setCallHold(5, true) writes int 5 and then int 1.
            for (Object arg : args) {
                if (arg instanceof Boolean) {
                    data.writeInt((Boolean) arg ? 1 : 0);
                } else if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else {
                    // Anything else is cast to String, so a null String argument is written as a
                    // null string.
                    data.writeString((String) arg);
                }
            }
            // Flags 0 make this a two-way call that blocks until the service replies.
            remote.transact(code, data, reply, 0);
            // Turns an exception the service wrote into the reply into one thrown here.
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            // On RemoteException the reply is freed here because no caller will receive it; data
            // is freed in finally in every case.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private void run(int code, Object... args) throws RemoteException {
        // For void calls the reply carries only the exception state, so it is freed at once.
        call(code, args).recycle();
    }

    private int readInt(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    private boolean readBool(int code, Object... args) throws RemoteException {
        // Booleans come back as ints, and any nonzero value counts as true, matching how arguments
        // encode true as 1.
        return readInt(code, args) != 0;
    }

    private String readString(int code, Object... args) throws RemoteException {
        Parcel reply = call(code, args);
        String result = reply.readString();
        reply.recycle();
        return result;
    }

    /**
     * Example: register sends, under code 1, the user name, password and host as strings, the port
     * as an int, the auth user and display name as strings, then videoEnabled as 1 or 0.
     */
    public void register(String userName, String password, String serverHost, int port, String authUser, String displayName, boolean videoEnabled) throws RemoteException { run(1, userName, password, serverHost, port, authUser, displayName, videoEnabled); }
    /**
     * Codes run from 1 to 40, one per method, and each must equal the stub's code for the same
     * operation.
     */
    public void unregister() throws RemoteException { run(2); }
    public int getRegistrationState() throws RemoteException { return readInt(3); }
    public int makeCall(String uri, int callType) throws RemoteException { return readInt(4, uri, callType); }
    public void setTunnelPort(int port) throws RemoteException { run(5, port); }
    public void setCallHold(int callId, boolean onHold) throws RemoteException { run(6, callId, onHold); }
    public void removeFromConference(int callId) throws RemoteException { run(7, callId); }
    public boolean sendMessage(String body, String to, String contentType, String id, String requestId) throws RemoteException { return readBool(8, body, to, contentType, id, requestId); }
    public void sendDtmf(int callId, String digits, int dtmfMode) throws RemoteException { run(9, callId, digits, dtmfMode); }
    public void declineCall(int callId) throws RemoteException { run(10, callId); }
    public void answerCall(int callId, boolean video) throws RemoteException { run(11, callId, video); }
    public void setEchoCancellation(int aecMode) throws RemoteException { run(12, aecMode); }
    public void hangupCall(int callId) throws RemoteException { run(13, callId); }
    public void transferCall(int callId, String uri) throws RemoteException { run(14, callId, uri); }
    public void transferToCall(int callId, int toCallId) throws RemoteException { run(15, callId, toCallId); }
    public boolean setVolume(int streamId) throws RemoteException { return readBool(16, streamId); }
    public boolean isSpeakerOn() throws RemoteException { return readBool(17); }
    public boolean isMuted() throws RemoteException { return readBool(18); }
    public void setBluetoothOn(boolean on) throws RemoteException { run(19, on); }
    public boolean incVolume() throws RemoteException { return readBool(20); }
    public void setSpeakerOn(boolean on) throws RemoteException { run(21, on); }
    public boolean decVolume() throws RemoteException { return readBool(22); }
    public void setMute(boolean mute) throws RemoteException { run(23, mute); }
    public void sendPfu(int callId) throws RemoteException { run(24, callId); }
    public int getRemoteVideoMode(int callId) throws RemoteException { return readInt(25, callId); }
    public int getLocalVideoMode(int callId) throws RemoteException { return readInt(26, callId); }
    public String getRemoteSdp(int callId) throws RemoteException { return readString(27, callId); }
    public String getLocalSdp(int callId) throws RemoteException { return readString(28, callId); }
    public void addToConference(int callId) throws RemoteException { run(29, callId); }
    public void setTunnelIp(String ip) throws RemoteException { run(30, ip); }
    public void setCodecPriority(String codec, int priority) throws RemoteException { run(31, codec, priority); }
    public int publishPresence(int status, String text) throws RemoteException { return readInt(32, status, text); }
    public int subscribeForPresence(String buddy, boolean subscribe) throws RemoteException { return readInt(33, buddy, subscribe); }
    public int sendPresenceSubscribeResponse(String buddy, boolean accept) throws RemoteException { return readInt(34, buddy, accept); }
    public boolean isBluetoothAvailable() throws RemoteException { return readBool(35); }
    public boolean isBluetoothConnected() throws RemoteException { return readBool(36); }
    public boolean isBluetoothOn() throws RemoteException { return readBool(37); }
    public void startVideo(int callId) throws RemoteException { run(38, callId); }
    public void stopVideo(int callId) throws RemoteException { run(39, callId); }
    public String getRemoteContact(int callId) throws RemoteException { return readString(40, callId); }
}
