/*
 * Adapts the generic Call model to the SIP service from SipManager.getService(): call actions
 * forward the native call id to the service and wrap any failure in a SipException. The native id
 * is -1 until makeCall or setCallId sets it, and it doubles as the string id. Receivers feed
 * events back: setCallState keeps the raw state that answer and hangup check and maps it to the
 * generic state, and generic state 5 writes a call-log entry. A video PFU flag set by a receiver
 * is consumed once by isVideoPfuRequested.
 */
package com.cynelix.mobile.sip;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.SipException;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Logger;

import java.util.Date;

/**
 * Pjsip call class
 */
public final class PjSipCall extends Call {
    protected PjSipCall(int direction) {
        super(direction);
    }

    @Override
    protected final void makeCall() throws SipException {
        try {
            callId = SipManager.getService().makeCall(getRemoteUri().toUriString(), isVideoCall() ? 1 : 0);
        } catch (Exception e) {
            throw new SipException(e);
        }
        // A negative id from the service is treated as failure, though callId keeps that negative
        // value.
        if (callId < 0) {
            throw new SipException("PJSipCall: id < 0");
        }
    }

    @Override
    protected final void answer(boolean on) throws SipException {
        try {
            // Answering is allowed only while the raw native state is 2 or 3; otherwise a
            // SipException is raised, and the catch below wraps it once more.
            if (callState == 2 || callState == 3) {
                SipManager.getService().answerCall(callId, on);
            } else {
                throw new SipException();
            }
        } catch (Exception e) {
            throw new SipException(e);
        }
    }

    @Override
    protected final void hangup() throws SipException {
        try {
            // The generic state moves to 5 before the service is told, so the call-log entry in
            // setState is written even if the service call then fails.
            setState(5);
            int state = callState;
            // Raw state 2 takes the decline path, raw state 6 is rejected, and any other state is
            // hung up normally.
            if (state == 2) {
                SipManager.getService().declineCall(callId);
            } else if (state == 6) {
                throw new SipException();
            } else {
                SipManager.getService().hangupCall(callId);
            }
        } catch (Exception e) {
            throw new SipException(e);
        }
    }

    @Override
    protected final void transfer(SipUri to) throws SipException {
        try {
            SipManager.getService().transferCall(callId, to.toUriString());
        } catch (Exception e) {
            throw new SipException(e);
        }
    }

    @Override
    protected final void attendedTransfer(Call call) throws SipException {
        try {
            // The other call must be a PjSipCall because its native id is read directly; any other
            // Call type causes a ClassCastException, which is wrapped as a SipException.
            SipManager.getService().transferToCall(callId, ((PjSipCall) call).callId);
        } catch (Exception e) {
            throw new SipException(e);
        }
    }

    @Override
    protected final void setHold(boolean hold) throws SipException {
        try {
            SipManager.getService().setCallHold(callId, hold);
        } catch (Exception e) {
            throw new SipException(e);
        }
    }

    @Override
    protected final void setConference(boolean on) throws SipException {
        try {
            if (on) {
                SipManager.getService().addToConference(callId);
            } else {
                SipManager.getService().removeFromConference(callId);
            }
        } catch (Exception e) {
            throw new SipException(e);
        }
    }

    @Override
    protected final void setMute(boolean mute) throws SipException {
        // Nothing happens when the mute flag already matches, and the base flag changes only after
        // the service call succeeds, so a failed call leaves it unchanged.
        if (isMuted() != mute) {
            try {
                SipManager.getService().setMute(mute);
                super.setMute(mute);
            } catch (Exception e) {
                throw new SipException(e);
            }
        }
    }


    @Override
    public final void sendDtmf(String levels) throws SipException {
        try {
            int echoEffect = VippieApplication.getSettings().getEchoCancellation();
            SipManager.getService().sendDtmf(callId, levels, echoEffect);
            super.sendDtmf(levels);
        } catch (Exception e) {
            throw new SipException(e);
        }
    }

    @Override
    protected final void setVideoEnabled(boolean on) throws SipException {
        try {
            if (isVideoEnabled() != on) {
                if (on) {
                    SipManager.getService().startVideo(callId);
                } else {
                    SipManager.getService().stopVideo(callId);
                }
                super.setVideoEnabled(on);
            }
        } catch (Exception e) {
            throw new SipException(e);
        }
    }

    public final int getCallId() {
        return callId;
    }

    final void setCallId(int id) {
        this.callId = id;
    }

    @Override
    protected final void setState(int state) {
        super.setState(state);

        // The log type comes from direction and answer status: direction 0 and never answered
        // gives 2, direction 0 and answered gives 0, and any other direction gives 1. The entry
        // uses the call's duration and start time.
        if (state == 5) {
            boolean disconnect = getDirection() == 0;
            VippieApplication.getCallLogStore().addEntry(
                    getRemoteUri(),
                    disconnect && !wasAnswered() ?
                            2 :
                            disconnect ? 0 : 1,
                    getDuration(), new Date(getStartTime()));
        }
    }

    // maps the pjsip call state to the call state
    final void setCallState(int state) {
        // The raw value is kept for answer and hangup before the parameter is reused for the
        // mapped state. Raw 0 and 1 become 2, 2 becomes 1, 3 stays 3, 4 keeps the current generic
        // state, 5 becomes 4, 6 becomes 5, and anything else becomes 0. For example, raw 6 maps to
        // 5 and so writes the call-log entry.
        this.callState = state;

        switch (state) {
            case 0:
            case 1:
                state = 2;
                break;
            case 2:
                state = 1;
                break;
            case 3:
                state = 3;
                break;
            case 4:
                state = getState();
                break;
            case 5:
                state = 4;
                break;
            case 6:
                state = 5;
                break;
            default:
                state = 0;
                break;
        }
        setState(state);
    }

    @Override
    protected final void setVideoMode(int direction) {
        super.setVideoMode(direction);
    }

    @Override
    protected final void setMediaState(int state) {
        super.setMediaState(state);
    }

    @Override
    public final String getRemoteContact() {
        String remoteContact = null;
        try {
            // Returns null when the service call fails; the failure is only logged.
            remoteContact = SipManager.getService().getRemoteContact(callId);
        } catch (Exception e) {
            Logger.debug(e);
        }
        return remoteContact;
    }

    @Override
    public final String getId() {
        return String.valueOf(callId);
    }

    /**
     * Request VideoPfu
     */

    public final void requestVideoPfu() {
        videoPfuRequested = true;
    }

    @Override
    public final boolean isVideoPfuRequested() {
        // Read and clear: true is returned once per requestVideoPfu call, and later calls return
        // false until the next request.
        boolean pfuRequested = videoPfuRequested;
        videoPfuRequested = false;
        return pfuRequested;
    }

    private boolean videoPfuRequested;
    private int callId = -1;
    private int callState = 0;
}
