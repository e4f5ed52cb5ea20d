package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable

import app.editor.types.BlendMode

/**
 * Describes an blend mode in a asset.
 */
open class BlendModeAsset : AbstractAsset {

    val mode: BlendMode

    constructor(id: String, mode: BlendMode) : super(id) {
        this.mode = mode
    }

    /**
     * This row is used to set the context type for the config parser. If the user
     * is able to add it's own configs it require to Override the getConfigType method
     * according to the class which returns this config type row.
     *
     * @return the class type of your config class extended from this class
     */
    override fun getConfigType(): Class<out AbstractAsset> {
        return BlendModeAsset::class.java
    }

    /**
     * Equality depends only on the mode and the exact class, and the id is ignored. Assets with
     * different ids but the same mode are equal. A subclass instance never equals a base instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BlendModeAsset

        if (mode != other.mode) return false

        return true
    }

    override fun hashCode(): Int {
        return mode.hashCode()
    }

    constructor(parcel: Parcel) : super(parcel) {
        val ordinal = parcel.readInt()
        // -1 decodes to NORMAL. Any other value must be a valid index into BlendMode.values().
        mode = when (ordinal) {
            -1 -> BlendMode.NORMAL
            else -> BlendMode.values()[ordinal]
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Only the enum ordinal is stored, so reordering or inserting BlendMode entries changes
        // what existing parcels decode to.
        dest.writeInt(mode.ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BlendModeAsset> {
            override fun createFromParcel(source: Parcel): BlendModeAsset {
                return BlendModeAsset(source)
            }

            override fun newArray(size: Int): Array<BlendModeAsset?> {
                return arrayOfNulls(size)
            }
        }
    }
}
