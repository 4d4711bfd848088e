// Stands in for the SIP and media engine (PortSIP SDK): keeps what it is told, gives session ids, and reports
// call events to its listener only when a run drives them through the remote* calls. It plays no audio.
package com.portsip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortSipSdk {
    public static final String CALLING = "calling", INCOMING = "incoming", RINGING = "ringing", CONNECTED = "connected";

    private OnPortSIPEvent listener;
    private String userName, sipServer, lastCallee;
    private int sipServerPort, keepAliveTime, aec, ans, agc;
    private boolean userSet, registered, vad, cng, reliableProvisional, loudspeaker, micMuted, speakerMuted, videoCall;
    private int[] rtpPortRange;
    private final List<Integer> audioCodecs = new ArrayList<>(), videoCodecs = new ArrayList<>(), sentDtmf = new ArrayList<>();
    private final Map<Long, String> sessions = new HashMap<>();
    private long lastSessionId;

    public void setOnPortSIPEvent(OnPortSIPEvent listener) {
        this.listener = listener;
    }

    public int setUser(String userName, String displayName, String authName, String password, String sipDomain,
                       String sipServer, int sipServerPort) {
        // Only the user name, server and port are kept. The display name, auth name, password and
        // domain are ignored, whereas the real engine sends credentials when it registers.
        if (userName == null || userName.isEmpty() || sipServer == null || sipServer.isEmpty()) return -1;
        this.userName = userName;
        this.sipServer = sipServer;
        this.sipServerPort = sipServerPort;
        userSet = true;
        return 0;
    }

    /** Sends the REGISTER; its answer comes with remoteRegisterResult. */
    public int registerServer(int expires) {
        return userSet ? 0 : -1;
    }

    public void unRegisterServer() {
        registered = false;
    }

    public int setKeepAliveTime(int seconds) {
        keepAliveTime = seconds;
        return 0;
    }

    /** @return the new session id, or -1 when not registered */
    public long call(String callee, boolean sendSdp, boolean videoCall) {
        if (!registered) return -1;
        lastCallee = callee;
        this.videoCall = videoCall;
        return newSession(CALLING);
    }

    public int answerCall(long sessionId, boolean videoCall) {
        if (!INCOMING.equals(sessions.get(sessionId))) return -1;
        sessions.put(sessionId, CONNECTED);
        this.videoCall = videoCall;
        return 0;
    }

    public int hangUp(long sessionId) {
        return sessions.remove(sessionId) == null ? -1 : 0;
    }

    public int rejectCall(long sessionId, int code) {
        if (!INCOMING.equals(sessions.get(sessionId))) return -1;
        sessions.remove(sessionId);
        return 0;
    }

    /**
     * Only the DTMF code is recorded; mode, duration and playTone are ignored, and no tone is sent
     * into the call as the real engine would.
     */
    public int sendDtmf(long sessionId, int mode, int code, int duration, boolean playTone) {
        if (!CONNECTED.equals(sessions.get(sessionId))) return -1;
        sentDtmf.add(code);
        return 0;
    }

    public void setLoudspeakerStatus(boolean enable) { loudspeaker = enable; }
    public void muteMicrophone(boolean mute) { micMuted = mute; }
    public void muteSpeaker(boolean mute) { speakerMuted = mute; }
    public boolean isAudioCodecEmpty() { return audioCodecs.isEmpty(); }
    public void clearAudioCodec() { audioCodecs.clear(); }
    public void addAudioCodec(int codec) { if (!audioCodecs.contains(codec)) audioCodecs.add(codec); }
    public void clearVideoCodec() { videoCodecs.clear(); }
    public void addVideoCodec(int codec) { if (!videoCodecs.contains(codec)) videoCodecs.add(codec); }
    public void enableVAD(boolean enable) { vad = enable; }
    public void enableCNG(boolean enable) { cng = enable; }
    public void enableAEC(int mode) { aec = mode; }
    public void enableANS(int mode) { ans = mode; }
    public void enableAGC(int mode) { agc = mode; }
    public void enableReliableProvisional(boolean enable) { reliableProvisional = enable; }

    public void setRtpPortRange(int audioMin, int audioMax, int videoMin, int videoMax) {
        rtpPortRange = new int[]{audioMin, audioMax, videoMin, videoMax};
    }

    // The network and the other party, driven by runs and tests.

    public void remoteRegisterResult(boolean ok) {
        // Registration succeeds whenever the run says so once a user is set. The stub checks no
        // credentials and contacts no server.
        registered = ok && userSet;
        if (listener == null) return;
        if (registered) listener.onRegisterSuccess("OK", 200);
        else listener.onRegisterFailure("Forbidden", 403);
    }

    public long remoteIncoming(String caller, boolean video) {
        long id = newSession(INCOMING);
        if (listener != null) listener.onInviteIncoming(id, caller, caller, video);
        return id;
    }

    public void remoteRinging(long sessionId) {
        if (sessions.replace(sessionId, RINGING) != null && listener != null) listener.onInviteRinging(sessionId);
    }

    public void remoteAnswered(long sessionId) {
        if (sessions.replace(sessionId, CONNECTED) != null && listener != null) listener.onInviteAnswered(sessionId);
    }

    public void remoteClosed(long sessionId) {
        if (sessions.remove(sessionId) != null && listener != null) listener.onInviteClosed(sessionId);
    }

    public void remoteFailure(long sessionId, String reason, int code) {
        if (sessions.remove(sessionId) != null && listener != null) listener.onInviteFailure(sessionId, reason, code);
    }

    private long newSession(String state) {
        sessions.put(++lastSessionId, state);
        return lastSessionId;
    }

    // What it keeps.

    public String getUserName() { return userName; }
    public String getSipServer() { return sipServer; }
    public int getSipServerPort() { return sipServerPort; }
    public boolean isRegistered() { return registered; }
    public int getKeepAliveTime() { return keepAliveTime; }
    public List<Integer> getAudioCodecs() { return audioCodecs; }
    public List<Integer> getVideoCodecs() { return videoCodecs; }
    public boolean isVADEnabled() { return vad; }
    public boolean isCNGEnabled() { return cng; }
    public int[] getEchoNoiseGain() { return new int[]{aec, ans, agc}; }
    public boolean isReliableProvisionalEnabled() { return reliableProvisional; }
    public int[] getRtpPortRange() { return rtpPortRange; }
    public boolean isLoudspeakerOn() { return loudspeaker; }
    public boolean isMicrophoneMuted() { return micMuted; }
    public boolean isSpeakerMuted() { return speakerMuted; }
    public String getLastCallee() { return lastCallee; }
    /** Whether the last call placed or answered asked for video. */
    public boolean isVideoCall() { return videoCall; }
    public List<Integer> getSentDtmf() { return sentDtmf; }

    /** @return CALLING, INCOMING, RINGING or CONNECTED, or null for no such session */
    public String getSessionState(long sessionId) { return sessions.get(sessionId); }
}
