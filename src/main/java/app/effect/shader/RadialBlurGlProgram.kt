/*
 * Blurs an image around a circle centered on u_startPosition: pixels within u_size stay sharp and
 * the blur grows to u_blurRadius across a further u_gradientSize; the class adds nothing beyond
 * the annotation's shaders. The fragment shader divides the y distance, the size and the gradient
 * size by the aspect ratio before comparing them, then samples with the same weighted 11-tap loop
 * as the other blurs.
 */
package app.effect.shader

import glprogram.GlProgramSource
import marker.ProgramMarker

/**
 * Example with aspect 1, size 0.2 and gradient 0.2: a pixel 0.3 from the center gives (0.3 - 0.2)
 * / 0.2 = 0.5, which smoothstep keeps at 0.5, so half the radius; from 0.4 outward the blur is
 * full. With aspect 2 the same settings act as size 0.1 and gradient 0.1 against the y-scaled
 * distance.
 */
@GlProgramSource(
    create = "GlProgramBase_RadialBlur",
    fragmentShaderCode = """
        precision highp float;

        uniform virtualMipMap2D u_image;// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.
        uniform #ABSOLUTE float u_blurRadius;
        uniform #RELATIVE float u_gradientSize;
        uniform #RELATIVE float u_size;
        
        uniform #RELATIVE vec2 u_startPosition;
        uniform vec2 u_delta;
        uniform vec2 u_texSize;
        
        varying vec2 v_texCoord;
        
        const float blurSteps = 5.0;
        const float EPSILON = 0.000001;
        
        void main() {
            vec4 color = vec4(0.0);
            float total = 0.0;
            float aspect = u_texSize.x / u_texSize.y;
        
            vec2 diff = v_texCoord - u_startPosition;
            diff.y /= aspect;
        
            // Acually the same as distance(), but distance() is broken on some divices, with no highp prescison.
            float pointDistance = sqrt(diff.x * diff.x + diff.y * diff.y);
        
            float gradientSize = u_gradientSize / aspect;
            float size = u_size / aspect;
            float radius = u_blurRadius * smoothstep(
                0.0,
                1.0,
                (abs(pointDistance) - size) / gradientSize
            );
        
            float percent;
            float weight;
            vec4 samplePix;
        
            float lod = max(log2(radius / blurSteps), 0.0);
            for (float t = -blurSteps; t <= blurSteps; t++) {
                percent = t / blurSteps;
        
                samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);
        
                weight = (1.0 - abs(percent));
                color += samplePix * weight;
                total += weight;
            }
        
            color /= max(total, EPSILON);
        
            gl_FragColor = clamp(color, 0.0, 1.0);
        }
    """,
    vertexShaderCode = """
        attribute highp vec4 a_position;
        attribute highp vec4 a_texCoord;
        uniform highp vec4 offset;
        varying mediump vec2 v_texCoord;
        
        void main() {
            gl_Position = a_position;
            vec2 offsetCords = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);
            v_texCoord = offsetCords.xy;
        }
    """,
)
/**
 * Declares no members; the blur shape comes entirely from the annotation's shaders.
 */
@ProgramMarker
class RadialBlurGlProgram : RadialBlurProgramBase()
