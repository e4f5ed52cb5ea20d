/*
 * Parses a version 3 JSON document into a PESDKFile and writes its operations into the state
 * objects of a settings holder. readFile first builds the image rect from the size the file names
 * and applies the transform and orientation. loadCropInfo then derives cropToImageCordMatrix and
 * the crop rotation, scale and flip. Every later reader uses these to convert positions, angles
 * and sizes from the crop into the image. Each operation is then passed to its reader in file
 * order. Assets are looked up by identifier; a missing one is logged and the part that needs it is
 * skipped.
 */
package ly.img.android.serializer._3

import android.graphics.RectF
import android.util.Log
import app.editor.types.BlendMode
import app.geometry.TransformMatrix
import app.sdkcore.FeatureFlag
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.pesdk.backend.text_design.layout.ObviLix
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOperation
import ly.img.android.serializer._3._0._0.PESDKFileAudioOperation
import ly.img.android.serializer._3._0._0.PESDKFileBackgroundRemovalOperation
import ly.img.android.serializer._3._0._0.PESDKFileBrushSprite
import ly.img.android.serializer._3._0._0.PESDKFileFilterOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOperation
import ly.img.android.serializer._3._0._0.PESDKFileFrameSprite
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocus
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocus
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocus
import ly.img.android.serializer._3._0._0.PESDKFileObviLixSprite
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOperation
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOptions
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySprite
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocus
import ly.img.android.serializer._3._0._0.PESDKFileSprite
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOperation
import ly.img.android.serializer._3._0._0.PESDKFileStickerSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextSprite
import ly.img.android.serializer._3._0._0.PESDKFileTransformOperation
import ly.img.android.serializer._3._0._0.PESDKFileTrimOperation
import ly.img.android.serializer._3._0._0.PESDKFileVector
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonReader

/**
 * Reads a file of the version 3 format, as [IMGLYFileWriter] writes it, and applies it to the
 * settings of a SettingsList. It undoes the writer's conversions: positions and sizes come back
 * from the coordinates of the crop into those of the image, which has the size the file names.
 * Operations the build or its licence does not support are left out, as the writer leaves them
 * out.
 */
open class IMGLYFileReader(
    private val settingsList: SettingsHolderInterface
) {
    /**
     * Lives only for one readFile call: obtained at its start and recycled at its end.
     */
    private lateinit var imageRect: MultiRect
    /**
     * X values relative to the image are multiplied by this so that x and y share one unit before
     * anything is rotated.
     */
    private var imageAspect: Double = 0.0
    /**
     * Set by loadCropInfo and read by toImageDegrees; it carries the straighten angle with its
     * sign inverted for a flipped crop.
     */
    private var cropRotationValue: Float = 0f
    /**
     * Ratio between a side of the image and the shorter side of the crop; sizes in the file are
     * divided by it.
     */
    private var cropScaleValue: Double = 1.0
    private var cropIsHorizontalFlipped: Boolean = false
    /**
     * Maps unit points relative to the crop onto unit points relative to the image, once
     * loadCropInfo has filled it.
     */
    private val cropToImageCordMatrix = TransformMatrix.permanent()

    /**
     * Lets settingsList[X::class] stand for getStateByKClass.
     */
    private operator fun <T : StateObservable<*>> SettingsHolderInterface.get(stateClass: KClass<T>): T =
        getStateByKClass(stateClass)

    /**
     * A file whose values don't fit the fields of the format ends in the RuntimeException that
     * FileMapper throws.
     */
    @Throws(IOException::class)
    fun readJson(file: File) = readFile(FileMapper.readFrom(IMGLYJsonReader.readJson(file)))

    /**
     * The overloads differ only in the source handed to IMGLYJsonReader; all parse and apply the
     * file the same way.
     */
    @Throws(IOException::class)
    fun readJson(inputStream: InputStream) = readFile(FileMapper.readFrom(IMGLYJsonReader.readJson(inputStream)))

    @Throws(IOException::class)
    fun readJson(bytes: ByteArray) = readFile(FileMapper.readFrom(IMGLYJsonReader.readJson(bytes)))

    @Throws(IOException::class)
    fun readJson(json: String) = readFile(FileMapper.readFrom(IMGLYJsonReader.readJson(json)))

    /**
     * The crop comes first, since every position and size is read relative to it.
     */
    private fun readFile(file: PESDKFile) {
        // Integer rect from 0,0 to the width and height named in the file; crop bounds are scaled
        // against it.
        imageRect = MultiRect.obtainInt(0, 0, file.image.width, file.image.height)
        imageAspect = imageRect.aspect
        // Only the first transform operation and the first orientation operation count; the loop
        // below has no branch for either kind.
        readTransformation(
            file.operations.firstNotNullOfOrNull { it as? PESDKFileTransformOperation },
            file.operations.firstNotNullOfOrNull { it as? PESDKFileOrientationOperation }?.options
                ?: PESDKFileOrientationOptions.defaultInstance
        )
        // Must follow readTransformation, since it reads the crop rect and angles just set.
        loadCropInfo()
        // Operations apply in file order, so sprites become layers in the order the file lists
        // them.
        for (operation in file.operations) {
            when (operation) {
                is PESDKFileFilterOperation -> readFilter(operation)
                is PESDKFileAdjustmentsOperation -> readAdjustments(operation)
                is PESDKFileFocusOperation -> readFocus(operation)
                is PESDKFileSpriteOperation -> operation.options.sprites.forEach { readSprite(file, it) }
                is PESDKFileAudioOperation -> readAudio(operation)
                is PESDKFileTrimOperation -> readTrim(operation)
                is PESDKFileBackgroundRemovalOperation ->
                    settingsList[BackgroundRemovalSettings::class].removeBackground = true
            }
        }
        imageRect.recycle()
    }

    /**
     * Returns null after logging when the library lacks the id; callers then skip whatever needs
     * the asset.
     */
    private fun <T : AbstractAsset> asset(type: Class<T>, id: String): T? =
        settingsList[AssetConfig::class].getAsset(type, id).also {
            if (it == null) Log.e("IMGLYFileReader", "The asset library holds no ${type.simpleName} \"$id\"")
        }

    /**
     * Undoes writerTransformation and writerOrientation: the aspect, the quarter turns, the flip,
     * the straighten angle and then the crop rect, which the others would refit.
     */
    private fun readTransformation(operation: PESDKFileTransformOperation?, orientation: PESDKFileOrientationOptions) {
        val transformSettings = settingsList[TransformSettings::class]
        val options = operation?.options ?: PESDKFileTransformOperation.TransformOptions()
        options.dimensions?.let { dimensions ->
            settingsList[AssetConfig::class].getAssetMap(CropAspectAsset::class.java).firstOrNull {
                it.width.toDouble() == dimensions.width && it.height.toDouble() == dimensions.height
            }?.let { transformSettings.aspectConfig = it }
        }
        // Example: a rotation of 270 gives three clockwise quarter turns, and 450 gives one.
        repeat((orientation.rotation / 90) % 4) { transformSettings.rotateClockwise() }
        transformSettings.isHorizontalFlipped = orientation.flipHorizontally
        // The writer wraps the whole rotation into 0..360; the straighten angle lies in -180..180.
        val straighten = (Math.toDegrees(options.rotation) - transformSettings.orientationAngle + 540) % 360 - 180
        transformSettings.straightenAngle = straighten.toFloat()

        // These bounds are fractions of the image size, since they are multiplied by its width and
        // height below.
        var left = options.start.x
        var top = options.start.y
        var right = options.end.x
        var bottom = options.end.y
        // The writer swaps the half sides of a quarter turned crop and scales them by the aspect.
        if (transformSettings.orientationAngle % 180 != 0) {
            // Example: with an aspect of 2 and a stored box 0.2 wide and 0.4 tall around 0.5,0.5,
            // the half width becomes 0.4 / 2 / 2 = 0.1 and the half height 0.2 / 2 * 2 = 0.2,
            // giving left 0.4, right 0.6, top 0.3 and bottom 0.7.
            val halfWidth = (bottom - top) / 2.0 / imageAspect
            val halfHeight = (right - left) / 2.0 * imageAspect
            val centerX = (right + left) / 2.0
            val centerY = (bottom + top) / 2.0
            left = centerX - halfWidth
            right = centerX + halfWidth
            top = centerY - halfHeight
            bottom = centerY + halfHeight
        }
        val width = imageRect.width()
        val height = imageRect.height()
        // The relative bounds are scaled to pixel coordinates of imageRect.
        transformSettings.setCropRect(
            RectF((left * width).toFloat(), (top * height).toFloat(), (right * width).toFloat(), (bottom * height).toFloat())
        )
    }

    /**
     * The writer's loadImageInfo, with the matrix inverted: it maps points relative to the crop back
     * onto points relative to the image.
     */
    private fun loadCropInfo() {
        val transformSettings = settingsList[TransformSettings::class]
        // Its width and height are fractions, as they are multiplied by the image size just below.
        val relativRect = transformSettings.relativeRect(imageRect)
        val cropWidth = relativRect.width * imageRect.width()
        val cropHeight = relativRect.height * imageRect.height()
        cropIsHorizontalFlipped = transformSettings.isHorizontalFlipped
        // A mirrored crop reverses the sense of rotation, so the straighten angle changes sign.
        cropRotationValue = transformSettings.straightenAngle.let { if (cropIsHorizontalFlipped) -it else it }
        val turned = transformSettings.orientationAngle % 180 != 0
        // The crop's shorter side is set against the matching side of the image, with sides
        // swapped after a quarter turn. Example: an unturned 4000x3000 image cropped to 2000x1000
        // takes the else branch and gives 3000 / 1000 = 3.
        cropScaleValue = if (cropWidth < cropHeight) {
            (if (turned) imageRect.height() else imageRect.width()) / cropWidth
        } else {
            (if (turned) imageRect.width() else imageRect.height()) / cropHeight
        }
        // Corners of the unit square from top left going clockwise; for a flipped crop left and
        // right trade places, so the mapping mirrors.
        val bigCropRect =
            if (cropIsHorizontalFlipped) floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 1f, 1f) else
                floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
        // The crop corners in the same order, with x scaled by the aspect so that the rotation
        // below does not skew them.
        val transformInImageSpace = floatArrayOf(
            (relativRect.left * imageAspect).toFloat(), relativRect.top.toFloat(),
            (relativRect.right * imageAspect).toFloat(), relativRect.top.toFloat(),
            (relativRect.right * imageAspect).toFloat(), relativRect.bottom.toFloat(),
            (relativRect.left * imageAspect).toFloat(), relativRect.bottom.toFloat()
        )
        cropToImageCordMatrix.reset()
        // Turns the corners around the crop centre by the negative straighten angle, giving their
        // place on the unrotated image.
        cropToImageCordMatrix.setRotate(
            -transformSettings.straightenAngle,
            (relativRect.centerX * imageAspect).toFloat(), relativRect.centerY.toFloat()
        )
        cropToImageCordMatrix.mapPoints(transformInImageSpace)
        // Even indices hold x; dividing by the aspect returns them to units relative to the image.
        for (i in 0 until 8 step 2) {
            transformInImageSpace[i] /= imageAspect.toFloat()
        }
        cropToImageCordMatrix.reset()
        // Maps the four unit-square corners onto the four image-space corners, so 0.5,0.5 in the
        // crop lands on the crop centre in the image.
        cropToImageCordMatrix.setPolyToPoly(bigCropRect, 0, transformInImageSpace, 0, 4)
    }

    /**
     * Points relative to the crop, mapped to points relative to the image.
     */
    private fun toImage(vararg points: PESDKFileVector): FloatArray = FloatArray(points.size * 2) {
        // Interleaves the points with x on even and y on odd indices, the layout mapPoints
        // expects.
        if (it % 2 == 0) points[it / 2].x.toFloat() else points[it / 2].y.toFloat()
    }.also { cropToImageCordMatrix.mapPoints(it) }

    /**
     * Undoes toCropRadians.
     */
    private fun toImageDegrees(radians: Double): Float {
        // Example: 30 degrees with a rotation value of 10 gives 20; a result of -20 becomes (-20 %
        // 360 + 360) % 360 = 340, so the result always lies in 0 until 360.
        val rotation = (Math.toDegrees(radians) - cropRotationValue).toFloat()
        return ((if (cropIsHorizontalFlipped) -rotation else rotation) % 360 + 360) % 360
    }

    private fun readFilter(operation: PESDKFileFilterOperation) {
        val filterSettings = settingsList[FilterSettings::class]
        asset(FilterAsset::class.java, operation.options.identifier)?.let { filterSettings.setFilterAsset(it) }
        // The intensity is set even when the filter asset is missing.
        filterSettings.setIntensity(operation.options.intensity)
    }

    /**
     * Undoes writeAdjustments: a negative gamma offset was doubled, shadows and a positive contrast
     * halved.
     */
    private fun readAdjustments(operation: PESDKFileAdjustmentsOperation) {
        val options = operation.options
        settingsList[ColorAdjustmentSettings::class].apply {
            // Example: a file gamma of 0.4 gives 1.4, and -0.4 gives -0.4 * 0.5 + 1 = 0.8.
            gamma = if (options.gamma > 0f) options.gamma + 1f else options.gamma * .5f + 1f
            whites = options.whites
            blacks = options.blacks
            clarity = options.clarity
            shadow = options.shadows * 2f
            // Example: 0.3 becomes 0.6, while -0.3 stays -0.3.
            contrast = if (options.contrast > 0f) options.contrast * 2f else options.contrast
            exposure = options.exposure
            highlight = options.highlights
            saturation = options.saturation
            brightness = options.brightness
            temperature = options.temperature
            sharpness = options.sharpness
        }
    }

    /**
     * Undoes the focus writers. Points come back in the space where x is scaled by the aspect, in
     * which the writer turned them by the focus angle.
     */
    private fun readFocus(operation: PESDKFileFocusOperation) {
        if (!settingsList.isFeatureSupported(FeatureFlag.FOCUS)) return
        val focusSettings = settingsList[FocusSettings::class]
        val focus = operation.options
        if (focus is PESDKFileGaussianFocus) {
            // Example: a blur radius of 6 at crop scale 3 gives an intensity of 6 / 3 * 20 = 40.
            focusSettings.intensity = (focus.options.blurRadius / cropScaleValue * 20).toFloat()
            focusSettings.focusMode = FocusSettings.MODE.GAUSSIAN
            return
        }
        val (start, end) = when (focus) {
            is PESDKFileRadialFocus -> focus.options.start to focus.options.end
            is PESDKFileLinearFocus -> focus.options.start to focus.options.end
            is PESDKFileMirroredFocus -> focus.options.start to focus.options.end
            else -> return
        }
        // Both points pass through the crop-to-image matrix, and then x is scaled by the aspect so
        // that distances and angles are measured in equal units.
        val points = toImage(start, end)
        points[0] *= imageAspect.toFloat()
        points[2] *= imageAspect.toFloat()
        val dx = (points[2] - points[0]).toDouble()
        val dy = (points[3] - points[1]).toDouble()
        var centerX = points[0].toDouble()
        var centerY = points[1].toDouble()
        val innerRadius: Double
        val outerRadius: Double
        val angle: Double
        when (focus) {
            is PESDKFileRadialFocus -> {
                innerRadius = hypot(dx, dy)
                outerRadius = innerRadius + focus.options.gradientRadius
                // The angle of the line from start to end.
                angle = atan2(dy, dx)
                focusSettings.intensity = (focus.options.blurRadius / cropScaleValue * 20).toFloat()
                focusSettings.focusMode = FocusSettings.MODE.RADIAL
            }
            is PESDKFileLinearFocus -> {
                innerRadius = hypot(dx, dy)
                // No outer radius is read from the file for linear focus, so the value already in
                // the settings is kept.
                outerRadius = focusSettings.focusOuterRadiusValue
                // A quarter turn further than atan2(dy, dx): a line along positive x gives 90
                // degrees instead of 0.
                angle = atan2(dx, -dy)
                // Linear and mirrored intensities are not divided by the crop scale, unlike
                // gaussian and radial.
                focusSettings.intensity = (focus.options.blurRadius * 20).toFloat()
                focusSettings.focusMode = FocusSettings.MODE.LINEAR
            }
            else -> {
                focus as PESDKFileMirroredFocus
                // Start and end are taken as the two ends of a span: the centre moves to their
                // midpoint and the inner radius is half their distance. Example: points 0,0 and
                // 0.4,0 give centre 0.2,0 and inner radius 0.2.
                innerRadius = hypot(dx, dy) / 2
                outerRadius = innerRadius + focus.options.gradientSize / cropScaleValue
                angle = atan2(dy, dx)
                centerX += dx / 2
                centerY += dy / 2
                focusSettings.intensity = focus.options.blurRadius * 20
                focusSettings.focusMode = FocusSettings.MODE.MIRRORED
            }
        }
        // Only x leaves the aspect-scaled space here; the radii are passed in it as they are.
        focusSettings.updateFocus(
            centerX / imageAspect, centerY, Math.toDegrees(angle).toFloat(), innerRadius, outerRadius
        )
    }

    private fun readSprite(file: PESDKFile, sprite: PESDKFileSprite) {
        val layerList = settingsList[LayerListSettings::class]
        // Each sprite kind is read only when its feature is supported; otherwise it is skipped
        // without logging.
        when (sprite) {
            is PESDKFileStickerSprite -> if (settingsList.isFeatureSupported(FeatureFlag.STICKER)) {
                val options = sprite.options
                // A sticker missing from the library is sought in the file's own asset list;
                // failing both, the sprite is skipped.
                val asset = settingsList[AssetConfig::class].getAsset(ImageStickerAsset::class.java, options.identifier)
                    ?: stickerFromFile(file, options.identifier)
                    ?: return
                layerList.addLayer(ImageStickerLayerSettings(asset).apply {
                    readSpriteTransform(options.position, options.rotation, options.flipHorizontally)
                    // Example: dimensions 200 by 100 at crop scale 2 give an aspect of 2 and a
                    // sticker size of 200 / 2 = 100.
                    serializeAspect = options.dimensions.width / options.dimensions.height
                    stickerSizeValue = maxOf(options.dimensions.width, options.dimensions.height) / cropScaleValue
                    options.tintColor?.let {
                        // A tint mode that matches neither label leaves the colour unset.
                        when (options.tintMode) {
                            ImageStickerLayerSettings.ColorMode.SOLID.label -> setSolidColor(it.value)
                            ImageStickerLayerSettings.ColorMode.COLORIZED.label -> setColorizeColor(it.value)
                        }
                    }
                    removeBackground = options.backgroundRemoval
                    setOpacity(options.alpha)
                    options.adjustments?.let {
                        setBrightness(it.brightness)
                        // Contrast gets the same treatment as in readAdjustments: only positive
                        // values are doubled.
                        setContrast(if (it.contrast > 0) it.contrast * 2f else it.contrast)
                        setSaturation(it.saturation)
                    }
                    readSpriteTime(options.startTime, options.endTime)
                })
            }
            is PESDKFileTextSprite -> if (settingsList.isFeatureSupported(FeatureFlag.TEXT)) {
                val options = sprite.options
                // Without its font the text sprite is skipped.
                val font = asset(FontAsset::class.java, options.fontIdentifier) ?: return
                val config = TextStickerConfig(
                    options.text, options.alignment.getValue(), font, options.color.value, options.backgroundColor.value
                )
                layerList.addLayer(TextLayerSettings(config).apply {
                    readSpriteTransform(options.position, options.rotation, options.flipHorizontally)
                    stickerTextSizeValue = options.fontSize / cropScaleValue
                    stickerWidthValue = options.maxWidth / cropScaleValue
                    readSpriteTime(options.startTime, options.endTime)
                })
            }
            is PESDKFileObviLixSprite -> if (settingsList.isFeatureSupported(FeatureFlag.TEXT_DESIGN)) {
                val options = sprite.options
                val obviLix = asset(ObviLix::class.java, options.identifier) ?: return
                layerList.addLayer(ObviLixLayerSettings(obviLix).apply {
                    readSpriteTransform(options.position, options.rotation, options.flipHorizontally)
                    text = options.text
                    seed = options.seed
                    color = options.color.value
                    isInverted = options.inverted
                    sizeValue = options.width / cropScaleValue
                    // Padding is stored relative to sizeValue, so it is set after sizeValue.
                    // Example: a padding of 10 with a size of 200 gives 0.05.
                    options.padding?.let { padding = it / sizeValue }
                    readSpriteTime(options.startTime, options.endTime)
                })
            }
            is PESDKFileBrushSprite -> if (settingsList.isFeatureSupported(FeatureFlag.BRUSH)) {
                val brushSettings = settingsList[BrushSettings::class]
                for (path in sprite.options.paths) {
                    // Example: a brush size of 20 at crop scale 2 gives 20 / 2 / 2 = 5.
                    val brush = Brush(path.brush.size / 2 / cropScaleValue, path.brush.hardness, path.brush.color.value)
                    // Each path becomes one chunk, and its points go through toImage so they are
                    // relative to the image.
                    brushSettings.painting.startChunk(brush).addPoints(toImage(*path.points))
                    brushSettings.painting.endChunk()
                }
                // The brush settings are added as a layer once, after all paths, even when the
                // path list is empty.
                layerList.addLayer(brushSettings)
            }
            is PESDKFileFrameSprite -> if (settingsList.isFeatureSupported(FeatureFlag.FRAME)) {
                val frameSettings = settingsList[FrameSettings::class]
                // When the frame asset is missing, return leaves before scale, opacity or the
                // layer list are touched.
                frameSettings.setFrameConfig(asset(FrameAsset::class.java, sprite.options.identifier) ?: return)
                frameSettings.frameScale = sprite.options.size
                frameSettings.frameOpacity = sprite.options.alpha
                layerList.addLayer(frameSettings)
            }
            is PESDKFileOverlaySprite -> if (settingsList.isFeatureSupported(FeatureFlag.OVERLAY)) {
                val overlaySettings = settingsList[OverlaySettings::class]
                overlaySettings.overlayAsset = asset(OverlayAsset::class.java, sprite.options.identifier) ?: return
                overlaySettings.blendMode = BlendMode.fromName(sprite.options.blendMode.value)
                overlaySettings.overlayIntensity = sprite.options.intensity
                layerList.addLayer(overlaySettings)
            }
        }
    }

    /**
     * A temporary sticker the writer stored with its image, added to the asset library.
     */
    private fun stickerFromFile(file: PESDKFile, id: String): ImageStickerAsset? {
        // Only a sticker entry in the file that has a raster is used.
        val raster = file.assetLibrary?.assets?.stickers?.firstOrNull { it.identifier == id }?.raster
            ?: return null.also { Log.e("IMGLYFileReader", "Neither the asset library nor the file holds sticker \"$id\"") }
        return ImageStickerAsset(id, ImageSource.createFromBase64String(raster.data)).also {
            it.flagAsTemporary(null)
            // Registering the asset lets later sprites with the same id find it in the library
            // instead of decoding it again.
            settingsList[AssetConfig::class].addAsset(it)
        }
    }

    private fun SpriteLayerSettings.readSpriteTransform(position: PESDKFileVector, rotation: Double, flipHorizontally: Boolean) {
        val point = toImage(position)
        normalizedXValue = point[0].toDouble()
        normalizedYValue = point[1].toDouble()
        // The rotation goes through toImageDegrees, which removes the crop rotation and flip.
        rotationValue = toImageDegrees(rotation)
        hasInitialPosition = true
        // flipHorizontal is called only when exactly one of the sprite flip and the crop flip is
        // set.
        if (flipHorizontally xor cropIsHorizontalFlipped) flipHorizontal()
    }

    private fun SpriteLayerSettings.readSpriteTime(startTime: Double?, endTime: Double?) {
        // Times are truncated to Long; absent values leave the layer's own values.
        startTime?.let { startTimeInNano = it.toLong() }
        endTime?.let { this.endTime = it.toLong() }
    }

    private fun readAudio(operation: PESDKFileAudioOperation) {
        val audioSettings = settingsList[AudioOverlaySettings::class]
        // Only the first clip is read. Because let is inline, the return on a missing track leaves
        // readAudio, so neither startTime nor volume is set.
        operation.options.clips.firstOrNull()?.options?.let { clip ->
            audioSettings.audioTrack = asset(AudioTrackAsset::class.java, clip.identifier) ?: return
            audioSettings.startTime = clip.startTime
        }
        // The volume is set even when the file holds no clip.
        audioSettings.volume = operation.options.volumeBalance
    }

    private fun readTrim(operation: PESDKFileTrimOperation) {
        val trimSettings = settingsList[TrimSettings::class]
        // Each bound is set only when present and is truncated to Long.
        operation.options.startTime?.let { trimSettings.startTime = it.toLong() }
        operation.options.endTime?.let { trimSettings.endTime = it.toLong() }
    }
}
