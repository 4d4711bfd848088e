package com.quavelix.net.portsiputils;

/**
 * State of one call line: the SIP session on it and whether it is busy.
 */
public class Session {

    private long sessionId;
    // An outgoing or answered call holds the line.
    private boolean sessionState;
    // An incoming call rings on the line, not yet answered.
    private boolean recvCallState;
    private boolean videoState;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public boolean getSessionState() {
        return sessionState;
    }

    public void setSessionState(boolean sessionState) {
        this.sessionState = sessionState;
    }

    public boolean getRecvCallState() {
        return recvCallState;
    }

    public void setRecvCallState(boolean recvCallState) {
        this.recvCallState = recvCallState;
    }

    public void setVideoState(boolean videoState) {
        this.videoState = videoState;
    }

    // Frees the line after a hang-up or a rejected call.
    public void reset() {
        sessionId = 0;
        sessionState = false;
        recvCallState = false;
        videoState = false;
    }
}
