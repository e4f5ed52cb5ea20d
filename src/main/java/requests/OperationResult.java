/*
 * Mutable holder the operation writes into; the texture stays null until setTexture is called.
 */
package requests;

import render.surface.BaseLayer;

/**
 * The result an operation fills in: its texture and whether it is complete (an incomplete result
 * is rendered again).
 */
public class OperationResult {
    private BaseLayer texture;
    /**
     * Starts true, so a result counts as complete unless the operation marks it otherwise.
     */
    private boolean complete = true;

    public void setTexture(BaseLayer texture) {
        this.texture = texture;
    }

    public BaseLayer getTexture() {
        return texture;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
