/*
 * Describes the current page: an identifier, a name, string extras and whether to log a page view.
 * It is a mutable holder with no checks.
 */
package com.valdanor.tormero.protocol.request;

import java.util.Map;

public class JSApiSetPageContextReq {

    private String pageSn;
    private String pageName;
    private Map<String, String> extra;
    /**
     * Primitive, so it defaults to false and no view is flagged unless set.
     */
    private boolean logPv;

    public Map<String, String> getExtra() {
        return extra;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageSn() {
        return pageSn;
    }

    public boolean isLogPv() {
        return logPv;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public void setLogPv(boolean logPv) {
        this.logPv = logPv;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageSn(String pageSn) {
        this.pageSn = pageSn;
    }

    /**
     * Quotes the two strings and prints extras via the map's own toString.
     */
    @Override
    public String toString() {
        return "JSApiSetPageContextReq{" +
        "pageSn='" + pageSn + '\'' +
        ", pageName='" + pageName + '\'' +
        ", extra=" + extra +
        ", logPv=" + logPv +
        '}';
    }
}
