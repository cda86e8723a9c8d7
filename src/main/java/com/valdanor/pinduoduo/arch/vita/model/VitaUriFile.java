/*
 * Value object for a file path resolved through a component, optionally tagged with the owning
 * component's id, version and install time. The path-only constructor leaves those as null, null
 * and 0. The UriInfo constructor copies them and replaces a null absolutePath with an empty
 * string, so path is never null. Equality and hashing cover all four fields, so the same path from
 * two installs of a component is not equal.
 */
package com.valdanor.pinduoduo.arch.vita.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.database.uri.UriInfo;

import java.util.Objects;

public class VitaUriFile {
    /**
     * Stays 0 when the object is built from a path alone.
     */
    private long compInstallTime;
    @NonNull
    private final String path;
    @Nullable
    private String compId;
    @Nullable
    private String compVersion;

    public VitaUriFile(@NonNull String path) {
        this.path = path;
    }

    public VitaUriFile(@NonNull UriInfo uriInfo, long compInstallTime) {
        // Substituting "" for null keeps the path.equals call in equals from throwing.
        this.path = uriInfo.absolutePath == null ? "" : uriInfo.absolutePath;
        this.compId = uriInfo.compId;
        this.compVersion = uriInfo.version;
        this.compInstallTime = compInstallTime;
    }

    @Nullable
    public String getCompId() {
        return compId;
    }

    public long getCompInstallTime() {
        return compInstallTime;
    }

    @Nullable
    public String getCompVersion() {
        return compVersion;
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VitaUriFile that = (VitaUriFile) o;
        // For example, the same path and id with install times 100 and 200 are not equal.
        return compInstallTime == that.compInstallTime &&
                path.equals(that.path) &&
                Objects.equals(compId, that.compId) &&
                Objects.equals(compVersion, that.compVersion);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects hash alike.
        return Objects.hash(path, compId, compVersion, compInstallTime);
    }

    @Override
    public String toString() {
        return "VitaUriFile{" +
                "path='" + path + '\'' +
                ", compId='" + compId + '\'' +
                ", compVersion='" + compVersion + '\'' +
                ", compInstallTime=" + compInstallTime +
                '}';
    }
}
