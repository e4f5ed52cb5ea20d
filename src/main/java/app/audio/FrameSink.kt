/*
 * Receives rendered layers as timed frames and can be finished, cleared or released.
 */
package app.audio

import render.surface.BaseLayer

interface FrameSink {
	fun getPresentationTime(): Long
	fun addFrame(texture: BaseLayer, timeUs: Long = -1L)
	fun isFastTrimMode(): Boolean
	fun release()
	fun finish()
    fun clearFrame()
}
