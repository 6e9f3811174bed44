/*
 * Posts through HttpUtil with the request's extra data and copies the response body, status, error
 * code, headers and url onto this request. It then sends the handler a message with what 2 when
 * the body is null or empty, or 1 otherwise, with obj set to this request. Any non-empty body
 * counts as success, whatever the status code.
 */
package com.prirara.ad.sdk.net2;

import android.os.Message;
import android.text.TextUtils;

public class HttpRequest extends BaseRequest {

    private final String tag = "e";

    /**
     * Builds a one-line summary and prints empty text for null string fields. For example, status
     * 404, error code 0 and a null message give "httpStatusCode=404, errorCode=0, errorMessage=,
     * ...".
     */
    private String describeResponse(HttpUtil.Response response) {
        if (response == null) {
            return "httpStatusCode=-1, errorCode=-1, errorMessage=unknown, responseHeader=, requestUrl="; // 默认值确保非 null
        }
        StringBuilder sb = new StringBuilder();
        sb.append("httpStatusCode=").append(response.statusCode).append(", ");
        sb.append("errorCode=").append(response.errorCode).append(", ");
        sb.append("errorMessage=").append(response.errorMessage != null ? response.errorMessage : "").append(", ");
        sb.append("responseHeader=").append(response.responseHeader != null ? response.responseHeader : "");
        sb.append(", requestUrl=").append(response.requestUrl != null ? response.requestUrl : "");
        return sb.toString();
    }

    @Override
    public void execute() {
        HttpUtil.Response response = HttpUtil.post(url,body,headers,extra);

        // 赋值字段
        result = response.body;
        statusCode = response.statusCode;
        errorCode = response.errorCode;
        responseHeader = response.responseHeader;
        requestUrl = response.requestUrl;
        description = describeResponse(response);


        if (TextUtils.isEmpty(response.body)) {
            // 报错
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = this;
            handler.sendMessage(msg);
            return;
        }
        // 如果成功
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = this;
        handler.sendMessage(msg);
    }
}
