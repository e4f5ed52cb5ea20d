/*
 * Parcels the result of a LazyValue only when it has one. A leading 1 or 0 tells readLazy whether
 * a Parcelable follows, so readLazy must run at the same place in the parcel where writeLazy
 * wrote.
 */
package app.layout

import android.os.Parcel
import android.os.Parcelable

/** Writes the value of lazy if it has been computed, so readLazy restores it without computing it. */
fun <T> Parcel.writeLazy(lazy: LazyValue<T>, flags: Int) {
  if (lazy.isInitialized) {
    writeInt(1)
    // The value must be a Parcelable or null, or else this cast throws.
    writeParcelable(lazy.getOrInit() as Parcelable?, flags)
  } else {
    writeInt(0)
  }
}

/** Sets the value that writeLazy wrote into lazy; leaves lazy to compute it if none was written. */
fun <T> Parcel.readLazy(lazy: LazyValue<in T>, loader: ClassLoader) {
  // After a 0, nothing more is read, so the next field starts right after the flag.
  if (readInt() == 1) {
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    lazy.setValues(readParcelable<Parcelable>(loader) as T)
  }
}
