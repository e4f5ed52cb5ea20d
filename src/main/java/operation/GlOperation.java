/*
 * Base class that owns one-time setup and dirty tracking for a pass. render is the entry point,
 * and subclasses supply setup and doOperation.
 */
package operation;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import render.surface.BaseLayer;

/**
 * A render pass of the older preview pipeline: {@link #render} turns an input texture into an
 * output texture (or passes it on), set up on first use at the input's size.
 */
public abstract class GlOperation {
    public int width;
    public int height;
    /**
     * Starts true, so a fresh pass reports work to do until its first render.
     */
    private boolean dirty = true;
    private boolean isSetup = false;

    @Nullable
    public abstract BaseLayer doOperation(BaseLayer input);

    /** Creates the GL objects of the pass; {@link #width} and {@link #height} hold the input size. */
    public abstract void setup();

    public void bindStateHandler(StateHandler stateHandler) {}

    public void flagAsDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    @Nullable
    public BaseLayer render(BaseLayer input) {
        // Setup runs once, sized by the first input; a later input of another size keeps the first
        // width and height.
        if (!isSetup) {
            width = input.getWidth();
            height = input.getHeight();
            setup();
            isSetup = true;
        }
        BaseLayer output = doOperation(input);
        // Cleared after every doOperation, even one that returns null; flagAsDirty sets it again.
        dirty = false;
        return output;
    }
}
