/*
 * Serves a component laid out in a fixed directory and limits lookups to files named in the
 * component's md5 checker. The constructor parses "<compId>.md5checker" from that directory once,
 * and listFiles turns its keys into the file list. getFile and getInputStream resolve relative
 * paths against the directory only when they pass the path checks and, for files, appear in that
 * list. release only sets a flag. After it, the guarded getters report an error and return null,
 * an empty list or "0.0.0".
 */
package com.valdanor.pinduoduo.arch.vita.fs.comp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.Md5CheckerReader;
import com.valdanor.pinduoduo.vita.patch.inner.Md5Checker;

import app.util.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DirVitaComp implements VitaComp {
    private static final String TAG = "Vita.DirVitaComp";
    @NonNull
    private final File dir;
    @NonNull
    private final String compId;
    @NonNull
    private final String version;
    /**
     * Set by release and never cleared; getInstallTime, getType and getCompId ignore it.
     */
    private boolean isReleased = false;
    private final long installTime;
    /**
     * Filled from the md5 checker on the first listFiles call that finds entries.
     */
    @NonNull
    private final List<String> compFiles = new ArrayList<>();
    @Nullable
    private final Md5Checker md5Checker;

    public DirVitaComp(@NonNull String compId, @NonNull String version, long installTime, @NonNull File dir) {
        this.dir = dir;
        this.compId = compId;
        this.version = version;
        this.installTime = installTime;
        // Parsed once; if parsing yields null, listFiles stays empty and every file lookup fails
        // the listing check.
        md5Checker = Md5CheckerReader.parseMd5Checker(new File(dir, StringHelper.concatTwo(compId, ".md5checker")).getAbsolutePath());
    }

    @Override
    public @NonNull
    String getCompId() {
        return compId;
    }

    @Override
    public @Nullable
    File getFile(@NonNull String path) {
        if (isReleased()) {
            VitaContext.getErrorReporter().onCaughtThrowable(new RuntimeException("can not invoke getFile() after released"));
            return null;
        }

        // Only one leading slash is stripped: "/a/b.js" becomes "a/b.js", while "//a" keeps a
        // slash and is rejected below.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        // Any ".." substring is refused, even in names like "a..b", as are the bare
        // current-directory forms and the empty path; each rejection is reported as invalidPath.
        if (path.contains("..")
                || path.equals(".")
                || path.equals("./")
                || path.startsWith("/")
                || path.isEmpty()
        ) {
            HashMap<String, String> tags = StringHelper.singletonMap("path", path);
            VitaContext.getErrorReporter().onCompUnexpected("invalidPath", getCompId(), tags);
            return null;
        }
        File file = new File(dir, path);
        if (!file.exists()) {

            Logger.w(TAG, "compId: %s, path: %s not exist", getCompId(), path);
            return null;
        }

        if (file.isFile()) {

            // A file on disk that the md5 list does not name is refused as readNonExistFile;
            // directories skip this check.
            if (!listFiles().contains(path)) {

                VitaContext.getErrorReporter().onCompUnexpected("readNonExistFile", getCompId());
                return null;
            }

            return file;
        } else if (file.isDirectory()) {
            return file;
        }
        return null;
    }

    @Override
    public @Nullable
    InputStream getInputStream(@NonNull String path) {
        if (isReleased()) {
            VitaContext.getErrorReporter().onCaughtThrowable(new RuntimeException("can not invoke getInputStream() after released"));
            return null;
        }
        File file = getFile(path);
        if (file == null) return null;
        // Directories resolve in getFile but are never opened as streams.
        if (file.isDirectory()) return null;

        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {

            VitaContext.getErrorReporter().onCaughtThrowable(e);
            return null;
        }
    }

    @Override
    public long getInstallTime() {

        return installTime;
    }

    @Override
    public @Nullable
    File getRootDir() {
        if (isReleased()) {
            VitaContext.getErrorReporter().onCaughtThrowable(new RuntimeException("can not invoke getRootDir() after released"));
            return null;
        }
        return dir;
    }

    @Override
    public @NonNull
    String getType() {
        return "";
    }

    @Override
    public @NonNull
    String getVersion() {
        if (isReleased()) {
            VitaContext.getErrorReporter().onCaughtThrowable(new RuntimeException("can not invoke getVersion() after released"));
            return "0.0.0";
        }
        return version;
    }

    @Override
    public boolean isReleased() {
        return isReleased;
    }

    @Override
    public @NonNull
    List<String> listFiles() {
        if (isReleased()) {
            VitaContext.getErrorReporter().onCaughtThrowable(new RuntimeException("can not invoke listFiles() after released"));
            return new ArrayList<>();
        }
        if (!compFiles.isEmpty()) {
            return new ArrayList<>(compFiles);
        }
        if (md5Checker == null || md5Checker.md5PackMap == null) {
            return new ArrayList<>();
        }

        // File names are the checker's keys minus the component manifest: compId "foo" with keys
        // {"foo.manifest", "a.js"} gives ["a.js"].
        List<String> list = new ArrayList<>(md5Checker.md5PackMap.keySet());
        list.remove(getCompId() + ".manifest");

        // If the list ends up empty, nothing is cached and the next call rebuilds it.
        compFiles.addAll(list);
        return compFiles;
    }

    @Override
    public void release() {
        isReleased = true;
    }
}
