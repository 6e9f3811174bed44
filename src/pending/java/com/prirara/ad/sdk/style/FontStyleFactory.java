/*
 * Binding named "FontStyle" that creates a FontStyleNode from the mapper's context and the
 * supplied data, declaring no entity class.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.FontStyleNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class FontStyleFactory extends ModuleBinding {
    public FontStyleFactory() {
        super("FontStyle");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // Every call builds a new node, with data handed on as given.
        return new FontStyleNode(mapper.getContext(), data);
    }
}
