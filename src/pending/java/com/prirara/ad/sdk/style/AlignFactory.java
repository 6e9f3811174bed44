/*
 * Binding named "Align" whose newNode builds an AlignNode from the mapper's context and the given
 * data; it declares no entity class.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.AlignNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class AlignFactory extends ModuleBinding {
    public AlignFactory() {
        super("Align");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // A fresh node is made on every call, and data is handed over unread.
        return new AlignNode(mapper.getContext(), data);
    }
}
