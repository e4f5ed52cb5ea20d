/*
 * Applies a sharpening pass to the source image. It fetches the source texture and returns it
 * unchanged when the sharpness setting is zero. Otherwise it draws the texture through the sharpen
 * shader into a frame buffer resized to match, and returns that frame buffer. flagAsDirty carries
 * an annotation tied to the sharpness setting.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import androidx.annotation.AnyThread
import events.SourceAnnotation
import gl.quad.GlResource.Delegate as ProvidedProperty
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import request.RenderRequest
import requests.SourceRequest as RenderRequestBuilder
import app.effect.shader.SharpenProgram as GlProgramSharpness
import render.surface.BaseLayer
import render.surface.GlFrameBufferTexture

class RoxSharpnessOperation : RoxGlOperation() {

    override fun getEstimatedMemoryConsumptionFactor() = 1f

    private val sharpnessProgram: GlProgramSharpness by ProvidedProperty { GlProgramSharpness() }
    private val frameBufferTexture: GlFrameBufferTexture by ProvidedProperty { GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } }

    private val colorSettings: ColorAdjustmentSettings by lazy { stateHandler.getStateModel(ColorAdjustmentSettings::class.java) }

    @SourceAnnotation("ColorAdjustmentSettings.SHARPNESS")
    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun doOperation(requested: RenderRequest): BaseLayer? {
        RenderRequestBuilder.obtainFrom(requested).run {
            val state = requestSourceAsTexture(this)
            recycle()

            // With zero sharpness, the source texture itself is returned and no draw happens.
            if (colorSettings.sharpness == 0f) {
                return state
            }

            frameBufferTexture.matchSize(state)
            try {
                // Drawing goes into the frame buffer. stopRecording runs in finally even if
                // drawing throws, and in that case the frame buffer is still returned.
                frameBufferTexture.startRecording(true, 0)
                sharpnessProgram.also {
                    it.useProgram()
                    it.setImage(state)
                    // Texel size is one pixel in texture units, for example 1/1000 for a
                    // 1000-pixel-wide request.
                    it.setTexelSize(1f / requested.width, 1f / requested.height)
                    it.setSharpness(colorSettings.sharpness)
                    it.draw()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                frameBufferTexture.stopRecording()
            }
        }

        return frameBufferTexture
    }
}
