package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.fs.comp.VitaComp;
import com.valdanor.pinduoduo.arch.vita.inner.UpdateStatus;
import com.valdanor.pinduoduo.arch.vita.model.IVitaComponent;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.model.VitaUriFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the manager until a provider builds the real one: nothing is installed, fetched
 * or loaded, and every query answers empty.
 */
public class DummyVitaManager extends VitaManager {

    /**
     * Only the blacklist is kept, so ids added and removed here come back from getBlacklistComps.
     * The set is synchronized because no method locks around it.
     */
    private final Set<String> blacklist = Collections.synchronizedSet(new HashSet<>());

    public DummyVitaManager(@NonNull IVitaProvider vitaProvider) {
        super(vitaProvider);
    }

    @Nullable
    @Override
    public String getComponentDir(String compId) {
        // Always null, as no component is ever installed.
        return null;
    }

    @Nullable
    @Override
    public String[] getComponentFiles(String compId) {
        return null;
    }

    @Override
    public File getBaseDirectory() {
        // Always null; no directory is given.
        return null;
    }

    /**
     * Listeners are not kept, and none would ever be told of an update.
     */
    @Override
    public void addOnCompUpdateListener(OnCompUpdateListener listener) {
    }

    @Override
    public void removeOnCompUpdateListener(OnCompUpdateListener listener) {
    }

    @Override
    public void setOnLowStorageListener(long minRequiredBytesSize, OnLowStorageListener onLowStorageListener) {
    }

    @Override
    public void setOnLowStorageListener(OnLowStorageListener onLowStorageListener) {
    }

    @Override
    public void compFirstHitProcess(String compId, String subCompId, String hitPageTag) {
    }

    @Override
    public UpdateStatus getCompUpdatingStatus() {
        // No update runs, so null is returned.
        return null;
    }

    @Override
    public void init() {
    }

    @Override
    public void fetchLatestComps(@NonNull List<String> needComponents) {
    }

    @Override
    public void fetchLatestComps(@NonNull List<String> needComponents, IFetcherListener fetcherListener) {
    }

    @Override
    public void fetchLatestComps(@NonNull List<String> needComponents, IFetcherListener fetcherListener, boolean priority) {
    }

    @Override
    public void fetchLatestComps(@NonNull List<String> needComponents, String keyPointId, IFetcherListener fetcherListener,
                                 boolean priority) {
    }

    @Override
    public void fetchLatestComps(@NonNull List<String> needComponents, String keyPointId, IFetcherListener fetcherListener,
                                 boolean priority, boolean needCheckDir) {
    }

    @Override
    public void checkUpdateAtDelay() {
    }

    @Override
    public void checkUpdateAtDelay(long timeDelay) {
    }

    @NonNull
    @Override
    public VitaUriLoader.Builder uriLoadBuilder() {
        // A loader that finds nothing: a single load gives null, a batch load an empty map.
        return new VitaUriLoader.Builder() {
            @NonNull
            @Override
            public VitaUriLoader.Builder defaultDirectory(@NonNull String defaultDirectory) {
                return this;
            }

            @Nullable
            @Override
            public VitaUriFile load(@NonNull String uri) {
                return null;
            }

            @NonNull
            @Override
            public Map<String, VitaUriFile> load(@NonNull List<String> uris) {
                return new HashMap<>();
            }

            @Override
            public void load(@NonNull List<String> uris, @NonNull VitaUriLoader.Listener listener) {
                // The listener is called at once, on the caller's thread, with an empty map, so a
                // caller waiting on it is not left hanging.
                listener.onLoadResult(new HashMap<>());
            }
        };
    }

    @NonNull
    @Override
    public VitaFetchBuilder fetchBuilder() {
        return new VitaFetchBuilder();
    }

    @NonNull
    @Override
    public Set<String> getBlacklistComps() {
        // A copy, so callers can iterate it without the set's lock, and their changes do not reach
        // the blacklist.
        return new HashSet<>(blacklist);
    }

    @Override
    public void addBlacklistComps(String... compIds) {
        // Adding an id twice keeps one entry.
        Collections.addAll(blacklist, compIds);
    }

    @Override
    public void removeBlacklistComps(String... compIds) {
        for (String compId : compIds) {
            // An id that is not listed is ignored.
            blacklist.remove(compId);
        }
    }

    @Override
    public List<LocalComponentInfo> getAllLocalCompInfo() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public void initFakeComps(List<LocalComponentInfo> fakeComponents) {
    }

    @Nullable
    @Override
    public List<IVitaComponent> getBackupCompList() {
        // Marked nullable, but this one always returns an empty list.
        return new ArrayList<>();
    }

    @Override
    public void addOnInnerCompUpdateListener(OnInnerCompUpdateListener listener) {
    }

    @Override
    public void removeOnInnerCompUpdateListener(OnInnerCompUpdateListener listener) {
    }

    @Nullable
    @Override
    public VitaComp loadCompSync(@NonNull String compId) {
        return null;
    }

    @Nullable
    @Override
    public String loadResourcePath(IVitaComponent component, String resourceName) {
        return null;
    }

    @Nullable
    @Override
    public String loadResourcePath(String compId, String resourceName) {
        return null;
    }

    /**
     * The listener is never called, whether once is true or false.
     */
    @Override
    public void addOnVitaInitListener(@NonNull OnVitaInitListener onVitaInitListener, boolean once) {
    }
}
