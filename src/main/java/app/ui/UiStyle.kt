/*
 * Groups the default art of the canvas editing handles under one preset name.
 */
package app.ui

import app.overlay.FocusIcons

/**
 * The look of the editing handles drawn over the canvas.
 */
object UiStyle {
    object Preset {
        /** Art of the turning handles around a selected sprite. */
        @JvmField
        val DEFAULT = FocusIcons.ROTATE
    }
}
