package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.IMGLYJsonColor

/**
 * A color, written as its RGBA parts in 0..1.
 */
typealias PESDKFileSuperColor = IMGLYJsonColor
