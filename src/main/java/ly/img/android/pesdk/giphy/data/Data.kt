/*
 * Holds one sticker entry read from the service's JSON, with nested classes that mirror the shape
 * of its images object.
 */
package ly.img.android.pesdk.giphy.data

/**
 * One sticker of a [GiphyData] answer, as the service's JSON holds it: its id and title,
 * and the address of each rendition of its image.
 */
class Data(val id: String, val title: String, val images: Images) {

    /** The renditions of the sticker; the original is the full-size animated image. */
    class Images(val original: Image)

    class Image(val url: String)
}
