/*
 * Adapts a lambda into a Parcelable.Creator, and newArray returns an unchecked cast of an Object
 * array.
 */
package app.time

import android.os.Parcel
import android.os.Parcelable

open class ParcelableFunctionCreator<T>(val create: (Parcel) -> T) : Parcelable.Creator<T> {

    override fun createFromParcel(source: Parcel) = create(source)
    override fun newArray(size: Int) = arrayOfNulls<Any?>(size) as Array<out T?>
}
