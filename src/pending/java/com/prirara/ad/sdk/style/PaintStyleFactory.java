/*
 * Binding named "PaintStyle" whose newNode builds a PaintStyleNode from the mapper's context and
 * the given data; no entity class is declared.
 */
package com.prirara.ad.sdk.style;

import com.prirara.ad.sdk.d.tree.JsonValue;
import com.prirara.ad.sdk.core.mapper.ModuleMapper;
import com.prirara.ad.sdk.core.node.PaintStyleNode;
import com.prirara.ad.sdk.core.binding.ModuleBinding;

public class PaintStyleFactory extends ModuleBinding {
    public PaintStyleFactory() {
        super("PaintStyle");
    }

    @Override
    public Class<? extends ModuleMapper> getEntityClass() {
        return null;
    }

    @Override
    public JsonValue newNode(JsonValue mapper, JsonValue data) {
        // A fresh node is returned per call, with data handed on unchanged.
        return new PaintStyleNode(mapper.getContext(), data);
    }
}
