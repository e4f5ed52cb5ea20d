/*
 * Holds one text item with its frame, font, a mutable scale and an offset flag.
 */
package app.obvilix

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

data class ObviLixElement(
    val text: String,
    val frame: MultiRect,
    val font: FontAsset,
    var scale: Float = 1f,
    val fixOffset: Boolean = false,
)
