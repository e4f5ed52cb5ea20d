/*
 * Overlay options: an asset identifier, a blend mode that defaults to NORMAL and an intensity of
 * 0.5. WriteAsString writes the blend mode as its string value.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.WriteAsString

class PESDKFileOverlaySpriteOptions {
    lateinit var identifier: String
    var blendMode: BlendMode = BlendMode.NORMAL
    var intensity: Float = 0.5f

    @WriteAsString
    enum class BlendMode(val value: String) {
        NORMAL("normal"),
        OVERLAY("overlay"),
        HARD_LIGHT("hard light"),
        SOFT_LIGHT("soft light"),
        MULTIPLY("multiply"),
        DARKEN("darken"),
        LIGHTEN("lighten"),
        SCREEN("screen"),
        COLOR_BURN("color burn");

        override fun toString(): String = value

        companion object {
            /**
             * Matches the exact string: "hard light" gives HARD_LIGHT, while "HARD_LIGHT", "Hard
             * Light" or an unknown name gives null.
             */
            @JvmStatic
            fun forValue(value: String): BlendMode? = values().firstOrNull { it.value == value }
        }
    }
}
