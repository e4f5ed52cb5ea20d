package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Environment
import android.os.Parcel
import annotations.ConstantsHolder
import app.editor.types.ExportFormat
import app.editor.types.Operator
import app.editor.types.OutputType
import app.sdkcore.ProductType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class SaveSettings @JvmOverloads constructor(
  parcel: Parcel? = null
) : ImglySettings(parcel) {

  /**
   * Directory where to store the image.
   */
  var outputFolder: String? by SettingsProperty(null, String::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)
  var outputName: String? by SettingsProperty(null, String::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)
  /**
   * User URI to store the image
   */
  var outputUri: Uri? by SettingsProperty(null, Uri::class.java, RevertStrategy.NONE, true, arrayOf(Keys.OUTPUT_URI_KEY), null, null, null, null, null)
  /**
   * Defines whether to export the image or not.
   */
  var outputMode: Operator by SettingsProperty(Operator.EXPORT_ALWAYS, Operator::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)
  /**
   * To define which file format will be used for export. Default is Auto.
   */
  var exportFormat: ExportFormat by SettingsProperty(ExportFormat.AUTO, ExportFormat::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)
  /**
   * Describes what the system should do with the image.
   */
  val outputType get() = outputTypeValue
  /**
   * Kept private so the output type changes only through the setOutputTo methods, together with
   * the matching outputUri.
   */
  private var outputTypeValue: OutputType by SettingsProperty(OutputType.TEMP, OutputType::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null)

  public override fun hasChanges() = false

  /**
   * Set by the app to be told when an export with these settings has finished.
   */
  var exportListener: ExportListener? = null

  /**
   * The listener the finished export tells, if one is set.
   */
  fun onLoadDataReturn(): ExportListener? = exportListener

  fun interface ExportListener {
    fun onFinished()
  }

  /**
   * Saves the produced content to the gallery.
   */
  @JvmOverloads
  fun setOutputToGallery(
    folder: String = Environment.DIRECTORY_DCIM,
    name: String? = null
  ) {
    // A caller-supplied name is used as given. Otherwise the default holds a date pattern in angle
    // brackets, which nameFormatter later replaces, e.g. "img_<yyyy_MM_dd_HH_mm_ss>" becomes
    // "img_" plus the current time in that pattern.
    val fileName = if (name != null) name else when (getProduct()) {
      ProductType.VESDK -> "vid_<yyyy_MM_dd_HH_mm_ss>"
      else -> "img_<yyyy_MM_dd_HH_mm_ss>"
    }
    outputFolder = folder
    outputName = fileName
    outputTypeValue = OutputType.GALLERY_URI
    // Clear any earlier user URI so it is not carried into a gallery export.
    outputUri = null
  }

  /**
   * Saves the produced content to a temporary output.
   */
  fun setOutputToTemp() {
    outputTypeValue = OutputType.TEMP
    outputUri = null
  }

  /**
   * Saves the produced content to a given URI.
   */
  fun setOutputToUserUri(outputUri: Uri) {
    outputTypeValue = OutputType.USER_URI
    this.outputUri = outputUri
  }

  @ConstantsHolder
  object Keys {
    internal const val NAME = "AbstractSaveSettings"
    const val OUTPUT_URI_KEY = "$NAME.OUTPUT_URI"
    const val JPEG_QUALITY_KEY = "$NAME.JPEG_QUALITY"
  }

  companion object {
    /**
     * The date text in generated names is formatted in this locale.
     */
    @JvmStatic
    var defaultLocale: Locale = Locale.US

    @JvmStatic
    var nameFormatter: ((String) -> String) = {
      nameTemplate ->
      Regex("[<]([^<]*)[>]").replace(nameTemplate) {
        result ->
        if (result.groupValues.size > 1)
          SimpleDateFormat(result.groupValues[1], defaultLocale).format(Date())
        else
          ""
      }
    }
  }

}
