/*
 * Client interceptor whose intercept always returns null; install() sets the shared INSTANCE as
 * the given client's interceptor field, replacing whatever was there. What the client does with a
 * null Response is decided by Client.
 */
package com.prirara.ad.sdk.d.plugin;

import com.prirara.ad.sdk.core.net.Client;
import com.prirara.ad.sdk.core.net.JsonValue;
import com.prirara.ad.sdk.core.net.Request;
import com.prirara.ad.sdk.core.net.Response;

import java.io.IOException;

public class NullInterceptor implements Client.Interceptor {

    public static final NullInterceptor INSTANCE = new NullInterceptor();

    public static final void install(Client client) {
        client.interceptor = INSTANCE;
    }

    @Override
    public Response intercept(Request request, String url, JsonValue json) throws IOException {
        return null;
    }
}
