package render.surface

/**
 * A texture whose content comes from a producer frame by frame (a decoder or camera surface).
 */
interface FrameUpdater {
    /** Latches the newest frame into the texture; false if the frame could not be taken. */
    fun updateFrame(): Boolean
}
