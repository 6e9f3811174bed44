/*
 * Holds the settings a connection is opened with; the default constructor sets 10 s connect and
 * read timeouts and 5 s ping and ack intervals, while the three-argument one sets only its own
 * values and leaves serverAckTimeout at its 5000 initializer.
 */
package com.baidu.cloud.network.internal;

public class BRtmParams {
    public String userId;
    public String userName;
    public String appId;
    public String roomName;
    public int connectionTimeoutMs;
    public int readTimeoutMs;
    public int pingInterval;
    public int serverAckTimeout = 5000;
    public boolean enableAutoReConnect = false;
    public boolean isCompulsive = true;
    public String configDir;
    public String dataDir;
    public String token;

    public BRtmParams() {
        // These three values are copied into the transport options by
        // BRtmConnectionImpl.initConnection, and the OkHttp transport reads them as milliseconds.
        connectionTimeoutMs = 10 * 1000;
        readTimeoutMs = 10 * 1000;
        pingInterval = 5 * 1000;
        serverAckTimeout = 5 * 1000;
    }

    public BRtmParams(int connectionTimeoutMs, int readTimeoutMs, int pingInterval) {
        this.connectionTimeoutMs = connectionTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.pingInterval = pingInterval;
    }
}
