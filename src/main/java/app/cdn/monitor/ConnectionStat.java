/*
 * Describes one network connection attempt: remote end, protocol, timings, size, status code and
 * errors. The fields are package-private and filled within the package. The finished report reads
 * dns, connect, latency, receive and call for every stat, and netLibrary from the first.
 */
package app.cdn.monitor;

import android.text.TextUtils;

public class ConnectionStat {

    String lastRemoteIp;
    int port;
    String protocol;
    String proxy;
    boolean isReuseConn = false;

    long dns;
    long connect;
    long secureConnect;
    long latency;
    long receive;
    long call;
    String connectE;
    String callE;

    long size;
    int code;
    String netLibrary;

    public ConnectionStat() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append("netLibrary:").append(netLibrary).append(", code:").append(code)
                .append(", size:").append(size);
        if (!TextUtils.isEmpty(lastRemoteIp)) {
            sb.append(", lastRemoteIp:").append(lastRemoteIp);
        }
        sb.append(", port:").append(port);
        if (!TextUtils.isEmpty(protocol)) {
            sb.append(", protocol:").append(protocol);
        }
        if (!TextUtils.isEmpty(proxy)) {
            sb.append(", proxy:").append(proxy);
        }
        sb.append(", isReuseConn:").append(isReuseConn);
        sb.append(", dns:").append(dns).append(", connect:").append(connect)
                .append(", secureConnect:").append(secureConnect).append(", latency:").append(latency)
                .append(", receive:").append(receive).append(", call:").append(call);
        if (!TextUtils.isEmpty(connectE)) {
            sb.append(", connectE:").append(connectE);
        }
        if (!TextUtils.isEmpty(callE)) {
            sb.append(", callE:").append(callE);
        }
        sb.append("}");
        return sb.toString();
    }
}
