/*
 * A handler exposes only the integer type it answers for.
 */
package app.format.handler

/** Handles one format; FormatRegistry keeps each handler under its type. */
interface FormatHandler {
    val type: Int
}
