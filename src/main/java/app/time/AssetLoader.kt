package app.time

import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import kotlin.reflect.KClass

object AssetLoader {
    /**
     * The asset of [type] registered under [assetId]; throws when there is none.
     */
    @JvmStatic
    fun <T : AbstractAsset> requireAssetById(assets: AssetConfig, type: KClass<T>, assetId: String): T =
        assets.getAsset(type.java, assetId) ?: throw NoSuchElementException("No ${type.java.simpleName} with id $assetId")
}
