package glprogram

/**
 * The GLSL sources of a program class. A program base built with the no-argument
 * [gl.quad.GlDrawCall] constructor reads its shaders from this annotation on the program class;
 * [create] names the generated base.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class GlProgramSource(
    val create: String = "",
    val vertexShaderCode: String,
    val fragmentShaderCode: String,
)
