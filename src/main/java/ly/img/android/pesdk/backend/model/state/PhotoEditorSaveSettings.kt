package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import annotations.ConstantsHolder
import app.editor.types.ImageExportFormat
import ly.img.android.pesdk.backend.exif.modes.ExifMode
import ly.img.android.pesdk.backend.exif.modes.ExifModeCopyAll
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Settings for saving the photo.
 */
open class PhotoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : SaveSettings(parcel) {

  /**
   * Sets the export format of the image file from the given [ImageExportFormat].
   */
  fun setImageExportFormat(imageExportFormat: ImageExportFormat) {
    // Only the format value of the enum is stored in exportFormat.
    exportFormat = imageExportFormat.format
  }

  /**
   * The mode of Exif information within the saved image file.
   */
  var exifMode: ExifMode by SettingsProperty(
    ExifModeCopyAll(), ExifMode::class.java, RevertStrategy.NONE, true,
    arrayOf<String>(), null, null, null, null, null
  )

  /**
   * Only super.clone is used, so the copy is whatever the parent produces.
   */
  @Throws(CloneNotSupportedException::class)
  override fun clone(): Any {
    return super.clone()
  }

  /**
   * The quality of the saved JPEG file.
   */
  var jpegQuality: Int by SettingsProperty(
    80, Int::class.javaObjectType, RevertStrategy.NONE, true,
    arrayOf(Events.JPEG_QUALITY_KEY), null, null, null, null, null
  )

  /**
   * This holds all keys and events for the output image of the Editor.
   */
  @ConstantsHolder
  object Events {

    /**
     * This key defines the output Uri of the saved image.
     */
    const val OUTPUT_URI_KEY = "AbstractSaveSettings.OUTPUT_URI"

    /**
     * This key defines the jpeg quality of the saved image.
     */
    const val JPEG_QUALITY_KEY = "AbstractSaveSettings.JPEG_QUALITY"
    /**
     * This event is triggered when the export starts.
     */
    const val EXPORT_START_EVENT = "EditorSaveState.EXPORT_START"
    /**
     * This event is triggered when the export is done.
     */
    const val EXPORT_DONE_EVENT = "EditorSaveState.EXPORT_DONE"
  }

  companion object {
    /**
     * Exposed as a static field so Parcelable can find CREATOR. createFromParcel restores the
     * settings through the Parcel constructor.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<PhotoEditorSaveSettings> = object : Parcelable.Creator<PhotoEditorSaveSettings> {
      override fun createFromParcel(source: Parcel): PhotoEditorSaveSettings {
        return PhotoEditorSaveSettings(source)
      }

      override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> {
        return arrayOfNulls(size)
      }
    }
  }
}
