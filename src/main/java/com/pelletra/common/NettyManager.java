/*
 * Manages one TCP client registered under the id "c2c" and keeps it connected. Setup builds device
 * info from the server host, port and screen-on heartbeat value, then loads command handlers
 * listed one class name per line in a raw resource and creates each by reflection. The public
 * entry points other than closeNetty first check the static open flag and return early when it is
 * off. The reconnect and reset paths also need a non-empty "userId" in KVUtil before they touch
 * the connection.
 */
package com.pelletra.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelletra.common.utils.FileUtil;
import com.pelletra.common.utils.KVUtil;
import com.pelletra.lib.nettyclient.NettyTcpClient;
import com.pelletra.lib.nettyclient.command.CmdService;

import java.util.ArrayList;
import java.util.List;

public class NettyManager {
    private static final String TAG = "NettyManager";
    /**
     * Read only through ifCloseOpenNetty; it starts true, so the manager is enabled until
     * ifOpenNettyManager(false) is called.
     */
    private static boolean ifOpenNettyManager = true;

    public static Context baseApp;

    public static final String C2C_CLIENT_ID = "c2c";

    public static final String SERVER_URL = "chat-server.example";
    public static final int PORT = 8888;
    public static final int SCREEN_ON_HB_TIME = 30;
    public static final int SCREEN_OFF_HB_TIME = 120;


    /**
     * Looks up the client by id on every call rather than caching it, so each method works on the
     * instance registered as "c2c".
     */
    private static NettyTcpClient client() {
        return NettyTcpClient.getInstance(C2C_CLIENT_ID);
    }

    public static void initNettyCmdServiceAndParameter(Context context) {
        // Stored before the enabled check, so the context is kept even when the manager is
        // switched off.
        baseApp = context;
        if (ifCloseOpenNetty()) return;
        XmxxDeviceInfBean baseDeviceInfBean = new XmxxDeviceInfBean(SERVER_URL, PORT, "XM", SCREEN_ON_HB_TIME, context);
        // useTestNettyCmdImpl returns false, so the handler list is read from netty_cmd_impl.
        int impl = useTestNettyCmdImpl() ? R.raw.test_netty_cmd_impl : R.raw.netty_cmd_impl;
        client().initClient(baseDeviceInfBean, initNettyCmdServiceImpl(context, impl));
    }

    public static void ifOpenNettyManager(Boolean b) {
        ifOpenNettyManager = b;
    }

    public static void checkNettyState() {
        if (ifCloseOpenNetty()) return;
        checkClientState(client(), C2C_CLIENT_ID);
    }

    private static void checkClientState(NettyTcpClient client, String clientId) {
        // If the liveness check throws, the error is ignored and the client is treated as
        // inactive, so control falls through to the reconnect attempt.
        try {
            if (client != null && client.isActive()) {
                return;
            }
        } catch (Exception ignored) {
        }
        String watchId = KVUtil.INSTANCE.getString("userId", "");
        // With no stored userId there is nothing to reconnect for, so the method logs and stops.
        if (TextUtils.isEmpty(watchId)) {
            Log.d(TAG, "checkClientState skip reconnect, empty watchId, clientId=" + clientId);
            return;
        }
        try {
            client.tryReConnect(false);
        } catch (Exception e) {
            Log.e(TAG, "checkClientState reconnect failed, clientId=" + clientId, e);
        }
    }

    /**
     * 关闭netty连接
     */
    public static void closeNetty() {
        try {
            client().close();
        } catch (Exception ignored) {
        }
    }

    public static void forceResetAndConnect() {
        if (ifCloseOpenNetty()) return;
        forceResetAndConnect(client(), C2C_CLIENT_ID);
    }

    private static void forceResetAndConnect(NettyTcpClient client, String clientId) {
        String watchId = KVUtil.INSTANCE.getString("userId", "");
        if (TextUtils.isEmpty(watchId)) {
            Log.d(TAG, "forceResetAndConnect skip, empty watchId, clientId=" + clientId);
            return;
        }
        try {
            client.isActive();
            client.resetAndConnect();
        } catch (Exception e) {
            Log.e(TAG, "forceResetAndConnect failed, clientId=" + clientId, e);
        }
    }

    public static void resetHeatBeat() {
        resetHeatBeat(C2C_CLIENT_ID);
    }

    /**
     * Resets the heartbeat first, then reconnects when the client is inactive or has no "LK"
     * command service registered. Any exception is logged rather than passed to the caller.
     */
    public static void resetHeatBeat(String clientId) {
        if (ifCloseOpenNetty()) return;
        NettyTcpClient instance = NettyTcpClient.getInstance(clientId);
        try {
            instance.resetHeatBeat();
            if (!instance.isActive() || instance.getCmdService("LK") == null) {
                instance.tryReConnect(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "resetHeatBeat failed, clientId=" + clientId, e);
        }
    }

    private static boolean useTestNettyCmdImpl() {
        return false;
    }

    /**
     * 初始化业务层CmdService实现类
     */
    private static List<CmdService> initNettyCmdServiceImpl(Context context, int rawId) {
        // Each line is taken as a fully qualified class name; the text is split on "\n" only.
        String[] cmdServiceImplArray = FileUtil.readTextFile(context.getApplicationContext(), rawId).split("\n");
        // 50 is only the starting capacity; the list grows if the file lists more classes.
        List<CmdService> cmdServiceList = new ArrayList<>(50);
        for (String cmdServiceImpl : cmdServiceImplArray) {
            try {
                Class base = CmdService.class;
                Class<?> cls = Class.forName(cmdServiceImpl);
                // Lines that fail to load, are not CmdService types, or cannot be built with
                // newInstance are skipped silently. This includes blank lines.
                if (base.isAssignableFrom(cls)) {
                    cmdServiceList.add((CmdService) cls.newInstance());
                }
            } catch (Exception ignored) {
            }
        }

        return cmdServiceList;
    }

    public static Boolean ifCloseOpenNetty() {
        // Returns the inverse of the open flag, so true means the netty paths should do nothing.
        return ifOpenNettyManager ? false : true;
    }
}
