/*
 * Holds GLSL ES fragment shader source that, like the centre variant, swaps in the resaturated
 * lighttex sample where its brightness reaches threshold and fades basetex by decayrate elsewhere.
 * Unlike that variant, it blends passing pixels toward the flat fakeColor instead of a radial
 * tint.
 */
package com.alverel.luminancer.gl.shaders

/**
 * fakeColor.w is the blend weight, and it only applies where thresholdResult is 1.0. For example,
 * a resaturated grey of 0.8 with fakeColor (1,0,0,0.5) becomes (0.9,0.4,0.4), and with w at 0 the
 * tint has no effect. Failing pixels also lose decayrate from alpha, so decayrate 0.1 leaves alpha
 * 0.9.
 */
const val SHRINER_CENTER_FAKE_MIX_FRAGMENT_CODE =
    "precision highp float; " +
            "uniform float threshold; " +
            "uniform float decayrate; " +
            "uniform sampler2D basetex; " +
            "uniform sampler2D lighttex; " +
            "uniform float saturation; " +
            "uniform vec4 fakeColor; " +
            "varying mediump vec2 vTexCoord; " +
            "void main () {   " +
                "lowp vec4 modColor_1;   " +
                "mediump float sat_2;   " +
                "lowp float thresholdResult_3;   " +
                "lowp vec4 outColor_4;   " +
                "lowp vec4 tmpvar_5;   " +
                "tmpvar_5 = texture2D (lighttex, vTexCoord);   " +
                "highp float tmpvar_6;   " +
                "tmpvar_6 = float((dot (tmpvar_5.xyz, vec3(0.2125, 0.7154, 0.0721)) >= threshold));   " +
                "thresholdResult_3 = tmpvar_6;   " +
                "lowp float tmpvar_7;   " +
                "tmpvar_7 = mix (1.0, saturation, thresholdResult_3);   " +
                "sat_2 = tmpvar_7;   " +
                "modColor_1.w = 1.0;   " +
                "lowp vec3 tmpvar_8;   " +
                "tmpvar_8 = mix (texture2D (basetex, vTexCoord), tmpvar_5, thresholdResult_3).xyz;   " +
                "lowp float tmpvar_9;   " +
                "tmpvar_9 = dot (tmpvar_8, vec3(0.2125, 0.7154, 0.0721));   " +
                "mediump vec3 tmpvar_10;   " +
                "tmpvar_10 = mix (vec3(tmpvar_9), tmpvar_8, sat_2);   " +
                "modColor_1.xyz = tmpvar_10;   " +
                "modColor_1.xyz = mix (modColor_1.xyz, fakeColor.xyz, (fakeColor.w * thresholdResult_3));   " +
                "outColor_4 = clamp (mix ((modColor_1 - decayrate), modColor_1, thresholdResult_3), 0.0, 1.0);   " +
                "gl_FragColor = outColor_4; " +
            "}  "
