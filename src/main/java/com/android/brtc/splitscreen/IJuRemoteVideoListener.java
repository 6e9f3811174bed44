/*
 * Join and leave callbacks for remote users, keyed by a string user id.
 */
package com.android.brtc.splitscreen;

public interface IJuRemoteVideoListener {

    void onRemoteUserJoin(String remoteUserID, String userName);

    void onRemoteUserLeave(String remoteUserID, String userName);
}
