/*
 * Posts the body as UTF-8 JSON and sends the handler a message with what 2 when no reply bytes
 * came back, or what 1 with result holding the decoded reply. There is no try block, so exceptions
 * propagate to the caller of execute.
 */
package com.prirara.ad.sdk.net2;

import android.os.Message;

import java.nio.charset.StandardCharsets;

public class JsonPostRequest extends BaseRequest {

    private final String tag = "f";


    @Override
    public void execute() {
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Accept", "application/json");
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        byte[] responseBytes = HttpUtil.postBytes(url, data, headers);
        // 如果失败
        if (responseBytes == null) {
            // 报错
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = this;
            handler.sendMessage(msg);
        } else {
            // 如果成功
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = this;
            // An empty but non-null reply becomes the result "success".
            if (responseBytes.length == 0) {
                result = "success";
            } else {
                result = new String(responseBytes, StandardCharsets.UTF_8);
            }
            handler.sendMessage(msg);
        }
    }
}
