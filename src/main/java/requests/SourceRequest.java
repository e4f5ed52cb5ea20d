/*
 * Lets an operation derive a request for its source from the one it received. obtainFrom copies
 * every field into a pooled object. The setters then change the region, scale or size while
 * keeping width and height consistent with them. recycle or close returns the object to the pool.
 */
package requests;

import java.io.Closeable;
import java.util.ArrayDeque;

import app.geometry.TransformMatrix;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import request.RenderRequest;

/**
 * A request an operation makes to its source: a pooled, changeable copy of a {@link RenderRequest}.
 * Setting the region or the scale sizes the texture to region / scale. {@link #recycle()} (or
 * {@link #close()}) returns it to the pool.
 */
public class SourceRequest implements RenderRequest, Closeable {

    /**
     * One pool for every thread; obtain and recycle synchronize on it.
     */
    private static final ArrayDeque<SourceRequest> POOL = new ArrayDeque<>();

    private final MultiRect region = new MultiRect();
    private final TransformMatrix transformation = new TransformMatrix();
    private int width = 1;
    private int height = 1;
    private float scale = 1f;
    private boolean previewMode = true;
    private boolean exportChain = false;

    public static SourceRequest obtain() {
        SourceRequest request;
        synchronized (POOL) {
            request = POOL.poll();
        }
        return request != null ? request : new SourceRequest();
    }

    /** A copy of {@code requested}. */
    public static SourceRequest obtainFrom(RenderRequest requested) {
        SourceRequest request = obtain();
        // Region and transformation are written into this request's own objects, so the copy never
        // shares them with requested.
        request.region.set(requested.getRegion());
        request.transformation.set(requested.getTransformation());
        request.width = requested.getWidth();
        request.height = requested.getHeight();
        request.scale = requested.getScale();
        request.previewMode = requested.isPreviewMode();
        // Only a SourceRequest carries the export flag on; any other RenderRequest starts with
        // false.
        request.exportChain = requested instanceof SourceRequest && ((SourceRequest) requested).exportChain;
        return request;
    }

    @Override
    public MultiRect getRegion() {
        return region;
    }

    public SourceRequest setRegion(android.graphics.RectF region) {
        this.region.set(region);
        return resize();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /** Sets the texture size directly; the scale follows from the region width. */
    public SourceRequest setSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        // Only the width sets the scale: a region 1000 wide with setSize(250, 100) gives scale 4
        // whatever the height; with an empty region the scale falls back to 1.
        scale = region.width() > 0 ? region.width() / this.width : 1f;
        return this;
    }

    @Override
    public float getScale() {
        return scale;
    }

    public SourceRequest setScale(float scale) {
        this.scale = scale;
        return resize();
    }

    private SourceRequest resize() {
        // Example: a 1000 x 600 region at scale 2.5 gives 400 x 240; an empty region still gives 1
        // x 1.
        width = Math.max(1, Math.round(region.width() / scale));
        height = Math.max(1, Math.round(region.height() / scale));
        return this;
    }

    @Override
    public TransformMatrix getTransformation() {
        return transformation;
    }

    public void setTransformation(TransformMatrix transformation) {
        this.transformation.set(transformation);
    }

    /** True while the request travels along the export chain. */
    public boolean isExportChain() {
        return exportChain;
    }

    public SourceRequest setExportChain(boolean exportChain) {
        this.exportChain = exportChain;
        return this;
    }

    @Override
    public boolean isPreviewMode() {
        return previewMode;
    }

    public SourceRequest setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
        return this;
    }

    /** True if both ask for the same region at the same size, mode and transformation. */
    public boolean isSameAs(RenderRequest other) {
        // Scale and the export flag are not compared.
        return other != null && region.equals(other.getRegion()) && width == other.getWidth()
                && height == other.getHeight() && previewMode == other.isPreviewMode()
                && transformation.equals(other.getTransformation());
    }

    /**
     * Every field goes back to its initial value, so a pooled request behaves like a new one; the
     * object must not be used after this.
     */
    public void recycle() {
        region.setEmpty();
        transformation.reset();
        width = 1;
        height = 1;
        scale = 1f;
        previewMode = true;
        exportChain = false;
        synchronized (POOL) {
            POOL.push(this);
        }
    }

    @Override
    public void close() {
        recycle();
    }
}
