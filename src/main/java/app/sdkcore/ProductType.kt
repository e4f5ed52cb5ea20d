package app.sdkcore

/**
 * The products of the editor: PESDK edits photos, VESDK edits videos.
 */
enum class ProductType {
    PESDK,
    VESDK
}
