/*
 * Process-wide entry point to downloading: getInstance returns one shared service, which forwards
 * each download call to a CallerManager it creates lazily from callerManagerClass.
 * callerManagerClass must be set before the first call, and that class needs an accessible
 * no-argument constructor for the reflective creation to work. When no manager can be had, each
 * forwarding method logs and returns null, false or nothing instead of throwing.
 */
package app.download.iris;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringHelper;

import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;
import com.valdanor.core.log.Logger;

public class IrisDownloadService {

    private static final String TAG = "IrisDownloadService";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile IrisDownloadService instance;
    /**
     * Set by the app before first use; getCallerManager reads it only while no manager exists yet.
     */
    public Class<? extends CallerManager<DownloadRequest, DownloadResponse>> callerManagerClass;
    public CallerManager<DownloadRequest, DownloadResponse> callerManager;

    /**
     * Checks without a lock first so later calls skip synchronisation, then checks again under the
     * class lock so two racing threads still create only one service.
     */
    @NonNull
    public static IrisDownloadService getInstance() {
        if (instance == null) {
            synchronized (IrisDownloadService.class) {
                if (instance == null) {
                    instance = new IrisDownloadService();
                }
            }
        }
        return instance;
    }

    /**
     * A manager that is already held, whether created here earlier or assigned to the public
     * field, is returned at once. Otherwise the class is instantiated under this object's lock,
     * with a second check so only one instance is made. If instantiation throws, the error is
     * logged and null is returned, and the next call tries again.
     */
    @Nullable
    public final CallerManager<DownloadRequest, DownloadResponse> getCallerManager() {
        if (this.callerManager != null) {
            return this.callerManager;
        }

        if (this.callerManagerClass != null) {
            synchronized (this) {
                if (this.callerManager != null) {
                    return this.callerManager;
                }

                if (this.callerManagerClass != null) {
                    try {
                        this.callerManager = this.callerManagerClass.newInstance();
                    } catch (Exception e) {
                        Logger.i(TAG, "reflect manager error：" + e.getMessage());
                    }
                }
            }
        } else {
            Logger.w(TAG, "callerManagerClass is null!");
        }

        return this.callerManager;
    }

    @Nullable
    public CallerInfo getCallerInfo(@NonNull final String id) {
        CallerManager<DownloadRequest, DownloadResponse> callerManager = this.getCallerManager();
        if (callerManager == null) {
            StringHelper.logInfo("CallerManager is null, get info failed. id:", id, TAG);
            return null;
        }

        return callerManager.getInfo(id);
    }

    @Nullable
    public IrisCaller<DownloadResponse> newCaller(@NonNull final DownloadRequest requestParams) {
        CallerManager<DownloadRequest, DownloadResponse> callerManager = this.getCallerManager();
        if (callerManager == null) {
            Logger.i(TAG, "newCaller failed. CallerManager is null.");
            return null;
        }

        return callerManager.newCaller(requestParams);
    }

    public void removeCaller(@NonNull final String id) {
        CallerManager<DownloadRequest, DownloadResponse> callerManager = getCallerManager();
        if (callerManager != null) {
            callerManager.remove(id);
        } else {
            StringHelper.logInfo("CallerManager is null, remove failed. id:", id, TAG);
        }
    }

    public boolean resume(
            @NonNull final String id, @Nullable DownloadCallback<DownloadResponse> downloadCallback) {
        CallerManager<DownloadRequest, DownloadResponse> callerManager = getCallerManager();
        if (callerManager == null) {
            Logger.i(TAG, "callerManager is null. resume failed.");
            return false;
        }
        return callerManager.resume(id, downloadCallback);
    }

    public boolean updatePriority(@NonNull final String id, int priority) {
        CallerManager<DownloadRequest, DownloadResponse> callerManager = getCallerManager();
        if (callerManager == null) {
            Logger.i(TAG, "CallerManager is null, updateIrisPriority failed. id:" + id + " priority:" + priority);
            return false;
        }
        return callerManager.updatePriority(id, priority);
    }
}
