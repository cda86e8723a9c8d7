/*
 * Holds one recorded event; toString joins type, name, timestamp, detail and a constant "false"
 * with tabs, so 2, "tap", 1000, "ok" gives "2\ttap\t1000\tok\tfalse".
 */
package com.valdanor.pinduoduo.crash.info;

public class EventRecord {
    public String detail;
    public long timestamp;
    public String name;
    public int type;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(type);
        sb.append("\t");
        sb.append(name);
        sb.append("\t");
        sb.append(timestamp);
        sb.append("\t");
        sb.append(detail);
        sb.append("\t");
        sb.append("false");
        return sb.toString();
    }
}
