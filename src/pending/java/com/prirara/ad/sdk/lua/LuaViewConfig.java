/*
 * Prepares the LuaView runtime and creates views for ad scripts. createView wraps the caller's
 * listener so each new view first goes through setupView, which passes it two module objects and
 * the three helper classes paired with the names LiLuaUtils, LiLuaADUtils and LiLuaTimeUtils, then
 * turns on standard syntax. initLuaView hands the context and a fixed set of boolean flags to the
 * runtime's configuration.
 */
package com.prirara.ad.sdk.lua;

import android.content.Context;

import com.core.taobao.luaview.global.LuaView;
import com.core.taobao.luaview.global.d;
import com.prirara.ad.sdk.annotation.UnknownNullness;
import com.prirara.ad.sdk.d.viewbindings.ScratchViewModule;
import com.prirara.ad.sdk.d.viewbindings.VideoPlayerModule;

public class LuaViewConfig {

    private static void setupView(LuaView luaView) {
        luaView.a(createBaseLib());
        luaView.a(createExtLib());
        luaView.a("LiLuaUtils", (Object) LuaStorageUtils.class);
        luaView.a("LiLuaADUtils", (Object) AdLuaUtils.class);
        luaView.a("LiLuaTimeUtils", (Object) LuaTimeUtils.class);
        luaView.setUseStandardSyntax(true);
    }

    public static void initLuaView(Context context) {
        d.a(context);
        d.c(true);
        d.d(true);
        d.g(true);
        d.b(true);
        d.e(false);
        d.a(false);
    }

    private static ScratchViewModule createExtLib() {
        return new ScratchViewModule();
    }

    private static VideoPlayerModule createBaseLib() {
        return new VideoPlayerModule();
    }

    public static void createView(Context context, @UnknownNullness final LuaView.b onLuaViewReady) {
        LuaView.a(context, new LuaView.b() {
            @Override
            public void onCreated(final LuaView luaView) {
                // setupView runs before the caller's listener, so the caller receives a view that
                // already has the modules and helper classes applied.
                setupView(luaView);

                // The caller's listener may be null, in which case the view is still set up.
                if (onLuaViewReady != null) {
                    onLuaViewReady.onCreated(luaView);
                }
            }
        });
    }

}
