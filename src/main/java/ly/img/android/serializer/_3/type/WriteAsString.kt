package ly.img.android.serializer._3.type

/**
 * FileMapper writes a class, getter or field marked with this as its toString().
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FIELD)
annotation class WriteAsString
