/*
 * Turns a host name into a non-null list of addresses, throwing UnknownHostException when lookup
 * fails.
 */
package app.net.dns;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public interface HostResolver {

    @NonNull
    List<InetAddress> lookup(@NonNull String host) throws UnknownHostException;

}
