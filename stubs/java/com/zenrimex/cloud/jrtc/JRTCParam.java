/* Stand-in for the JRTC SDK's parameter holders (not served here): the fields the engine fills. */
package com.zenrimex.cloud.jrtc;

import android.content.Context;
import android.view.View;

class JRTCParam {
    static class Init {
        Context context;
        boolean needLoadLibrary;
        String sdkInfoDir;
        String sdkLogDir;
        int sdkLogLevel;
        String appKey;
        String serverAddress;
        boolean isEncrypt;
    }

    static class Net {
        int type;
        int newNetType;
        int oldNetType;
    }

    /** type 0 info, 1 error, 2 debug. */
    static class Log {
        int type;
        String log;
    }

    static class RenderDeal {
        int type;
        View view;
        int angle;
    }
}
