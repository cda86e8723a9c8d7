/*
 * Holds the request data for a fetch: the components to update and a map of virtual versions.
 * DefaultVitaClient reads both to build the JSON body and logs the whole object through toString.
 */
package com.valdanor.pinduoduo.arch.vita.client;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchReq {
    @NonNull
    private List<UpdateComp> components = new ArrayList<>();
    @NonNull
    private Map<String, String> virtualVersions = new HashMap<>();

    /**
     * Builds a fresh list of component names in list order. Duplicate names are kept, and later
     * changes to the returned list do not affect the request.
     */
    @NonNull
    public List<String> getComponentKeys() {
        List<String> componentKeys = new ArrayList<>();
        for (UpdateComp updateComp : components) {
            componentKeys.add(updateComp.name);
        }
        return componentKeys;
    }

    /**
     * The given list is stored by reference, so later edits by the caller show up in the request.
     */
    public void setComponents(@NonNull List<UpdateComp> components) {
        this.components = components;
    }

    public void setVirtualVersions(@NonNull Map<String, String> virtualVersions) {
        this.virtualVersions = virtualVersions;
    }

    @NonNull
    public List<UpdateComp> getComponents() {
        return components;
    }

    @NonNull
    public Map<String, String> getVirtualVersions() {
        return virtualVersions;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FetchReq{");
        sb.append("components=").append(components);
        sb.append(", virtualVersions=").append(virtualVersions);
        sb.append('}');
        return sb.toString();
    }
}
