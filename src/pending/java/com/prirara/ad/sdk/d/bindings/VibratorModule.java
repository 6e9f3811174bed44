/*
 * Binds the script-side module name "Vibrator" to a proxy that creates LuaVibrator objects. The
 * proxy is given VibratorMapper through getEntityClass, so calls on a vibrator go through that
 * mapper, and each createValue call builds a new LuaVibrator from the call's arguments.
 */
package com.prirara.ad.sdk.d.bindings;

import com.prirara.ad.sdk.engine.binder.ModuleBinding;
import com.prirara.ad.sdk.engine.binder.ProxyBinding;
import com.prirara.ad.sdk.engine.lib.ModuleMapper;
import com.prirara.ad.sdk.engine.mappers.VibratorMapper;
import com.prirara.ad.sdk.engine.modules.LuaVibrator;
import com.prirara.ad.sdk.d.tree.ApiRequestBase;
import com.prirara.ad.sdk.d.tree.Cell;
import com.prirara.ad.sdk.d.tree.JsonValue;

public class VibratorModule extends ModuleBinding {

    public VibratorModule() {
        super("Vibrator");
    }

    @Override public JsonValue newNode(JsonValue env, JsonValue metaTable) {
        // getEntityClass is passed in here, so the mapper class returned below is the one the
        // proxy uses.
        return new ProxyBinding(env.checkRequestBase(), metaTable, getEntityClass()) {
            @Override public JsonValue createValue(ApiRequestBase requestBase, JsonValue metaTable, Cell args) {
                return new LuaVibrator(requestBase, metaTable, args);
            }
        };
    }

    @Override public Class<? extends ModuleMapper> getEntityClass() {
        return VibratorMapper.class;
    }
}
