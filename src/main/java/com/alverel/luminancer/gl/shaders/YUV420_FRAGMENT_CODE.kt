/*
 * Holds a GLSL ES fragment shader that turns a two-texture YUV camera frame into opaque RGB. Luma
 * comes from the red channel of textureY, and chroma comes from the red and green channels of
 * textureUV, shifted by 0.5 to centre on zero. One matrix multiply then gives RGB.
 */
package com.alverel.luminancer.gl.shaders

const val YUV420_FRAGMENT_CODE = """
        uniform sampler2D textureY;
        uniform sampler2D textureUV;
        varying mediump vec2 vTexCoord;
        void main() {
            mediump vec3 yuv;
            lowp vec3 rgb;

           yuv.x = texture2D(textureY, vTexCoord).r;
           yuv.yz = texture2D(textureUV, vTexCoord).rg - vec2(0.5, 0.5);

            // Using BT.709 which is the standard for HDTV
           rgb = mat3(1.0, 1.0, 1.0,
                      0.0, -0.18732, 1.8556,
                      1.57481, -0.46813, 0.0) * yuv;

            gl_FragColor = vec4(rgb, 1.0);
        }
        """
