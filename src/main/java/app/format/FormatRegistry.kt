package app.format

import android.util.SparseArray
import app.format.handler.FormatHandler

object FormatRegistry {
    private val handlers = SparseArray<FormatHandler>()

    /**
     * Returns a FormatHandler that matches the provided type. null If no handler was registered before.
     *
     * @param formatIndex Sepcifies which format handler shoud be returned
     * @return FormatHandler that matches the provided type; null if no handler was registered for the type
     */
    fun getHandler(formatIndex: Int): FormatHandler? {
        return handlers[formatIndex]
    }

    /**
     * Replace or add a FormatHandler.
     */
    fun registerHandler(handler: FormatHandler) {
        // append replaces the handler already stored under the same type, so registering a type
        // twice keeps only the last handler.
        handlers.append(handler.type, handler)
    }
}
