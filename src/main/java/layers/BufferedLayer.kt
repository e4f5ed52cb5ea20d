package layers

import render.surface.GlFrameBufferTexture
import requests.SourceRequest

/**
 * A layer that draws over what the layers below it drew, reading that from a buffer.
 */
interface BufferedLayer {
    /** True if [drawWithBuffer] needs the content drawn so far. */
    fun needsBuffer(): Boolean

    /**
     * Draws the layer for [request]; [buffer] holds what was drawn before it when [needsBuffer]
     * answered true, else null.
     */
    fun drawWithBuffer(request: SourceRequest, buffer: GlFrameBufferTexture?)
}
