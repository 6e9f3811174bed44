/*
 * Exposes media player controls to scripts by mapping script method names onto MediaPlayerState
 * calls. getMethodNames appends this mapper's names after the parent's, and invoke subtracts the
 * parent's name count from the incoming index to pick a handler by position, passing any other
 * index to the parent. Each handler returns JsonValue.NIL when the state is null; setters and
 * controls otherwise return the mapper for chaining, and getters wrap the state's value.
 */
package com.prirara.ad.sdk.d.luamappers;

import android.text.TextUtils;

import com.prirara.ad.sdk.engine.annotations.ApiRevision;
import com.prirara.ad.sdk.engine.mapping.LuaMethodMapper;
import com.prirara.ad.sdk.engine.state.MediaPlayerState;
import com.prirara.ad.sdk.d.tree.Cell;
import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.engine.util.HeaderUtils;

import java.util.List;

@ApiRevision(revisions = "20190819")
public class LiLuaMediaPlayerMapper<U extends MediaPlayerState>
        extends LuaMethodMapper<U> {

    private static final String MAPPER_NAME = "LiLuaMediaPlayerMethodMapper";

    /**
     * The order here must match the case numbers in invoke: position 0 is handled by case 0,
     * position 2 by case 2, and so on, whatever the Java method is called.
     */
    private static final String[]   METHOD_NAMES = {
            "startPlay", "stopPlay",
            "pausePlay", "restartPlay",
            "source", "status",
            "voice", "destroy",
            "duration", "position",
    };

    public JsonValue startPlay(U ud, Cell args) {
        // A null argument list returns the mapper without touching the player; this check comes
        // before the null-state check.
        if (args == null) return this;
        if (ud == null) return JsonValue.NIL;
        // Reads script arguments by position: 2 is the URL, 3 an extra string (empty if missing)
        // and 4 a flag that enables the option only when it is exactly "1".
        String url = HeaderUtils.optString(args, 2);
        String extra = HeaderUtils.optString(args, 3);
        if (TextUtils.isEmpty(extra)) {
            extra = "";
        }
        String flag = HeaderUtils.optString(args, 4);
        boolean enabled = false;
        if (!TextUtils.isEmpty(flag) && flag.equals("1")) {
            enabled = true;
        }
        // An empty or missing URL skips play and still returns the mapper.
        if (!TextUtils.isEmpty(url)) {
            ud.play(url, extra, enabled);
        }
        return this;
    }

    public JsonValue stopPlay(U ud, Cell args) {
        if (ud == null) return JsonValue.NIL;
        ud.stopPlay();
        return this;
    }

    public JsonValue pause(U ud, Cell args) {
        if (args == null) return this;
        if (ud == null) return JsonValue.NIL;
        ud.pausePlay();
        return this;
    }

    public JsonValue restart(U ud, Cell args) {
        if (args == null) return this;
        if (ud == null) return JsonValue.NIL;
        ud.restartPlay();
        return this;
    }

    public JsonValue getSource(U ud, Cell args) {
        if (ud == null) return JsonValue.NIL;
        String source = ud.getSource();
        return JsonValue.valueOfString(source);
    }

    public JsonValue getStatus(U ud, Cell args) {
        if (ud == null) return JsonValue.NIL;
        int status = ud.getStatus();
        return JsonValue.valueOfInt(status);
    }

    public JsonValue setVolume(U ud, Cell args) {
        if (args == null) return this;
        if (ud == null) return JsonValue.NIL;
        // Takes the number at position 2 and narrows it to float for the player.
        ud.setVolume(HeaderUtils.optNumber(args, 2).floatValue());
        return this;
    }

    public JsonValue destroy(U ud, Cell args) {
        if (ud == null) return JsonValue.NIL;
        ud.destroy();
        return this;
    }

    public JsonValue getDuration(U ud, Cell args) {
        if (ud == null) return JsonValue.NIL;
        long durationMs = ud.getDuration();
        // milliseconds to seconds
        double seconds = (double) (durationMs == 0 ? 0 : durationMs * 1.0 / 1000);
        // For example, 2500 ms becomes 2.5 seconds.
        return JsonValue.valueOfDouble(seconds);
    }

    public JsonValue getPosition(U ud, Cell args) {
        if (ud == null) return JsonValue.NIL;
        long positionMs = ud.getPosition();
        // Same millisecond-to-second conversion as getDuration, so 1500 ms is returned as 1.5.
        return JsonValue.valueOfDouble(positionMs == 0 ? 0 : positionMs * 1.0 / 1000);
    }

    @Override public List<String> getMethodNames() {
        return mergeMethodNames(MAPPER_NAME, super.getMethodNames(), METHOD_NAMES);
    }

    @Override public Cell invoke(int index, U ud, Cell args) {
        // index relative to the methods declared by this mapper
        int offset = index - super.getMethodNames().size();
        // For example, if the parent exposes 12 names, index 14 gives offset 2 and calls pause;
        // index 5 gives offset -7 and matches no case.
        switch (offset) {
            case 0:
                return startPlay(ud, args);
            case 1:
                return stopPlay(ud, args);
            case 2:
                return pause(ud, args);
            case 3:
                return restart(ud, args);
            case 4:
                return getSource(ud, args);
            case 5:
                return getStatus(ud, args);
            case 6:
                return setVolume(ud, args);
            case 7:
                return destroy(ud, args);
            case 8:
                return getDuration(ud, args);
            case 9:
                return getPosition(ud, args);
        }
        // Offsets outside 0 to 9, including negative ones for the parent's own methods, are
        // handled by the parent.
        return super.invoke(index, ud, args);
    }
}
