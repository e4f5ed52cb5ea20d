/*
 * Base type for serialized operations, with a factory that turns a raw map into the matching
 * operation subclass. fromValue reads the map's "type" entry and finds the OperationType whose
 * value matches it, ignoring case. It then passes the whole map to the FileMapper reader for that
 * type's class. A missing or unrecognised type yields null instead of an object.
 */
package ly.img.android.serializer._3._0._0

import java.util.Locale

import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.Required

import kotlin.reflect.KClass

abstract class PESDKFileOperation {
    interface Options {}

    /**
     * Pairs each type string found in the data with the subclass that fromValue reads it into.
     */
    enum class OperationType(val value: String, val clazz: KClass<out PESDKFileOperation>) {
        TRANSFORM_OPERATION("transform", PESDKFileTransformOperation::class),
        ORIENTATION_OPERATION("orientation", PESDKFileOrientationOperation::class),
        FILTER_OPERATION("filter", PESDKFileFilterOperation::class),
        ADJUSTMENTS_OPERATION("adjustments", PESDKFileAdjustmentsOperation::class),
        SPRITE_OPERATION("sprite", PESDKFileSpriteOperation::class),
        FOCUS_OPERATION("focus", PESDKFileFocusOperation::class),
        TRIM_OPERATION("trim", PESDKFileTrimOperation::class),
        AUDIO_OPERATION("audio", PESDKFileAudioOperation::class),
        AUTO_ENHANCEMENT_OPERATION("autoEnhancement", PESDKFileAutoEnhancementOperation::class),
        BACKGROUND_REMOVAL_OPERATION("backgroundremoval", PESDKFileBackgroundRemovalOperation::class);

        override fun toString(): String {
            return value
        }
    }



@Required
 open var type: String = ""



companion object {

    // deserialize to a operation
    @JvmStatic
    fun fromValue(value: Map<String, Any?>): PESDKFileOperation? {
        // An absent "type" key gives null here, while a non-string value makes the cast throw.
        val typeName = (value["type"] as String?)?.lowercase(Locale.ROOT)

        // Both sides are lowercased with Locale.ROOT, so "AutoEnhancement" and "AUTOENHANCEMENT"
        // both match "autoEnhancement".
        val operationType = OperationType.values().firstOrNull { op ->
            op.value.lowercase(Locale.ROOT) == typeName
        }

        val clazz = operationType?.clazz

        // When no type matched, clazz is null and nothing is read; otherwise the reader's result
        // is cast to the base type.
        return clazz?.let { FileMapper.getReader(clazz.java).readObjectMap(value) as PESDKFileOperation }
    }



}

}
