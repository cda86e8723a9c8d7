/*
 * Handle for one download: start takes an optional callback and returns a string, and getInfo may
 * return null.
 */
package app.download.iris;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;

public interface IrisCaller<Response> {

    @NonNull
    String start(@Nullable DownloadCallback<Response> downloadCallback);

    @Nullable
    CallerInfo getInfo();
}
