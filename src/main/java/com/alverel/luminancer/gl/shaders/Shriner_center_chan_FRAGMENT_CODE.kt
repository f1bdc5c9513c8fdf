/*
 * Holds GLSL ES fragment shader source that works like the centre-tint variant but also multiplies
 * chan0 and chan1 into a mask, each sampled at its own coordinate from vTexCoord0 and vTexCoord1.
 * Passing pixels take the lighttex sample times that mask, and the radial tint is masked the same
 * way. Failing pixels keep basetex minus decayrate.
 */
package com.alverel.luminancer.gl.shaders

/**
 * The brightness test reads the unmasked lighttex sample, so the mask changes colour but never
 * which pixels pass. For example, chan1 0.5 times chan0 0.5 gives 0.25, which turns a passing
 * light value of 0.8 into 0.2 before resaturation. The full vec4 product scales the light sample,
 * but only its xyz scales the tint. The vertex stage must supply all three varyings.
 */
const val SHRINER_CENTER_CHAN_FRAGMENT_CODE =
    "precision highp float; " +
            "uniform float threshold; " +
            "uniform float decayrate; " +
            "uniform sampler2D basetex; " +
            "uniform sampler2D lighttex; " +
            "uniform sampler2D chan0; " +
            "uniform sampler2D chan1; " +
            "uniform float saturation; " +
            "uniform vec4 fakeColor; " +
            "varying mediump vec2 vTexCoord; " +
            "varying highp vec2 vTexCoord0; " +
            "varying highp vec2 vTexCoord1; " +
            "void main () {   " +
                "mediump vec4 faker_1;   " +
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
                "mediump vec2 tmpvar_9;   " +
                "tmpvar_9 = (vTexCoord - vec2(0.5, 0.5));   " +
                "lowp float tmpvar_10;   " +
                "tmpvar_10 = mix (1.0, saturation, thresholdResult_4);   " +
                "sat_3 = tmpvar_10;   " +
                "modColor_2.w = 1.0;   " +
                "bchan1_5 = (texture2D (chan1, vTexCoord1) * texture2D (chan0, vTexCoord0));   " +
                "lowp vec3 tmpvar_11;   " +
                "tmpvar_11 = mix (texture2D (basetex, vTexCoord), (bchan1_5 * tmpvar_7), thresholdResult_4).xyz;   " +
                "lowp float tmpvar_12;   " +
                "tmpvar_12 = dot (tmpvar_11, vec3(0.2125, 0.7154, 0.0721));   " +
                "mediump vec3 tmpvar_13;   " +
                "tmpvar_13 = mix (vec3(tmpvar_12), tmpvar_11, sat_3);   " +
                "modColor_2.xyz = tmpvar_13;   " +
                "faker_1.w = 1.0;   " +
                "faker_1.xyz = mix (fakeColor.xyz, (1.0 - fakeColor.xyz), vec3(sqrt(dot (tmpvar_9, tmpvar_9))));   " +
                "modColor_2.xyz = mix (modColor_2.xyz, (faker_1.xyz * bchan1_5.xyz), (fakeColor.w * thresholdResult_4));   " +
                "outColor_6 = clamp (mix ((modColor_2 - decayrate), modColor_2, thresholdResult_4), 0.0, 1.0);   " +
                "gl_FragColor = outColor_6; " +
            "}  "
