/*
 * Holds one network snapshot; before any fetch it reports connected true and code 999.
 */
package network.util;

public class NetworkState {
    public boolean wifi;
    public boolean connected = true;
    public String typeName = NetworkUtils.nonNetworkName;
    public int type = -1;
    public int subtype = -1;
    public int statisticsType = -1;
    public int networkCode = 999;
}
