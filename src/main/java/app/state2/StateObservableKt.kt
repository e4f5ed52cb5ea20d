/*
 * Lazy delegates look up a state model of the reified type T on first access and keep it. The
 * OrDefault variants use a non-null default instead of looking one up.
 */
package app.state2

import ly.img.android.pesdk.backend.model.state.manager.StateObservable

inline fun <reified T : StateObservable<*>> StateObservable<*>.lazyObservableState(): Lazy<T> = lazy {
    getStateModel(T::class.java)
}

inline fun <reified T : StateObservable<*>> StateObservable<*>.lazyObservableStateOrDefault(
    default: T?
): Lazy<T> = lazy {
    default ?: getStateModel(T::class.java)
}

/**
 * stateHandler is read on first access, not when the delegate is created.
 */
inline fun <reified T : StateObservable<*>> StateHandlerProvider.lazyHandlerState(): Lazy<T> = lazy {
    stateHandler.getStateModel(T::class.java)
}

inline fun <reified T : StateObservable<*>> StateHandlerProvider.lazyProviderState(): Lazy<T> = lazy {
    stateHandler.getStateModel(T::class.java)
}

inline fun <reified T : StateObservable<*>> StateHandlerProvider.lazyProviderStateOrDefault(
    default: T?
): Lazy<T> = lazy {
    default ?: stateHandler.getStateModel(T::class.java)
}
