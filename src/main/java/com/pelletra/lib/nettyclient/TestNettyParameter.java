/*
 * Fixed NettyParameter for tests: a constant host, port, partner abbreviation and account id, the
 * network always reported as available, and a heartbeat time of zero.
 */
package com.pelletra.lib.nettyclient;

import com.pelletra.lib.nettyclient.interfaces.NettyParameter;

public class TestNettyParameter implements NettyParameter {
    @Override
    public String getNettyService() {
        return "203.0.113.10";
    }

    @Override
    public int getNettyPort() {
        return 8888;
    }

    @Override
    public String getPartnerAbbr() {
        return "xm";
    }

    @Override
    public String getWaAcctId() {
        return "1234567890";
    }

    @Override
    public boolean isNetworkAvailable() {
        return true;
    }

    @Override
    public int getHeatBeatTime() {
        return 0;
    }
}
