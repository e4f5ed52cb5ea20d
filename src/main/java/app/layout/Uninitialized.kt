package app.layout

/** Marks a lazy value that has not been computed yet, so null stays a valid value. */
internal object Uninitialized
