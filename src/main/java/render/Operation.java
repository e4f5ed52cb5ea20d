/*
 * Chains render steps into two doubly linked lists, preview and export, and renders them by
 * pulling from the tail. render builds a canvas-sized request and the tail runs requestResult,
 * which calls doOperation. An operation's doOperation reaches back to earlier steps through
 * requestSourceAnswer, so the recursion walks the chain backwards. Dirtiness spreads forward
 * through markDirty, each operation keeps its own cached texture and request, and onRelease drops
 * GL state so setup repeats in the next context.
 */
package render;

import android.content.res.Resources;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import gl.quad.GlResource;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import render.surface.BaseLayer;
import request.RenderRequest;
import requests.OperationResult;
import requests.SourceAnswer;
import requests.SourceRequest;

/**
 * One step of the render chain. An operation is linked into the preview chain
 * ({@link #setNextOperation}) and the export chain ({@link #setNextExportOperation}); rendering
 * pulls from the end: each operation asks its source (the one before it in the same chain) for a
 * texture of the region it needs, through {@link #requestSourceAsTexture}. A result is kept and
 * handed out again until the operation, or one before it, is {@link #flagAsDirty() flagged dirty}
 * or the request changes; an incomplete result is not kept.
 */
public abstract class Operation extends GlResource {

    /** Told when an operation of the chain changed and the chain needs rendering. */
    public interface OperationListener {
        void onOperationChanged(@NonNull Operation operation);
    }

    private StateHandler stateHandler;
    private OperationListener callback;
    private boolean headlessRendered = false;

    private Operation nextOperation;
    private Operation previousOperation;
    private Operation nextExportOperation;
    private Operation previousExportOperation;

    /** False for an operation whose result must not be kept between renders. */
    public boolean canCache = true;
    /**
     * Read once from the system display metrics when the operation is constructed.
     */
    public float uiDensity = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Volatile because flagAsDirty may run on any thread while the render thread reads and clears
     * it in requestResult. It starts true, so the first request always runs doOperation.
     */
    private volatile boolean dirty = true;
    private boolean isSetup = false;
    /**
     * A pooled copy of the request the cached texture was made for; it is recycled when replaced.
     */
    private SourceRequest cachedRequest;
    private BaseLayer cachedTexture;

    /** How much texture memory, in multiples of the output, the operation needs. */
    public abstract float getEstimatedMemoryConsumptionFactor();

    /** Renders {@code requested} into {@code result}; runs on the render thread. */
    protected abstract void doOperation(@NonNull RenderRequest requested, @NonNull OperationResult result);

    /** Creates what the operation needs on the render thread; runs before the first render of a GL context. */
    protected void setup() {}

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    public void bindStateHandler(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    public void setCallback(OperationListener callback) {
        this.callback = callback;
    }

    public boolean isHeadlessRendered() {
        return headlessRendered;
    }

    public void setHeadlessRendered(boolean headlessRendered) {
        this.headlessRendered = headlessRendered;
    }

    public Operation getNextOperation() {
        return nextOperation;
    }

    public void setNextOperation(Operation operation) {
        nextOperation = operation;
        // The back link is what source() follows, so a request from the next operation reaches
        // this one.
        if (operation != null) operation.previousOperation = this;
    }

    public Operation getNextExportOperation() {
        return nextExportOperation;
    }

    public void setNextExportOperation(Operation operation) {
        nextExportOperation = operation;
        if (operation != null) operation.previousExportOperation = this;
    }

    /** The last operation of the preview chain from here on. */
    public Operation last() {
        Operation operation = this;
        while (operation.nextOperation != null) operation = operation.nextOperation;
        return operation;
    }

    /** The last operation of the export chain from here on. */
    public Operation lastAtExport() {
        Operation operation = this;
        while (operation.nextExportOperation != null) operation = operation.nextExportOperation;
        return operation;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** True until {@link #setup()} ran in the current GL context. */
    public boolean getNeedSetup() {
        return !isSetup;
    }

    /**
     * Marks this operation and the ones after it (in both chains) as changed and tells the chain
     * listener.
     */
    @AnyThread
    public void flagAsDirty() {
        markDirty();
        OperationListener listener = callback;
        // The listener is read into a local once, so a concurrent setCallback(null) between the
        // check and the call cannot lead to a null call.
        if (listener != null) listener.onOperationChanged(this);
    }

    private void markDirty() {
        dirty = true;
        // Stops at an operation that is already dirty, so one call visits each operation at most
        // once, even where both chains share operations.
        if (nextOperation != null && !nextOperation.dirty) nextOperation.markDirty();
        if (nextExportOperation != null && !nextExportOperation.dirty) nextExportOperation.markDirty();
    }

    /**
     * Renders the chain this operation is in: the preview chain ({@code preview}, drawn to the
     * current surface at the canvas size) or the export chain.
     */
    public void render(boolean preview) {
        Operation last = preview ? last() : lastAtExport();
        EditorShowState showState = stateHandler.getStateModel(EditorShowState.class);
        // Floored at 1, so an empty canvas still renders a 1x1 request rather than a zero-sized
        // one.
        int width = Math.max(1, showState.getCanvasWidth());
        int height = Math.max(1, showState.getCanvasHeight());
        SourceRequest request = SourceRequest.obtain();
        MultiRect stage = MultiRect.obtain();
        stage.set(0, 0, width, height);
        request.setRegion(stage).setSize(width, height).setPreviewMode(preview).setExportChain(!preview);
        stage.recycle();
        SourceAnswer answer = last.requestResult(request);
        request.recycle();
        BaseLayer texture = answer.getTexture();
        // Export renders draw nothing here.
        if (preview && texture != null) {
            texture.drawFrame(width, height);
        }
        if (!answer.isComplete()) {
            // An incomplete answer re-flags the tail dirty and notifies the listener, so rendering
            // is requested again until a pass completes.
            last.flagAsDirty();
        }
    }

    /** Renders (or hands out the kept result of) this operation for {@code request}. */
    @NonNull
    private SourceAnswer requestResult(@NonNull SourceRequest request) {
        // Setup runs lazily on the first request after construction or onRelease, i.e. on the
        // render thread in the current GL context.
        if (!isSetup) {
            isSetup = true;
            setup();
        }
        // The kept texture is reused only if nothing up the chain changed, caching is allowed and
        // the request matches per isSameAs. The answer is complete, since only complete results
        // are kept.
        if (!dirty && canCache && cachedTexture != null && cachedRequest != null && cachedRequest.isSameAs(request)) {
            return new SourceAnswer(cachedTexture, true);
        }
        OperationResult result = new OperationResult();
        // Cleared before doOperation, so a flagAsDirty arriving during the render, from another
        // thread or from the operation itself, leaves it dirty and forces another render.
        dirty = false;
        doOperation(request, result);
        // The old cache is dropped even when the new result is incomplete, so an unfinished pass
        // never leaves an outdated texture to be handed out later.
        if (cachedRequest != null) cachedRequest.recycle();
        cachedRequest = null;
        cachedTexture = null;
        if (result.isComplete()) {
            // A copy is kept because the caller recycles request after the render.
            cachedRequest = SourceRequest.obtainFrom(request);
            cachedTexture = result.getTexture();
        } else {
            dirty = true;
        }
        return new SourceAnswer(result.getTexture(), result.isComplete());
    }

    @Nullable
    private Operation source(@NonNull SourceRequest request) {
        // The request's export flag decides which back link is followed, so one operation can sit
        // in both chains with different predecessors.
        return request.isExportChain() ? previousExportOperation : previousOperation;
    }

    /**
     * Asks the operation before this one for {@code request}. An operation that gives no texture
     * (one with nothing to do, like a video pass on a photo) is passed over for the one before it;
     * without any source the answer has no texture.
     */
    @NonNull
    public SourceAnswer requestSourceAnswer(@NonNull SourceRequest request) {
        boolean complete = true;
        // Completeness accumulates across every operation passed over. If C asks B, B gives no
        // texture and is incomplete, and A gives a texture, C gets A's texture marked incomplete.
        for (Operation source = source(request); source != null; source = source.source(request)) {
            SourceAnswer answer = source.requestResult(request);
            complete &= answer.isComplete();
            if (answer.getTexture() != null) return new SourceAnswer(answer.getTexture(), complete);
        }
        return new SourceAnswer(null, complete);
    }

    @Nullable
    public BaseLayer requestSourceAsTextureOrNull(@NonNull SourceRequest request) {
        return requestSourceAnswer(request).getTexture();
    }

    /** The source's texture for {@code request}; fails if there is no source. */
    @NonNull
    public BaseLayer requestSourceAsTexture(@NonNull SourceRequest request) {
        BaseLayer texture = requestSourceAsTextureOrNull(request);
        if (texture == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " has no source texture");
        }
        return texture;
    }

    /** The source's texture for exactly the request this operation got, null without a source. */
    @Nullable
    public BaseLayer sourceTextureAsRequestedOrNull(@NonNull RenderRequest requested) {
        // The render request is turned into a pooled source request and recycled in finally, even
        // if the source throws.
        SourceRequest request = SourceRequest.obtainFrom(requested);
        try {
            return requestSourceAsTextureOrNull(request);
        } finally {
            request.recycle();
        }
    }

    /** Called when the chain drops the operation. */
    public void onOperatorReleased() {}

    /**
     * Frees the GL objects the operation holds (its GL fields and GL delegates); they are created
     * again, and {@link #setup()} runs again, on the next render.
     */
    @Override
    public void onRelease() {
        isSetup = false;
        // Set dirty so the first render in a new context runs doOperation instead of handing out a
        // texture from the old one.
        dirty = true;
        cachedTexture = null;
        // The walk goes up to, but not including, Operation. Any non-static field whose declared
        // type is GlResource or a subtype is read reflectively, private ones included, and
        // released if set.
        for (Class<?> type = getClass(); type != Operation.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && GlResource.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        Object value = field.get(this);
                        if (value != null) ((GlResource) value).onRelease();
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
