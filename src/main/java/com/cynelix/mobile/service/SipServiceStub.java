/*
 * Decodes incoming Binder transactions for a SIP calling and presence service and hands each one
 * to an abstract method that a subclass implements. The constructor registers this object under
 * the descriptor string, and asInterface relies on that registration. A caller in the same process
 * gets this object back directly, while any other binder is wrapped in SipServiceProxy. onTransact
 * first checks the caller's interface token, then reads the arguments in the exact order the
 * caller wrote them, calls the method, and writes a no-exception marker followed by any result.
 * Booleans travel as ints in both directions.
 */
package com.cynelix.mobile.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Subclasses supply every service operation. This class only unpacks parcels, calls those
 * operations and packs their results, and asBinder hands out the object itself as the transport.
 */
public abstract class SipServiceStub extends Binder implements SipServiceRemote {
    public SipServiceStub() {
        // The descriptor given here must match the strings in asInterface and every
        // enforceInterface call. If they differ, queryLocalInterface returns null for local
        // callers, and callers stamping the other token are rejected.
        this.attachInterface(this, "com.cynelix.mobile.service.ISipService");
    }

    /**
     * Cast an IBinder object into an ISipService interface, generating
     * a proxy if needed.
     */
    public static SipServiceRemote asInterface(IBinder obj) {
        // A null binder gives a null interface rather than a proxy, so callers must check the
        // result before use.
        if ((obj == null)) {
            return null;
        }
        // queryLocalInterface is non-null only when the binder is an object in this process
        // attached under this same descriptor.
        IInterface iin = (IInterface)obj.queryLocalInterface("com.cynelix.mobile.service.ISipService");
        // The instanceof test keeps an object that is registered under the same descriptor but
        // does not implement SipServiceRemote from being cast; such an object falls through to the
        // proxy.
        if (((iin != null) && (iin instanceof SipServiceRemote))) {
            return ((SipServiceRemote)iin);
        }
        // A binder from another process gets a proxy, so calls on it are marshalled into
        // transactions that arrive at onTransact in the owning process.
        return new SipServiceProxy(obj);
    }

    @Override 
    public IBinder asBinder() {
        return this;
    }

    // Case labels are the binder transaction codes of the ISipService interface.
    @Override 
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 40 each appear once among the cases, so the order of the case blocks has
        // no effect on dispatch.
        switch (code)
        {
        // The descriptor query is answered without enforceInterface, because it is how a client
        // learns which interface the binder speaks.
        case INTERFACE_TRANSACTION:
        {
            reply.writeString("com.cynelix.mobile.service.ISipService");
            return true;
        }
        case 1:
        {
            // enforceInterface reads the token the caller wrote first and throws SecurityException
            // on a mismatch, before any argument is read or any method runs.
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            String _arg0;
            // register consumes seven values in this order: three strings, an int, two more
            // strings and a boolean. Reading them in any other order would shift every later value
            // into the wrong parameter.
            _arg0 = data.readString();
            String _arg1;
            _arg1 = data.readString();
            String _arg2;
            _arg2 = data.readString();
            int _arg3;
            _arg3 = data.readInt();
            String _arg4;
            _arg4 = data.readString();
            String _arg5;
            _arg5 = data.readString();
            boolean _arg6;
            // The boolean arrives as an int, and any nonzero value means true. For example, 1 or 2
            // gives true and only 0 gives false.
            _arg6 = (0!=data.readInt());
            this.register(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
            // The no-exception marker is written before any result so the caller can read the
            // exception status first. Here there is no result, so the marker is the whole reply.
            reply.writeNoException();
            return true;
        }
        case 8:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            String _arg0;
            _arg0 = data.readString();
            String _arg1;
            _arg1 = data.readString();
            String _arg2;
            _arg2 = data.readString();
            String _arg3;
            _arg3 = data.readString();
            String _arg4;
            _arg4 = data.readString();
            // sendMessage takes five strings, read in the same order as the caller wrote them.
            boolean _result = this.sendMessage(_arg0, _arg1, _arg2, _arg3, _arg4);
            reply.writeNoException();
            // The boolean result goes back as 1 for true and 0 for false, mirroring how boolean
            // arguments are read.
            reply.writeInt(((_result)?(1):(0)));
            return true;
        }
        case 2:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            // unregister takes no arguments and returns nothing, so after the token check only the
            // marker is written.
            this.unregister();
            reply.writeNoException();
            return true;
        }
        case 30:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            String _arg0;
            _arg0 = data.readString();
            // readString returns null if the caller wrote a null string, and that null is passed
            // on to setTunnelIp unchanged.
            this.setTunnelIp(_arg0);
            reply.writeNoException();
            return true;
        }
        case 5:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            this.setTunnelPort(_arg0);
            reply.writeNoException();
            return true;
        }
        case 15:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            int _arg1;
            _arg1 = data.readInt();
            // Both ints are call identifiers in caller order: the first is the call being
            // transferred and the second is the target call.
            this.transferToCall(_arg0, _arg1);
            reply.writeNoException();
            return true;
        }
        case 6:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            boolean _arg1;
            _arg1 = (0!=data.readInt());
            // The int is read before the boolean flag, matching the parameter order of
            // setCallHold.
            this.setCallHold(_arg0, _arg1);
            reply.writeNoException();
            return true;
        }
        case 11:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            boolean _arg1;
            _arg1 = (0!=data.readInt());
            // answerCall takes the same int-then-boolean layout as setCallHold.
            this.answerCall(_arg0, _arg1);
            reply.writeNoException();
            return true;
        }
        case 7:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            this.removeFromConference(_arg0);
            reply.writeNoException();
            return true;
        }
        case 9:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            String _arg1;
            _arg1 = data.readString();
            int _arg2;
            _arg2 = data.readInt();
            // sendDtmf reads int, string, int, so the string sits between the two numeric values
            // in the parcel.
            this.sendDtmf(_arg0, _arg1, _arg2);
            reply.writeNoException();
            return true;
        }
        case 10:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            this.declineCall(_arg0);
            reply.writeNoException();
            return true;
        }
        case 12:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            this.setEchoCancellation(_arg0);
            reply.writeNoException();
            return true;
        }
        case 13:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            this.hangupCall(_arg0);
            reply.writeNoException();
            return true;
        }
        case 14:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            String _arg1;
            _arg1 = data.readString();
            // transferCall takes a call identifier followed by a destination string, unlike
            // transferToCall, which takes two ints.
            this.transferCall(_arg0, _arg1);
            reply.writeNoException();
            return true;
        }
        case 24:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            this.sendPfu(_arg0);
            reply.writeNoException();
            return true;
        }
        case 19:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            boolean _arg0;
            _arg0 = (0!=data.readInt());
            this.setBluetoothOn(_arg0);
            reply.writeNoException();
            return true;
        }
        case 21:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            boolean _arg0;
            _arg0 = (0!=data.readInt());
            this.setSpeakerOn(_arg0);
            reply.writeNoException();
            return true;
        }
        case 17:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            // Query methods with no arguments read nothing after the token and reply with the
            // marker plus one encoded boolean.
            boolean _result = this.isSpeakerOn();
            reply.writeNoException();
            reply.writeInt(((_result)?(1):(0)));
            return true;
        }
        case 23:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            boolean _arg0;
            _arg0 = (0!=data.readInt());
            this.setMute(_arg0);
            reply.writeNoException();
            return true;
        }
        case 18:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            boolean _result = this.isMuted();
            reply.writeNoException();
            reply.writeInt(((_result)?(1):(0)));
            return true;
        }
        case 3:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            // Int results such as the registration state are written unchanged, so the caller sees
            // exactly the value the implementation returned.
            int _result = this.getRegistrationState();
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case 25:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            int _result = this.getRemoteVideoMode(_arg0);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case 20:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            boolean _result = this.incVolume();
            reply.writeNoException();
            reply.writeInt(((_result)?(1):(0)));
            return true;
        }
        case 22:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            boolean _result = this.decVolume();
            reply.writeNoException();
            reply.writeInt(((_result)?(1):(0)));
            return true;
        }
        case 29:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            this.addToConference(_arg0);
            reply.writeNoException();
            return true;
        }
        case 26:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            int _result = this.getLocalVideoMode(_arg0);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case 27:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            String _result = this.getRemoteSdp(_arg0);
            reply.writeNoException();
            // A null SDP string is written as a null string and reads back as null on the caller's
            // side.
            reply.writeString(_result);
            return true;
        }
        case 28:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            String _result = this.getLocalSdp(_arg0);
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        case 16:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            boolean _result = this.setVolume(_arg0);
            reply.writeNoException();
            reply.writeInt(((_result)?(1):(0)));
            return true;
        }
        case 31:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            String _arg0;
            _arg0 = data.readString();
            int _arg1;
            _arg1 = data.readInt();
            // The codec name comes before its priority int in the parcel.
            this.setCodecPriority(_arg0, _arg1);
            reply.writeNoException();
            return true;
        }
        case 4:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            String _arg0;
            _arg0 = data.readString();
            int _arg1;
            _arg1 = data.readInt();
            // The second int goes through to makeCall unchanged, as the call type, together with
            // the URI string.
            int _result = this.makeCall(_arg0, _arg1);
            reply.writeNoException();
            // makeCall's int result is returned to the caller after the marker.
            reply.writeInt(_result);
            return true;
        }
        case 32:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            int _arg0;
            _arg0 = data.readInt();
            String _arg1;
            _arg1 = data.readString();
            // publishPresence reads the int before the string, the reverse of the presence methods
            // below, which read a string and then a boolean.
            int _result = this.publishPresence(_arg0, _arg1);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case 33:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            String _arg0;
            _arg0 = data.readString();
            boolean _arg1;
            _arg1 = (0!=data.readInt());
            int _result = this.subscribeForPresence(_arg0, _arg1);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case 34:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            String _arg0;
            _arg0 = data.readString();
            boolean _arg1;
            _arg1 = (0!=data.readInt());
            int _result = this.sendPresenceSubscribeResponse(_arg0, _arg1);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case 35: case 36: case 37:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            // Three codes share one body. 35 calls isBluetoothAvailable, 36 calls
            // isBluetoothConnected, and the last branch covers only 37, which calls isBluetoothOn.
            boolean _result = code == 35 ? this.isBluetoothAvailable() : code == 36 ? this.isBluetoothConnected() : this.isBluetoothOn();
            reply.writeNoException();
            reply.writeInt(((_result)?(1):(0)));
            return true;
        }
        case 38: case 39:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            // 38 starts video and 39 stops it. Each reads one int inside the call, so the token is
            // still checked before that read.
            if (code == 38) this.startVideo(data.readInt()); else this.stopVideo(data.readInt());
            reply.writeNoException();
            return true;
        }
        case 40:
        {
            data.enforceInterface("com.cynelix.mobile.service.ISipService");
            // The call identifier is read inline as the argument. The string result may be null.
            String _result = this.getRemoteContact(data.readInt());
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        }
        // Codes not matched above go to Binder's own handling, which covers framework transactions
        // and returns false for codes it does not recognise.
        return super.onTransact(code, data, reply, flags);
    }

}
