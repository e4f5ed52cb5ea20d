/*
 * Lists what a sprite layer must still offer under its earlier accessor names.
 */
package compat

import android.graphics.ColorMatrix

/**
 * The older accessors of a sprite layer (rotation, position, colors, mirroring), kept for callers
 * of the earlier settings API.
 */
interface LegacyLayerSettings {
    val rotation: Float
    fun setRotation(stickerRotation: Float): LegacyLayerSettings

    val spriteXLegacy: Double
    val spriteYLegacy: Double

    fun setColorFilter(filter: ColorMatrix): LegacyLayerSettings
    fun getColorFilter(): ColorMatrix

    /**
     * The solid colour and the colorize colour each have one getter and three setters under
     * different suffixes.
     */
    val solidColorCompat: Int
    fun setSolidColorLegacy(color: Int)
    fun setSolidColorCompat(color: Int)
    fun setSolidColorDeprecated(color: Int)

    val colorizeColorCompat: Int
    fun setColorizeColorLegacy(color: Int)
    fun setColorizeColorCompat(color: Int)
    fun setColorizeColorDeprecated(color: Int)

    /**
     * Mirroring can only be read horizontally but can be flipped both ways, and each flip returns
     * the settings for chaining.
     */
    fun isHorizontalMirrored(): Boolean
    fun flipHorizontal(): LegacyLayerSettings
    fun flipVertical(): LegacyLayerSettings
}
