/*
 * Binding named "ScaleType" whose newNode builds a ScaleTypeNode from the mapper's context and the
 * given data; it reports no entity class.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.ScaleTypeNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class ScaleTypeFactory extends ModuleBinding {
    public ScaleTypeFactory() {
        super("ScaleType");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // A new node per call; data is handed over without checks.
        return new ScaleTypeNode(mapper.getContext(), data);
    }
}
