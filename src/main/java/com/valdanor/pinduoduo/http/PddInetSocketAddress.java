/*
 * InetSocketAddress that also carries the DnsDetail of the lookup that produced it, and adds that
 * detail to its string form.
 */
package com.valdanor.pinduoduo.http;

import com.valdanor.pinduoduo.dns.DnsDetail;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class PddInetSocketAddress extends InetSocketAddress {
    public DnsDetail dnsDetail;
    public PddInetSocketAddress(InetAddress addr, int port, DnsDetail dnsDetail) {
        super(addr, port);
        this.dnsDetail = dnsDetail;
    }

    @Override
    public String toString() {
        String parentStr = super.toString();
        StringBuffer ret = new StringBuffer("");
        ret.append(parentStr == null?"":parentStr);
        ret.append(" ,dnsDetail=").append(dnsDetail);
        return ret.toString();
    }
}
