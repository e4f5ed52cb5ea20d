package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.sdkcore.FeatureFlag
import app.state2.ValueHolder
import app.time.ParcelUtils
import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.kotlin_extension.KParcelable

/**
 * Settings whose delegated properties are restored from a Parcel by position, so properties must
 * be declared in the same order on every build that reads or writes the parcel.
 */
@Suppress("PrivatePropertyName")
abstract class ImglySettings : Settings<Enum<*>> {

    override fun clone(): Any = super.clone()

    constructor() : super()

    /**
     * A null parcel leaves every property at its declared initial value.
     */
    constructor(parcel: Parcel?) : super(parcel) {
        parcel ?: return

        val type = ParcelValue::class.java.classLoader
        // Entries are read in the order writeToParcel wrote them. Subclass delegates are created
        // after this body runs, so each picks its own entry in SettingsProperty's init.
        repeat(parcel.readInt()) {
            parcelValues.add(parcel.readParcelable(type))
        }

        // assign parcel values to it corresponding property
        values.forEachIndexed { index, settingsProperty ->
            parcelValues[index].let {

                settingsProperty.restoreFromParcel(it!!)
                // release the consumed entry
                parcelValues[index] = null
            }
        }
    }

    /**
     * Creates a property delegate for this [Settings] class.
     *
     * [persistent] Marks the property as persistent/non-persistent
     * [revertStrategy] The strategy that following when reverted by [Settings.SettingsMemento]
     * [isHasChangesMarker] If the property is marked as has changes this property will count to `hasChanges()`
     * [callOnChange] Functions that should be called when this property is changed.
     * [feature] The feature that must be allowed to edit this property
     * [beforeDump] Called before this property will dump its value
     * [afterDump] Called after this property has dumped its value
     * [beforeRevert] Called before [Settings.SettingsMemento] reverts the value
     * [afterRevert] Called after [Settings.SettingsMemento] reverts the value
     */
    inline fun <reified T> createProperty(
        value: T,
        persistent: Boolean = true,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        isHasChangesMarker: Boolean = true,
        callOnChange: Array<String>,
        feature: FeatureFlag? = null,
        noinline beforeDump: (() -> Unit)? = null,
        noinline afterDump: (() -> Unit)? = null,
        noinline beforeRevert: (() -> Unit)? = null,
        noinline afterRevert: (() -> Unit)? = null
    ): SettingDelegate<T> = SettingsProperty(
        value,
        if (persistent) {
            // The persistent class is T's runtime class. Non-persistent properties pass null, so
            // they are parcelled without a value and skipped on restore.
            T::class.java
        } else null,
        revertStrategy,
        isHasChangesMarker,
        callOnChange,
        feature,
        beforeDump,
        afterDump,
        beforeRevert,
        afterRevert
    )

    /**
     * Creates a property delegate for this [Settings] class.
     *
     * [persistent] Marks the property as persistent/non-persistent
     * [revertStrategy] The strategy that following when reverted by [Settings.SettingsMemento]
     * [isHasChangesMarker] If the property is marked as has changes this property will count to `hasChanges()`
     * [callOnChange] Function that should be called when this property is changed.
     * [feature] The feature that must be allowed to edit this property
     * [beforeDump] Called before this property will dump its value
     * [afterDump] Called after this property has dumped its value
     * [beforeRevert] Called before [Settings.SettingsMemento] reverts the value
     * [afterRevert] Called after [Settings.SettingsMemento] reverts the value
     */
    inline fun <reified T> createSingleProperty(
        value: T,
        persistent: Boolean = true,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        isHasChangesMarker: Boolean = true,
        callOnChange: String? = null,
        feature: FeatureFlag? = null,
        noinline beforeDump: (() -> Unit)? = null,
        noinline afterDump: (() -> Unit)? = null,
        noinline beforeRevert: (() -> Unit)? = null,
        noinline afterRevert: (() -> Unit)? = null
    ): SettingDelegate<T> = SettingsProperty(
        value,
        if (persistent) {
            T::class.java
        } else null,
        revertStrategy,
        isHasChangesMarker,
        if (callOnChange != null) {
            // A null name becomes an empty array, so changes trigger no callback.
            arrayOf(callOnChange)
        } else arrayOf(),
        feature,
        beforeDump,
        afterDump,
        beforeRevert,
        afterRevert
    )

    /**
     * Helper interface for [Settings] to wrap around [SettingsProperty]
     */
    interface SettingDelegate<T> {
        operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T)
        operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T = getDelegateValue(thisRef, property)
        fun getDumpValue(): Any?
        fun restoreFromParcel(parcelCache: ParcelValue)
        fun restoreDumpValue(data: Any?): Boolean
        fun updateLockState()
        fun getDelegateValue(thisRef: Settings<*>, property: KProperty<*>): T
        fun getValue(): T

        fun isHasChangesMarker(): Boolean
        fun isDirty(): Boolean
        fun getPersistentClass(): Class<*>?
    }

    /**
     * Helper class for [Settings] to delegate settings properties to and implement common use cases
     */
    @Suppress("UNCHECKED_CAST")
    inner class SettingsProperty<T>(
        initialValue: T,
        private val persistentClass: Class<*>?,
        val revertStrategy: RevertStrategy,
        private val hasChangesMarker: Boolean = true,
        val callOnChange: Array<String> = arrayOf(),
        val feature: FeatureFlag? = null,
        val beforeDump: (() -> Unit)? = null,
        val afterDump: (() -> Unit)? = null,
        val beforeRevert: (() -> Unit)? = null,
        val afterRevert: (() -> Unit)? = null
    ) : SettingDelegate<T> {

        /**
         * The short form: the persistent class is the class of [defaultValue], so a property that
         * starts as null and must be saved takes the long form.
         */
        constructor(
            defaultValue: T,
            revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
            hasChangesMarker: Boolean = true,
            stateChangeKeys: Array<String> = arrayOf()
        ) : this(defaultValue, defaultValue?.let { it::class.javaObjectType }, revertStrategy, hasChangesMarker, stateChangeKeys)

        private var value: T = initialValue

        var fallbackValue: T = initialValue
        private var lockState = LockState.UNINITIALIZED

        /**
         * The index is values.size before this delegate is added, which is its declaration
         * position. This must match the order used by writeToParcel.
         */
        init {
            // restore the temporary set ParcelCacheValue if it was set.
            parcelValues.getOrNull(values.size)?.let {
                restoreFromParcel(it)
                parcelValues[values.size] = null
            }
            values.add(this)
            // A single revertible property is enough to mark the whole settings object.
            hasPersistentValues = hasPersistentValues || revertStrategy != RevertStrategy.NONE
        }

        override fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T) {
            // Callbacks fire only once locks are evaluated and the feature is allowed. Before
            // that, values are stored silently; when locked, they are dropped.
            when (lockState) {
                LockState.UNLOCKED -> {
                    setCurrentValue(value)
                    callOnChange.forEach { functionName ->
                        this@ImglySettings.callFunction(functionName)
                    }
                }
                LockState.UNINITIALIZED -> setCurrentValue(value)
                LockState.LOCKED -> Log.i(
                    "IMGLY",
                    "INFO: Your current licence, doesn't allow editing " +
                            thisRef.javaClass.simpleName + ". Your changes are ignored"
                )
            }
        }

        /**
         * Creates the dump value of this property
         */
        override fun getDumpValue(): Any? {
            // afterDump still runs if dumping throws.
            beforeDump?.invoke()
            return try {
                (Settings.SettingsMemento.dumpValue(getValue(), revertStrategy))
            } finally {
                afterDump?.invoke()
            }
        }

        /**
         * Restore a value from [parcelCache]
         * This should generally not touch anything else than [value] ([setCurrentValue] will set both)
         */
        override fun restoreFromParcel(parcelCache: ParcelValue) {
            // Non-persistent properties ignore the parcel entirely.
            if (persistentClass != null) {
                // A fresh instance of the declared collection class is filled. If the parcelled
                // value is not a collection, the result is empty.
                if (Collection::class.java.isAssignableFrom(persistentClass)) {
                    // We have to create a new collection instance and fill it
                    @Suppress("UNCHECKED_CAST")
                    val newCollection = ParcelUtils.instantiableClassOf(persistentClass).newInstance() as MutableCollection<Any?>
                    (parcelCache.value as? Collection<*>)?.let { collection ->
                        newCollection.addAll(collection)
                    }
                    setCurrentValue(newCollection as T)
                } else {
                    setCurrentValue(parcelCache.value as T)
                }
            }
        }

        /**
         * Restores the [value] by the given [RevertStrategy] and [data]
         * This should generically not touch anything else than [value] ([setCurrentValue] will set both)
         */
        override fun restoreDumpValue(data: Any?): Boolean {
            // afterRevert runs even if reverting throws.
            beforeRevert?.invoke()
            try {
                val newValue = Settings.SettingsMemento.revertValue(data, revertStrategy)
                when (revertStrategy) {
                    // The existing list is cleared and refilled in place, so holders of the list
                    // see the reverted items. Entries that are not ListItem are dropped.
                    RevertStrategy.SETTINGS_LIST_REVERT -> {
                        @Suppress("UNCHECKED_CAST")
                        (getValue() as MutableList<Settings<*>>).apply {
                            clear()
                            (data as List<*>).forEach { listItem ->
                                if (listItem is Settings.SettingsMemento.ListItem) {
                                    listItem.restore()
                                    add(listItem.layerSettings)
                                }
                            }
                        }
                    }
                    // The holder instance is kept and only its content is replaced. A value that
                    // is not a ValueHolder stays unchanged.
                    RevertStrategy.REVERTIBLE_INTERFACE -> {
                        (getValue() as? ValueHolder<Any?>)?.setValue(newValue)
                    }
                    RevertStrategy.NONE -> {
                    }
                    else -> setCurrentValue(newValue as T)
                }
            } finally {
                afterRevert?.invoke()
            }
            // Always true, so applyDump reports true once any entry is not NoValue.
            return true
        }

        /**
         * Evaluate the current licence state and if it should be locked,
         * updates the [lockState]
         *
         * If property is locked [value] is set to "null"
         */
        override fun updateLockState() {
            // A locked property loses its value; reads then return fallbackValue instead.
            lockState = if (isFeatureAllowed(feature)) {
                LockState.UNLOCKED
            } else {
                setCurrentValue(null as T)
                LockState.LOCKED
            }
        }

        /**
         * Returns [getValue] if unlocked or uninitialized, otherwise [fallbackValue]
         */
        override fun getDelegateValue(thisRef: Settings<*>, property: KProperty<*>): T {
            return if (lockState == LockState.UNLOCKED || lockState == LockState.UNINITIALIZED) {
                getValue()
            } else fallbackValue
        }


        override fun getValue(): T = value

        override fun isHasChangesMarker(): Boolean {
            return hasChangesMarker
        }

        /**
         * Dirty means the value differs from fallbackValue, which starts as the initial value.
         * Locked and not-yet-evaluated properties never count as changes.
         */
        override fun isDirty(): Boolean {
            return when (lockState) {
                LockState.UNINITIALIZED,
                LockState.LOCKED -> false
                LockState.UNLOCKED -> {
                    isHasChangesMarker() && fallbackValue != getValue()
                }
            }
        }

        override fun getPersistentClass(): Class<*>? = persistentClass

        fun setCurrentValue(value: T) {
            this.value = value
        }
    }

    /**
     * Parcelable holder for the persistent value of a [SettingDelegate]
     */
    class ParcelValue : KParcelable {
        private val type: Class<*>?
        val value: Any?

        constructor(property: SettingDelegate<*>) {
            // A null type means non-persistent, and the value is then always null.
            type = property.getPersistentClass()

            value = if (type != null) {
                property.getValue()
            } else null
        }

        constructor(parcel: Parcel) {
            // Must mirror writeToParcel: the class first, then the value read as that class.
            type = (parcel.readSerializable() as? Class<*>)
            value = ParcelUtils.readValue(parcel, type)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(type)
            ParcelUtils.writeValue(dest, value, type)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ParcelValue> = object : Parcelable.Creator<ParcelValue> {
                override fun createFromParcel(source: Parcel) = ParcelValue(source)
                override fun newArray(size: Int) = arrayOfNulls<ParcelValue?>(size)
            }
        }
    }

    /**
     * all values that this object registers persistent values for
     */
    private val values: ArrayList<SettingDelegate<*>> = arrayListOf()
    /**
     * Snapshot taken on first access, indexed like values. Properties registered later are not
     * included.
     */
    val changeFlags by lazy { Array(values.size) { values[it].isHasChangesMarker() } }

    /**
     * True if at least one property has a [RevertStrategy] other than [RevertStrategy.NONE]
     */
    var hasPersistentValues: Boolean = false
        private set

    /**
     * Only unlocked properties can report changes; see isDirty.
     */
    override fun hasChanges(): Boolean = values.any { it.isDirty() }

    /**
     * This holds all values from parcelable that are not currently <b>touched</b> by a property delegate.
     * As long there is at least one value in here it calls every time a new value is added and try to restore it.
     * It does this by assuming that it's called on a constructor in the order the values where declared.
     */
    private val parcelValues = mutableListOf<ParcelValue?>()

    /**
     * Base state is written first, then the count and one ParcelValue per property in registration
     * order, matching the parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(values.size)

        values.forEach { settingsProperty ->
            dest.writeParcelable(ParcelValue(settingsProperty), 0)
        }
    }

    /**
     * LockStates for [SettingsProperty]
     */
    enum class LockState {
        UNLOCKED,
        LOCKED,

        /**
         * Initial state until [SettingsProperty.updateLockState] is called
         */
        UNINITIALIZED
    }

    /**
     * Non-persistent values are wrapped in DumpValue.Value so applyDump can tell them apart.
     * Persistent ones are stored as is.
     */
    fun dumpValues(): Array<Any?> = values.map { property ->
        property.run {
            if (getPersistentClass() == null) {
                DumpValue.Value(getDumpValue())
            } else getDumpValue()
        }
    }.toTypedArray()

    /**
     * The dump must have at least values.size entries, indexed in registration order; a shorter
     * array throws. NoValue entries leave the property untouched.
     */
    fun applyDump(dump: Array<Any?>): Boolean = values.foldIndexed(false) { index, acc, property ->
        when (val state = dump[index]) {
            is DumpValue.NoValue -> acc
            is DumpValue.Value -> property.restoreDumpValue(state.value) || acc
            else -> property.restoreDumpValue(state) || acc
        }
    }

    /**
     * Locks are evaluated only here, moving every property out of UNINITIALIZED.
     */
    override fun updateLocks() {
        super.updateLocks()
        values.forEach { it.updateLockState() }
    }

    open fun allowsEditing(): Boolean = true

    /**
     * Without a feature allowsEditing decides; a feature is checked with the settings holder.
     */
    open fun isFeatureAllowed(feature: FeatureFlag?): Boolean =
        if (feature == null) allowsEditing() else settingsHolder?.isFeatureSupported(feature) == true
}
