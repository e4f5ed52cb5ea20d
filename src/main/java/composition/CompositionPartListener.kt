/*
 * The callback a composition part gives its registered listeners after a trim change.
 */
package composition

/**
 * Told when the trim of a [CompositionPart] changes.
 */
interface CompositionPartListener {
    fun onVideoPartChanged(part: CompositionPart)
}
