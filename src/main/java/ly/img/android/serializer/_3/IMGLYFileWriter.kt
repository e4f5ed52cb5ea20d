/*
 * Turns the editor state held in a SettingsList into a serialized edit document and writes it as
 * JSON to a file, stream, writer, byte array or string. Every public write builds the document
 * through createFile, which first calls loadImageInfo to compute the source rect, aspect, crop
 * scale, crop rotation, flip flag and the image-to-crop matrix. The operation writers then read
 * that shared state to move positions, sizes and angles from source space into crop space. Sprite
 * and audio writers record temporary assets into two id-keyed maps, which writeAssetLibrary reads
 * last. Each section runs inside skipIfNotExists, so a NoClassDefFoundError drops that section
 * instead of failing the whole write.
 */
package ly.img.android.serializer._3

import android.graphics.Color
import android.util.Log
import androidx.annotation.CheckResult
import app.sdkcore.FeatureFlag
import app.geometry.TransformMatrix
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.Writer
import java.util.TreeMap
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import ly.img.android.PESDKInit
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.AbsStaticLayerReferance
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.MODE as Mode
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateObservable
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3._0._0.PESDKFileAdjustments
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOperation
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOptions
import ly.img.android.serializer._3._0._0.PESDKFileAssetData
import ly.img.android.serializer._3._0._0.PESDKFileAssetLibrary
import ly.img.android.serializer._3._0._0.PESDKFileAssets
import ly.img.android.serializer._3._0._0.PESDKFileAudioClip
import ly.img.android.serializer._3._0._0.PESDKFileAudioClipOptions
import ly.img.android.serializer._3._0._0.PESDKFileAudioOperation
import ly.img.android.serializer._3._0._0.PESDKFileBackgroundRemovalOperation
import ly.img.android.serializer._3._0._0.PESDKFileBrushFace
import ly.img.android.serializer._3._0._0.PESDKFileBrushOptions
import ly.img.android.serializer._3._0._0.PESDKFileBrushSprite
import ly.img.android.serializer._3._0._0.PESDKFileDimensions
import ly.img.android.serializer._3._0._0.PESDKFileFilterOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileFrameSprite
import ly.img.android.serializer._3._0._0.PESDKFileFrameSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocus
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileImage
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocus
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileMeta
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocus
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileOperation
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOperation
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOptions
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySprite
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFilePath
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocus
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileSprite
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOperation
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileStickerAsset
import ly.img.android.serializer._3._0._0.PESDKFileStickerSprite
import ly.img.android.serializer._3._0._0.PESDKFileStickerSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileSuperColor
import ly.img.android.serializer._3._0._0.PESDKFileObviLixSprite
import ly.img.android.serializer._3._0._0.PESDKFileObviLixSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileTextSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileTransformOperation
import ly.img.android.serializer._3._0._0.PESDKFileTrimOperation
import ly.img.android.serializer._3._0._0.PESDKFileVector
import ly.img.android.serializer._3._0._0.PESDKResolvableAsset
import ly.img.android.serializer._3._0._0.PESDKResolvableAssetData
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonDate
import ly.img.android.serializer._3.type.IMGLYJsonSemVersion
import ly.img.android.serializer._3.type.IMGLYJsonWriter
import org.json.JSONException
import points.PointsArray

/**
 * The crop fields below are overwritten by every write call, so two writes running at once on one
 * instance would share and overwrite them.
 */
open class IMGLYFileWriter(
    private val settingsList: SettingsList
) {
    /**
     * Maps normalized source coordinates (0..1 on both axes) to normalized crop coordinates,
     * including the straighten rotation and the horizontal flip; rebuilt by loadImageInfo and read
     * by the brush, focus and sprite writers.
     */
    private val imageToCropCordMatrix: TransformMatrix

    /**
     * Obtained in loadImageInfo and recycled at the end of createFile, so it is only valid while
     * createFile runs.
     */
    private lateinit var imageRect: MultiRect
    /**
     * Source aspect ratio; x values are multiplied by it before each rotation so that rotating in
     * normalized space does not skew, and divided back out afterwards.
     */
    private var imageAspect: Double = 0.0

    /**
     * Straighten angle in degrees, negated when the crop is flipped; toCropRadians adds it to
     * every sprite rotation.
     */
    private var cropRotationValue: Float = 0f
    /**
     * Factor that converts layer sizes into the crop's scale, computed in loadImageInfo; it stays
     * 1.0 until the first write.
     */
    private var cropScaleValue: Double
    /**
     * Copied from TransformSettings; it negates sprite rotations and is xor-ed into each sprite's
     * flipHorizontally.
     */
    private var cropIsHorizontalFlipped: Boolean = false

    init {
        // Only logs an error; construction and writing go on even when URI permissions are not
        // saved.
        if (settingsList.isSaveUriPermissions == false) {
            Log.e(
                "IMGLYFileWriter",
                "To use this feature, you should set SettingsList.saveUriPermissions = true, " +
                    "before passing the SettingsList to the Editor."
            )
        }

        // This matrix lives as long as the writer and is reset before each rebuild, unlike the
        // obtained and recycled matrices in the focus writers.
        imageToCropCordMatrix = TransformMatrix.permanent()
        cropScaleValue = 1.0
    }

    /**
     * Embedded sticker rasters keyed by asset id; the TreeMap keeps ids unique and written in
     * sorted order. Filled by writeStickerSprite, read by writeAssetLibrary.
     */
    private val pesdkStickerAssets = TreeMap<String, PESDKFileStickerAsset>()
    /**
     * Temporary assets that carry a resolver, keyed by id; a repeated id replaces the earlier
     * entry. Filled by addIfResolvableAsset.
     */
    private val pesdkResolvableAssets = TreeMap<String, PESDKResolvableAsset>()

    /**
     * Lets the code write settingsList[SomeSettings::class] instead of calling getStateByKClass.
     */
    private operator fun <T : StateObservable<*>> SettingsList.get(stateClass: KClass<T>): T = getStateByKClass(stateClass)

    /**
     * Records a temporary asset that has a resolver and returns true; for a non-temporary asset or
     * one without a resolver it records nothing and returns false. writeStickerSprite uses the
     * false result to fall back to embedding the raster.
     */
    private fun addIfResolvableAsset(asset: AbstractAsset): Boolean {
        if (!asset.isTemporary) {
            return false
        }

        val resolver = asset.resolver ?: return false
        // Copies the resolver data into a TreeMap so pairs are written in key order, e.g. {b=2,
        // a=1} is written as a, then b.
        val sortedMap = TreeMap(resolver.data)

        pesdkResolvableAssets[asset.id] = PESDKResolvableAsset().also { pesdkAsset ->
            pesdkAsset.identifier = asset.id
            pesdkAsset.resolverId = resolver.assetId
            // Preallocates one data object per entry and fills them by index while walking the
            // sorted entries.
            pesdkAsset.data = Array(sortedMap.size) { PESDKResolvableAssetData() }.also { data ->

                for ((index, it) in sortedMap.entries.withIndex()) {
                    data[index].key = it.key
                    data[index].value = it.value
                }
            }
        }
        return true
    }

    private fun createFile(): PESDKFile = PESDKFile().apply {
        val createImageType = loadImageInfo()
        version = IMGLYJsonSemVersion(3, 10, 0)
        image = PESDKFileImage().also {
            it.width = imageRect.width().roundToInt()
            it.height = imageRect.height().roundToInt()
            it.type = createImageType
        }
        meta = PESDKFileMeta().also {
            it.platform = PESDKFileMeta.Platform.ANDROID
            it.version = PESDKInit.VERSION_NAME
            it.createdAt = IMGLYJsonDate()
        }
        // Operations appear in this fixed order; writers that return null (no change, feature not
        // supported, or a NoClassDefFoundError) are left out by addNullSafe. writerTransformation
        // never returns null, so a transform operation is always present.
        operations = PESDKFileOperationsList()
            .addNullSafe(writerTransformation())
            .addNullSafe(writerOrientation())
            .addNullSafe(writeFilter())
            .addNullSafe(writeAdjustments())
            .addNullSafe(writeFocus())
            .addNullSafe(writeLayer())
            .addNullSafe(writeAudio())
            .addNullSafe(writeTrim())
            .addNullSafe(writeBackgroundRemoval())
            .toTypedArray()

        // Must come after the operations, because writeLayer and writeAudio are what register
        // assets in the two maps.
        assetLibrary = writeAssetLibrary()
        // After this, imageRect is recycled; the next write obtains a new one in loadImageInfo.
        imageRect.recycle()
    }

    /**
     * Load image information and calculate the crop rect with all needed information,
     * like crop scale and image to crop transformation matrix.
     *
     * @return Returns the current mime type.
     */
    @CheckResult
    private fun loadImageInfo(): String {
        val loadState = settingsList[LoadState::class]
        // Loads the source before its size and imageSource are read below.
        loadState.loadSource()
        // Rect in source pixels, e.g. 0, 0, 1000, 500 for a landscape source.
        imageRect = MultiRect.obtainInt(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
        imageAspect = imageRect.aspect
        val transformSettings = settingsList[TransformSettings::class]

        val relativRect = transformSettings.relativeRect(imageRect.obtainRounded())
        // Crop size back in pixels; e.g. a relative width of 0.25 on a 1000 px wide source gives
        // 250.
        val cropWidth = relativRect.width * imageRect.width()
        val cropHeight = relativRect.height * imageRect.height()
        cropIsHorizontalFlipped = transformSettings.isHorizontalFlipped
        cropRotationValue = transformSettings.straightenAngle
        // With a horizontal flip the straighten direction reverses, so the stored angle is
        // negated, e.g. 10 becomes -10.
        cropRotationValue = if (cropIsHorizontalFlipped) -cropRotationValue else cropRotationValue
        // Divides the source side that lines up with the crop's shorter side, after orientation,
        // by that crop side. Example: 1000×500 source with a 250×500 crop at orientation 0: 250 <
        // 500, so 1000 / 250 = 4; at orientation 90 the height is used, 500 / 250 = 2.
        cropScaleValue = if (cropWidth < cropHeight) {
            val targetSize = if ((transformSettings.orientationAngle) % 180 == 0) {
                imageRect.width()
            } else {
                imageRect.height()
            }
            targetSize / cropWidth
        } else {
            val targetSize = if ((transformSettings.orientationAngle) % 180 == 0) {
                imageRect.height()
            } else {
                imageRect.width()
            }
            targetSize / cropHeight
        }
        // Unit-square corners in the order top-left, top-right, bottom-right, bottom-left; when
        // flipped the x values are swapped, so crop coordinates come out mirrored.
        val bigCropRect =
            if (cropIsHorizontalFlipped) floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 1f, 1f) else
                floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
        // Crop corners in the same order, with x multiplied by the aspect so the rotation below
        // acts on an unstretched plane.
        val transformInImageSpace = floatArrayOf(
            (relativRect.left * imageAspect).toFloat(), relativRect.top.toFloat(),
            (relativRect.right * imageAspect).toFloat(), relativRect.top.toFloat(),
            (relativRect.right * imageAspect).toFloat(), relativRect.bottom.toFloat(),
            (relativRect.left * imageAspect).toFloat(), relativRect.bottom.toFloat()
        )

        imageToCropCordMatrix.reset()
        // Rotates the four corners by the negative straighten angle about the crop center.
        imageToCropCordMatrix.setRotate(
            -transformSettings.straightenAngle,
            (relativRect.centerX * imageAspect).toFloat(), relativRect.centerY.toFloat()
        )
        imageToCropCordMatrix.mapPoints(transformInImageSpace)

        // Divides the aspect back out of every x value once the rotation is done.
        transformInImageSpace[0] /= imageAspect.toFloat()
        transformInImageSpace[2] /= imageAspect.toFloat()
        transformInImageSpace[4] /= imageAspect.toFloat()
        transformInImageSpace[6] /= imageAspect.toFloat()

        imageToCropCordMatrix.reset()
        // Builds the final matrix from the four point pairs, so the rotated crop corners land on
        // the unit square (mirrored when flipped); a normalized source point mapped through it
        // lands in crop coordinates, 0..1 inside the crop.
        imageToCropCordMatrix.setPolyToPoly(transformInImageSpace, 0, bigCropRect, 0, 4)

        val imageSource = loadState.imageSource
        // When the load state has no image source the type is reported as "video".
        return if (imageSource != null) imageSource.imageFormat.mimeType else "video"
    }

    /**
     * Left out when the color adjustments have no changes.
     */
    private fun writeAdjustments(): PESDKFileOperation? = skipIfNotExists {
        val adjustmentsSettings =
            settingsList[ColorAdjustmentSettings::class].also { if (!it.hasChanges()) return@skipIfNotExists null }
        PESDKFileAdjustmentsOperation().also {
            it.options = PESDKFileAdjustmentsOptions().also { options ->
                val gamma = adjustmentsSettings.gamma - 1f
                options.gamma = if (gamma > 0f) { gamma } else { gamma / .5f }
                options.whites = adjustmentsSettings.whites
                options.blacks = adjustmentsSettings.blacks
                options.clarity = adjustmentsSettings.clarity
                // Shadows are always halved, e.g. 0.4 becomes 0.2.
                options.shadows = adjustmentsSettings.shadow / 2f
                val contrast = adjustmentsSettings.contrast
                // Only positive contrast is halved: 0.6 becomes 0.3, while -0.6 stays -0.6.
                options.contrast = if (contrast > 0f) { contrast / 2f } else { contrast }
                options.exposure = adjustmentsSettings.exposure
                options.highlights = adjustmentsSettings.highlight
                options.saturation = adjustmentsSettings.saturation
                options.brightness = adjustmentsSettings.brightness
                options.temperature = adjustmentsSettings.temperature
                options.sharpness = adjustmentsSettings.sharpness
            }
        }
    }

    private fun writeAssetLibrary(): PESDKFileAssetLibrary? = skipIfNotExists {
        // Returns null when both maps are empty, so no asset library is written.
        if (pesdkStickerAssets.size < 1 && pesdkResolvableAssets.size < 1) {
            return@skipIfNotExists null
        }

        PESDKFileAssetLibrary().also {
            it.assets = PESDKFileAssets().also { assets ->
                assets.stickers = pesdkStickerAssets.values.toTypedArray()
                assets.resolvables = pesdkResolvableAssets.values.toTypedArray()
            }
        }
    }

    private fun writeAudio(): PESDKFileOperation? = skipIfNotExists {
        val audioOp = settingsList[AudioOverlaySettings::class]
        // Without an audio track no audio operation is written.
        val audioAsset = audioOp.audioTrack ?: return@skipIfNotExists null
        // The result is not needed: the asset is recorded only if it is temporary with a resolver,
        // and the clip refers to it by id either way.
        addIfResolvableAsset(audioAsset)
        PESDKFileAudioOperation().also {
            // Always a single clip carrying the track id and its start time.
            it.options.clips = arrayOf(
                PESDKFileAudioClip().also {
                    it.options = PESDKFileAudioClipOptions().also {
                        it.identifier = audioAsset.id
                        it.startTime = audioOp.startTime
                    }
                }
            )
            it.options.volumeBalance = audioOp.volume
        }
    }

    private fun writeBackgroundRemoval(): PESDKFileOperation? = skipIfNotExists {
        // Emits an operation without options only when background removal is on; otherwise returns
        // null.
        settingsList[BackgroundRemovalSettings::class]
            .takeIf { it.removeBackground } ?: return@skipIfNotExists null
        PESDKFileBackgroundRemovalOperation()
    }

    private fun writeBrushSprite(settings: BrushSettings): PESDKFileSprite? = skipIfNotExists {
        // Brush paths are left out entirely when the brush feature is not supported.
        if (!settingsList.isFeatureSupported(FeatureFlag.BRUSH)) {
            return@skipIfNotExists null
        }

        // Write all data into the new operation
        val layers = settings.painting.chunks
        // The chunk list stays locked while it is read; the empty case unlocks before returning,
        // so both normal exits release the lock.
        layers.lockList()
        if (layers.size == 0) {
            layers.unlockList()
            return@skipIfNotExists null
        }

        val fileLines = ArrayList<PESDKFilePath>()
        // One path per painted chunk, in chunk order.
        for (i in 0..layers.size - 1) {
            val dParameters = layers[i]

            //region transform points into crop space
            val points = PointsArray(dParameters.points.toArray())
                .transform(imageToCropCordMatrix).toFloatArray()

            val imglyPoints = ArrayList<PESDKFileVector>(points.size)
            var i = 0
            // Reads the flat array as x,y pairs: [0.1, 0.2, 0.3, 0.4] gives (0.1, 0.2) and (0.3,
            // 0.4). j counts pairs while the inner i steps by two; an odd trailing value is not
            // read.
            for (j in 0..(points.size / 2) - 1) {
                imglyPoints.add(PESDKFileVector(points[i], points[i + 1]))
                i += 2
            }
            //endregion

            fileLines += PESDKFilePath().also { line ->
                line.points = imglyPoints.toTypedArray()
                line.brush = PESDKFileBrushFace().also { brush ->
                    brush.size = dParameters.brush.size * 2f * cropScaleValue
                    brush.color = PESDKFileSuperColor(dParameters.brush.kind)
                    brush.hardness = dParameters.brush.hardness
                }
            }
        }

        // Released only after every chunk is read, before the sprite is built.
        layers.unlockList()
        PESDKFileBrushSprite().also {
            it.options = PESDKFileBrushOptions().also { option ->
                option.paths = fileLines.toTypedArray()
            }
        }
    }

    private fun writeFilter(): PESDKFileOperation? = skipIfNotExists {
        val filterSettings = settingsList[FilterSettings::class]
        // The no-filter asset is recognized by this id and writes nothing.
        if (filterSettings.getFilterAsset().id == "imgly_filter_none") {
            return@skipIfNotExists null
        }

        PESDKFileFilterOperation().also {
            // Identifier and intensity are copied as they are.
            it.options.identifier = filterSettings.getFilterAsset().id
            it.options.intensity = filterSettings.getIntensity()
        }
    }

    private fun writeFocus(): PESDKFileOperation? = skipIfNotExists {
        // Focus is left out when the feature is not supported.
        if (!settingsList.isFeatureSupported(FeatureFlag.FOCUS)) {
            return@skipIfNotExists null
        }

        val focusSettings = settingsList[FocusSettings::class]
        // Each mode has its own writer; NO_FOCUS, or a writer that returns null, yields no focus
        // operation.
        val focusOptions = when (focusSettings.focusMode) {
            Mode.LINEAR -> writeLinearFocus(focusSettings)
            Mode.MIRRORED -> writeMirroredFocus(focusSettings)
            Mode.RADIAL -> writeRadialFocus(focusSettings)
            Mode.GAUSSIAN -> writeGaussianFocus(focusSettings)
            Mode.NO_FOCUS -> null
        } ?: return@skipIfNotExists null

        PESDKFileFocusOperation().also { options ->
            options.options = focusOptions
        }
    }

    private fun writeFrameSprite(settings: FrameSettings): PESDKFileSprite? = skipIfNotExists {
        // Left out when frames are not supported or no frame is chosen.
        if (!settingsList.isFeatureSupported(FeatureFlag.FRAME) || settings.frameConfig.isNone) {
            return@skipIfNotExists null
        }

        PESDKFileFrameSprite().also {
            it.options = PESDKFileFrameSpriteOptions().also { options ->
                options.identifier = settings.frameConfig.id
                // Frame scale and opacity are copied without crop scaling.
                options.size = settings.frameScale
                options.alpha = settings.frameOpacity
            }
        }
    }

    private fun writeGaussianFocus(
        focusSettings: FocusSettings
    ): PESDKFileFocusOptions? = skipIfNotExists {
        PESDKFileGaussianFocus().also {
            it.options = PESDKFileGaussianFocusOptions().also { options ->
                val scaledIntensity = focusSettings.intensity / 20
                options.blurRadius = scaledIntensity * cropScaleValue
            }
        }
    }

    private fun writeLayer(): PESDKFileOperation? = skipIfNotExists {
        // Collects sprites from all layers in layer-list order.
        val spriteOptions = PESDKFileSpriteOptions()
        val layerList = settingsList[LayerListSettings::class]

        // The list stays locked while iterated and is unlocked in finally, even if a writer
        // throws.
        layerList.lockLayers()
        try {
        layerList.layerList.forEach { settings ->
            val originalLayer = skipIfNotExists {
                (settings as? AbsStaticLayerReferance)?.resolveLayer(settingsList)
            } ?: settings

            // Each type check is guarded on its own, so a missing layer class only skips that type
            skipIfNotExists {
                if (originalLayer is BrushSettings) {
                    spriteOptions.addSprite(writeBrushSprite(originalLayer))
                    // return@forEach ends this layer's checks, so a matched layer is written once
                    // and the loop moves on to the next layer.
                    return@forEach
                }
            }

            skipIfNotExists {
                if (originalLayer is FrameSettings) {
                    spriteOptions.addSprite(writeFrameSprite(originalLayer))
                    return@forEach
                }
            }

            skipIfNotExists {
                if (originalLayer is TextLayerSettings) {
                    spriteOptions.addSprite(writeTextSprite(originalLayer))
                    return@forEach
                }
            }

            skipIfNotExists {
                if (originalLayer is ObviLixLayerSettings) {
                    spriteOptions.addSprite(writeObviLixSprite(originalLayer))
                    return@forEach
                }
            }

            skipIfNotExists {
                if (originalLayer is ImageStickerLayerSettings) {
                    spriteOptions.addSprite(writeStickerSprite(originalLayer))
                    return@forEach
                }
            }

            skipIfNotExists {
                // Last check, so no early return is needed.
                if (originalLayer is OverlaySettings) {
                    spriteOptions.addSprite(writeOverlaySprite(originalLayer))
                }
            }
        }
        } finally {
            layerList.unlockLayers()
        }

        // No sprite operation is written when no layer produced a sprite.
        if (spriteOptions.sprites.isNotEmpty()) {
            PESDKFileSpriteOperation().also {
                it.options = spriteOptions
            }
        } else {
            null
        }
    }

    private fun writeLinearFocus(
        focusSettings: FocusSettings
    ): PESDKFileFocusOptions? = skipIfNotExists {
        // Linear focus: start is the focus center and end a point innerRadius above it, both
        // rotated by the focus angle about the center and then mapped into crop space.
        PESDKFileLinearFocus().also {
            val transformInImageSpace = floatArrayOf(
                (focusSettings.focusX * imageAspect).toFloat(),
                focusSettings.focusY.toFloat()
            )

            // calculate the start and end point in image space
            val innerRadius = focusSettings.clampedInnerRadius.toFloat()
            val positions = floatArrayOf(
                transformInImageSpace[0], transformInImageSpace[1],
                transformInImageSpace[0], transformInImageSpace[1] - innerRadius
            )
            val transformMatrix = TransformMatrix.obtain()
            transformMatrix.setRotate(
                focusSettings.focusAngle,
                transformInImageSpace[0],
                transformInImageSpace[1]
            )
            transformMatrix.mapPoints(positions)
            // The obtained matrix is recycled right after mapping.
            transformMatrix.recycle()

            // Divides the aspect back out of both x values, then maps both points into crop space.
            positions[0] /= imageAspect.toFloat()
            positions[2] /= imageAspect.toFloat()
            imageToCropCordMatrix.mapPoints(positions)

            it.options = PESDKFileLinearFocusOptions().also { options ->
                options.start = PESDKFileVector(positions[0], positions[1])
                options.end = PESDKFileVector(positions[2], positions[3])
                // Blur radius is intensity / 20, e.g. 40 gives 2.0.
                options.blurRadius = focusSettings.intensity.toDouble() / 20
            }
        }
    }

    private fun writeMirroredFocus(
        focusSettings: FocusSettings
    ): PESDKFileFocusOptions? = skipIfNotExists {
        // Mirrored focus: two points innerRadius to the left and right of the center, rotated by
        // the focus angle about the center, then mapped into crop space.
        PESDKFileMirroredFocus().also {
            val transformInImageSpace = floatArrayOf(
                (focusSettings.focusX * imageAspect).toFloat(),
                focusSettings.focusY.toFloat()
            )

            // calculate the start and end point in image space
            val innerRadius = focusSettings.clampedInnerRadius.toFloat()
            val positions = floatArrayOf(
                transformInImageSpace[0] - innerRadius, transformInImageSpace[1],
                transformInImageSpace[0] + innerRadius, transformInImageSpace[1]
            )
            val transformMatrix = TransformMatrix.obtain()
            transformMatrix.setRotate(
                focusSettings.focusAngle,
                transformInImageSpace[0],
                transformInImageSpace[1]
            )
            transformMatrix.mapPoints(positions)
            transformMatrix.recycle()

            positions[0] /= imageAspect.toFloat()
            positions[2] /= imageAspect.toFloat()
            imageToCropCordMatrix.mapPoints(positions)

            it.options = PESDKFileMirroredFocusOptions().also { options ->
                options.start = PESDKFileVector(positions[0], positions[1])
                options.end = PESDKFileVector(positions[2], positions[3])
                // Size is innerRadius times the crop scale, and the gradient is (outer − inner)
                // times the crop scale, e.g. outer 0.3, inner 0.1 and scale 2 give 0.4.
                options.size = innerRadius * cropScaleValue
                options.blurRadius = focusSettings.intensity / 20
                val scaledOuterRadius =
                    (focusSettings.clampedOuterRadius - innerRadius) * cropScaleValue
                options.gradientSize = scaledOuterRadius
            }
        }
    }

    private fun writeOverlaySprite(settings: OverlaySettings): PESDKFileSprite? = skipIfNotExists {
        // Left out when overlays are not supported or the overlay is the default asset.
        if (!settingsList.isFeatureSupported(FeatureFlag.OVERLAY)
            || settings.overlayAsset == OverlayAsset.DEFAULT
        ) {
            return@skipIfNotExists null
        }

        PESDKFileOverlaySprite().also {
            it.options = PESDKFileOverlaySpriteOptions().also { options ->
                options.identifier = settings.overlayAsset.id
                // The blend mode is looked up by its name.
                options.blendMode = PESDKFileOverlaySpriteOptions.BlendMode.forValue(settings.blendMode.getName()) ?: TODO()
                options.intensity = settings.overlayIntensity
            }
        }
    }

    private fun writeRadialFocus(
        focusSettings: FocusSettings
    ): PESDKFileFocusOptions? = skipIfNotExists {
        // Radial focus: the center plus a point innerRadius to its right, so the distance between
        // the mapped points carries the radius into crop space.
        PESDKFileRadialFocus().also {
            val transformInImageSpace = floatArrayOf(
                (focusSettings.focusX * imageAspect).toFloat(),
                focusSettings.focusY.toFloat()
            )

            // calculate the start and end point in image space
            val innerRadius = focusSettings.clampedInnerRadius.toFloat()
            val positions = floatArrayOf(
                transformInImageSpace[0], transformInImageSpace[1],
                transformInImageSpace[0] + innerRadius, transformInImageSpace[1]
            )
            val transformMatrix = TransformMatrix.obtain()
            transformMatrix.setRotate(
                focusSettings.focusAngle,
                transformInImageSpace[0],
                transformInImageSpace[1]
            )
            transformMatrix.mapPoints(positions)
            transformMatrix.recycle()

            positions[0] /= imageAspect.toFloat()
            positions[2] /= imageAspect.toFloat()
            imageToCropCordMatrix.mapPoints(positions)

            it.options = PESDKFileRadialFocusOptions().also { options ->
                options.start = PESDKFileVector(positions[0], positions[1])
                options.end = PESDKFileVector(positions[2], positions[3])
                val scaledIntensity = focusSettings.intensity / 20
                options.blurRadius = scaledIntensity * cropScaleValue
                // Gradient radius is outer minus inner radius, e.g. 0.3 − 0.1 = 0.2.
                options.gradientRadius =
                    focusSettings.clampedOuterRadius - focusSettings.clampedInnerRadius
            }
        }
    }

    private fun writeStickerSprite(
        settings: ImageStickerLayerSettings
    ): PESDKFileSprite? = skipIfNotExists {
        // Stickers are left out when the sticker feature is not supported.
        if (!settingsList.isFeatureSupported(FeatureFlag.STICKER)) {
            return@skipIfNotExists null
        }

        val asset = settings.currentAsset
        // Only temporary assets are stored, once per id: an asset with a resolver becomes a
        // resolvable asset; otherwise its image is embedded as base64 with its mime type.
        // Non-temporary assets are referenced by id only.
        if (asset.isTemporary && asset.id !in pesdkStickerAssets && !addIfResolvableAsset(asset)) {
            val imageSource = asset.imageSource
            pesdkStickerAssets[asset.id] = PESDKFileStickerAsset().also {
                it.identifier = asset.id
                it.raster = PESDKFileAssetData(
                    imageSource.imageFormat.mimeType,
                    imageSource.asBase64
                )
            }
        }

        // Sticker center in normalized source space, mapped into crop space next.
        val transformInImageSpace = floatArrayOf(
            settings.normalizedX.toFloat(),
            settings.normalizedY.toFloat()
        )

        imageToCropCordMatrix.mapPoints(transformInImageSpace)

        // Colorized stickers use the colorize color; all others use the solid color.
        val color = if (asset.optionMode === ImageStickerAsset.OptionMode.COLORIZED_STICKER) {
            settings.colorizeColor
        } else {
            settings.getSolidColor()
        }

        PESDKFileStickerSprite().also {
            it.options = PESDKFileStickerSpriteOptions().also { options ->
                val fileSuperColor = PESDKFileSuperColor(color)
                // A fully transparent color means no tint is written.
                options.tintColor = if (color != Color.TRANSPARENT) fileSuperColor else null
                options.tintMode = settings.getFillMode().label
                // Width comes from scaledSize and height from displaySize, both multiplied by the
                // crop scale.
                val width = settings.scaledSize * cropScaleValue
                val height = settings.displaySize * cropScaleValue
                options.dimensions = PESDKFileDimensions(width, height)
                options.identifier = asset.id
                options.rotation = toCropRadians(settings.rotation)
                options.position = PESDKFileVector(transformInImageSpace)
                // Mirroring on both the layer and the crop cancels out: true xor true gives false.
                options.flipHorizontally = settings.isHorizontalMirrored() xor cropIsHorizontalFlipped
                options.flipVertically = false
                options.backgroundRemoval = settings.removeBackground
                options.metadata = settings.currentAsset.imageSource.metadata
                options.alpha = settings.getOpacity()
                // The adjustments object is kept only if brightness, contrast or saturation is
                // nonzero; positive contrast is halved as in writeAdjustments.
                options.adjustments = PESDKFileAdjustments().also { adjustments ->
                    adjustments.brightness = settings.getBrightness()
                    adjustments.contrast =
                        if (settings.getContrast() > 0) settings.getContrast() / 2f else settings.getContrast()
                    adjustments.saturation = settings.getSaturation()
                }.takeIf { settings.getContrast() != 0f || settings.getBrightness() != 0f || settings.getSaturation() != 0f }
                // Start time is written only when above zero, and end time only when above -1;
                // otherwise each is null.
                options.startTime = settings.startTimeInNano.toDouble().takeIf { it > 0.0 }
                options.endTime = (settings.endTime.toDouble()).takeIf { it > -1.0 }
            }
        }
    }

    private fun writeObviLixSprite(
        settings: ObviLixLayerSettings
    ): PESDKFileSprite? = skipIfNotExists {
        val asset = settings.stickerConfig

        val transformInImageSpace = floatArrayOf(
            settings.normalizedX.toFloat(),
            settings.normalizedY.toFloat()
        )

        imageToCropCordMatrix.mapPoints(transformInImageSpace)

        // The position is mapped before this check; when text design is not supported nothing is
        // written.
        if (!settingsList.isFeatureSupported(FeatureFlag.TEXT_DESIGN)) {
            return@skipIfNotExists null
        }

        PESDKFileObviLixSprite().also {
            it.options = PESDKFileObviLixSpriteOptions().also { options ->
                options.text = settings.text
                options.seed = settings.seed
                options.color = PESDKFileSuperColor(settings.color)
                options.padding = settings.scaledPadding
                options.position = PESDKFileVector(transformInImageSpace)
                options.rotation = toCropRadians(settings.rotation)
                options.inverted = settings.isInverted
                // Width is scaled by the crop scale, while the padding is copied as is.
                options.width = settings.scaledSize * cropScaleValue
                options.identifier = asset.id
                options.flipHorizontally = settings.isHorizontalMirrored() xor cropIsHorizontalFlipped
                options.startTime = settings.startTimeInNano.toDouble().takeIf { it > 0.0 }
                options.endTime = (settings.endTime.toDouble()).takeIf { it > -1.0 }
            }
        }
    }

    private fun writeTextSprite(settings: TextLayerSettings): PESDKFileSprite? = skipIfNotExists {
        val textSpriteOptions = settings.stickerConfig

        val transformInImageSpace = floatArrayOf(
            settings.normalizedX.toFloat(),
            settings.normalizedY.toFloat()
        )

        // The position is mapped before the feature check; when text is not supported nothing is
        // written.
        imageToCropCordMatrix.mapPoints(transformInImageSpace)

        if (!settingsList.isFeatureSupported(FeatureFlag.TEXT)) {
            return@skipIfNotExists null
        }

        PESDKFileTextSprite().also {
            it.options = PESDKFileTextSpriteOptions().also { options ->
                options.text = textSpriteOptions.text
                options.color = PESDKFileSuperColor(textSpriteOptions.color)
                options.backgroundColor = PESDKFileSuperColor(textSpriteOptions.backgroundColor)
                options.fontIdentifier = textSpriteOptions.font.id
                options.rotation = toCropRadians(settings.rotation)
                // Font size and maximum width are both scaled to the crop, e.g. 20 × 4 = 80.
                options.fontSize = settings.clampedTextSize * cropScaleValue
                options.maxWidth = settings.widthValue * cropScaleValue
                options.position = PESDKFileVector(transformInImageSpace)
                options.alignment = PESDKFileTextSpriteOptions.Alignment.fromValue(textSpriteOptions.align)
                options.flipHorizontally = settings.isHorizontalMirrored() xor cropIsHorizontalFlipped
                options.startTime = settings.startTimeInNano.toDouble().takeIf { it > 0.0 }
                options.endTime = (settings.endTime.toDouble()).takeIf { it > -1.0 }
            }
        }
    }

    private fun writeTrim(): PESDKFileOperation? = skipIfNotExists {
        val trimSettings = settingsList[TrimSettings::class]
        // Left out when trim has no changes.
        if (!trimSettings.hasChanges()) {
            return@skipIfNotExists null
        }

        PESDKFileTrimOperation().also {
            // Same bounds as the sprite times; if both come out null, the takeIf drops the whole
            // operation.
            it.options.startTime = trimSettings.startTime.toDouble().takeIf { it > 0.0 }
            it.options.endTime = trimSettings.endTime.toDouble().takeIf { it > -1.0 }
        }.takeIf { it.options.startTime != null || it.options.endTime != null }
    }

    /**
     * Builds options from the orientation angle and horizontal flip, and writes an operation only
     * when they differ from the default instance.
     */
    private fun writerOrientation(): PESDKFileOperation? {
        val transformSettings = settingsList[TransformSettings::class]
        return PESDKFileOrientationOptions().also {
            it.rotation = transformSettings.orientationAngle
            it.flipHorizontally = transformSettings.isHorizontalFlipped
        }.takeIf { it != PESDKFileOrientationOptions.defaultInstance }?.let {
            PESDKFileOrientationOperation().also { op ->
                op.options = it
            }
        }
    }

    /**
     * Always returns an operation, so a transform entry is written even when nothing was cropped.
     */
    private fun writerTransformation(): PESDKFileOperation {
        val transformSettings = settingsList[TransformSettings::class]
        var relativRect = transformSettings.relativeRect(imageRect.obtainRounded())
        val imageAspect = imageRect.aspect
        // For quarter-turn orientations the relative rect is rebuilt about the same center with
        // width and height exchanged and corrected by the aspect. Example with aspect 2 and the
        // full rect 0..1: swap = 0.5 / 2 = 0.25 and s = 0.5 × 2 = 1, giving x 0.25..0.75 and y
        // -0.5..1.5.
        if (transformSettings.orientationAngle % 180 != 0) {
            val swap = (relativRect.bottom - relativRect.top) / 2.0 / imageAspect
            val s = (relativRect.right - relativRect.left) / 2.0 * imageAspect

            val centerHor = (relativRect.right + relativRect.left) / 2.0
            val centerVer = (relativRect.bottom + relativRect.top) / 2.0

            relativRect = RelativeRectFast(centerHor - swap, centerVer - s, centerHor + swap, centerVer + s, imageAspect)
        }

        // Negative rotations are shifted by 360, e.g. -90 becomes 270, before converting to
        // radians.
        val degrees = transformSettings.rotation.let { if (it < 0) it + 360 else it }
        val normalizedDegrees = degrees
        val cropAspect = transformSettings.aspectConfig
        return PESDKFileTransformOperation().also { op ->
            op.options.start = PESDKFileVector(relativRect.left, relativRect.top)
            op.options.end = PESDKFileVector(relativRect.right, relativRect.bottom)
            // Dimensions are written only when the aspect config is flippable; otherwise null.
            op.options.dimensions = PESDKFileDimensions(
                cropAspect.width,
                cropAspect.height
            ).takeIf { cropAspect.flippable }
            op.options.rotation = Math.toRadians(normalizedDegrees.toDouble())

        }
    }

    /**
     * Runs the block and turns a NoClassDefFoundError into null, so a section whose classes cannot
     * be found at runtime is left out; all other errors and exceptions still propagate.
     */
    private inline fun <T : Any> skipIfNotExists(block: () -> T?): T? = try {
        block.invoke()
    } catch (e: NoClassDefFoundError) {
        null
    }

    /**
     * Adds the crop straighten angle to a layer rotation and wraps the result with modulo 360.
     * Example: 30 with crop angle 10 gives 40 degrees, about 0.698 rad; when flipped, -30 + -10 =
     * -40, and (360 − 40) % 360 = 320.
     */
    private fun toCropRadians(deg: Float): Double {
        val rotation = if (cropIsHorizontalFlipped) -deg else deg
        var degrees = (360 + (rotation + cropRotationValue)) % 360.0
        return Math.toRadians(degrees)
    }

    @Throws(IOException::class, JSONException::class)
    @CheckResult
    fun writeJson(file: File): Unit = IMGLYJsonWriter.writerJson(createHashMap(), file)

    @Throws(IOException::class, JSONException::class)
    @CheckResult
    fun writeJson(outputStream: OutputStream?): Unit =
        IMGLYJsonWriter.writerJson(createHashMap(), outputStream ?: throw IOException("outputStream is null"))

    @Throws(IOException::class, JSONException::class)
    @CheckResult
    fun writeJson(writer: Writer): Unit = IMGLYJsonWriter.writerJson(createHashMap(), writer)

    @Throws(IOException::class)
    private fun createHashMap() = FileMapper.writeFrom(createFile()) as Map<String, Any>

    @Throws(IOException::class, JSONException::class)
    @CheckResult
    fun writeJsonAsBytes() = IMGLYJsonWriter.writerJsonAsByteArray(createHashMap())

    @Throws(IOException::class, JSONException::class)
    @CheckResult
    fun writeJsonAsString() = IMGLYJsonWriter.writerJsonAsString(createHashMap())

    /**
     * ArrayList that ignores null operations and returns itself, so calls can be chained.
     */
    class PESDKFileOperationsList : ArrayList<PESDKFileOperation>() {
        fun addNullSafe(pesdkFileOperation: PESDKFileOperation?): PESDKFileOperationsList = apply {
            if (pesdkFileOperation != null) super.add(pesdkFileOperation)
        }
    }
}
