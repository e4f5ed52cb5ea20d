package ly.img.android.serializer._3.type

/**
 * The range of a number read into a setter or field; FileMapper lets a value that can't be read
 * into it fail the whole read.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD)
annotation class NumberRange(val from: Double, val to: Double)
