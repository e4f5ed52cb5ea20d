package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import ly.img.android.pesdk.backend.model.constant.DrawableState

open class StateSource : Parcelable {

    /**
     * The incoming resource is converted to a [Uri].
     *
     * @param drawableState the type of the icon which should be loaded from the source
     * @param resources the resources where the resource id is inside
     * @param resourceId the resource id to a drawable what should be loaded
     */
    constructor(drawableState: DrawableState, resources: Resources?, @DrawableRes resourceId: Int)
            : this(drawableState, Decoder.resourceToUri(resources, resourceId))

    @JvmField
    val uri: Uri

    @JvmField
    val drawableState: DrawableState

    /**
     * @param drawableState The [DrawableState] that has to be requested from the source
     * @param uri the uri which holds the requested source
     */
    constructor(drawableState: DrawableState, uri: Uri) {
        this.uri = uri
        this.drawableState = drawableState
    }

    constructor(source: Parcel) {
        // Reads must follow the order writeToParcel writes: uri first, then drawableState. A null
        // value fails here through !!.
        uri = source.readParcelable<Parcelable>(Uri::class.java.classLoader)!! as Uri
        drawableState = source.readParcelable<Parcelable>(DrawableState::class.java.classLoader)!! as DrawableState

    }

    override fun describeContents(): Int = 0

    /**
     * The order written here is the order the Parcel constructor reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeParcelable(drawableState, flags)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<StateSource> = object : Parcelable.Creator<StateSource> {
            override fun createFromParcel(source: Parcel): StateSource = StateSource(source)
            override fun newArray(size: Int): Array<StateSource?> = arrayOfNulls(size)
        }
    }
}
