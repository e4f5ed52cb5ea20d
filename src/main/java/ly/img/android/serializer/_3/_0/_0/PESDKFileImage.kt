/*
 * Required keeps width and height written even while they are still 0; type must be assigned
 * before reading.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

/**
 * Size in pixels and mime type of the edited image ("video" for a video).
 */
class PESDKFileImage {
    @Required var width: Int = 0
    @Required var height: Int = 0
    lateinit var type: String
}
