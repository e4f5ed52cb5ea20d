/*
 * Runs a layer's GL work lazily on the render thread. The first drawWithBuffer creates the
 * LayerGlContext, then glSetup runs on each draw until it returns true, and only after that does
 * renderOverlay draw with the buffer the caller passed. needsBuffer simply mirrors
 * hasOverlayAsset. When the context is lost, setupDone resets so that the next draw sets up again.
 */
package layers;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import ly.img.android.pesdk.backend.layer.base.LayerBase;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import render.surface.BaseLayer;
import render.surface.GlFrameBufferTexture;
import request.RenderRequest;
import requests.SourceRequest;

/**
 * A GL layer that blends itself with what the layers below it drew: the layer combine operation
 * hands that in as a buffer texture while {@link #hasOverlayAsset()} is true.
 */
public abstract class AbstractLayer extends LayerBase implements BufferedLayer, LayerGlContext.Owner {

    /**
     * Volatile: written through the LayerGlContext callback and read on each draw.
     */
    private volatile boolean setupDone = false;
    private LayerGlContext glContext;

    public AbstractLayer(StateHandler stateHandler) {
        super(stateHandler);
        setWillDrawUi(true);
    }

    /** Creates the GL objects of the layer on the render thread; true when ready to draw. */
    @WorkerThread
    protected boolean glSetup() {
        return true;
    }

    /** Draws the layer for the request over {@code mainTexture}, the content below it. */
    @WorkerThread
    protected abstract void renderOverlay(@NonNull RenderRequest request, @Nullable BaseLayer mainTexture);

    /** True while the layer has something to draw. */
    public abstract boolean hasOverlayAsset();

    @Override
    public boolean needsBuffer() {
        return hasOverlayAsset();
    }

    @Override
    @WorkerThread
    public void drawWithBuffer(@NonNull SourceRequest request, @Nullable GlFrameBufferTexture buffer) {
        if (glContext == null) {
            // Created on the first draw; AbstractLayer.class limits the fields LayerGlContext
            // releases to those declared by subclasses.
            glContext = new LayerGlContext(this, AbstractLayer.class);
        }
        if (!setupDone) {
            // A false result is retried on the next draw, and nothing is drawn until then.
            setupDone = glSetup();
        }
        if (setupDone) {
            // buffer may be null when needsBuffer answered false.
            renderOverlay(request, buffer);
        }
    }

    /** Asks for a new frame of the preview. */
    @AnyThread
    public void render() {
        getStateHandler().getStateModel(LayerListSettings.class).markPreviewDirty();
    }

    @Override
    public void onGlContextLost() {
        setupDone = false;
    }

    @Override
    public void onRebound() {
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
