/*
 * Holds GLSL ES fragment shader source matching the masked centre variant, except in how the tint
 * is placed. Its position between fakeColor and 1 - fakeColor comes from the uniform d rather than
 * from each pixel's distance to the texture centre, so every passing pixel gets the same tint.
 */
package com.alverel.luminancer.gl.shaders

/**
 * The caller must set d along with the other uniforms. A value of 0 gives fakeColor, 1 gives 1 -
 * fakeColor, and 0.5 gives 0.5 grey for any fakeColor. For a channel of 0.2 and d of 0.25, mix
 * yields 0.2 + 0.6 * 0.25 = 0.35. That result is then multiplied by the chan0 times chan1 mask and
 * blended in by fakeColor.w, on passing pixels only.
 */
const val SHRINER_CENTER_CHAN_NO_FAKE_MIX_FRAGMENT_CODE =
    "precision highp float; " +
            "uniform float threshold; " +
            "uniform float decayrate; " +
            "uniform sampler2D basetex; " +
            "uniform sampler2D lighttex; " +
            "uniform sampler2D chan0; " +
            "uniform sampler2D chan1; " +
            "uniform float saturation; " +
            "uniform vec4 fakeColor; " +
            "uniform float d; " +
            "varying mediump vec2 vTexCoord; " +
            "varying highp vec2 vTexCoord0; " +
            "varying highp vec2 vTexCoord1; " +
            "void main () {   " +
                "vec4 faker_1;   " +
                "lowp vec4 modColor_2;   " +
                "mediump float sat_3;   " +
                "lowp float thresholdResult_4;   " +
                "lowp vec4 bchan1_5;   " +
                "lowp vec4 outColor_6;   " +
                "lowp vec4 tmpvar_7;   " +
                "tmpvar_7 = texture2D (lighttex, vTexCoord);   " +
                "highp float tmpvar_8;   " +
                "tmpvar_8 = float((dot (tmpvar_7.xyz, vec3(0.2125, 0.7154, 0.0721)) >= threshold));   " +
                "thresholdResult_4 = tmpvar_8;   " +
                "lowp float tmpvar_9;   " +
                "tmpvar_9 = mix (1.0, saturation, thresholdResult_4);   " +
                "sat_3 = tmpvar_9;   " +
                "modColor_2.w = 1.0;   " +
                "bchan1_5 = (texture2D (chan1, vTexCoord1) * texture2D (chan0, vTexCoord0));   " +
                "lowp vec3 tmpvar_10;   " +
                "tmpvar_10 = mix (texture2D (basetex, vTexCoord), (bchan1_5 * tmpvar_7), thresholdResult_4).xyz;   " +
                "lowp float tmpvar_11;   " +
                "tmpvar_11 = dot (tmpvar_10, vec3(0.2125, 0.7154, 0.0721));   " +
                "mediump vec3 tmpvar_12;   " +
                "tmpvar_12 = mix (vec3(tmpvar_11), tmpvar_10, sat_3);   " +
                "modColor_2.xyz = tmpvar_12;   " +
                "faker_1.w = 1.0;   " +
                "faker_1.xyz = mix (fakeColor.xyz, (1.0 - fakeColor.xyz), vec3(d));   " +
                "modColor_2.xyz = mix (modColor_2.xyz, (faker_1.xyz * bchan1_5.xyz), (fakeColor.w * thresholdResult_4));   " +
                "outColor_6 = clamp (mix ((modColor_2 - decayrate), modColor_2, thresholdResult_4), 0.0, 1.0);   " +
                "gl_FragColor = outColor_6; " +
            "}  "
