/*
 * Marker interface over the engine's DownloadListener that declares no methods of its own.
 */
package app.download.listener;

import download.listener.DownloadListener;

public interface IrisEventListener extends DownloadListener {
}
