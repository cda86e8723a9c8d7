/*
 * Holds the detail data of one network request as public mutable fields, which start at zero,
 * false or null, plus two non-null maps for free-form string and long entries. toString renders
 * every field and both maps on one line. @Keep stops shrinking from removing or renaming the class
 * and its members, so the field names stay stable.
 */
package com.valdanor.pinduoduo.pent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

@Keep
public class PnetDetailModelItem {
    @Nullable
    public String method = null;
    @Nullable
    public String url = null;
    @Nullable
    public String cname = null;
    @Nullable
    public String ip = null;
    /**
     * port, dnsType and err start at 0, which cannot be told apart from an explicitly set zero.
     */
    public int port = 0;
    public int dnsType = 0;
    public int err = 0;

    public boolean startForeground = false;
    public boolean endForeground = false;
    /**
     * Fields without initializers still start at 0, false or null by Java's defaults, the same as
     * the fields initialized explicitly.
     */
    public int startNettype;
    public int endNettype;

    //http response head
    public boolean isChunked;
    @Nullable
    public String httpVersion;
    public boolean isReuseConn;

    //ssl
    public boolean isReuseTls;

    public boolean isUseProxy;
    @Nullable
    public String proxyType;
    @Nullable
    public String proxyHost;
    public int proxyPort;

    /**
     * Cost and size fields are plain longs with no unit enforced here, and nothing in this class
     * derives one from another; for example, sendCost is not computed from sendHeaderCost plus
     * sendBodyCost.
     */
    public long dnsCost;
    public long tcpCost;
    public long tlsCost;
    public long connCost;
    public long packCost;

    public long sendCost;
    public long sendHeaderCost = 0;
    public long sendBodyCost = 0;
    public long sendSize;
    public long sendHeaderSize = 0;
    public long sendBodySize = 0;

    public long transferCost;
    public long recvCost;
    public long recvHeaderCost = 0;
    public long recvBodyCost = 0;
    public long recvSize;
    public long recvHeaderSize = 0;
    public long recvBodySize = 0;
    public long unpackCost;

    public long connTotal;
    public long client2conn;
    public long conn2client;

    @NonNull
    public HashMap<String, String> extra = new HashMap<>();
    @NonNull
    public HashMap<String, Long> values = new HashMap<>();

    @NonNull
    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null url prints as url='null', the same
        // output as the text "null".
        String shopBuilder = "PnetDetailModelItem{" + "method='" + method + '\'' +
                ", url='" + url + '\'' +
                ", cname='" + cname + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", dnsType=" + dnsType +
                ", err=" + err +
                ", startForeground=" + startForeground +
                ", endForeground=" + endForeground +
                ", startNettype=" + startNettype +
                ", endNettype=" + endNettype +
                ", isChunked=" + isChunked +
                ", httpVersion='" + httpVersion + '\'' +
                ", isReuseConn=" + isReuseConn +
                ", isReuseTls=" + isReuseTls +
                ", isUseProxy=" + isUseProxy +
                ", proxyType='" + proxyType + '\'' +
                ", proxyHost='" + proxyHost + '\'' +
                ", proxyPort=" + proxyPort +
                ", dnsCost=" + dnsCost +
                ", tcpCost=" + tcpCost +
                ", tlsCost=" + tlsCost +
                ", connCost=" + connCost +
                ", packCost=" + packCost +
                ", sendCost=" + sendCost +
                ", sendHeaderCost=" + sendHeaderCost +
                ", sendBodyCost=" + sendBodyCost +
                ", sendSize=" + sendSize +
                ", sendHeaderSize=" + sendHeaderSize +
                ", sendBodySize=" + sendBodySize +
                ", transferCost=" + transferCost +
                ", recvCost=" + recvCost +
                ", recvHeaderCost=" + recvHeaderCost +
                ", recvBodyCost=" + recvBodyCost +
                ", recvSize=" + recvSize +
                ", recvHeaderSize=" + recvHeaderSize +
                ", recvBodySize=" + recvBodySize +
                ", unpackCost=" + unpackCost +
                ", connTotal=" + connTotal +
                ", client2conn=" + client2conn +
                ", conn2client=" + conn2client +
                ", extra=" + extra +
                ", values=" + values +
                '}';
        return shopBuilder;
    }

}
