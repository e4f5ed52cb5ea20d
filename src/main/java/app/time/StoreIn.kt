package app.time

import kotlin.reflect.KMutableProperty0

/** Stores this value in [property] and returns it. */
fun <T> T.storeIn(property: KMutableProperty0<in T>): T {
    property.set(this)
    return this
}
