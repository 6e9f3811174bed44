/*
 * Executor step posted after a publisher offer is created. Unless the connection is gone or in
 * error, it reports the start of the local set, logs the wait since the create success, and calls
 * wa with the shared offerObserver and the offer, so the result returns to
 * OfferObserver.onSetSuccess or onSetFailure.
 */
package com.baidu.rtc;

import com.baidu.rtc.logreport.EventReporter;
import com.baidu.rtc.logreport.EventType;
import com.quavito.Logging;
import com.quavito.SessionDescription;

class SetLocalSdpTask implements Runnable {

    final RtcPeerConnection.OfferObserver observer;
    final SessionDescription description;

    SetLocalSdpTask(RtcPeerConnection.OfferObserver observer, SessionDescription description) {
        this.observer = observer;
        this.description = description;
    }

    @Override
    public void run() {
        if (observer.peer.peerConnection == null || observer.peer.hasError) {
            return;
        }

        EventReporter.report(EventType.PUBLISHER_SET_LOCAL_SDP_START, new Object[]{"SDPObserver-onCreateSuccess-Executor-run"});
        Logging.d("brtc_peerConnection", "isPublisher:" + observer.peer.isPublisher + ", Set local SDP from " + description.when + " id:" + observer.peer.clientId + "@" + observer.timer.elapsedMs() + "ms");
        observer.peer.peerConnection.wa(observer.peer.offerObserver, description);
    }
}
