/*
 * Applies colour adjustments to the source texture on the GPU, or builds an equivalent ColorMatrix
 * for drawing with a Paint. doOperation pulls the upstream texture and passes it through untouched
 * when the settings report no changes. Otherwise it draws the texture through the adjust shader
 * into its own framebuffer texture, sized to the source. The gamma, shadow, contrast and
 * brightness part is folded into one matrix by fillColorMatrix, which both the shader path and the
 * Paint helpers use.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.opengl.GLES20
import events.SourceAnnotation as SourceEvent
import androidx.annotation.AnyThread
import layout.ColorMatrixFactors
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import request.RenderRequest
import requests.SourceRequest as RequestChain
import gl.quad.GlResource as GlObjectHolder
import app.effect.shader.AdjustGlProgram
import render.surface.BaseLayer
import render.surface.GlFrameBufferTexture as GlTexture

class RoxAdjustOperation(

) : RoxGlOperation() {


    private val adjustProgram by GlObjectHolder.Delegate { AdjustGlProgram() }
    private val frameBufferTexture by GlObjectHolder.Delegate {
        GlTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }

    override fun getEstimatedMemoryConsumptionFactor() = 1f

    private val colorAdjustmentSettings: ColorAdjustmentSettings by lazy {
        stateHandler.getStateModel(ColorAdjustmentSettings::class.java)
    }
    /**
     * Reused on every shader draw, so no matrix is allocated per frame; fillColorMatrix resets it
     * first, so no earlier values carry over.
     */
    private val colorMatrix = ColorMatrix()

    override fun doOperation(requested: RenderRequest): BaseLayer? {
        val sourceTexture = RequestChain.obtainFrom(requested).use {
            requestSourceAsTexture(it)
        }

        // Neutral settings return the upstream texture itself, so no framebuffer pass runs.
        if (!colorAdjustmentSettings.hasChanges()) {
            return sourceTexture
        }

        // The output is resized to the source before it is bound, and autoClear keeps an earlier
        // frame from showing through.
        frameBufferTexture.matchSize(sourceTexture)
        frameBufferTexture.use(autoClear = true) {
            val program = adjustProgram
            program.use {
                program.setImageTexture(sourceTexture)
                program.setBlacks(colorAdjustmentSettings.blacks)
                program.setTemperature(colorAdjustmentSettings.temperature)
                program.setShadows(colorAdjustmentSettings.shadow)
                program.setGamma(colorAdjustmentSettings.gamma)
                program.setWhites(colorAdjustmentSettings.whites)
                program.setHighlights(colorAdjustmentSettings.highlight)
                program.setColorMatrix(fillColorMatrix(colorAdjustmentSettings, colorMatrix))
                program.draw()
            }
        }
        return frameBufferTexture
    }

    fun applyColorFilter(paint: Paint, settings: ColorAdjustmentSettings) {
        paint.colorFilter = ColorMatrixColorFilter(createColorMatrix(settings))
    }

    fun createColorMatrix(settings: ColorAdjustmentSettings): ColorMatrix {
        return ColorMatrix().also { fillColorMatrix(settings, it) }
    }

    fun fillColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
        // postConcat applies each factor after the ones before it, giving the order gamma,
        // shadows, contrast, brightness; matrix products do not commute, so reordering these calls
        // changes the colours.
        colorMatrix.reset()
        val gammaLocal = settings.gamma
        val contrastLocal = settings.contrast
        val shadowsLocal = settings.shadow
        val brightnessLocal = settings.brightness
        colorMatrix.postConcat(ColorMatrixFactors.createGammaMatrix(gammaLocal))
        colorMatrix.postConcat(ColorMatrixFactors.createShadowsMatrix(shadowsLocal))
        colorMatrix.postConcat(ColorMatrixFactors.createContrastMatrix(contrastLocal))
        colorMatrix.postConcat(ColorMatrixFactors.createBrightnessMatrix(brightnessLocal))
        return colorMatrix
    }


    /**
     * The override only forwards to super, so that a PREVIEW_DIRTY event marks this operation
     * dirty.
     */
    @SourceEvent("ColorAdjustmentSettings.PREVIEW_DIRTY")
    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

}
