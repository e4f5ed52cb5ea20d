/*
 * Builds a Parcelable.Creator from a lambda that reads one instance from a Parcel. T is reified
 * because newArray must create an Array<T?> at runtime, and create is crossinline because it runs
 * inside the anonymous object.
 */
package ly.img.android.pesdk.backend.filter

import android.os.Parcel
import android.os.Parcelable

/**
 * The [Parcelable.Creator] of a filter asset class, built from its Parcel constructor.
 */
inline fun <reified T> createParcelCreator(crossinline create: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = create(source)
        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }
