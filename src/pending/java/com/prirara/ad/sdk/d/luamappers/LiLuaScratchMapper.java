/*
 * Exposes a single script method, "maskColor", that both reads and writes the mask color of a
 * ScratchState. getMethodNames appends it after the parent's names, and invoke maps offset 0 past
 * the parent's count to dispatchMaskColor, which picks the setter or getter by argument count.
 * Colors are converted between the script form and the int form with ColorUtils in both
 * directions.
 */
package com.prirara.ad.sdk.d.luamappers;

import com.prirara.ad.sdk.engine.annotations.ApiRevision;
import com.prirara.ad.sdk.engine.mapping.LuaMethodMapper;
import com.prirara.ad.sdk.engine.state.ScratchState;
import com.prirara.ad.sdk.d.tree.Cell;
import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.engine.util.ColorUtils;
import com.prirara.ad.sdk.engine.util.HeaderUtils;

import java.util.List;

@ApiRevision(revisions = "20251218")
public class LiLuaScratchMapper<U extends ScratchState> extends LuaMethodMapper<U> {

    private static final String MAPPER_NAME = "LiLuaScratchMethodMapper";

    private static final String[] METHOD_NAMES = {
            "maskColor",
    };
    
    /**
     * 遮罩层颜色
     */
    public JsonValue dispatchMaskColor(U ud, Cell args) {
        // More than one argument means a color was passed, so the call sets; otherwise it reads.
        if (args.argCount() > 1) {
            return setMaskColor(ud, args);
        } else {
            return getMaskColor(ud, args);
        }
    }
    
    public JsonValue setMaskColor(U ud, Cell inArg) {
        // The color is read from argument position 2 and converted from the script form to an int
        // before being stored.
        int color = ColorUtils.fromLuaColor(HeaderUtils.optColor(inArg, 2)).intValue();
        ud.setMaskColor(color);
        // Returns the state itself so calls can be chained.
        return ud;
    }
    
    public JsonValue getMaskColor(U ud, Cell inArg) {
        int color = ud.getMaskColor();
        // Converts the stored int color back to the script form before returning it.
        return JsonValue.valueOfInt(ColorUtils.toLuaColor(color).intValue());
    }

    @Override public List<String> getMethodNames() {
        return mergeMethodNames(MAPPER_NAME, super.getMethodNames(), METHOD_NAMES);
    }

    @Override public Cell invoke(int index, U ud, Cell args) {
        // index relative to the methods declared by this mapper
        int offset = index - super.getMethodNames().size();
        switch (offset) {
            case 0:
                return dispatchMaskColor(ud, args);
        }
        // Any offset other than 0 is passed to the parent.
        return super.invoke(index, ud, args);
    }
    
}
