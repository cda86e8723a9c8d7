/*
 * Holds a component's key, version and build number as public mutable strings, read and written
 * through plain getters and setters with no validation or null checks.
 */
package com.valdanor.pinduoduo.arch.vita.fs.index;

public class IndexComponent {
    public String compKey;
    public String version;
    public String buildNo;

    public IndexComponent(String compKey, String version, String buildNo) {
        this.compKey = compKey;
        this.version = version;
        this.buildNo = buildNo;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public String getCompKey() {
        return compKey;
    }

    public String getVersion() {
        return version;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }

    public void setCompKey(String compKey) {
        this.compKey = compKey;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
