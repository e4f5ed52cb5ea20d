package ly.img.android.serializer

import ly.img.android.serializer._3._0._0.*
import ly.img.android.serializer._3.type.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @Test
    fun roundTrip() {
        val f = PESDKFile().apply {
            version = IMGLYJsonSemVersion(3, 10, 0)
            image = PESDKFileImage().also { it.width = 400; it.height = 300; it.type = "image/png" }
            meta = PESDKFileMeta().also { it.version = "1.0"; it.createdAt = IMGLYJsonDate() }
            operations = arrayOf(
                PESDKFileTransformOperation().also { it.options.start = PESDKFileVector(0.1, 0.2) },
                PESDKFileOrientationOperation().also { it.options = PESDKFileOrientationOptions(90, true) },
                PESDKFileFilterOperation().also { it.options.identifier = "imgly_lut_x"; it.options.intensity = 0.5f },
                PESDKFileFocusOperation().also { it.options = PESDKFileRadialFocus().also { r -> r.options = PESDKFileRadialFocusOptions().also { o -> o.start = PESDKFileVector(0.5, 0.5); o.end = PESDKFileVector(0.6, 0.5) } } },
                PESDKFileSpriteOperation().also { it.options = PESDKFileSpriteOptions().addSprite(PESDKFileOverlaySprite().also { s -> s.options = PESDKFileOverlaySpriteOptions().also { o -> o.identifier = "ov"; o.blendMode = PESDKFileOverlaySpriteOptions.BlendMode.HARD_LIGHT } })
                    .addSprite(PESDKFileBrushSprite().also { s -> s.options = PESDKFileBrushOptions().also { o -> o.paths = arrayOf(PESDKFilePath().also { p -> p.brush = PESDKFileBrushFace(0.1, PESDKFileSuperColor(0x80123456.toInt()), 0.3); p.points = arrayOf(PESDKFileVector(0.1, 0.1)) }) } }) },
                PESDKFileBackgroundRemovalOperation()
            )
        }
        val json = IMGLYJsonWriter.writerJsonAsString(FileMapper.writeFrom(f) as Map<String, Any>)
        println(json)
        val back = FileMapper.readFrom(IMGLYJsonReader.readJson(json))
        println(FileMapper.writeFrom(back))
        println(IMGLYJsonWriter.writerJsonAsString(FileMapper.writeFrom(back) as Map<String, Any>) == json)
    }
}
