/*
 * Checks that PESDKFileWriter and PESDKFileReader carry a photo's settings through a JSON file.
 * setUp initializes SdkContext, writes a blank PNG into a temporary folder and looks up a filter,
 * a font and a sticker by id, which the first test uses. That test edits transform, filter,
 * colour, focus, a sticker, a text and a brush stroke through a StateHandler, writes the list,
 * reads it into a fresh list for the same photo and compares each value, rounding or with
 * tolerances where floating point may shift. The second test reads a file whose transform cannot
 * be mapped and expects an exception with the list's crop left as before.
 */
package ly.img.android.serializer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import app.sdkcore.ProductType
import app.sdkcore.SdkContext
import java.io.File
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.serializer._3._0._0.PESDKFileReader
import ly.img.android.serializer._3._0._0.PESDKFileWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsFileTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var photo: Uri

    @Before
    fun setUp() {
        SdkContext.initialize(RuntimeEnvironment.getApplication())
        // Written into the TemporaryFolder, which JUnit deletes after each test.
        photo = Uri.fromFile(folder.newFile("photo.png").also { file ->
            file.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        })
        // Assets of the library that every new list registers.
        SettingsList(ProductType.PESDK).getSettingsModel(AssetConfig::class.java).apply {
            // !! throws at once if an id is not among the registered assets.
            filter = getAsset(FilterAsset::class.java, "imgly_duotone_breezy")!!
            font = getAsset(FontAsset::class.java, "imgly_font_open_sans_bold")!!
            sticker = getAsset(ImageStickerAsset::class.java, "imgly_sticker_emoticons_grin")!!
        }
    }

    /**
     * Filled by setUp; reading one before that throws UninitializedPropertyAccessException.
     */
    private lateinit var filter: FilterAsset
    private lateinit var font: FontAsset
    private lateinit var sticker: ImageStickerAsset

    /**
     * A list for the photo.
     */
    private fun settingsOfPhoto() = SettingsList(ProductType.PESDK).apply {
        getSettingsModel(LoadSettings::class.java).source = photo
    }

    private inline fun <reified T : Any> SettingsList.layer(): T =
        getSettingsModel(LayerListSettings::class.java).layerList.filterIsInstance<T>().single()

    private fun cropRect(list: SettingsList) =
        list.getSettingsModel(TransformSettings::class.java).getCropRect(MultiRect())

    @Test
    fun settingsWrittenToAFileComeBackInAFreshList() {
        val editor = StateHandler(RuntimeEnvironment.getApplication(), settingsOfPhoto())
        editor.getStateModel(TransformSettings::class.java).apply {
            // One clockwise quarter turn, read back as an orientation of 90.
            rotateClockwise()
            isHorizontalFlipped = true
            straightenAngle = 10f
            // In pixels of the 400 x 300 photo.
            setCropRect(RectF(60f, 40f, 300f, 220f))
        }
        editor.getStateModel(FilterSettings::class.java).apply {
            setFilterAsset(filter)
            setIntensity(0.6f)
        }
        editor.getStateModel(ColorAdjustmentSettings::class.java).apply {
            gamma = 0.75f
            contrast = 0.4f
            shadow = -0.2f
            brightness = 0.1f
        }
        editor.getStateModel(FocusSettings::class.java).apply {
            focusMode = FocusSettings.MODE.MIRRORED
            intensity = 0.4f
            // Read back as focus x 0.4, y 0.5, angle 30, inner radius 0.1 and outer radius 0.2.
            updateFocus(0.4, 0.5, 30f, 0.1, 0.2)
        }
        val layers = editor.getStateModel(LayerListSettings::class.java)
        layers.addLayer(ImageStickerLayerSettings(sticker).apply {
            // Read back as normalized x 0.3, y 0.4, rotation 30 and size 0.5.
            updateTransform(0.3, 0.4, 30f, 0.5)
            setSolidColor(Color.RED)
            setOpacity(0.8f)
        })
        layers.addLayer(TextLayerSettings(TextStickerConfig("Hello", Paint.Align.LEFT, font, Color.BLUE, Color.YELLOW)).apply {
            // Read back as normalized x 0.6, rotation 350, text size 0.1 and width 0.4.
            setTransformWithBoundingBox(0.6, 0.5, 350f, 0.1, 0.4)
        })
        editor.getStateModel(BrushSettings::class.java).painting.apply {
            // Points come as flat x, y pairs: (0.4, 0.4) and (0.5, 0.45); endChunk closes the
            // stroke.
            startChunk(Brush(0.02, 0.5, Color.GREEN)).addPoints(floatArrayOf(0.4f, 0.4f, 0.5f, 0.45f))
            endChunk()
        }

        val file = File(folder.root, "settings.json")
        PESDKFileWriter(editor.settingsList).writeJson(file)
        val restored = settingsOfPhoto()
        // The fresh list is filled only from the file.
        PESDKFileReader(restored).readJson(file)

        restored.getSettingsModel(TransformSettings::class.java).apply {
            assertEquals(90, orientationAngle)
            assertEquals(true, isHorizontalFlipped)
            assertEquals(10f, straightenAngle, 1e-3f)
        }
        val crop = cropRect(restored)
        // Rounding to hundredths absorbs float error, so for example 59.999 compares as 60.
        assertEquals(listOf(60f, 40f, 300f, 220f), listOf(crop.left, crop.top, crop.right, crop.bottom).map { Math.round(it * 100) / 100f })
        restored.getSettingsModel(FilterSettings::class.java).apply {
            assertEquals(filter.id, getFilterAsset().id)
            assertEquals(0.6f, getIntensity(), 1e-6f)
        }
        restored.getSettingsModel(ColorAdjustmentSettings::class.java).apply {
            // Exposure was never set and is expected to come back as 0.
            assertEquals(listOf(0.75f, 0.4f, -0.2f, 0.1f, 0f), listOf(gamma, contrast, shadow, brightness, exposure))
        }
        restored.getSettingsModel(FocusSettings::class.java).apply {
            assertEquals(FocusSettings.MODE.MIRRORED, focusMode)
            assertEquals(0.4f, intensity, 1e-6f)
            // Rounded to four places; the float angle is widened to match the other doubles.
            assertEquals(listOf(0.4, 0.5, 30.0, 0.1, 0.2), listOf(focusX, focusY, focusAngle.toDouble(), focusInnerRadiusValue, focusOuterRadiusValue).map { Math.round(it * 1e4) / 1e4 })
        }
        restored.layer<ImageStickerLayerSettings>().apply {
            assertEquals(sticker.id, currentAsset.id)
            assertEquals(0.3, normalizedX, 1e-5)
            assertEquals(0.4, normalizedY, 1e-5)
            assertEquals(30f, rotation, 1e-3f)
            assertEquals(0.5, stickerSizeValue, 1e-5)
            assertEquals(Color.RED, getSolidColor())
            assertEquals(0.8f, getOpacity(), 1e-6f)
        }
        restored.layer<TextLayerSettings>().apply {
            // Compared with equals, so text, alignment, font and both colours must all match.
            assertEquals(TextStickerConfig("Hello", Paint.Align.LEFT, font, Color.BLUE, Color.YELLOW), stickerConfig)
            assertEquals(0.6, normalizedX, 1e-5)
            assertEquals(350f, rotation, 1e-3f)
            assertEquals(0.1, stickerTextSizeValue, 1e-5)
            assertEquals(0.4, widthValue, 1e-5)
        }
        val chunk = restored.layer<BrushSettings>().painting.chunks.single()
        assertEquals(Color.GREEN, chunk.brush.kind)
        assertEquals(0.02, chunk.brush.size, 1e-6)
        // Rounded to four places like the focus values.
        assertEquals(listOf(0.4f, 0.4f, 0.5f, 0.45f), chunk.points.toArray().map { Math.round(it * 1e4f) / 1e4f })
    }

    @Test
    fun aFileWhoseValuesDoNotFitEndsInTheMappersError() {
        val restored = settingsOfPhoto()
        // Kept so the test can show a failed read left the list as it was.
        val before = cropRect(restored)
        // The transform's start is text where its end is an x, y point, so the reader cannot map
        // it.
        val json = """{"version":"3.10.0","image":{"width":400,"height":300,"type":"image/png"},
            "meta":{"platform":"android","version":"1","createdAt":"2024-01-01T00:00:00Z"},
            "operations":[{"type":"transform","options":{"start":"top left","end":{"x":1,"y":1}}}]}"""

        // readJson here takes the JSON text itself, not a file.
        assertThrows(RuntimeException::class.java) { PESDKFileReader(restored).readJson(json) }
        assertEquals(before, cropRect(restored))
    }
}
