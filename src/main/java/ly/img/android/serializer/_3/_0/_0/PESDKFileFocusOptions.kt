/*
 * Base type for focus options, identified by a `type` string. `fromValue` lowercases that string
 * and matches it against the four `FocusOptions` entries. It then hands the whole map to the
 * `FileMapper` reader for the matching subclass.
 */
package ly.img.android.serializer._3._0._0

import java.util.Locale
import kotlin.reflect.KClass
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.Required

open class PESDKFileFocusOptions : PESDKFileOperation.Options {
  /**
   * `equals` and `hashCode` use only `type`, so fields added by a subclass are ignored unless that
   * subclass overrides them. The `javaClass` check still keeps two different subclasses unequal.
   */
  @Required open var type: String = ""

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as PESDKFileFocusOptions
    return (type == other.type)
  }

  override fun hashCode(): Int {
    return type.hashCode()
  }

  override fun toString(): String {
    return "PESDKFileFocusOptions(type='$type')"
  }

  /**
   * Each entry pairs the lowercase wire value with the subclass that `fromValue` asks `FileMapper`
   * to build.
   */
  enum class FocusOptions(val value: kotlin.String, val clazz: KClass<out PESDKFileFocusOptions>) {
    RADIAL("radial", PESDKFileRadialFocus::class),
    LINEAR("linear", PESDKFileLinearFocus::class),
    MIRRORED("mirrored", PESDKFileMirroredFocus::class),
    GAUSSIAN("gaussian", PESDKFileGaussianFocus::class),
    ;

    override fun toString(): kotlin.String {
      return value
    }
  }

  companion object {
    // Picks the concrete focus class from the "type" entry and reads the whole map into it.
    @JvmStatic
    fun fromValue(value: Map<String, Any?>): PESDKFileFocusOptions? {
      // A missing key gives null, which matches no entry. A non-String value throws
      // `ClassCastException` from the cast. `Locale.ROOT` makes "Linear" match "linear" on any
      // device locale.
      val identifier = (value["type"] as String?)
        ?.lowercase(Locale.ROOT)


      FocusOptions
        .values()
        .firstOrNull() { it.value == identifier }
        ?.let {
          return FileMapper.getReader(it.clazz.java).readObjectMap(value) as PESDKFileFocusOptions?
        }
      // Reached when `type` is absent or names none of the four entries.
      return null
    }
  }
}
