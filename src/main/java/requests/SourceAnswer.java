/*
 * Immutable reply from a source: texture and completeness are fixed in the constructor, so a
 * caller can keep the answer unchanged, unlike an OperationResult, which the operation fills in
 * later.
 */
package requests;

import androidx.annotation.Nullable;

import render.surface.BaseLayer;

/**
 * What the source of an operation answered to a request: its texture, null without a source, and
 * whether it is complete.
 */
public class SourceAnswer {
    @Nullable
    private final BaseLayer texture;
    private final boolean complete;

    public SourceAnswer(@Nullable BaseLayer texture, boolean complete) {
        this.texture = texture;
        this.complete = complete;
    }

    @Nullable
    public BaseLayer getTexture() {
        return texture;
    }

    public boolean isComplete() {
        return complete;
    }
}
