/*
 * Renders the selected filter into a frame buffer the size of the source. The filter type decides
 * which of three shaders draws: a tiled colour lookup table, a two-colour duotone, or a hatch
 * pattern. Any other asset type, including none, returns the source texture unchanged. The lookup
 * table bitmap is uploaded to a GL texture only when the asset changes. uploadedLut remembers
 * which asset was uploaded, and onRelease clears it together with the GL resources.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Color
import android.opengl.GLES20
import androidx.annotation.AnyThread
import app.effect.shader.DuoToneProgram
import app.effect.shader.HatchProgram
import app.effect.shader.Lut3dGlProgram
import gl.quad.GlResource
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset
import ly.img.android.pesdk.backend.filter.FilterAssetHatch
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset
import ly.img.android.pesdk.backend.model.state.FilterSettings
import render.surface.BaseLayer
import render.surface.GlFrameBufferTexture
import render.surface.GlImageTexture
import request.RenderRequest
import requests.SourceRequest

/**
 * Applies the filter of [FilterSettings] at its intensity: a colour lookup table, a duotone or the
 * hatch sketch. Without one of these the source passes through.
 */
class RoxFilterOperation : RoxGlOperation() {

    private val lutProgram by GlResource.Delegate { Lut3dGlProgram() }
    private val duotoneProgram by GlResource.Delegate { DuoToneProgram() }
    private val hatchProgram by GlResource.Delegate { HatchProgram() }
    /**
     * Nearest filtering reads single table entries without blending neighbouring cells. Clamping
     * keeps lookups at the edge from wrapping to the far side of the table.
     */
    private val lutTexture by GlResource.Delegate {
        GlImageTexture().apply { setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE) }
    }
    private val frameBufferTexture by GlResource.Delegate {
        GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }

    /** The filter whose table [lutTexture] holds. */
    private var uploadedLut: LutColorFilterAsset? = null

    private val filterSettings: FilterSettings by lazy { stateHandler.getStateModel(FilterSettings::class.java) }

    override fun getEstimatedMemoryConsumptionFactor() = 1f

    @AnyThread
    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override fun doOperation(requested: RenderRequest): BaseLayer? {
        val source = SourceRequest.obtainFrom(requested).use { requestSourceAsTexture(it) }
        val asset = filterSettings.getFilterAsset()
        val intensity = filterSettings.getIntensity()
        // The type tests come before any GL work, so pass-through frames never touch the frame
        // buffer.
        if (asset !is LutColorFilterAsset && asset !is DuotoneFilterAsset && asset !is FilterAssetHatch) {
            return source
        }

        frameBufferTexture.matchSize(source)
        frameBufferTexture.use(autoClear = true) {
            when (asset) {
                is LutColorFilterAsset -> {
                    // Kotlin's != compares with equals. Re-upload happens for a different asset or
                    // when the texture reports it is not ready; the same asset on consecutive
                    // frames uploads only once.
                    if (uploadedLut != asset || !lutTexture.isReady) {
                        lutTexture.setBitmap(asset.lutBitmap)
                        uploadedLut = asset
                    }
                    lutProgram.setSourceType(source.sourceType)
                    lutProgram.useProgram()
                    // Texture size and the horizontal and vertical tile counts tell the shader how
                    // the 3D table is laid out in the 2D bitmap.
                    lutProgram.setTextureSize(asset.textureSize.toFloat())
                    lutProgram.setHorizontalTiles(asset.horizontalTiles.toFloat())
                    lutProgram.setVerticalTiles(asset.verticalTiles.toFloat())
                    lutProgram.setIntensity(intensity)
                    lutProgram.setImage(source)
                    lutProgram.setLutTexture(lutTexture)
                    lutProgram.draw()
                }
                is DuotoneFilterAsset -> {
                    duotoneProgram.setSourceType(source.sourceType)
                    duotoneProgram.useProgram()
                    // The intensity 0..1 maps onto the shader's -1..1.
                    duotoneProgram.setIntensity(intensity * 2f - 1f)
                    duotoneProgram.setLightColor(asset.lightColor)
                    duotoneProgram.setDarkColor(asset.darkColor)
                    duotoneProgram.setImage(source)
                    duotoneProgram.draw()
                }
                else -> {
                    // Because of the early return, only a FilterAssetHatch reaches this branch.
                    hatchProgram.setSourceType(source.sourceType)
                    hatchProgram.useProgram()
                    // The hatch scales with the requested size, not the source texture. For
                    // example, a 1200 by 900 request gives a hatch size of 900 / 60 = 15.
                    hatchProgram.setHatchSize(Math.min(requested.width, requested.height) / 60f)
                    hatchProgram.setWidth(requested.width.toFloat())
                    hatchProgram.setHeight(requested.height.toFloat())
                    hatchProgram.setIntensity(intensity)
                    hatchProgram.setImage(source)
                    hatchProgram.draw()
                }
            }
        }
        return frameBufferTexture
    }

    override fun onRelease() {
        super.onRelease()
        // Forgetting the asset makes the next lookup-table draw upload the bitmap again instead of
        // relying on a released texture.
        uploadedLut = null
    }
}
