/* Stand-in for the JRTC SDK's bridge to the native media engine ZMF (not served here; a renderer): it keeps its
 * listeners, but no media runs here to notify them, and nothing is drawn, so render settings change nothing. */
package com.zenrimex.cloud.jrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ZmfEngine {
    interface ZmfNotifyListener {
        void onZmfNotify(String name, int cookie, String info);
    }

    private static final ZmfEngine INSTANCE = new ZmfEngine();
    private final List<ZmfNotifyListener> listeners = new CopyOnWriteArrayList<>();

    static ZmfEngine getInstance() {
        return INSTANCE;
    }

    void addZmfNotifyListener(ZmfNotifyListener listener) {
        listeners.add(listener);
    }

    void removeZmfNotifyListener(ZmfNotifyListener listener) {
        listeners.remove(listener);
    }

    void uninitialize() {
        listeners.clear();
    }

    void dealRender(JRTCParam.RenderDeal param) {
    }
}
