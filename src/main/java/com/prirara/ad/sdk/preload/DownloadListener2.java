/*
 * Receives preload results, which PreloadManager delivers on the main thread.
 */
package com.prirara.ad.sdk.preload;

public interface DownloadListener2 {
	void onDownloaded(String url, String result);
	void onDownloadedWithSize(String url, String path, float width, float height, float length);
}
