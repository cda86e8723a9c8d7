package com.valdanor.pinduoduo.upgrade.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;
import com.valdanor.pinduoduo.common_upgrade.upgrade.bean.BaseUpgradeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download.iris.CallerInfo;
import app.download.iris.CallerManager;
import app.download.iris.DownloadRequest;
import app.download.iris.DownloadResponse;
import app.download.iris.IrisCaller;
import app.download.iris.IrisDownloadService;

/**
 * How the upgrade flow downloads its package through the iris service: an earlier download of
 * the same version is reused, a newer version replaces it, and only a complete file is offered
 * for install.
 */
@RunWith(RobolectricTestRunner.class)
public class IrisDownloadCheckerTest {

    /**
     * Keeps callers in memory the way the downloader's caller manager does.
     */
    static final class MemoryCallerManager implements CallerManager<DownloadRequest, DownloadResponse> {
        /**
         * Each call the checker makes is recorded so the tests can assert which path it took.
         */
        final Map<String, CallerInfo> infos = new HashMap<>();
        final List<DownloadRequest> started = new ArrayList<>();
        final List<String> removed = new ArrayList<>();
        final List<String> resumed = new ArrayList<>();

        @Override
        public IrisCaller<DownloadResponse> newCaller(@NonNull DownloadRequest request) {
            return new IrisCaller<DownloadResponse>() {
                @NonNull
                @Override
                public String start(@Nullable DownloadCallback<DownloadResponse> callback) {
                    started.add(request);
                    // Every fresh download gets this id, which the tests expect to reach
                    // onDownloadStart.
                    return "new-id";
                }

                @Override
                public CallerInfo getInfo() {
                    return null;
                }
            };
        }

        @Override
        public CallerInfo getInfo(@NonNull String id) {
            return infos.get(id);
        }

        @Override
        public boolean resume(@NonNull String id, @Nullable DownloadCallback<DownloadResponse> callback) {
            resumed.add(id);
            // Resuming succeeds only for an id the manager holds.
            return infos.containsKey(id);
        }

        @Override
        public boolean updatePriority(@NonNull String id, int priority) {
            return false;
        }

        @Override
        public void remove(@NonNull String id) {
            removed.add(id);
            // Removal is recorded and forgets the record, so a later getInfo for the id returns
            // null.
            infos.remove(id);
        }
    }

    /**
     * An upgrade task whose earlier download is "old-id"; newVersion says how it compares.
     */
    static final class Task implements UpgradeTask {
        final BaseUpgradeInfo info = new BaseUpgradeInfo();
        final boolean newVersion;
        CallerInfo completed;
        String startedId;

        Task(boolean newVersion) {
            this.newVersion = newVersion;
            // The same URL that info() writes into the earlier record, so the old download is for
            // this address.
            info.url = "https://dl.example/app-2.apk";
            info.version = "2.0";
            info.buildNo = 200;
        }

        @Override
        public BaseUpgradeInfo getUpgradeInfo() {
            return info;
        }

        @Override
        public String getIrisTaskId() {
            // The id under which each test stores the earlier download's record.
            return "old-id";
        }

        @Override
        public boolean isDownloading() {
            return false;
        }

        @Override
        public boolean isNewVersion(CallerInfo callerInfo) {
            // The comparison answer comes from the constructor; the record passed in is not looked
            // at.
            return newVersion;
        }

        @Override
        public DownloadCallback<DownloadResponse> getDownloadCallback() {
            return null;
        }

        @Override
        public void onDownloadCompleted(CallerInfo callerInfo) {
            completed = callerInfo;
        }

        @Override
        public void onDownloadStart(String downloadId) {
            startedId = downloadId;
        }

        @Override
        public void reportDownloadFail(Exception e) {
        }
    }

    private MemoryCallerManager manager;
    private IrisDownloadChecker checker;
    private File apk;

    /**
     * Builds the earlier download's record for "old-id". totalBytes is the file's length when
     * called: 4 after setUp, 0 once the file is deleted.
     */
    private CallerInfo info(int status, File file) {
        CallerInfo.Builder builder = new CallerInfo.Builder();
        builder.id = "old-id";
        builder.url = "https://dl.example/app-2.apk";
        builder.filePath = file.getAbsolutePath();
        builder.status = status;
        builder.totalBytes = file.length();
        return new CallerInfo(builder);
    }

    @Before
    public void setUp() throws IOException {
        manager = new MemoryCallerManager();
        // The download service's caller manager is replaced for the test. tearDown sets it back to
        // null so no other test sees this one.
        IrisDownloadService.getInstance().callerManager = manager;
        checker = new IrisDownloadChecker(RuntimeEnvironment.getApplication());
        apk = File.createTempFile("upgrade", ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Four bytes, so a complete record's totalBytes is 4.
            out.write(new byte[]{1, 2, 3, 4});
        }
    }

    @After
    public void tearDown() {
        IrisDownloadService.getInstance().callerManager = null;
        apk.delete();
    }

    @Test
    public void downloadOfTheSameVersionIsReusedAndANewerOneReplacesIt() {
        manager.infos.put("old-id", info(IrisDownloadChecker.STATUS_COMPLETE, apk));
        Task same = new Task(false);
        checker.downloadFile(same);
        assertNotNull(same.completed);
        // The finished file of the same version is handed to onDownloadCompleted and no new
        // download starts.
        assertTrue(manager.started.isEmpty());

        Task newer = new Task(true);
        checker.downloadFile(newer);
        // The outdated record is removed before the new download starts under "new-id".
        assertEquals("old-id", manager.removed.get(0));
        assertEquals("https://dl.example/app-2.apk", manager.started.get(0).url);
        assertEquals("new-id", newer.startedId);
    }

    @Test
    public void unfinishedDownloadOfTheSameVersionIsResumed() {
        // Status 4 is treated as unfinished, so the checker resumes "old-id" instead of starting
        // again.
        manager.infos.put("old-id", info(4, apk));
        Task same = new Task(false);
        checker.downloadFile(same);
        assertEquals("old-id", manager.resumed.get(0));
        assertTrue(manager.started.isEmpty());
    }

    @Test
    public void onlyACompleteFileIsReadyForInstall() {
        manager.infos.put("old-id", info(IrisDownloadChecker.STATUS_COMPLETE, apk));
        IrisDownloadTypes.TaskInfo2 ready = checker.readyForInstall("old-id");
        assertNotNull(ready);
        // TaskInfo2 carries the file path in url and the size in time; here 4 bytes.
        assertEquals(apk.getAbsolutePath(), ready.url);
        assertEquals(4, ready.time);

        apk.delete();
        // A record marked complete whose file is gone is not offered for install.
        assertNull(checker.readyForInstall("old-id"));
        // The record now has status 4 and totalBytes 0, and is not offered either.
        manager.infos.put("old-id", info(4, apk));
        assertNull(checker.readyForInstall("old-id"));
    }
}
