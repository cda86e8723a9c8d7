/*
 * Holds the request data for a query: the components, the virtual versions and an optional index
 * list. DefaultVitaClient serializes all three into the body.
 */
package com.valdanor.pinduoduo.arch.vita.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike FetchReq, nothing here is marked NonNull, and the setters accept null. Each setter stores
 * the reference it is given.
 */
public class QueryReq {
    private List<UpdateComp> components = new ArrayList<>();
    private Map<String, String> virtualVersions = new HashMap<>();
    /**
     * Uses the same element type as components. DefaultVitaClient sends it as null when it is
     * empty.
     */
    private List<UpdateComp> indices = new ArrayList<>();

    public void setComponents(List<UpdateComp> components) {
        this.components = components;
    }

    public void setVirtualVersions(Map<String, String> virtualVersions) {
        this.virtualVersions = virtualVersions;
    }

    public void setIndices(List<UpdateComp> indices) {
        this.indices = indices;
    }

    public List<UpdateComp> getComponents() {
        return components;
    }

    public Map<String, String> getVirtualVersions() {
        return virtualVersions;
    }

    public List<UpdateComp> getIndices() {
        return indices;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("QueryReq{");
        sb.append("components=").append(components);
        sb.append(", virtualVersions=").append(virtualVersions);
        sb.append(", indices=").append(indices);
        sb.append('}');
        return sb.toString();
    }
}
