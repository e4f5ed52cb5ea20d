package ly.img.android.pesdk.backend.operator.preview;

import android.opengl.GLES20;

import render.surface.BaseLayer;

import androidx.annotation.Nullable;

import operation.GlOperation;

import render.surface.GlFrameBufferTexture;

/**
 * Base for passes that draw either straight to the screen buffer or into an offscreen texture,
 * with the drawing left to renderPass.
 */
public abstract class GlScreenOperation extends GlOperation {
    public boolean directRender;
    public GlFrameBufferTexture offscreenBuffer;

    @Nullable
    @Override
    public final BaseLayer doOperation(BaseLayer input) {
        // When directRender is false, the pass draws into an offscreen texture, created once and
        // resized to width x height.
        if (directRender) {

            /****
             *
             * Render this pass in stand alone mode on the screen buffer
             *
             */
            return renderPass(input, false, null);
        } else {

            /****
             *
             * Render this pass in stand alone mode on an offscreen buffer
             *
             */
            if (offscreenBuffer == null) {
                offscreenBuffer = new GlFrameBufferTexture(width, height);
                offscreenBuffer.setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
            }
            offscreenBuffer.changeSize(width, height);
            return renderPass(input, true, offscreenBuffer);
        }
    }

    /**
     * The stored mode stays in effect for later calls until it is set again.
     */
    public BaseLayer renderWithMode(BaseLayer input, boolean directRender) {
        this.directRender = directRender;
        return super.render(input);
    }

    @Nullable
    public abstract  BaseLayer renderPass(BaseLayer input, boolean offscreen, GlFrameBufferTexture target);

}
