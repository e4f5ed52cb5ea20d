/*
 * Stores a width and height, both zero until setSize changes them together.
 */
package gl.quad

/**
 * The GL viewport size of a surface.
 */
class Viewport {
    var width = 0
        private set
    var height = 0
        private set

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }
}
