/*
 * Serializable bean recording whether a component at a given version was visited, plus a visited
 * flag for each resource. It only stores and returns values, and @Keep keeps the class and its
 * members through code shrinking.
 */
package com.valdanor.pinduoduo.arch.vita.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Map;

@Keep
public class CompResourceVisitInfo implements Serializable {
    private String compId;
    private boolean isVisited;
    private String version;
    /**
     * Maps a resource key to its visited flag. The setter stores the caller's map by reference, so
     * later changes the caller makes to it show through the getter.
     */
    private Map<String, Boolean> resourceVisitInfo;

    public String getCompId() {
        return compId;
    }

    public Map<String, Boolean> getResourceVisitInfo() {
        return resourceVisitInfo;
    }

    public String getVersion() {
        return version;
    }

    public boolean isVisited() {
        return isVisited;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public void setResourceVisitInfo(Map<String, Boolean> resourceVisitInfo) {
        this.resourceVisitInfo = resourceVisitInfo;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVisited(boolean visited) {
        this.isVisited = visited;
    }

    @Override
    public String toString() {
        // Fields that are null print as "null", and the map prints through its own toString.
        return "CompResourceVisitInfo{" +
                "compId='" + compId + '\'' +
                ", isVisited=" + isVisited +
                ", version='" + version + '\'' +
                ", resourceVisitInfo=" + resourceVisitInfo +
                '}';
    }
}
