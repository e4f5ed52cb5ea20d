/*
 * Gives a GL layer a lazy, repeatable setup and a cached image-to-screen transform. On the render
 * thread, glDrawLayer creates the LayerGlContext on first use and runs glSetup until it succeeds.
 * It calls afterGlSetupDone once per success, then draws through onDrawLayer if shouldDrawLayer
 * agrees. onGlContextLost clears setupDone, so all of this repeats in a new context. On the main
 * thread, onWorldTransformationChanged copies the canvas matrix into the transform; render and
 * flagAsIncomplete only mark the preview dirty.
 */
package layers;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import android.content.res.Resources;
import android.graphics.Rect;

import app.geometry.TransformMatrix;
import app.layout.TouchGesture;
import app.sdkcore.SdkContext;
import ly.img.android.pesdk.backend.layer.base.LayerBase;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import request.RenderRequest;

/**
 * A layer drawn with OpenGL into the layer stack by the layer combine operation. It is set up on
 * the render thread before its first draw ({@link #glSetup()}, again after the GL context was
 * lost) and draws with {@link #onDrawLayer(RenderRequest)}; {@link #render()} asks for a new
 * frame.
 */
public abstract class Operator extends LayerBase implements WorldTransformListener, LayerGlContext.Owner {

    /**
     * Changed only in onWorldTransformationChanged; the getter hands out this same instance.
     */
    private final TransformMatrix imageToScreenUITransformation = TransformMatrix.permanent();
    /**
     * Volatile so that isSetupDone sees changes made by draws and by the context-loss callback.
     */
    private volatile boolean setupDone = false;
    private LayerGlContext glContext;

    public Operator(StateHandler stateHandler) {
        super(stateHandler);
        setWillDrawUi(true);
    }

    /**
     * Creates the GL objects of the layer on the render thread.
     *
     * @return true if the layer is ready to draw, false to try again on the next draw.
     */
    @WorkerThread
    protected abstract boolean glSetup();

    /** Draws the layer for the request into the current frame buffer. */
    @WorkerThread
    protected abstract void onDrawLayer(@NonNull RenderRequest requested);

    /** Sets the layer up if needed and draws it, if it is to be drawn. */
    @WorkerThread
    public void glDrawLayer(@NonNull RenderRequest requested) {
        if (glContext == null) {
            // Operator.class limits the release in LayerGlContext to fields declared by
            // subclasses.
            glContext = new LayerGlContext(this, Operator.class);
        }
        if (!setupDone) {
            setupDone = glSetup();
            if (setupDone) {
                // Runs once per successful setup, and again after a context loss once glSetup next
                // succeeds.
                afterGlSetupDone();
            }
        }
        // Setup happens even while shouldDrawLayer is false, so the layer is ready as soon as it
        // is drawn.
        if (setupDone && shouldDrawLayer()) {
            onDrawLayer(requested);
        }
    }

    /** Called on the render thread once {@link #glSetup()} has succeeded. */
    @WorkerThread
    protected void afterGlSetupDone() {
    }

    /** Whether the layer is drawn at all. */
    public boolean shouldDrawLayer() {
        return true;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /** True if the layer is rendered without a preview on the screen. */
    public boolean isHeadlessRenderer() {
        // A show state with no GL ground means nothing is shown on screen.
        return getShowState().getGlGround() == null;
    }

    /** Asks for a new frame of the preview. */
    @AnyThread
    public void render() {
        getStateHandler().getStateModel(LayerListSettings.class).markPreviewDirty();
    }

    /** The layer could not draw everything this time; it is drawn again in a new frame. */
    @AnyThread
    public void flagAsIncomplete() {
        // The same as render: marking the preview dirty is what schedules the extra frame.
        render();
    }

    @Override
    public void onGlContextLost() {
        setupDone = false;
    }

    /** Called on the render thread after it got a new GL context. */
    @Override
    public void onRebound() {
    }

    /** The application resources. */
    public Resources getResources() {
        return SdkContext.getResources();
    }

    /** The transformation from image to screen coordinates of the canvas. */
    public TransformMatrix getImageToScreenUITransformation() {
        return imageToScreenUITransformation;
    }

    @Override
    @MainThread
    public void onWorldTransformationChanged(@NonNull EditorShowState showState) {
        TransformMatrix canvasMatrix = showState.getCanvasMatrix();
        // The values are copied before the matrix goes back to its pool, so the layer keeps no
        // reference to the pooled object.
        imageToScreenUITransformation.set(canvasMatrix);
        canvasMatrix.releaseToPool();
        // The UI is redrawn so that it follows the new transform.
        postInvalidateUi();
    }

    @Override
    public boolean doRespondOnClick(@NonNull TouchGesture motion) {
        return false;
    }

    @Override
    public boolean isRelativeToCrop() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    @MainThread
    public void onMotionEvent(@NonNull TouchGesture motion) {
    }

    @Override
    public void setImageRect(@NonNull Rect rect) {
    }
}
