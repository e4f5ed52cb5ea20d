package gl.quad

import android.opengl.GLES11Ext
import android.opengl.GLES20

/**
 * GLSL source of one shader stage. The source may hold the markers the programs ask for:
 * `#INPUT_TYPE` (the sampler type of the input texture), `#ABSOLUTE` / `#RELATIVE` (how a uniform
 * is given, see [GlDrawCall.toAbsolute]) and `virtualMipMap2D` images, see [preprocess].
 */
abstract class GlShader(val source: String, val type: Int) {

    /** Compiles the source for the given input texture target and sampler set-up; returns the shader name. */
    fun compile(sourceType: Int, levels: Int): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, preprocess(source, sourceType, levels))
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw IllegalStateException("Shader compile failed: $log")
        }
        return shader
    }

    companion object {
        private val VIRTUAL_MIP_MAP = Regex("""(?:uniform\s+virtualMipMap2D\s+(\w+)\s*;|virtualMipMap2D#(\w+)#)""")

        /**
         * Replaces the markers: `#INPUT_TYPE` becomes `sampler2D`, or `samplerExternalOES` (with
         * its extension line first) for an external texture; `#ABSOLUTE` and `#RELATIVE` are
         * dropped. An image `u_image` declared as `virtualMipMap2D` becomes [levels] textures
         * `texu_image[]` with their rects `lodRectu_image[]` (width, height, padding, overlay of
         * each level), read with `textureVirtualMipMap2D(u_image, coord, lod)`.
         */
        @JvmStatic
        fun preprocess(source: String, sourceType: Int, levels: Int): String {
            val external = sourceType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES
            var code = source
                .replace("#INPUT_TYPE", if (external) "samplerExternalOES" else "sampler2D")
                .replace("#ABSOLUTE ", "")
                .replace("#RELATIVE ", "")
            val count = levels.coerceAtLeast(1)
            code = VIRTUAL_MIP_MAP.replace(code) { match ->
                val name = match.groupValues[1].ifEmpty { match.groupValues[2] }
                buildString {
                    append("uniform sampler2D tex$name[$count];\n")
                    append("uniform ivec4 lodRect$name[$count];\n")
                    append("vec4 textureVirtualMipMap2D_$name(vec2 coord, float lod) {\n")
                    append("    float level = clamp(floor(lod), 0.0, ${count - 1}.0);\n")
                    for (i in 0 until count) {
                        append("    if (level <= $i.0) {\n")
                        append("        vec4 r = vec4(lodRect$name[$i]);\n")
                        append("        return texture2D(tex$name[$i], (coord * (r.xy - vec2(r.w)) + vec2(r.z)) / r.xy);\n")
                        append("    }\n")
                    }
                    append("    return vec4(0.0);\n}\n")
                }
            }
            code = Regex("""textureVirtualMipMap2D\(\s*(\w+)\s*,""").replace(code) { "textureVirtualMipMap2D_${it.groupValues[1]}(" }
            return if (external) "#extension GL_OES_EGL_image_external : require\n$code" else code
        }
    }
}

class VertexShader(source: String) : GlShader(source, GLES20.GL_VERTEX_SHADER)

class FragmentShader(source: String) : GlShader(source, GLES20.GL_FRAGMENT_SHADER)
