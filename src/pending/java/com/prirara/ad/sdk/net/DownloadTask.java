/*
 * Downloads one URL into a cache file on a shared background thread, resuming from the bytes
 * already on disk and reporting progress, completion and errors to a listener on the main thread.
 * start() looks up or creates a database record for the URL, then queues work that either reuses a
 * finished file or calls downloadFile with a Range header. pause() only changes the state field,
 * which the copy loop checks after each buffer, so the partial file is left for the next start().
 * The main-thread handler marks the record finished (status 1) and saves it before calling the
 * listener's onResult.
 */
package com.prirara.ad.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.prirara.ad.sdk.db.AdDatabase;
import com.prirara.ad.sdk.core.http.RequestListener2;
import com.prirara.ad.sdk.core.model.AdDownload;
import com.prirara.ad.sdk.util.CacheFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTask {
    public static final int MSG_PRE_LOAD = 0;
    public static final int MSG_RESULT = 1;
    public static final int MSG_ERROR = 2;
    public static final int MSG_PROGRESS = 3;
    private int progress;

    /**
     * Static, so every DownloadTask shares one worker thread and downloads run one at a time in
     * submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private String url;
    private RequestListener2 listener;
    private Context context;
    private DownloadState state = DownloadState.IDLE;
    private String savePath;
    private AdDownload downloadRecord;

    private long totalLength;
    private long downloadedBytes;

    public enum DownloadState {
        IDLE, DOWNLOADING, PAUSE, SUCCESS, ERROR
    }

    /**
     * Delivers listener callbacks on the main thread; any message is ignored when the listener is
     * null.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener == null) {
                return;
            }
            if (msg.what == MSG_PRE_LOAD) {
                listener.onPreLoad();
            } else if (msg.what == MSG_RESULT) {
                // Status 1 marks the download complete; a later start() skips the network when it
                // sees this status and getCachedPath still returns a path.
                downloadRecord.setStatus(1);
                AdDatabase.getInstance().saveDownload(downloadRecord);
                listener.onResult(savePath);
            }  else if (msg.what == MSG_ERROR) {
                listener.onError("");
            }  else if (msg.what == MSG_PROGRESS) {
                // Reads the progress field when the message is handled, so it shows the latest
                // value rather than the value at send time.
                listener.onProgress(progress);
            }
        }
    };

    public DownloadTask(Context context, String url, RequestListener2 listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    /**
     * Only a running download can be paused; the copy loop in downloadFile sees the change after
     * its next buffer write and returns early.
     */
    public void pause() {
        if (state == DownloadState.DOWNLOADING) {
            state = DownloadState.PAUSE;
        }
    }


    /**
     * Returns savePath after a completed copy, and an empty string on pause, on a non-2xx answer
     * or on any exception; the caller tells a pause from a failure by the state field.
     */
    private String downloadFile(String url, String savePath) {
        Log.e("aaaaaa", "download path = " + savePath);
        HttpURLConnection conn = null;
        try {
            URL fileUrl = new URL(url);
            conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // resume from the bytes already written
            conn.setRequestProperty("RANGE", "bytes=" + downloadedBytes + "-");
            int responseCode = conn.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                // A full 200 answer carries the whole body, so the file starts again from zero.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    downloadedBytes = 0;
                }
                 // With a 206 answer the content length covers only the rest, so the resumed bytes
                 // are added: 4096 bytes on disk plus a 6000-byte answer gives totalLength 10096
                 // and a starting progress of 40.
                 totalLength = conn.getContentLength() + downloadedBytes;
                progress = (int) (((double) downloadedBytes)/((double) totalLength)*100);
                InputStream in = conn.getInputStream();
                File saveFile = new File(savePath);

                FileOutputStream out = null;
                try {
                    // Append only when resuming a ranged answer; a full 200 answer rewrites the file.
                    out = new FileOutputStream(saveFile, downloadedBytes > 0); // append mode when resuming
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        downloadedBytes += len;
                        // Checked after the write, so the bytes just read stay in the file and
                        // match downloadedBytes for the next resume.
                        if (state == DownloadState.PAUSE) {
                            return "";
                        }
                        if (listener == null) {
                            continue;
                        }
                        int progressTemp = (int) ((((double) downloadedBytes)/((double) totalLength))*100);
                        // Progress is posted only in steps of at least ten points: from 40, the
                        // next message goes out once the computed value reaches 50.
                        if (progressTemp >= progress + 10) {
                            progress = progressTemp;
                            handler.sendEmptyMessage(MSG_PROGRESS);
                        }

                    }
                    out.flush();
                    return savePath;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }

            }
        }

        return "";
    }

    /**
     * Allowed from IDLE, ERROR or PAUSE; a task that is downloading or has succeeded refuses.
     * savePath is derived from the URL on each call.
     */
    public boolean start() {
        savePath = CacheFileUtils.getCachePath(url);
        if (state != DownloadState.IDLE && state != DownloadState.ERROR && state != DownloadState.PAUSE) {
            return false;
        }
        state = DownloadState.DOWNLOADING;

        // A record already in the database means this URL was seen before, so the partly or fully
        // written file is kept for resuming.
        downloadRecord = AdDatabase.getInstance().queryDownload(url);
        if (downloadRecord == null) {
            downloadRecord = new AdDownload();
            downloadRecord.setUrl(url);
            if (TextUtils.isEmpty(savePath)) {
                downloadRecord.setPath("");
            } else {
                downloadRecord.setPath(savePath);
            }

            AdDatabase.getInstance().saveDownload(downloadRecord);
            // Re-read after saving so the task holds the stored record; the file at savePath is
            // reset because no earlier download is on record.
            downloadRecord = AdDatabase.getInstance().queryDownload(url);
            CacheFileUtils.resetFile(savePath);
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Status 1 means an earlier download finished; if its cached file is gone, the
                // file is reset and fetched again from zero.
                if (downloadRecord.getStatus() == 1) {
                    String cachePath = CacheFileUtils.getCachedPath(savePath, "");
                    if (!TextUtils.isEmpty(cachePath)) {
                        handler.sendEmptyMessage(MSG_RESULT);
                        return;
                    } else {
                        // 重新下载同一个文件
                        downloadedBytes = 0;
                        CacheFileUtils.resetFile(savePath);
                    }
                } else {
                    // An unfinished record resumes from the length of the file already on disk.
                    downloadedBytes = CacheFileUtils.getFileLength(savePath);
                }


                String path = downloadFile(url, savePath);
                // streams are closed (also in case of an exception)
                if (!TextUtils.isEmpty(path)) {
                    state = DownloadState.SUCCESS;
                    handler.sendEmptyMessage(MSG_RESULT);
                } else if (state != DownloadState.PAUSE) {
                    state = DownloadState.ERROR;
                    handler.sendEmptyMessage(MSG_ERROR);
                }

            }
        });


		return false;
    }

}
