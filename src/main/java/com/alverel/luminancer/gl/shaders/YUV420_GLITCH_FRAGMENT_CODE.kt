/*
 * Holds a GLSL ES fragment shader that converts YUV to RGB like the plain variant, but samples at
 * vTexCoord1 and negates chroma near the mouse point, measured in vTexCoord0. Each chroma channel
 * flips when the distance is at most its range component, so distance 0.1 with range (0.2, 0.05)
 * flips U only.
 */
package com.alverel.luminancer.gl.shaders

const val YUV420_GLITCH_FRAGMENT_CODE = """
        uniform sampler2D textureY;
        uniform sampler2D textureUV;
        uniform mediump vec2 mouse;
        uniform mediump vec2 range;
        varying mediump vec2 vTexCoord0;
        varying mediump vec2 vTexCoord1;
        void main() {
            mediump vec3 yuv;
            lowp vec3 rgb;
           yuv.x = texture2D(textureY, vTexCoord1).r;
           yuv.yz = texture2D(textureUV, vTexCoord1).rg - vec2(0.5, 0.5);
           mediump float dist= distance(vTexCoord0, mouse);
           yuv.yz= mix(yuv.yz, -yuv.yz, step(vec2(dist), range));
            // Using BT.709 which is the standard for HDTV
           rgb = mat3(1.0, 1.0, 1.0,
                      0.0, -0.18732, 1.8556,
                      1.57481, -0.46813, 0.0) * yuv;

            gl_FragColor = vec4(rgb, 1.0);
        }
        """
