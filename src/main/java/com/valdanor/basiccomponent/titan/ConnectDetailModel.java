package com.valdanor.basiccomponent.titan;

/**
 * How one long-link connect went: its result code, the app's state (foreground or background) when
 * it started and ended, and the time spent on DNS, TCP and the session, in ms.
 */
public class ConnectDetailModel {
    /**
     * Mutable public fields, filled in by whoever reports the connect.
     */
    public String errorCode;
    public String startGround;
    public String endGround;
    public long tvDnsCost;
    public long tvTcpCost;
    public long tvSessionCost;

    /**
     * The placeholder delegate's log line prints the model through this.
     */
    @Override
    public String toString() {
        return "ConnectDetailModel{errorCode=" + errorCode + ", startGround=" + startGround + ", endGround=" + endGround
                + ", tvDnsCost=" + tvDnsCost + ", tvTcpCost=" + tvTcpCost + ", tvSessionCost=" + tvSessionCost + '}';
    }
}
