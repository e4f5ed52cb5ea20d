package ly.img.android.pesdk.giphy.data

/**
 * One answer of the sticker service (v1/stickers/trending, v1/stickers/search): the stickers of the
 * requested page, read from its JSON.
 */
class GiphyData(val data: List<Data>)
