package ly.img.android.pesdk.backend.model

import android.os.Parcelable
import androidx.annotation.WorkerThread
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface

/**
 * The AssetResolver is a mechanism to load assets that have been specified
 * with an identifier into [AbstractAsset]s.
 *
 * You can implement custom AssetResolvers if the default one does not match your use-case.
 */
interface AssetResolver<T : AbstractAsset> : Parcelable {
    /**
     * Create a AssetResolver with data
     * @param data A key-value store of Data
     * @see AssetResolver.data
     */
    fun withData(data: MutableMap<String, String>): AssetResolver<*>

    /**
     * Returns data associated with this AssetResolver.
     * This _can_ be arbitrary data.
     */
    val data: MutableMap<String, String>

    /**
     * The "id" that this resolver is supposed to resolve
     */
    val assetId: String

    /**
     * Returns an [AbstractAsset] for an [assetId]
     * @param assetId The Id of the Asset to be resolved
     * @param stateHandler The current [SettingsHolderInterface]
     */
    @WorkerThread
    fun resolveAsset(assetId: String, stateHandler: SettingsHolderInterface): T?
}
