/*
 * Sends the body as an encrypted JSON POST and reports to the handler with a message: what is 1 on
 * success or 2 on failure, and obj is this request. The device OS version and model are passed to
 * both encrypt and decrypt.
 */
package com.prirara.ad.sdk.net2;

import android.os.Message;

import com.prirara.ad.sdk.util.CryptoUtil;
import com.prirara.ad.sdk.util.DeviceUtils;

public class EncryptedPostRequest extends BaseRequest {

    private final String tag = "g";

    @Override
    public void execute() {
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Accept", "application/json");
        try {
            byte[] encryptedBody = CryptoUtil.encrypt(body,
                    DeviceUtils.getDeviceInfo().getOsVersion(),
                    DeviceUtils.getDeviceInfo().getModel());
            byte[] responseBytes = HttpUtil.postBytes(url, encryptedBody, headers);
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

                // An empty but non-null reply counts as success, with result set to "success".
                // Result is filled in before sendMessage, so the receiver can read it from
                // msg.obj.
                if (responseBytes.length == 0) {
                    result = "success";
                } else {
                    result = CryptoUtil.decrypt(responseBytes,
                            DeviceUtils.getDeviceInfo().getOsVersion(),
                            DeviceUtils.getDeviceInfo().getModel());
                }
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // 加密、请求或解密失败，返回错误
            Message msg = handler.obtainMessage();
            // If decrypt throws, the success message prepared above is never sent, and this
            // failure message goes out instead.
            msg.what = 2;
            msg.obj = this;
            handler.sendMessage(msg);
        }
    }
}
