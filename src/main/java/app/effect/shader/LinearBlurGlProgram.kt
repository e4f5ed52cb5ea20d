/*
 * Blurs an image along one direction with a strength that grows along the line from
 * u_startPosition to u_endPosition; the class adds nothing beyond the annotation's shaders. The
 * fragment shader projects each pixel onto that line, with y divided by the aspect ratio, clamps
 * the fraction to 0..1 and eases it with smoothstep, so there is no blur at or before the start
 * point and full u_blurRadius at the end point and beyond.
 */
package app.effect.shader

import glprogram.GlProgramSource
import marker.ProgramMarker

/**
 * The loop takes 11 taps at t = -5..5 with weight 1 - |t|/5, so the outermost two weigh zero and
 * the weights sum to 5. With u_delta (1, 0), radius 20 and u_texSize (1000, 500) the farthest
 * weighted tap sits 0.016 away in x; lod = log2(radius / 5) gives level 3 for radius 40 and 0 for
 * radius 5 or less.
 */
@GlProgramSource(
    create = "GlProgramBase_LinearBlur",
    fragmentShaderCode = """
        precision highp float;

        uniform virtualMipMap2D u_image;// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.
        uniform #ABSOLUTE float u_blurRadius;
        
        uniform #RELATIVE vec2 u_startPosition;
        uniform #RELATIVE vec2 u_endPosition;
        
        uniform vec2 u_delta;
        uniform vec2 u_texSize;
        
        varying vec2 v_texCoord;
        
        const float blurSteps = 5.0;
        const float EPSILON = 0.000001;
        
        void main() {
            vec4 color = vec4(0.0);
            float total = 0.0;
            float aspect = u_texSize.x / u_texSize.y;
        
            vec2 vector = u_endPosition - u_startPosition;
            vector.y /= aspect;
        
            vec2 vector2 = v_texCoord - u_startPosition;
            vector2.y /= aspect;
        
            float radius = smoothstep(0.0, 1.0, abs(clamp(dot(vector2, vector) / dot(vector, vector), 0.0, 1.0))) * u_blurRadius;
        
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
@ProgramMarker
class LinearBlurGlProgram : LinearBlurProgramBase()
