/*
 * Binding named "Ellipsize" whose newNode builds an EllipsizeNode from the mapper's context and
 * the given data; no entity class is declared.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.EllipsizeNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class EllipsizeFactory extends ModuleBinding {
    public EllipsizeFactory() {
        super("Ellipsize");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // Each call returns a new node; data passes through unexamined.
        return new EllipsizeNode(mapper.getContext(), data);
    }
}
