/*
 * Binding named "FontWeight" whose newNode creates a FontWeightNode from the mapper's context and
 * the data passed in; it reports no entity class.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.FontWeightNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class FontWeightFactory extends ModuleBinding {
    public FontWeightFactory() {
        super("FontWeight");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // A new node per call; the data value is passed through without checks.
        return new FontWeightNode(mapper.getContext(), data);
    }
}
