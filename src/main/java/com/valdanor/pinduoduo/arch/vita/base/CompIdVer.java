/*
 * Pairs a component id with a version as a value object. Equality and hash code both use the two
 * fields, so instances work as map keys or set members. The fields are public and non-final, so
 * changing one after insertion breaks later lookups.
 */
package com.valdanor.pinduoduo.arch.vita.base;

import androidx.annotation.NonNull;

public class CompIdVer {
    @NonNull
    public String compId;
    @NonNull
    public String version;

    public CompIdVer(@NonNull String compId, @NonNull String version) {
        this.compId = compId;
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance is never equal to a CompIdVer.
        if (o == null || getClass() != o.getClass()) return false;

        CompIdVer compIdVer = (CompIdVer) o;

        if (!compId.equals(compIdVer.compId)) return false;
        return version.equals(compIdVer.version);
    }

    @NonNull
    public String getCompId() {
        return compId;
    }

    @NonNull
    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Combines both field hashes as 31 * hash(compId) + hash(version), which keeps it
        // consistent with equals.
        int result = compId.hashCode();
        result = 31 * result + version.hashCode();
        return result;
    }
}
