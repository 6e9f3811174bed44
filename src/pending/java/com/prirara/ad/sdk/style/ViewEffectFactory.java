/*
 * Binding named "ViewEffect" that creates a ViewEffectNode from the mapper's context and the
 * supplied data, and reports no entity class.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.ViewEffectNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class ViewEffectFactory extends ModuleBinding {
    public ViewEffectFactory() {
        super("ViewEffect");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // A fresh node is built per call, and data is handed over without being read.
        return new ViewEffectNode(mapper.getContext(), data);
    }
}
