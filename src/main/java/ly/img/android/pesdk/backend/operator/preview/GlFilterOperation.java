/*
 * Renders the filter chosen in FilterSettings onto the preview image with a LUT, hatch or duotone
 * GL program, drawing one quad into its own frame buffer. setup builds the programs, the LUT
 * texture and the buffer, and bindStateHandler supplies filterSettings; both must run before
 * doOperation. Each doOperation call first compares the settings' asset with the cached
 * currentAsset, caches a supported new one and flags itself dirty. It then renders only while
 * dirty, and returns the frame buffer when a supported asset is cached, otherwise the input
 * unchanged.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.graphics.Color;
import android.opengl.GLES20;

import render.surface.BaseLayer;

import app.layout.Easing;

import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.filter.FilterAssetHatch;
import ly.img.android.pesdk.backend.filter.LutColorFilterAsset;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

import app.effect.shader.DuoToneProgram;
import app.effect.shader.HatchProgram;
import app.effect.shader.Lut3dGlProgram;

import operation.GlOperation;

import gl.quad.GlRect;

import render.surface.GlFrameBufferTexture;
import render.surface.GlImageTexture;

import events.SourceAnnotation;
import androidx.annotation.Keep;

/**
 * This class is a operation for the preview pipeline to apply a {@link FilterAsset}
 * on the rendered image.
 */
public class GlFilterOperation extends GlOperation {
    /**
     * Receives the LUT bitmap only when the selected asset changes to a LutColorFilterAsset, not
     * on every frame.
     */
    public GlImageTexture lutTexture;
    /**
     * Render target for all three programs; it is resized to the input before each render and
     * returned whenever currentAsset is non-null.
     */
    public GlFrameBufferTexture frameBuffer;

    public DuoToneProgram duotoneOperation;
    public Lut3dGlProgram lutOperation;
    public HatchProgram hatchOperation;
    public FilterSettings filterSettings;
    /**
     * Quad that binds one of the three programs in enable and releases it in disable; the uniforms
     * are set between those two calls.
     */
    public GlRect shaderProgram;
    /**
     * Last accepted asset; null means no supported filter, and because it starts null the first
     * call always runs the change check.
     */
    public FilterAsset currentAsset = null;

    public GlFilterOperation() {
    }

    @Nullable
    @Override
    public BaseLayer doOperation(BaseLayer input) {
        FilterAsset currentFilterAsset = filterSettings.getFilterAsset();

        // Assets are compared with equals, so an equal asset skips the bitmap upload and the dirty
        // flag.
        if (currentAsset == null || !currentAsset.equals(currentFilterAsset)) {
            if (currentFilterAsset instanceof LutColorFilterAsset) {
                currentAsset = currentFilterAsset;
                lutTexture.setBitmap(((LutColorFilterAsset) currentFilterAsset).getLutBitmap());
                flagAsDirty();

            } else if (currentFilterAsset instanceof FilterAssetHatch
                    || currentFilterAsset instanceof DuotoneFilterAsset) {
                currentAsset = currentFilterAsset;
                flagAsDirty();
            } else {
                // An unsupported asset clears the cache without flagging dirty, so nothing is
                // drawn and the input is returned; each later call repeats this type check until a
                // supported asset appears.
                currentAsset = null;
            }
        }

        // Besides an asset change, flagAsDirty carries a SourceAnnotation naming
        // FilterSettings.FILTER and INTENSITY, so intensity changes also lead here.
        if (isDirty()) {
            /****
             *
             * Apply filter rendering
             *
             */
            frameBuffer.matchSize(input);

            if (currentAsset instanceof LutColorFilterAsset) {
                LutColorFilterAsset filterAsset = (LutColorFilterAsset) currentAsset;

                frameBuffer.startRecording();
                lutOperation.setSourceType(input.getSourceType());

                // The size and tile counts come from the asset, and the intensity is read fresh
                // from the settings on each render.
                shaderProgram.enable(lutOperation);
                lutOperation.setTextureSize(filterAsset.getTextureSize());
                lutOperation.setHorizontalTiles(filterAsset.getHorizontalTiles());
                lutOperation.setVerticalTiles(filterAsset.getVerticalTiles());
                lutOperation.setIntensity(filterSettings.getIntensity());
                lutOperation.setImage(input);
                lutOperation.setLutTexture(lutTexture);

                // Four vertices as a triangle strip cover the quad; because recording started, the
                // draw lands in frameBuffer rather than on screen.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                shaderProgram.disable();
                frameBuffer.stopRecording();
            } else if (currentAsset instanceof FilterAssetHatch) {
                frameBuffer.startRecording();
                shaderProgram.enable(hatchOperation);
                // Hatch size is a sixtieth of the shorter side; for 1080 x 1920 that is 1080 / 60
                // = 18.
                hatchOperation.setHatchSize(Math.min(width, height) / 60);
                hatchOperation.setWidth(width);
                hatchOperation.setHeight(height);
                hatchOperation.setImage(input);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                shaderProgram.disable();
                frameBuffer.stopRecording();
            } else if (currentAsset instanceof DuotoneFilterAsset) {
                DuotoneFilterAsset filterAsset = (DuotoneFilterAsset) currentAsset;
                // The asset's light color feeds setLightColor and its dark color feeds
                // setDarkColor.
                final int startColor = filterAsset.getLightColor();
                final int endColor = filterAsset.getDarkColor();

                frameBuffer.startRecording();
                duotoneOperation.setSourceType(input.getSourceType());
                shaderProgram.enable(duotoneOperation);

                float intensity = Easing
                        .mapRange(filterSettings.getIntensity(), 0, 1, -1, 1);

                // The filter intensity is mapped from 0..1 onto -1..1, so 0.25 becomes -0.5 and
                // 0.5 becomes 0.
                duotoneOperation.setIntensity(intensity);
                // Each 0..255 channel is divided by 255f to give 0..1, so 255 becomes 1.0 and 128
                // about 0.502.
                duotoneOperation.setLightColor(
                        Color.red(startColor) / 255f,
                        Color.green(startColor) / 255f,
                        Color.blue(startColor) / 255f,
                        Color.alpha(startColor) / 255f);

                duotoneOperation.setDarkColor(Color.red(endColor) / 255f,
                        Color.green(endColor) / 255f,
                        Color.blue(endColor) / 255f,
                        Color.alpha(endColor) / 255f);

                duotoneOperation.setImage(input);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                shaderProgram.disable();
                frameBuffer.stopRecording();
            }
        }

        // Only a cached supported asset swaps the output; the buffer then holds the latest render
        // even on calls that did not redraw.
        return currentAsset != null ? frameBuffer : input;
    }

    @Override
    public void setup() {
        shaderProgram = new GlRect(GlRect.DEFAULT_VERTICES, true);

        lutOperation = new Lut3dGlProgram();
        hatchOperation = new HatchProgram();
        duotoneOperation = new DuoToneProgram();

        lutTexture = new GlImageTexture();
        // LUT texels are sampled without interpolation and clamped at the texture edges.
        lutTexture.setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);

        // Created at the current width and height; matchSize later adapts it to each input.
        frameBuffer = new GlFrameBufferTexture(width, height);
        frameBuffer.setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    @SourceAnnotation({"FilterSettings.FILTER", "FilterSettings.INTENSITY"})
    @Keep
    public void flagAsDirty() {
        // Overridden only to carry the source annotation and Keep, which stops build shrinking
        // from removing it.
        super.flagAsDirty();
    }

    @Override
    public void bindStateHandler(StateHandler stateHandler) {
        // Must run before doOperation, which reads filterSettings on every call.
        filterSettings = stateHandler.getStateModel(FilterSettings.class);
    }
}
