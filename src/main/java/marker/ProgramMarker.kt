package marker

/**
 * Marks a GL program class whose shader sources are given by its
 * [glprogram.GlProgramSource] annotation.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class ProgramMarker
