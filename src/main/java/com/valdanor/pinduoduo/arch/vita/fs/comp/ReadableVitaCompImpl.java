/*
 * Gives read access to an installed component and tracks which files the caller was handed. Paths
 * resolve against the component directory, which is the file manager's component root plus the
 * dirName from LocalComponentInfo. The file list comes from the Md5Checker given to setMd5Checker,
 * so until it is set every file lookup fails the listing check. getFile and getRootDir record
 * handed-out paths in readFiles. release notifies listeners, marks the object released and calls
 * componentManager.unlockRead once. finalize alerts listeners when an unreleased instance is
 * collected. The file and version accessors and release share the instance lock; after release
 * they report an error and return defaults.
 */
package com.valdanor.pinduoduo.arch.vita.fs.comp;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IFileSeparatePatch;
import com.valdanor.pinduoduo.arch.vita.IFileSeparatePatchManager;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.fs.ComponentManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.vita.comp.read.CompDirChecker;
import com.valdanor.pinduoduo.vita.patch.inner.Md5Checker;

import app.util.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReadableVitaCompImpl implements ReadableVitaComp {

    /**
     * Plain ArrayList; release and finalize iterate copies, so a callback may add or remove
     * listeners without disturbing the loop.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private final ComponentManager componentManager;
    @NonNull
    private final LocalComponentInfo localComponentInfo;
    private static final String TAG = "Vita.ReadableVitaCompImpl";
    @NonNull
    private final List<String> compFiles = Collections.synchronizedList(new ArrayList<>());
    @NonNull
    private final Set<String> readFiles = Collections.synchronizedSet(new HashSet<>());
    /**
     * Uptime at construction; CompReadMonitor subtracts it from the uptime at release to get
     * lifeTime.
     */
    private final long timeOfBirth = SystemClock.uptimeMillis();

    @NonNull
    private final IFileSeparatePatchManager fileSeparatePatchManager;

    /**
     * Volatile so that the unsynchronized isReleased sees a release made under the lock by another
     * thread.
     */
    private volatile boolean isReleased = false;

    private @Nullable
    Md5Checker md5Checker;

    public ReadableVitaCompImpl(
            @NonNull ComponentManager componentManager,
            @NonNull LocalComponentInfo localComponentInfo
    ) {
        this.localComponentInfo = localComponentInfo;
        this.componentManager = componentManager;
        this.fileSeparatePatchManager = VitaContext.getFileSeparatePatchManager();
    }

    /**
     * The path gets a trailing slash before matching, so "img" matches "img/a.png" but not
     * "img2/b.png".
     */
    private List<String> getDescendantFiles(@NonNull String path) {
        if (!path.endsWith("/")) {
            path = StringHelper.concatTwo(path, "/");
        }
        List<String> files = new ArrayList<>();
        for (String file : listFiles()) {
            if (file.startsWith(path)) {
                files.add(file);
            }
        }
        return files;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void finalize() throws Throwable {
        // Runs only for instances never released; each listener gets unReleaseWhenFinalize, called
        // on a snapshot of the list.
        if (!isReleased()) {
            Logger.e(TAG, "detect compKey: %s unRelease when finalize", getCompId());
            for (ReadableVitaComp.Listener listener : new ArrayList<>(listeners)) {
                listener.unReleaseWhenFinalize(this);
            }
        }
        super.finalize();
    }

    @Override
    public @NonNull
    String getCompId() {
        return localComponentInfo.uniqueName;
    }

    @Override
    public long getCompSize() {
        long compSize = 0;
        // Reads the field once so the null check and the loop use the same checker even if
        // setMd5Checker runs meanwhile; with no checker the size is 0.
        final Md5Checker md5Checker = this.md5Checker;
        if (md5Checker != null && md5Checker.md5PackMap != null) {
            for (Md5Checker.Md5Pack pack : md5Checker.md5PackMap.values()) {
                compSize += pack.length;

            }
        }
        return compSize;
    }

    @Override
    public @NonNull
    File getDir() {
        // Built on each call from the file manager's component root and dirName.
        File compDir = VitaContext.getVitaFileManager().getComponentDir();
        return new File(compDir, getDirName());
    }

    @Override
    public @NonNull
    String getDirName() {
        return localComponentInfo.dirName;
    }

    @Override
    public synchronized @Nullable
    File getFile(@NonNull String path) {
        if (isReleased()) {
            VitaContext.getErrorReporter().onCaughtThrowable(new RuntimeException("can not invoke getFile() after released"));
            return null;
        }

        // All leading slashes are stripped, so "//a.js" becomes "a.js".
        while (path.startsWith("/")) {
            path = path.substring(1);
        }

        // Only whole ".." segments are refused, so "a..b.js" passes while "a/../b" and "a/.." do
        // not.
        if (path.startsWith("../")
                || path.contains("/../")
                || path.equals("..")
                || path.endsWith("/..")
                || path.isEmpty()
        ) {
            HashMap<String, String> tags = new HashMap<>();
            tags.put("path", path);
            VitaContext.getErrorReporter().onCompUnexpected("invalidPath", getCompId(), tags);
            return null;
        }
        File file = new File(getDir(), path);
        if (!file.exists()) {

            Logger.w(TAG, "compId: %s, path: %s not exist", getCompId(), path);
            return null;
        }

        // the component root itself must not be handed out
        if (CommandCommands.pathEquals(file.getAbsolutePath(), getDir().getAbsolutePath())) {
            Logger.w(TAG, "compId: %s,  forbid get the root dir of path", getCompId(), path);
            return null;
        }
        if (file.isFile()) {

            // Membership in the md5 list decides: a file on disk without an entry is refused, and
            // so is any file before setMd5Checker.
            if (!listFiles().contains(path)) {

                VitaContext.getErrorReporter().onCompUnexpected("readNonExistFile", getCompId());
                return null;
            }
            // Only files that pass every check are recorded as read.
            readFiles.add(path);
            return file;
        } else if (file.isDirectory()) {
            // Handing out a directory counts every listed file under it as read.
            readFiles.addAll(getDescendantFiles(path));
            return file;
        }
        return null;
    }

    @NonNull
    @Override
    public File getFilesDir() {
        String compId = getCompId();
        // Components without a file-separate patch use the normal directory; each failure below
        // also falls back to it and reports fileSeparate.
        if (!fileSeparatePatchManager.isFileSeparatePatchCompId(compId))
            return getDir();

        IFileSeparatePatch fileSeparatePatch = fileSeparatePatchManager.getFileSeparatePatch(compId);
        if (fileSeparatePatch == null) {
            Logger.w(TAG, "compId: %s, file separate but patch is null", getCompId());
            VitaContext.getErrorReporter().onCompUnexpected("fileSeparate", getCompId());
            return getDir();
        }

        // The actual directory depends on the current version, which getVersion returns as "0.0.0"
        // once released.
        String actualDir = fileSeparatePatch.getCompActualDir(compId, getVersion());
        if (actualDir == null) {
            Logger.w(TAG, "compId: %s, file separate but actualDir is null", getCompId());
            VitaContext.getErrorReporter().onCompUnexpected("fileSeparate", getCompId());
            return getDir();
        }

        File actualDirFile = new File(actualDir);
        if (!actualDirFile.exists() || !(actualDirFile.isDirectory())) {
            Logger.w(TAG, "compId: %s, file separate but actualDir is not exist", getCompId());
            VitaContext.getErrorReporter().onCompUnexpected("fileSeparate", getCompId());
            return getDir();
        }

        return actualDirFile;
    }

    @Override
    public synchronized @Nullable
    InputStream getInputStream(@NonNull String path) {
        if (isReleased()) {
            VitaContext.getErrorReporter().onCaughtThrowable(new RuntimeException("can not invoke getInputStream() after released"));
            return null;
        }
        // getFile takes the same monitor, and Java locks are reentrant, so this nested call does
        // not block.
        File file = getFile(path);
        if (file == null) return null;
        if (file.isDirectory()) return null;

        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {

            VitaContext.getErrorReporter().onCaughtThrowable(e);
            return null;
        }
    }

    @Override
    public synchronized long getInstallTime() {

        if (isReleased()) {
            VitaContext.getErrorReporter().onCaughtThrowable(new RuntimeException("can not invoke getInstallTime() after released"));
            return 0;
        }

        return localComponentInfo.getInstallTime();
    }

    @Override
    public @NonNull
    String getMcmGroup() {
        return localComponentInfo.mcmGroupEnName;
    }

    @Override
    public @NonNull
    List<String> getReadFiles() {
        // Returns a copy, so callers can iterate while other threads keep adding paths.
        return new ArrayList<>(readFiles);
    }

    @Override
    public synchronized @Nullable
    File getRootDir() {
        if (isReleased()) {
            VitaContext.getErrorReporter().onCaughtThrowable(new RuntimeException("can not invoke getRootDir() after released"));
            return null;
        }
        File file = getDir();
        if (file.isDirectory()) {
            // Exposing the root counts every listed file as read; if the directory is missing,
            // nothing is recorded and null is returned.
            readFiles.addAll(listFiles());
            return file;
        }
        return null;
    }

    @Override
    public long getTimeOfBirth() {
        return timeOfBirth;
    }

    @Override
    public @NonNull
    String getType() {
        String type = localComponentInfo.type;
        return type == null ? "" : type;
    }

    @Override
    public synchronized @NonNull
    String getVersion() {
        if (isReleased()) {
            VitaContext.getErrorReporter().onCaughtThrowable(new RuntimeException("can not invoke getVersion() after released"));
            return "0.0.0";
        }
        return localComponentInfo.version;
    }

    @Override
    public boolean isReleased() {
        return isReleased;
    }

    @Override
    public synchronized @NonNull
    List<String> listFiles() {
        if (isReleased()) {
            VitaContext.getErrorReporter().onCaughtThrowable(new RuntimeException("can not invoke listFiles() after released"));
            return new ArrayList<>();
        }
        // Hands back a copy so callers cannot change the cache.
        if (!compFiles.isEmpty()) {
            return new ArrayList<>(compFiles);
        }
        final Md5Checker md5Checker = this.md5Checker;
        // Nothing is cached on this path, so a checker set later is picked up on the next call.
        if (md5Checker == null || md5Checker.md5PackMap == null) {
            return new ArrayList<>();
        }
        List<String> list = new ArrayList<>(md5Checker.md5PackMap.keySet());
        list.remove(getCompId() + ".manifest");

        compFiles.addAll(list);
        // The first build returns the local list rather than the cache, so no caller ever holds
        // the cached list itself.
        return list;
    }

    @Override
    public synchronized void release() {
        // A second release returns here, so listeners fire and unlockRead runs at most once per
        // instance.
        if (isReleased()) {
            return;
        }

        // Listeners run before the flag flips, so they can still call getVersion or listFiles and
        // get real values instead of the released defaults.
        for (ReadableVitaComp.Listener listener : new ArrayList<>(listeners)) {
            listener.onRelease(this);
        }

        isReleased = true;

        // The lock is released only after the listeners have run and the flag is set.
        componentManager.unlockRead("getReadableComponent");
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMd5Checker(@NonNull Md5Checker md5Checker) {
        // Not synchronized; listFiles and getCompSize copy the field to a local before use.
        this.md5Checker = md5Checker;
    }

    @Override
    public boolean isIndependentStore() {
        // Decided by CompDirChecker.existsOnDisk for this component.
        return CompDirChecker.existsOnDisk(this);
    }
}
