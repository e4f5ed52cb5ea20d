package jk

import kotlinx.coroutines.Deferred as z0_2

/**
 * A [z0_2] that can be handed either a value or an exception.
 */
public interface z_2<T> : z0_2<T> {

    public fun j(exception: Throwable): Boolean

    public fun l0(value: T): Boolean
}
