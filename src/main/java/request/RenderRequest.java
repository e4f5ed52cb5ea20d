/*
 * Read-only contract for a request passed down an operation chain, implemented by SourceRequest.
 * There the region, size and scale are tied: a region 1000 units wide at scale 2 is rendered 500
 * pixels wide.
 */
package request;

import app.geometry.TransformMatrix;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;

/**
 * What an operation is asked to render: the region of the stage (in stage coordinates), the size
 * of the texture to render it at, the transformation from image to stage coordinates and whether
 * it is for the preview.
 */
public interface RenderRequest {

    MultiRect getRegion();

    int getWidth();

    int getHeight();

    /** Region units per texture pixel. */
    float getScale();

    TransformMatrix getTransformation();

    boolean isPreviewMode();
}
