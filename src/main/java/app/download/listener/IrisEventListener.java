package app.download.listener;

import download.listener.DownloadListener2;

/**
 * Marker type with no members; it only tags a DownloadListener.
 */
public interface IrisEventListener extends DownloadListener2 {
}
