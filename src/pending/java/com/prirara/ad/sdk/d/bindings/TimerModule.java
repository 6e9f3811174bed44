/*
 * Binds the script-side module name "Timer" to a proxy that creates LuaTimer objects. The proxy is
 * given TimerMapper through getEntityClass, so calls on a timer go through that mapper, and each
 * createValue call builds a new LuaTimer from the call's arguments.
 */
package com.prirara.ad.sdk.d.bindings;

import com.prirara.ad.sdk.engine.binder.ModuleBinding;
import com.prirara.ad.sdk.engine.binder.ProxyBinding;
import com.prirara.ad.sdk.engine.lib.ModuleMapper;
import com.prirara.ad.sdk.engine.mappers.TimerMapper;
import com.prirara.ad.sdk.engine.modules.LuaTimer;
import com.prirara.ad.sdk.d.tree.ApiRequestBase;
import com.prirara.ad.sdk.d.tree.Cell;
import com.prirara.ad.sdk.d.tree.JsonValue;

public class TimerModule extends ModuleBinding {

    public TimerModule() {
        super("Timer");
    }

    @Override public JsonValue newNode(JsonValue env, JsonValue metaTable) {
        // getEntityClass is passed in here, so the mapper class returned below is the one the
        // proxy uses.
        return new ProxyBinding(env.checkRequestBase(), metaTable, getEntityClass()) {
            @Override public JsonValue createValue(ApiRequestBase requestBase, JsonValue metaTable, Cell args) {
                return new LuaTimer(requestBase, metaTable, args);
            }
        };
    }

    @Override public Class<? extends ModuleMapper> getEntityClass() {
        return TimerMapper.class;
    }
}
