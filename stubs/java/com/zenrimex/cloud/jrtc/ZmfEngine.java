/* Stand-in for the JRTC SDK's bridge to the native media engine ZMF (not served here; a renderer): no media runs here
 * to notify a listener, and nothing is drawn, so render settings change nothing. */
package com.zenrimex.cloud.jrtc;

class ZmfEngine {
    interface ZmfNotifyListener {
        void onZmfNotify(String name, int cookie, String info);
    }

    private static final ZmfEngine INSTANCE = new ZmfEngine();

    static ZmfEngine getInstance() {
        return INSTANCE;
    }

    void addZmfNotifyListener(ZmfNotifyListener listener) {
    }

    void removeZmfNotifyListener(ZmfNotifyListener listener) {
    }

    void uninitialize() {
    }

    void dealRender(JRTCParam.RenderDeal param) {
    }
}
