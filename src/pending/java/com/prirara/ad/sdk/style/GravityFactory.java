/*
 * Binding named "Gravity" whose newNode builds a GravityNode from the mapper's context and the
 * given data; it declares no entity class.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.GravityNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class GravityFactory extends ModuleBinding {
    public GravityFactory() {
        super("Gravity");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // Each call returns a fresh node, and data is handed over unread.
        return new GravityNode(mapper.getContext(), data);
    }
}
