package com.pelletra.common;

import android.content.Context;

import com.pelletra.common.utils.KVUtil;
import com.pelletra.common.utils.NetworkUtils;
import com.pelletra.lib.nettyclient.interfaces.NettyParameter;
import com.pelletra.network.net.ServerSetting;

/**
 * The chat socket's parameters: server, port, partner abbreviation and heartbeat (the LK reply may change it);
 * the account is the logged-in "userId". The server and port are read through the watch.server setting each time the
 * socket connects, so a setting made after the start still points it at this machine.
 */
public class XmxxDeviceInfBean implements NettyParameter {
    private final String server;
    private final int port;
    private final String partnerAbbr;
    /**
     * Not final: setHeatBeatTime replaces it, and getHeatBeatTime returns the new value.
     */
    private int heatBeatTime;
    private final Context context;

    public XmxxDeviceInfBean(String server, int port, String partnerAbbr, int heatBeatTime, Context context) {
        this.server = server;
        this.port = port;
        this.partnerAbbr = partnerAbbr;
        this.heatBeatTime = heatBeatTime;
        // The application context is kept, so no activity is held for the socket's lifetime.
        this.context = context.getApplicationContext();
    }

    @Override
    public String getNettyService() {
        // Resolved on each call rather than stored, so a changed setting takes effect at the next
        // connect.
        return ServerSetting.chatHost(server);
    }

    @Override
    public int getNettyPort() {
        return ServerSetting.chatPort(port);
    }

    @Override
    public int getHeatBeatTime() {
        return heatBeatTime;
    }

    public void setHeatBeatTime(int heatBeatTime) {
        this.heatBeatTime = heatBeatTime;
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public String getWaAcctId() {
        // "" when nobody is logged in.
        return KVUtil.INSTANCE.getString("userId", "");
    }

    @Override
    public String getPartnerAbbr() {
        return partnerAbbr;
    }
}
