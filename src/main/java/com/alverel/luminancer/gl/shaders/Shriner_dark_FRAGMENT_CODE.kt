/*
 * Holds GLSL ES fragment shader source that inverts the centre variant's test. Pixels whose
 * lighttex brightness is at or below threshold take the resaturated lighttex sample with the
 * radial tint, and brighter ones keep basetex darkened by decayrate. The scalar and tint uniforms
 * are declared lowp here.
 */
package com.alverel.luminancer.gl.shaders

/**
 * Both this test and the centre variant's use an inclusive comparison, so a brightness exactly
 * equal to threshold passes in both. With threshold 0.3, grey light 0.2 passes and a 0.5 sample
 * fails; the failing pixel's base of 0.6 minus decayrate 0.1 yields 0.5, with alpha 0.9. The tint
 * is fakeColor at the centre and about 71% of the way to 1 - fakeColor at the corners, weighted by
 * fakeColor.w.
 */
const val SHRINER_DARK_FRAGMENT_CODE =
    "precision highp float; " +
            "uniform lowp float threshold; " +
            "uniform lowp float decayrate; " +
            "uniform sampler2D basetex; " +
            "uniform sampler2D lighttex; " +
            "uniform lowp float saturation; " +
            "uniform lowp vec4 fakeColor; " +
            "varying mediump vec2 vTexCoord; " +
            "void main () {   " +
                "mediump vec4 faker_1;   " +
                "lowp vec4 modColor_2;   " +
                "mediump float sat_3;   " +
                "lowp float thresholdResult_4;   " +
                "highp float luminance_5;   " +
                "lowp vec4 outColor_6;   " +
                "lowp vec4 tmpvar_7;   " +
                "tmpvar_7 = texture2D (lighttex, vTexCoord);   " +
                "lowp float tmpvar_8;   " +
                "tmpvar_8 = dot (tmpvar_7.xyz, vec3(0.2125, 0.7154, 0.0721));   " +
                "luminance_5 = tmpvar_8;   " +
                "highp float tmpvar_9;   " +
                "tmpvar_9 = float((threshold >= luminance_5));   " +
                "thresholdResult_4 = tmpvar_9;   " +
                "mediump vec2 tmpvar_10;   " +
                "tmpvar_10 = (vTexCoord - vec2(0.5, 0.5));   " +
                "lowp float tmpvar_11;   " +
                "tmpvar_11 = mix (1.0, saturation, thresholdResult_4);   " +
                "sat_3 = tmpvar_11;   " +
                "modColor_2.w = 1.0;   " +
                "lowp vec4 tmpvar_12;   " +
                "tmpvar_12 = mix (texture2D (basetex, vTexCoord), tmpvar_7, thresholdResult_4);   " +
                "highp vec3 tmpvar_13;   " +
                "tmpvar_13 = tmpvar_12.xyz;   " +
                "highp vec3 tmpvar_14;   " +
                "tmpvar_14 = mix (vec3(dot (tmpvar_13, vec3(0.2125, 0.7154, 0.0721))), tmpvar_13, sat_3);   " +
                "modColor_2.xyz = tmpvar_14;   " +
                "faker_1.w = 1.0;   " +
                "lowp vec3 y_15;   " +
                "y_15 = (1.0 - fakeColor.xyz);   " +
                "faker_1.xyz = mix (fakeColor.xyz, y_15, vec3(sqrt(dot (tmpvar_10, tmpvar_10))));   " +
                "modColor_2.xyz = mix (modColor_2.xyz, faker_1.xyz, (fakeColor.w * thresholdResult_4));   " +
                "outColor_6 = clamp (mix ((modColor_2 - decayrate), modColor_2, thresholdResult_4), 0.0, 1.0);   " +
                "gl_FragColor = outColor_6; " +
            "}  "
