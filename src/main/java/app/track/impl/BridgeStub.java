/*
 * Empty tracking bridge; the constructor ignores the provider it is given.
 */
package app.track.impl;

/**
 * 埋点桥接器的空实现
 */
public class BridgeStub implements report.api.ReportTarget {

    public BridgeStub(TrackProvider provider) {
    }

}
