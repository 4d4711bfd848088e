// Stands in for the SIP engine's event listener (PortSIP SDK): the call events that PortSipSdk reports.
package com.portsip;

public interface OnPortSIPEvent {
    void onRegisterSuccess(String reason, int code);

    void onRegisterFailure(String reason, int code);

    void onInviteIncoming(long sessionId, String callerDisplayName, String caller, boolean existsVideo);

    void onInviteRinging(long sessionId);

    void onInviteAnswered(long sessionId);

    void onInviteClosed(long sessionId);

    void onInviteFailure(long sessionId, String reason, int code);
}
