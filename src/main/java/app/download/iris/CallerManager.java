/*
 * Contract for the object that makes download callers from requests and later looks them up,
 * resumes, reprioritises or removes them by id string; IrisDownloadService forwards its calls
 * here.
 */
package app.download.iris;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;

public interface CallerManager<Request, Response> {

    @Nullable
    IrisCaller<Response> newCaller(@NonNull Request request);

    @Nullable
    CallerInfo getInfo(@NonNull String id);

    boolean resume(@NonNull String id, @Nullable DownloadCallback<Response> downloadCallback);

    boolean updatePriority(@NonNull String id, int priority);

    void remove(@NonNull String id);
}
