/*
 * Mutable record of one connection's attributes (IPs, host, proxy type, foreground state, a code
 * and extra string pairs), with a copying clone and a readable toString.
 */
package com.valdanor.pinduoduo.metrics.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class ConnectProfile implements Cloneable {
    public String cip;

    public String vip;

    /**
     * the type of ip.
     */
    public String ipType;

    /**
     * the host being visited.
     */
    public String host;

    /**
     * the type of proxy.
     */
    public String proxyType;

    /**
     * whether the app is in the foreground.
     */
    public boolean foreground;

    public String code;

    /**
     * extra info.
     */
    @Nullable
    public Map<String, String> extInfo = new HashMap<>();

    public boolean realConn = false;

    /**
     * Leaves every string null, both flags false and extInfo an empty map.
     */
    public ConnectProfile() {
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies through the full constructor instead of Object.clone, so extInfo goes into a new
        // map. Example: cloning a profile with extInfo {a=1} and putting b=2 on the copy leaves
        // the original at {a=1}. If extInfo was set to null, the clone gets an empty map rather
        // than null.
        return new ConnectProfile(cip, vip, ipType, host, proxyType, foreground, code, extInfo, realConn);
    }

    public ConnectProfile(String cip, String vip, String ipType, String host, String proxyType, boolean foreground, String code, Map<String, String> extInfo, boolean realConn) {
        this.cip = cip;
        this.vip = vip;
        this.ipType = ipType;
        this.host = host;
        this.proxyType = proxyType;
        this.foreground = foreground;
        this.code = code;
        // The field initializer runs before this body, so extInfo here is a fresh map; entries are
        // copied in, and a null argument leaves it empty.
        if (extInfo != null && this.extInfo != null) {
            this.extInfo.putAll(extInfo);
        }
        this.realConn = realConn;
    }

    @Override
    public String toString() {
        return "ConnectProfile{" +
                "cip='" + cip + '\'' +
                ", vip='" + vip + '\'' +
                ", ipType='" + ipType + '\'' +
                ", host='" + host + '\'' +
                ", proxyType='" + proxyType + '\'' +
                ", foreground=" + foreground +
                ", code='" + code + '\'' +
                ", extInfo=" + extInfo +
                ", realConn=" + realConn +
                '}';
    }
}
