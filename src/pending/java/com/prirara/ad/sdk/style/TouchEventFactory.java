/*
 * Binding named "TouchEvent" whose newNode builds a TouchEventNode from the mapper's context and
 * the given data; no entity class is declared.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.TouchEventNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class TouchEventFactory extends ModuleBinding {
    public TouchEventFactory() {
        super("TouchEvent");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // Each call creates a new node; the data value passes through unexamined.
        return new TouchEventNode(mapper.getContext(), data);
    }
}
