/*
 * Binding named "TextAlign" that creates a TextAlignNode from the mapper's context and the
 * supplied data, declaring no entity class.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.TextAlignNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class TextAlignFactory extends ModuleBinding {
    public TextAlignFactory() {
        super("TextAlign");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // Every call returns a fresh node, with data passed on as given.
        return new TextAlignNode(mapper.getContext(), data);
    }
}
