package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcelable
import kotlin.reflect.KClass

/**
 * Holds the StateObservable instances registered for one document, keyed by class. Being
 * Parcelable lets the whole set be written to a Parcel and passed in an Android Bundle or Intent.
 */
interface IDocumentSettings : Parcelable {
    /**
     * Returns all [StateObservable] currently registered.
     *
     * @return a map of all registered [StateObservable]
     */
    fun getStates(): Map<Class<out StateObservable<*>>, StateObservable<*>>

    /**
     * Returns the current [StateObservable] specified by the given class.
     *
     * @param stateClass the class of the [StateObservable].
     * @return the [StateObservable] for the specified class.
     */
    fun <StateClass : StateObservable<*>> getStateByClass(stateClass: Class<StateClass>?): StateClass

    /**
     * Returns the current [StateObservable] specified by the given KClass.
     *
     * @param stateClass the KClass of the [StateObservable].
     * @return the [StateObservable] for the specified KClass.
     */
    fun <StateClass : StateObservable<*>> getStateByKClass(stateClass: KClass<StateClass>?): StateClass

    /**
     * return true if [setModified] is set to true.
     */
    fun isDirty(): Boolean

    /**
     * Sets the modified state.
     *
     * @param isModified the value of [isDirty].
     */
    fun setModified(isModified: Boolean)

    /**
     * Releases the settings.
     */
    fun release()

}
