/*
 * Lets a layer follow the canvas: it receives the show state after the image-to-screen transform
 * changes.
 */
package layers

import ly.img.android.pesdk.backend.model.state.EditorShowState

/**
 * Told when the world transformation (image to screen) of the editor canvas changes.
 */
interface WorldTransformListener {
    fun onWorldTransformationChanged(showState: EditorShowState)
}
