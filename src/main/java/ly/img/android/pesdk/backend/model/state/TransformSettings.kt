/*
 * Keeps the crop and transform state of the image and derives the geometry used for drawing and
 * export. The rotation splits into orientationValue, changed only in quarter turns, and
 * straightenValue for fine angles; rotation is their sum. Every crop change goes through
 * setCropRect, which stores a fresh MultiRect and picks the event. fitCropRect rebuilds the rect
 * from imageSize, orientation and aspect. onSourceInfo must supply the image size first, since
 * fitCropRect does nothing with a zero size.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import app.geometry.TransformMatrix
import events.SourceAnnotation
import layers.ImageLayer
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Crop, aspect, rotation and horizontal flip of the image.
 *
 * The crop rect is kept in image coordinates, axis-aligned after the transformation: the image is
 * turned by [rotation] and mirrored around the centre of the crop rect, and the crop rect then cuts
 * out the result. A quarter turn of the orientation turns the crop rect with it.
 */
open class TransformSettings : AbsUILayerState {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    private var aspectValue: CropAspectAsset by SettingsProperty(
        CropAspectAsset.FREE, CropAspectAsset::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("TransformSettings.ASPECT"), null, null, null, null, null
    )

    private var horizontalFlipValue: Boolean by SettingsProperty(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TransformSettings.HORIZONTAL_FLIP", "TransformSettings.TRANSFORMATION"), null, null, null, null, null
    )

    /**
     * Kept at 0, 90, 180 or 270: only rotateClockwise and resetCrop write it, and both keep
     * multiples of 90 below 360.
     */
    private var orientationValue: Int by SettingsProperty(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TransformSettings.ROTATION", "TransformSettings.TRANSFORMATION"), null, null, null, null, null
    )

    private var straightenValue: Float by SettingsProperty(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
        arrayOf("TransformSettings.ROTATION", "TransformSettings.TRANSFORMATION"), null, null, null, null, null
    )

    /**
     * Replaced on every change, never changed in place, so a reverted state keeps its own rect.
     */
    private var cropRectValue: MultiRect by SettingsProperty(
        MultiRect(), MultiRect::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf("TransformSettings.TRANSFORMATION"), null, null, null, null,
        { dispatchEvent("TransformSettings.STATE_REVERTED") }
    )

    /**
     * Size of the loaded image, taken from LoadState once the source is known.
     */
    private var imageSize: ImageSize = ImageSize.ZERO

    /**
     * The crop aspect. Setting it fits the crop rect to the new ratio.
     */
    var aspectConfig: CropAspectAsset
        get() = aspectValue
        set(value) {
            // The new aspect must be stored first, since fitCropRect reads aspectValue.
            aspectValue = value
            fitCropRect()
        }

    var isHorizontalFlipped: Boolean
        get() = horizontalFlipValue
        set(value) {
            horizontalFlipValue = value
        }

    /**
     * The quarter turns of the image: 0, 90, 180 or 270 degrees.
     */
    val orientationAngle: Int
        get() = orientationValue

    /**
     * The fine rotation on top of the orientation, as set by the angle slider.
     */
    var straightenAngle: Float
        get() = straightenValue
        set(value) {
            straightenValue = value
        }

    /**
     * The whole rotation: orientation plus straighten angle. Setting it keeps the orientation and
     * changes the straighten angle.
     */
    var rotation: Float
        get() = orientationValue + straightenValue
        set(value) {
            // Example: with orientation 90, a new rotation of 100 leaves straighten at 10, so the
            // getter again returns 100.
            straightenValue = value - orientationValue
        }

    /**
     * How far the crop rect zooms into the image: image width over crop width.
     */
    val zoom: Float
        get() {
            // On a quarter or three-quarter turn, the crop rect's height lies along the image's
            // width, so the height is compared with imageSize.width.
            val cropWidth = if (orientationValue % 180 == 0) cropRectValue.width() else cropRectValue.height()
            // Example: an image 4000 wide with an unturned crop 2000 wide gives zoom 2; a
            // zero-width crop gives 1 instead of dividing by zero.
            return if (cropWidth > 0) imageSize.width / cropWidth else 1f
        }

    /**
     * Turns the image a quarter clockwise; the crop rect turns around its centre.
     */
    fun rotateClockwise() {
        // From 270 the modulo wraps back to 0.
        orientationValue = (orientationValue + 90) % 360
        // Turning a copy leaves the stored rect unchanged for the history. Example: 400 by 300
        // around (500, 500) becomes 300 by 400 around the same point. A square crop keeps its
        // size, so setCropRect reports only a translate.
        setCropRect(MultiRect(cropRectValue).also { swapSides(it) })
    }

    fun flipHorizontal() {
        horizontalFlipValue = !horizontalFlipValue
    }

    /**
     * Undoes rotation, flip and crop; the crop rect is fitted to the current aspect again.
     */
    fun resetCrop() {
        // Orientation is cleared before fitCropRect, which uses it to pick the image sides.
        orientationValue = 0
        straightenValue = 0f
        horizontalFlipValue = false
        fitCropRect()
    }

    /**
     * Sets the crop rect in image coordinates. A rect of the same size only moved sends
     * CROP_RECT_TRANSLATE, any other change CROP_RECT.
     */
    fun setCropRect(rect: RectF) {
        val old = cropRectValue
        // Floats are compared exactly, and an identical rect also counts as moved.
        val moved = old.width() == rect.width() && old.height() == rect.height()
        // A new MultiRect is stored, never the caller's rect or the old one changed in place,
        // because PRIMITIVE keeps values as they are for reverting.
        cropRectValue = MultiRect(rect.left, rect.top, rect.right, rect.bottom)
        dispatchEvent(if (moved) "TransformSettings.CROP_RECT_TRANSLATE" else "TransformSettings.CROP_RECT")
    }

    /**
     * Writes the crop rect into [dest] and returns it.
     */
    fun getCropRect(dest: MultiRect): MultiRect {
        dest.set(cropRectValue)
        return dest
    }

    /**
     * Returns the crop rect in a MultiRect from the pool; the caller recycles it.
     */
    fun obtainCropRect(): MultiRect = getCropRect(MultiRect.obtain())

    /**
     * Writes the crop rect into [dest], mapped by [transformation] if given, and returns it.
     */
    @JvmOverloads
    fun transformRect(dest: MultiRect, transformation: TransformMatrix? = null): MultiRect {
        getCropRect(dest)
        // mapRect changes dest in place; without a transformation, dest is just the crop rect.
        transformation?.mapRect(dest)
        return dest
    }

    /**
     * Returns the crop rect mapped by [transformation] in a MultiRect from the pool.
     */
    fun obtainVisibleRegion(transformation: TransformMatrix): MultiRect =
        transformRect(MultiRect.obtain(), transformation)

    /**
     * Returns the matrix that maps the image into the cropped space: rotation, then the horizontal
     * flip, both around the centre of the crop rect. The caller recycles it.
     */
    fun obtainImageTransformation(): TransformMatrix {
        val matrix = TransformMatrix.obtain()
        val centerX = cropRectValue.centerX()
        val centerY = cropRectValue.centerY()
        // setRotate replaces any content of the pooled matrix. postScale then mirrors x around the
        // crop centre after the rotation, so a flipped image at 90 degrees is turned first and
        // mirrored second.
        matrix.setRotate(rotation, centerX, centerY)
        if (horizontalFlipValue) {
            matrix.postScale(-1f, 1f, centerX, centerY)
        }
        return matrix
    }

    /**
     * The crop rect relative to [imageRect].
     */
    fun relativeRect(imageRect: RectF): RelativeRectFast = RelativeRectFast(imageRect, cropRectValue)

    /**
     * The fixed output size of a locked aspect, or [ImageSize.ZERO] if the output follows the
     * crop rect.
     */
    fun getExportSize(): ImageSize = aspectValue.let {
        // Both conditions are needed: a locked aspect without a fixed ratio gives ZERO, and so
        // does a fixed ratio that is not locked.
        if (it.isLocked && it.hasFixedRatio()) ImageSize(it.width, it.height) else ImageSize.ZERO
    }

    /**
     * Takes the image size once the source is known and, if no crop was set yet, crops the whole
     * image to the aspect.
     */
    @SourceAnnotation("LoadState.SOURCE_INFO")
    fun onSourceInfo(loadState: LoadState) {
        imageSize = loadState.sourceSize
        // Only an empty crop is fitted, so a crop rect restored from a parcel, or set before the
        // source loaded, survives.
        if (cropRectValue.width() <= 0f || cropRectValue.height() <= 0f) {
            fitCropRect()
        }
    }

    /**
     * Sets the crop rect to the largest rect of the aspect's ratio inside the image, as turned by
     * the orientation, centred on the image.
     */
    private fun fitCropRect() {
        // On a quarter turn the image shows height by width, so the fit works with swapped sides.
        val turned = orientationValue % 180 != 0
        val width = (if (turned) imageSize.height else imageSize.width).toFloat()
        val height = (if (turned) imageSize.width else imageSize.height).toFloat()
        // Without a known image size there is nothing to fit; the crop stays until onSourceInfo
        // supplies a size.
        if (width <= 0f || height <= 0f) return
        val aspect = aspectValue
        var cropWidth = width
        var cropHeight = height
        if (aspect.hasFixedRatio()) {
            val ratio = aspect.getRatio().toFloat()
            // Example: a 4000 by 3000 image is wider than ratio 1, so the crop becomes 3000 by
            // 3000. With ratio 2 the image is narrower, so the crop becomes 4000 by 2000.
            if (width / height > ratio) cropWidth = height * ratio else cropHeight = width / ratio
        }
        // The rect is centred on the image centre in the turned space. Example: 3000 by 3000
        // around (2000, 1500) gives 500, 0, 3500, 3000.
        val centerX = imageSize.width / 2f
        val centerY = imageSize.height / 2f
        setCropRect(RectF(centerX - cropWidth / 2f, centerY - cropHeight / 2f, centerX + cropWidth / 2f, centerY + cropHeight / 2f))
    }

    /**
     * Swaps width and height while keeping the centre, as a quarter turn of the rect does.
     */
    private fun swapSides(rect: RectF) {
        val centerX = rect.centerX()
        val centerY = rect.centerY()
        val halfWidth = rect.height() / 2f
        val halfHeight = rect.width() / 2f
        rect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight)
    }

    /**
     * The transform tool works through its panel; the settings draw nothing on the canvas.
     */
    override fun createLayer(): ImageLayer = NO_OP_LAYER

    override fun getLayerName(): String? = null

    override fun isMovable(): Boolean = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel): TransformSettings = TransformSettings(source)
            override fun newArray(size: Int): Array<TransformSettings?> = arrayOfNulls(size)
        }
    }
}
