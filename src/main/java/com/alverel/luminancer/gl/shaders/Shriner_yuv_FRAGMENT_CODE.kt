/*
 * Holds a GLSL ES fragment shader, as a Kotlin string constant, that blends a camera frame with a
 * second light texture. For each pixel it converts the Y and UV samples to RGB. It then takes the
 * HSL lightness of the light texture at the same coordinate. Depending on where that lightness
 * falls, it either replaces the camera colour with a colour drawn from the light texture or
 * darkens the camera colour.
 */
package com.alverel.luminancer.gl.shaders

/**
 * Lightness is (max + min) / 2 of the light texel, and only values from threshold up to but not
 * including 0.75 take the light path; texel (0.8, 0.4, 0.2) gives 0.5. With fakeColor.w at 0 the
 * output mixes a weighted grey with the texel by saturation, where 0 gives grey and 1 gives the
 * texel. Otherwise it is fakeColor.rgb times lightness, so fakeColor (1, 0, 0) gives (0.5, 0, 0).
 * Outside that range decayrate is subtracted from the camera RGB and clamped, so (0.1, 0.5, 0.9)
 * with 0.2 becomes (0, 0.3, 0.7). Alpha stays 1.
 */
const val SHRINER_YUV_FRAGMENT_CODE = """
        precision highp float;
        uniform float threshold;
        uniform float decayrate;
        uniform sampler2D lighttex;
        uniform float saturation;
        uniform vec4 fakeColor;
        uniform sampler2D SamplerY;
        uniform sampler2D SamplerUV;
        varying mediump vec2 vTexCoord;
        void main () {
            mediump vec3 yuv;
            lowp vec3 rgb;
            lowp vec4 trgb;
            lowp vec4 colorAtCoord;
            yuv.x = texture2D(SamplerY, vTexCoord).r;
            yuv.yz = texture2D(SamplerUV, vTexCoord).rg - vec2(0.5,0.5);
            rgb = mat3(1.0,       1.0,     1.0,
                       0.0,       -0.21482, 2.12798,
                       1.28033, -0.38059,       0.0) * yuv;
            trgb = vec4(rgb, 1.0);
            colorAtCoord = texture2D(lighttex, vTexCoord);
            gl_FragColor = trgb;
            float min = min(min(colorAtCoord.x, colorAtCoord.y), colorAtCoord.z);
            float max = max(max(colorAtCoord.x, colorAtCoord.y), colorAtCoord.z);
            float delta = max - min;
            float h = 0.0;
            float s = 0.0;
            float l = (max + min) / 2.0;
            if(delta == 0.0)
            {
                h = 0.0;
                s = 0.0;
            } else
            {
                if (l < 0.5)
                    s = delta / (max + min);
                else
                    s = delta / (2.0 - max - min);
                float r2 = (((max - colorAtCoord.x) / 6.0) + (delta / 2.0)) / delta;
                float g2 = (((max - colorAtCoord.y) / 6.0) + (delta / 2.0)) / delta;
                float b2 = (((max - colorAtCoord.z) / 6.0) + (delta / 2.0)) / delta;
                if (colorAtCoord.x == max)
                    h = b2 - g2;
                else if (colorAtCoord.y == max)
                    h = (1.0 / 3.0) + r2 - b2;
                else if (colorAtCoord.z == max)
                    h = (2.0 / 3.0) + g2 - r2;
                if (h < 0.0)
                    h += 1.0;
                else if (h > 1.0)
                    h -= 1.0;
            }
            vec3 hsl = vec3(h, s, l);
            if(hsl.z >= threshold && hsl.z < 0.75){
                if(fakeColor.w == 0.0){
                    vec3 intensity = vec3(dot(colorAtCoord.xyz, vec3(0.2125,0.7154,0.0721)));
                    gl_FragColor.xyz = mix(intensity, colorAtCoord.xyz, saturation);
                }
                else{
                    gl_FragColor.xyz = fakeColor.xyz * hsl.z;
                }
            }
            else{
                gl_FragColor.xyz -= decayrate;
                gl_FragColor.xyz = clamp(gl_FragColor.xyz, 0.0, 1.0);
            }
        }
    """
