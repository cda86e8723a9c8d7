/*
 * Holds the fields of a page log request: an operation, a sub-operation, a page identifier and
 * free-form string extras. It is a plain mutable holder with getters and setters and no checks.
 */
package com.valdanor.tormero.protocol.request;

import java.util.Map;

public class JSApiAddPageLogReq {
    
    private String op;
    private String subOp;
    private String pageElsn;
    /**
     * May stay null when no extras are set; the getter returns the same map instance, not a copy.
     */
    private Map<String, String> extra;
    
    public Map<String, String> getExtra() {
        return extra;
    }
    
    public String getOp() {
        return op;
    }
    
    public String getPageElsn() {
        return pageElsn;
    }
    
    public String getSubOp() {
        return subOp;
    }
    
    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
    
    public void setOp(String op) {
        this.op = op;
    }
    
    public void setPageElsn(String pageElsn) {
        this.pageElsn = pageElsn;
    }
    
    public void setSubOp(String subOp) {
        this.subOp = subOp;
    }
    
    /**
     * Prints strings in single quotes and the map through its own toString, so a null field shows
     * as 'null'.
     */
    @Override
    public String toString() {
        return "JSApiAddPageLogReq{" +
        "op='" + op + '\'' +
        ", subOp='" + subOp + '\'' +
        ", pageElsn='" + pageElsn + '\'' +
        ", extra=" + extra +
        '}';
    }
}
