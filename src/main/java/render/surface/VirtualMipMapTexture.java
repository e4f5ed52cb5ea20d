/*
 * Holds the per-level textures, the level table and the drawing tools of a hand-built mip map,
 * which other code fills. The textures and the levelInfo array are handed out live, and LodRect
 * objects describe each level while it is built. bindMipMapTexture then gives the used levels to a
 * shader as one sampler array. levelCount decides how many of the eight textures and table rows
 * count, and updateLodRects should run after the used rows are written so that the unused rows
 * hold valid values too.
 */
package render.surface;

import android.opengl.GLES20;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import gl.quad.GlRect;
import gl.quad.GlResource;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import programs.GlProgramShapeDraw;

/**
 * A mip map built by hand for images larger than a texture may be: level i is a texture of the
 * image region at 1/2^i scale with a padding of {@code startDimension} pixels around it. The
 * virtualMipMap2D images of the programs read it (see {@link gl.quad.GlShader}); for each level
 * {@link #getLevelInfo()} holds width, height, padding and overlay (both paddings) of its texture.
 */
public class VirtualMipMapTexture extends GlResource {

    /**
     * Caps the levels at eight; levelInfo, the texture list and the sampler array all depend on
     * it.
     */
    public static final int MAX_LEVELS = 8;

    /** How a program picks the level texture: TEXTURE_CHOICE chooses one texture per level of detail. */
    public enum SamplerMode { TEXTURE_CHOICE }

    private final List<BaseLayer> textures = new ArrayList<>();
    /**
     * Four ints per level, level i starting at index i * 4.
     */
    private final int[] levelInfo = new int[MAX_LEVELS * 4];
    private GlRect shape;
    private GlProgramShapeDraw program;

    private int levelCount = 1;
    private int lod = 0;
    private int startDimension = 0;
    private int width = 1;
    private int height = 1;
    private float textureRatioX = 1f;
    private float textureRatioY = 1f;

    /**
     * All eight textures are made up front; levelCount only chooses how many of them are used.
     */
    public VirtualMipMapTexture() {
        for (int i = 0; i < MAX_LEVELS; i++) {
            textures.add(new GlFrameBufferTexture());
        }
    }

    public int getLevelCount() { return levelCount; }

    /**
     * Clamped to 1..8, so 0 gives 1 and 12 gives 8.
     */
    public void setLevelCount(int count) { levelCount = Math.max(1, Math.min(count, MAX_LEVELS)); }

    public int getLod() { return lod; }

    public void setLod(int lod) { this.lod = lod; }

    public int getStartDimension() { return startDimension; }

    public void setStartDimension(int startDimension) { this.startDimension = startDimension; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public float getTextureRatioX() { return textureRatioX; }

    public void setTextureRatioX(float ratio) { textureRatioX = ratio; }

    public float getTextureRatioY() { return textureRatioY; }

    public void setTextureRatioY(float ratio) { textureRatioY = ratio; }

    /**
     * The array itself is returned, so callers write the level rows into it directly.
     */
    public int[] getLevelInfo() { return levelInfo; }

    public List<BaseLayer> getTextures() { return textures; }

    /** The full-target shape to draw the source of a level with. */
    public GlRect getShape() {
        // Created on first use; onRelease releases it only if it was created.
        if (shape == null) shape = new GlRect(true);
        return shape;
    }

    /** The program to draw the source of a level with. */
    public GlProgramShapeDraw getProgram() {
        if (program == null) program = new GlProgramShapeDraw();
        return program;
    }

    /** Repeats the last level's info in the unused level slots. */
    public void updateLodRects() {
        for (int level = levelCount; level < MAX_LEVELS; level++) {
            // Example: with three levels, ints 8..11 of level 2 are copied into the rows of levels
            // 3 to 7, so a shader reading past levelCount gets the smallest level's values.
            System.arraycopy(levelInfo, (levelCount - 1) * 4, levelInfo, level * 4, 4);
        }
    }

    /** Binds the level textures to the units from {@code unit} on and points the sampler array at {@code location} to them. */
    public void bindMipMapTexture(int location, int unit) {
        int[] units = new int[levelCount];
        for (int i = 0; i < levelCount; i++) {
            // unit is a GL_TEXTUREn constant, but sampler uniforms take the plain index n; with
            // unit GL_TEXTURE2 and three levels the array is {2, 3, 4}.
            units[i] = unit - GLES20.GL_TEXTURE0 + i;
            GLES20.glActiveTexture(unit + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures.get(i).getTextureHandle());
        }
        // glUniform1iv sets the uniform of the program in use, so the caller's program must be
        // bound; the last level's unit is left active.
        GLES20.glUniform1iv(location, levelCount, units, 0);
    }

    @Override
    public void onRelease() {
        for (BaseLayer texture : textures) texture.onRelease();
        if (shape != null) shape.onRelease();
        if (program != null) program.onRelease();
    }

    /**
     * One level of a mip map being built: the size of its texture, the padding around the image
     * part in pixels and relative to the size, its scale (2^level) and the image region it shows.
     * Pooled: {@link #obtain()} and {@link #recycle()}.
     */
    public static class LodRect {
        /**
         * Shared by every thread, so each access synchronizes on it.
         */
        private static final ArrayDeque<LodRect> POOL = new ArrayDeque<>();

        private final MultiRect rect = MultiRect.obtainPermanent();
        private int width, height, scale = 1;
        private int paddingTop, paddingLeft, paddingRight, paddingBottom;
        private float relativeTop, relativeLeft, relativeRight, relativeBottom;

        public static LodRect obtain() {
            LodRect lodRect;
            synchronized (POOL) {
                lodRect = POOL.poll();
            }
            // An empty pool yields a new object, so obtain never returns null.
            return lodRect != null ? lodRect : new LodRect();
        }

        /**
         * Resets every field to its initial value before pooling, so obtain gives the same state
         * either way. The caller must not use the object afterwards, and recycling it twice would
         * let two obtain calls share it.
         */
        public void recycle() {
            width = height = 0;
            scale = 1;
            paddingTop = paddingLeft = paddingRight = paddingBottom = 0;
            relativeTop = relativeLeft = relativeRight = relativeBottom = 0f;
            rect.setEmpty();
            synchronized (POOL) {
                POOL.push(this);
            }
        }

        /** The image region of the level. */
        public MultiRect getRect() { return rect; }

        public int getWidth() { return width; }

        public void setWidth(int width) { this.width = width; }

        public int getHeight() { return height; }

        public void setHeight(int height) { this.height = height; }

        public void setScale(int scale) { this.scale = scale; }

        /** Image units per texture pixel of the level. */
        public float getScaleFactor() { return scale; }

        public int getPaddingTop() { return paddingTop; }

        public void setPaddingTop(int padding) { paddingTop = padding; }

        public int getPaddingLeft() { return paddingLeft; }

        public void setPaddingLeft(int padding) { paddingLeft = padding; }

        public int getPaddingRight() { return paddingRight; }

        public void setPaddingRight(int padding) { paddingRight = padding; }

        public int getPaddingBottom() { return paddingBottom; }

        public void setPaddingBottom(int padding) { paddingBottom = padding; }

        public float getRelativeTop() { return relativeTop; }

        public void setRelativeTop(float value) { relativeTop = value; }

        public float getRelativeLeft() { return relativeLeft; }

        public void setRelativeLeft(float value) { relativeLeft = value; }

        public float getRelativeRight() { return relativeRight; }

        public void setRelativeRight(float value) { relativeRight = value; }

        public float getRelativeBottom() { return relativeBottom; }

        public void setRelativeBottom(float value) { relativeBottom = value; }
    }
}
