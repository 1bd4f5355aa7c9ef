/*
 * Immutable snapshot built by Connectivity.getCurrentApnInfo; the proxy host is null when the
 * http.proxyHost system property is unset.
 */
package com.quaneza.video.async.net;

/**
 * The current connection: its type and the proxy (host, port; -1 for none) it goes through.
 */
public class ApnInfo {
    private final Connectivity.NetType mNetType;
    private final String mProxy;
    private final int mPort;

    public ApnInfo(Connectivity.NetType netType, String proxy, int port) {
        mNetType = netType;
        mProxy = proxy;
        mPort = port;
    }

    public Connectivity.NetType getNetType() {
        return mNetType;
    }

    public String getProxy() {
        return mProxy;
    }

    public int getPort() {
        return mPort;
    }
}
