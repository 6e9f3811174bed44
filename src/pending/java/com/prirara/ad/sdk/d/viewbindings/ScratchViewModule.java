/*
 * Binds the script-side module name "ScratchView" to a view binding that creates LiLuaScratchView
 * objects. The binding is given LiLuaScratchMapper through getEntityClass, so the mask color
 * method on a scratch view goes through that mapper.
 */
package com.prirara.ad.sdk.d.viewbindings;

import com.prirara.ad.sdk.engine.binder.ModuleBinding;
import com.prirara.ad.sdk.engine.binder.ViewBinding;
import com.prirara.ad.sdk.engine.lib.ModuleMapper;
import com.prirara.ad.sdk.d.luamappers.LiLuaScratchMapper;
import com.prirara.ad.sdk.d.tree.ApiRequestBase;
import com.prirara.ad.sdk.d.tree.Cell;
import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.engine.ui.UserdataView;
import com.prirara.ad.sdk.lua.view.LiLuaScratchView;

public class ScratchViewModule extends ModuleBinding {

    public ScratchViewModule() {
        super("ScratchView");
    }

    @Override public JsonValue newNode(JsonValue env, JsonValue metaTable) {
        // getEntityClass is passed in here, so the mapper class returned below is the one the
        // binding uses for method calls.
        return new ViewBinding(env.checkRequestBase(), metaTable, getEntityClass()) {
            @Override public UserdataView createView(ApiRequestBase requestBase, JsonValue metaTable, Cell args) {
                return new LiLuaScratchView(requestBase, metaTable, args);
            }
        };
    }

    @Override public Class<? extends ModuleMapper> getEntityClass() {
        return LiLuaScratchMapper.class;
    }
}
