package com.valdanor.basiccomponent.titan.util;

import com.valdanor.basiccomponent.titan.jni.TitanLogic;
import com.valdanor.core.log.Logger;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Finds the local ip stack from Java, for when the native check is not there: from the addresses
 * of the interfaces that are up, leaving out loopback, link-local and site-local IPv6 ones.
 */
public class IpStackHelper {
    private static final String TAG = "IpStackHelper";

    /**
     * @param timeoutMs longest time to spend; the interfaces read after it are left out
     * @return one of {@link TitanLogic.IPStackType}
     */
    public static int checkIpIpStackFromJavaImpl(long timeoutMs) {
        // The deadline is checked only before each interface, so an interface that has been
        // started is always read to the end. With a negative timeout no interface is read and the
        // result is UNKNOW.
        long deadline = System.currentTimeMillis() + timeoutMs;
        boolean v4 = false;
        boolean v6 = false;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // A null enumeration ends the scan, and the result comes from what was found so far.
            while (interfaces != null && interfaces.hasMoreElements() && System.currentTimeMillis() <= deadline) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Link-local addresses of both families are left out, so an interface with
                    // only those counts for neither stack.
                    if (address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                        continue;
                    }
                    // Private IPv4 addresses still count; only IPv6 site-local ones are dropped.
                    if (address instanceof Inet4Address) {
                        v4 = true;
                    } else if (address instanceof Inet6Address && !address.isSiteLocalAddress()) {
                        v6 = true;
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including one partway through the list, keeps the flags already set
            // rather than reporting nothing.
            Logger.e(TAG, "checkIpIpStackFromJavaImpl e:%s", t.toString());
        }
        // Both flags together mean dual stack; IPv6 alone outranks IPv4 alone.
        if (v4 && v6) {
            return TitanLogic.IPStackType.IPV6AndIPV4;
        }
        if (v6) {
            return TitanLogic.IPStackType.IPV6;
        }
        return v4 ? TitanLogic.IPStackType.IPV4 : TitanLogic.IPStackType.UNKNOW;
    }
}
