package app.markers

/**
 * Holds marker objects used as sentinel values.
 */
internal object RemovalMarkers
{
    /**
     * Marker for a prepared removal.
     */
    @JvmField
    val REMOVE_PREPARED: Any = Symbol("REMOVE_PREPARED")

    /**
     * The no-op function.
     */
    fun noop(): Unit
    {
        // Has no effect and always returns Unit.
        return
    }
}
