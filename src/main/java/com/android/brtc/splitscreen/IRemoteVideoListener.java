/*
 * Join and leave callbacks for remote users, keyed by a long user id, as DefaultFragment
 * implements.
 */
package com.android.brtc.splitscreen;

public interface IRemoteVideoListener {

    void onRemoteUserJoin(long remoteUserID, String userName);

    void onRemoteUserLeave(long remoteUserID, String userName);
}
