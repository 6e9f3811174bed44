/*
 * Binds the script-side module name "System" to a LuaSystem object built from the environment's
 * request base and the given metatable.
 */
package com.prirara.ad.sdk.d.bindings;

import com.prirara.ad.sdk.engine.binder.ModuleBinding;
import com.prirara.ad.sdk.engine.lib.ModuleMapper;
import com.prirara.ad.sdk.engine.modules.LuaSystem;
import com.prirara.ad.sdk.d.tree.JsonValue;

public class SystemModule extends ModuleBinding {

    public SystemModule() {
        super("System");
    }

    @Override public JsonValue newNode(JsonValue env, JsonValue metaTable) {
        return new LuaSystem(env.checkRequestBase(), metaTable);
    }

    /**
     * Returns null, so no mapper class is attached; newNode builds the object directly.
     */
    @Override public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }
}
