/*
 * Adds the clarity adjustment to the render chain. Each pass first fetches the source as a
 * texture. If the clarity value is exactly zero it returns that texture untouched; otherwise it
 * draws it through the clarity shader into a frame buffer of the same size. The shader and the
 * frame buffer are GL resources created on demand by GlResource.Delegate. The settings model is
 * fetched from stateHandler on first use, so the operation must be bound before its first
 * doOperation.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import androidx.annotation.AnyThread
import app.effect.shader.ClarityProgram
import gl.quad.GlResource
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import render.surface.BaseLayer
import render.surface.GlFrameBufferTexture
import request.RenderRequest
import requests.SourceRequest

/**
 * Applies the clarity of [ColorAdjustmentSettings]; at 0 the source passes through.
 */
class RoxClarityOperation : RoxGlOperation() {

    private val clarityProgram by GlResource.Delegate { ClarityProgram() }
    private val frameBufferTexture by GlResource.Delegate {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }
    /**
     * A new ColorMatrix is the identity, so passing it makes the shader's colour-matrix step
     * change nothing.
     */
    private val identity = ColorMatrix()

    private val colorSettings: ColorAdjustmentSettings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }

    override fun getEstimatedMemoryConsumptionFactor() = 1f

    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun doOperation(requested: RenderRequest): BaseLayer? {
        // use closes the SourceRequest once the texture has been fetched.
        val source = SourceRequest.obtainFrom(requested).use { requestSourceAsTexture(it) }
        val clarity = colorSettings.clarity
        // The test is exact, so even a tiny nonzero clarity goes through the shader.
        if (clarity == 0f) return source

        // The output takes the source's dimensions before drawing, so the result has the same size
        // as its input.
        frameBufferTexture.matchSize(source)
        frameBufferTexture.use(autoClear = true) {
            clarityProgram.setSourceType(source.sourceType)
            clarityProgram.useProgram()
            clarityProgram.setImageTexture(source)
            // One texel in texture coordinates, e.g. 0.001 for a width of 1000.
            clarityProgram.setPixelDimension(1f / source.width, 1f / source.height)
            clarityProgram.setClarity(clarity)
            clarityProgram.applyColorMatrix(identity)
            clarityProgram.draw()
        }
        // The same frame buffer object is returned on every call, so each render overwrites the
        // previous result.
        return frameBufferTexture
    }
}
