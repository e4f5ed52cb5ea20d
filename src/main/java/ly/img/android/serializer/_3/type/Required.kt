package ly.img.android.serializer._3.type

/**
 * Marks a property that FileMapper always writes, even when it holds the value of a fresh instance.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class Required
