/* Stand-in for Aliyun number auth (not served here): a token result, read from the JSON the listener gets. */
package com.mobile.auth.gatewayauth.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public static TokenRet fromJson(String json) {
        JSONObject o = JSON.parseObject(json);
        TokenRet ret = new TokenRet();
        ret.code = o.getString("code");
        ret.msg = o.getString("msg");
        ret.token = o.getString("token");
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
