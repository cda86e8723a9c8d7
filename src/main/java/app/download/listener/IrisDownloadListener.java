/*
 * Extends the download engine's listener and doubles as the app's completion and progress
 * callback. It adds hooks for registering the callback, status changes, resume offset and timeout.
 */
package app.download.listener;

import androidx.annotation.Nullable;

import downloader.DownloadListener;
import download.listener.DownloadTask;

import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;

import app.download.iris.DownloadResponse;

public interface IrisDownloadListener extends DownloadListener, DownloadCallback<DownloadResponse> {
    void setCallback(@Nullable DownloadCallback<DownloadResponse> callback);

    void onStatusChange(int status);

    void onResumed(long offset);

    void onTimeout(@Nullable DownloadTask task);
}
