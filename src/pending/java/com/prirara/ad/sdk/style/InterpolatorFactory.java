/*
 * Binding named "Interpolator" that creates an InterpolatorNode from the mapper's context and the
 * supplied data, and reports no entity class.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.InterpolatorNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class InterpolatorFactory extends ModuleBinding {
    public InterpolatorFactory() {
        super("Interpolator");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // Every call makes a new node; data passes through without being inspected.
        return new InterpolatorNode(mapper.getContext(), data);
    }
}
