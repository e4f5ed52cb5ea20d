package jk

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine context element that carries a single flag.
 */
@PublishedApi
internal class z3_2 : AbstractCoroutineContextElement(z3_2) {
    /**
     * The companion object is the key, so context[z3_2] finds this element.
     */
    public companion object a_2 : CoroutineContext.Key<z3_2>

    /**
     * A plain mutable field, visible to every coroutine that shares this context.
     */
    @JvmField
    public var b: Boolean = false
}
