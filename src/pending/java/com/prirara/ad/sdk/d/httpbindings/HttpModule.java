/*
 * Binds the script-side module name "Http" to a proxy that creates LuaHttp objects. The proxy is
 * given HttpMapper through getEntityClass, so calls on an Http object go through that mapper, and
 * each createValue call builds a new LuaHttp from the call's arguments.
 */
package com.prirara.ad.sdk.d.httpbindings;

import com.prirara.ad.sdk.engine.binder.ModuleBinding;
import com.prirara.ad.sdk.engine.binder.ProxyBinding;
import com.prirara.ad.sdk.engine.http.LuaHttp;
import com.prirara.ad.sdk.engine.httpmappers.HttpMapper;
import com.prirara.ad.sdk.engine.lib.ModuleMapper;
import com.prirara.ad.sdk.d.tree.ApiRequestBase;
import com.prirara.ad.sdk.d.tree.Cell;
import com.prirara.ad.sdk.d.tree.JsonValue;

public class HttpModule extends ModuleBinding {

    public HttpModule() {
        super("Http");
    }

    @Override public JsonValue newNode(JsonValue env, JsonValue metaTable) {
        // getEntityClass is passed in here, so the mapper class returned below is the one the
        // proxy uses.
        return new ProxyBinding(env.checkRequestBase(), metaTable, getEntityClass()) {
            @Override public JsonValue createValue(ApiRequestBase requestBase, JsonValue metaTable, Cell args) {
                return new LuaHttp(requestBase, metaTable, args);
            }
        };
    }

    @Override public Class<? extends ModuleMapper> getEntityClass() {
        return HttpMapper.class;
    }
}
