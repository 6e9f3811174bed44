/*
 * Binding named "Pinned" that creates a PinnedNode from the mapper's context and the supplied
 * data; it declares no entity class.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.PinnedNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class PinnedFactory extends ModuleBinding {
    public PinnedFactory() {
        super("Pinned");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // Each call makes a new node, and data is passed through unread.
        return new PinnedNode(mapper.getContext(), data);
    }
}
