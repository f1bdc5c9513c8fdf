/*
 * Holds GLSL ES fragment shader source that merges basetex and lighttex per pixel by a brightness
 * test on the lighttex sample. Passing pixels take that sample, resaturated and tinted by a colour
 * that shifts with distance from the texture centre. The rest keep basetex darkened by decayrate.
 */
package com.alverel.luminancer.gl.shaders

/**
 * thresholdResult is only 0.0 or 1.0, so each mix on it acts as a switch. The three weights sum to
 * 1.0, so grey light 0.8 scores 0.8 and passes threshold 0.5. A failing base of 0.6 with decayrate
 * 0.1 gives 0.5, with alpha 0.9. The tint is fakeColor at (0.5,0.5) and moves about 71% of the way
 * toward 1 - fakeColor at a corner, with fakeColor.w as its weight.
 */
const val SHRINER_CENTER_FRAGMENT_CODE =
    "precision highp float; " +
            "uniform float threshold; " +
            "uniform float decayrate; " +
            "uniform sampler2D basetex; " +
            "uniform sampler2D lighttex; " +
            "uniform float saturation; " +
            "uniform vec4 fakeColor; " +
            "varying mediump vec2 vTexCoord; " +
            "void main () {   " +
                "mediump vec4 faker_1;   " +
                "lowp vec4 modColor_2;   " +
                "mediump float sat_3;   " +
                "lowp float thresholdResult_4;   " +
                "lowp vec4 outColor_5;   " +
                "lowp vec4 tmpvar_6;   " +
                "tmpvar_6 = texture2D (lighttex, vTexCoord);   " +
                "highp float tmpvar_7;   " +
                "tmpvar_7 = float((dot (tmpvar_6.xyz, vec3(0.2125, 0.7154, 0.0721)) >= threshold));   " +
                "thresholdResult_4 = tmpvar_7;   " +
                "mediump vec2 tmpvar_8;   " +
                "tmpvar_8 = (vTexCoord - vec2(0.5, 0.5));   " +
                "lowp float tmpvar_9;   " +
                "tmpvar_9 = mix (1.0, saturation, thresholdResult_4);   " +
                "sat_3 = tmpvar_9;   " +
                "modColor_2.w = 1.0;   " +
                "lowp vec3 tmpvar_10;   " +
                "tmpvar_10 = mix (texture2D (basetex, vTexCoord), tmpvar_6, thresholdResult_4).xyz;   " +
                "lowp float tmpvar_11;   " +
                "tmpvar_11 = dot (tmpvar_10, vec3(0.2125, 0.7154, 0.0721));   " +
                "mediump vec3 tmpvar_12;   " +
                "tmpvar_12 = mix (vec3(tmpvar_11), tmpvar_10, sat_3);   " +
                "modColor_2.xyz = tmpvar_12;   " +
                "faker_1.w = 1.0;   " +
                "faker_1.xyz = mix (fakeColor.xyz, (1.0 - fakeColor.xyz), vec3(sqrt(dot (tmpvar_8, tmpvar_8))));   " +
                "modColor_2.xyz = mix (modColor_2.xyz, faker_1.xyz, (fakeColor.w * thresholdResult_4));   " +
                "outColor_5 = clamp (mix ((modColor_2 - decayrate), modColor_2, thresholdResult_4), 0.0, 1.0);   " +
                "gl_FragColor = outColor_5; " +
            "}  "
