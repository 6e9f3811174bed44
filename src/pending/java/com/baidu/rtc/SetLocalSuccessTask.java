/*
 * Final executor step of a publisher offer round, posted by OfferObserver.onSetSuccess. Unless the
 * connection is closed or in error, it passes the stored offer and a high-profile flag to
 * onLocalDescription, reports success, confirms any pending screen-share start or stop with code
 * 0, and then resets shareScreenState and sdpInProgress.
 */
package com.baidu.rtc;

import com.baidu.rtc.logreport.EventReporter;
import com.baidu.rtc.logreport.EventType;
import com.quavito.Logging;

class SetLocalSuccessTask implements Runnable {
    final RtcPeerConnection.OfferObserver observer;

    SetLocalSuccessTask(RtcPeerConnection.OfferObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        if (observer.peer.isClosedOrError()) {
            return;
        }

        Logging.d("brtc_peerConnection", "isPublisher:" + observer.peer.isPublisher + ",publish Local SDP set succesfully@" + observer.timer.elapsedMs() + "ms");
        // The flag is true only when the stored offer text contains the literal
        // profile-level-id=640c1f.
        final boolean isHighProfile = observer.sdp.sep.contains("profile-level-id=640c1f");
        observer.peer.events.onLocalDescription(observer.sdp, observer.peer.clientId, isHighProfile, observer.peer);
        EventReporter.report(EventType.PUBLISHER_SET_LOCAL_SDP_SUCCESS, new Object[]{"SDPObserver-onSetSuccess-Executor-run"});
        if (observer.peer.events != null) {
            if (observer.peer.shareScreenState == 1) {
                observer.peer.events.onShareScreenStart(0, "");
            } else if (observer.peer.shareScreenState == 2) {
                observer.peer.events.onShareScreenStop(0, "");
            }
        }
        observer.peer.shareScreenState = 0;
        observer.peer.sdpInProgress = false;
    }
}
