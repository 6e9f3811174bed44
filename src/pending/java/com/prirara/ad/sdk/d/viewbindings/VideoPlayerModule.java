/*
 * Binds the script-side module name "VideoPlayer" to a view binding that creates
 * LiLuaMediaPlayerView objects. The binding is given LiLuaMediaPlayerMapper through
 * getEntityClass, so play, pause, volume and timing calls on the view go through that mapper.
 */
package com.prirara.ad.sdk.d.viewbindings;

import com.prirara.ad.sdk.engine.binder.ModuleBinding;
import com.prirara.ad.sdk.engine.binder.ViewBinding;
import com.prirara.ad.sdk.engine.lib.ModuleMapper;
import com.prirara.ad.sdk.d.luamappers.LiLuaMediaPlayerMapper;
import com.prirara.ad.sdk.d.tree.ApiRequestBase;
import com.prirara.ad.sdk.d.tree.Cell;
import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.engine.ui.UserdataView;
import com.prirara.ad.sdk.lua.view.LiLuaMediaPlayerView;

public class VideoPlayerModule extends ModuleBinding {

    public VideoPlayerModule() {
        super("VideoPlayer");
    }

    @Override public JsonValue newNode(JsonValue env, JsonValue metaTable) {
        // getEntityClass is passed in here, so the mapper class returned below is the one the
        // binding uses for method calls.
        return new ViewBinding(env.checkRequestBase(), metaTable, getEntityClass()) {
            @Override public UserdataView createView(ApiRequestBase requestBase, JsonValue metaTable, Cell args) {
                return new LiLuaMediaPlayerView(requestBase, metaTable, args);
            }
        };
    }

    @Override public Class<? extends ModuleMapper> getEntityClass() {
        return LiLuaMediaPlayerMapper.class;
    }
}
