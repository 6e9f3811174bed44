/*
 * Singleton that holds the ad request and report URLs chosen by configure() and sends HTTP calls
 * through HttpClient. sendAsync passes a RequestInfo through a single-thread executor to the
 * main-thread handler, which calls sendRequest; when no body is set, sendRequest turns the info's
 * map into a query-style body. requestGetFull fetches a URL, optionally storing it under a name,
 * maps the listener result to a ResultCallback and reports failures to StatsReporter. sendLogs
 * decodes stored log strings into a JSON array and posts it to the report URL.
 */
package com.prirara.ad.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prirara.ad.sdk.SdkConfig;
import com.prirara.ad.sdk.SdkConfig.Environment2;
import com.prirara.ad.sdk.core.http.HttpClient;
import com.prirara.ad.sdk.core.http.RequestListener2;
import com.prirara.ad.sdk.core.log.BidLogger;
import com.prirara.ad.sdk.core.log.StatsReporter;
import com.prirara.ad.sdk.util.StringCodec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetManager {
    private static NetManager instance;
    private String requestUrl;
    private String reportUrl;

    private String appId;
    private static String TAG = "NetManager";

    /**
     * Only hands tasks on to the main handler through SendTask; sendRequest itself runs on the
     * main thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetManager() {
    }

    /**
     * Returns a new empty map on each call, so requests from this class carry no extra headers;
     * RequestInfo's map is never sent as headers.
     */
    private Map<String, String> createHeaders() {
        Map<String, String> headers = new HashMap<>();
        return headers;
    }

    public static synchronized NetManager getInstance() {
        if (instance == null) {
            instance = new NetManager();
        }
        return instance;
    }

    final void sendRequest(RequestInfo info) {
        if (info == null) {
            return;
        }
        // without a body, the map entries are joined into a query-style body
        if (TextUtils.isEmpty(info.getBody())) {
            // Example: a map holding appid=5 and sdk=1 becomes the body "appid=5&sdk=1", in the
            // map's iteration order with keys and values joined as they are. A non-empty body set
            // by the caller is kept and the map is ignored.
            if (info.getHeaders() != null && info.getHeaders().size() > 0) {
                String body = null;
                Set<Map.Entry<String, String>> set = info.getHeaders().entrySet();
                for (Map.Entry<String, String> mapEntry : set) {
                    String key = mapEntry.getKey();
                    String value = mapEntry.getValue();
                    if (TextUtils.isEmpty(body)) {
                        body = key + "=" + value;
                    } else {
                        body += "&" + key + "=" + value;
                    }
                }
                info.setBody(body);
            }
        }

        HttpClient.send(info.getMethod(), info.getUrl(),
                info.getBody(), createHeaders(), info.getCallback());
    }

    // 配置接口地址
    public void configure(Environment2 env, String appId, boolean isSilence) {
        // Both test environments use the test URLs and any other value uses the production ones;
        // silent mode puts sdk=1 before appid, e.g. AD_URL?sdk=1&appid=42. Until this runs,
        // requestUrl and reportUrl are null.
        if (env == Environment2.ServerTest || env == Environment2.ServerTestLuaLocal) {
            reportUrl = SdkConfig.REPORT_URL_TEST;
            if (isSilence) {
                requestUrl = SdkConfig.AD_URL_TEST + "?sdk=1" + "&appid=" + appId;
            } else {
                requestUrl = SdkConfig.AD_URL_TEST + "?appid=" + appId;
            }
        } else {
            reportUrl = SdkConfig.REPORT_URL;
            if (isSilence) {
                requestUrl = SdkConfig.AD_URL  + "?sdk=1" + "&appid=" + appId;
            } else {
                requestUrl = SdkConfig.AD_URL  + "?appid=" + appId;
            }
        }
        this.appId = appId;
    }

    /**
     * Returns at once; the request is built and sent later on the main thread after passing
     * through the executor.
     */
    public void sendAsync(final RequestInfo info) {
        executor.execute(new SendTask(this, info));
    }

    public void requestGet(String url) {
        requestGetFull(url, null, null);
    }

    public void requestGetWithCallback(String url, final ResultCallback callback) {
        requestGetFull(url, null , callback);
    }

    public void requestGetTo(String url, String toStoreName) {
        requestGetFull(url, toStoreName, null);
    }

    /**
     * toStoreName is passed to HttpClient.requestToStore as the storage name; the plain GET
     * helpers pass null.
     */
    public void requestGetFull(String url, String toStoreName, final ResultCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                // An empty URL fails at once with a message from buildErrorMessage, with status
                // and error codes both -1.
                callback.onResult(false, buildErrorMessage(-1,
                        -1, "url is empty", "", ""));
            }
            return;
        }
        HttpClient.requestToStore(HttpClient.HttpMethod.GET, url, null,
                createHeaders(), toStoreName, new RequestListener2() {
                    @Override
                    public void onPreLoad() {

                    }

                    @Override
                    public void onResult(String result) {
                        if (callback != null) {
                            // Success means a non-empty result string; the error text is empty
                            // either way.
                            callback.onResult(!TextUtils.isEmpty(result), "");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Every failure is reported to StatsReporter with type 1, even when no
                        // callback is given.
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", "1");
                        map.put("detail", "requestSimpleUrl error, " + (error == null ? "" : error));
                        StatsReporter.getInstance().report(map);
                        if (callback != null) {
                            callback.onResult(false, error);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
    }

    /**
     * Builds one line such as "httpStatusCode=-1, errorCode=-1, errorMessage=url is empty,
     * responseHeader=, requestUrl="; null strings become empty.
     */
    private String buildErrorMessage(int responseCode, int errorCode,
                                     String errorMessage, String responseHeader, String requestUrl) {
        StringBuilder builder = new StringBuilder();
        builder.append("httpStatusCode=").append(responseCode);
        builder.append(", errorCode=").append(errorCode);
        builder.append(", errorMessage=").append(errorMessage == null ? "" : errorMessage);
        builder.append(", responseHeader=").append(responseHeader == null ? "" : responseHeader);
        builder.append(", requestUrl=").append(requestUrl == null ? "" : requestUrl);
        return builder.toString();
    }

    /**
     * The callback gets false with no request sent when the list is null or empty, or when no item
     * yields a JSON object.
     */
    public void sendLogs(List<String> contents, final BoolCallback callback) {
        if (contents == null || contents.size() == 0) {
            if (callback != null) {
                callback.onFinished(false);
            }
            return;
        }
        JSONArray array = new JSONArray();
        for (String item : contents) {
            try {
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
                // Each stored entry is decoded with StringCodec and parsed as one JSON object; an
                // entry that is empty, decodes to empty or fails to parse is skipped and only
                // logged.
                String decodeStr = StringCodec.decode(item);
                if (TextUtils.isEmpty(decodeStr)) {
                    continue;
                }
                BidLogger.log(TAG, "decodeStr=" + decodeStr);
                array.put(new JSONObject(decodeStr));
            } catch (Exception e) {
                BidLogger.log(TAG, "sendAdLog parse error:" + e.getMessage());
            }
        }
        if (array.length() == 0) {
            if (callback != null) {
                callback.onFinished(false);
            }
            return;
        }

        final String body = array.toString();

        Map<String, String> headers = createHeaders();
        HttpClient.request(HttpClient.HttpMethod.POST, reportUrl, body, headers, new RequestListener2() {
            @Override
            public void onPreLoad() {

            }

            @Override
            public void onResult(String result) {
                // Any non-empty response counts as a successful upload; its content is not
                // examined.
                if (!TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onFinished(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onFinished(false);
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onFinished(false);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Null until configure() has run.
     */
    public String getRequestUrl() {
        return requestUrl;
    }
}
