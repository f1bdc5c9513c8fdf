/*
 * Holds GLSL ES fragment shader source that branches on whether the lighttex brightness reaches
 * threshold. Passing pixels become either the resaturated lighttex sample or fakeColor scaled by
 * that brightness. Failing pixels keep basetex darkened by decayrate.
 */
package com.alverel.luminancer.gl.shaders

/**
 * Passing pixels ignore basetex entirely, and only the failing branch clamps. That branch
 * subtracts decayrate from alpha too, so decayrate 0.2 leaves alpha 0.8. In the tinted branch,
 * fakeColor (1,0.5,0,1) with brightness 0.6 gives (0.6,0.3,0.0), and alpha becomes fakeColor.w
 * rather than 1.0.
 */
const val SHRINER_HUE_CYCLE_FRAGMENT_CODE =
    "precision highp float; " +
            "uniform float threshold; " +
            "uniform float decayrate; " +
            "uniform sampler2D basetex; " +
            "uniform sampler2D lighttex; " +
            "uniform float saturation; " +
            "uniform vec4 fakeColor; " +
            "varying mediump vec2 vTexCoord; " +
            "void main () {   " +
                "highp vec4 outColor_1;   " +
                // Default fake color w will be zero which triggers default highlighter
                "outColor_1.w = 1.0;   " +
                "lowp vec4 tmpvar_2;   " +
                "tmpvar_2 = texture2D (lighttex, vTexCoord);   " +
                "highp float tmpvar_3;   " +
                "tmpvar_3 = dot (tmpvar_2.xyz, vec3(0.2125, 0.7154, 0.0721));   " +
                "highp float tmpvar_4;   " +
                "tmpvar_4 = float((tmpvar_3 >= threshold));   " +
                "outColor_1.xyz = texture2D (basetex, vTexCoord).xyz;   " +
                "if ((tmpvar_4 > 0.0)) {     " +
                    "if ((fakeColor.w == 0.0)) {       " +
                        "lowp vec3 tmpvar_5;       " +
                        "tmpvar_5 = mix (vec3(dot (tmpvar_2.xyz, vec3(0.2125, 0.7154, 0.0721))), tmpvar_2.xyz, saturation);       " +
                        "outColor_1.xyz = tmpvar_5;     " +
                    "} else {       " +
                        "highp vec4 tmpvar_6;       " +
                        "tmpvar_6.xyz = (fakeColor.xyz * tmpvar_3);       " +
                        "tmpvar_6.w = fakeColor.w;       " +
                        "outColor_1 = tmpvar_6;     " +
                    "};   " +
                "} else {     " +
                    "outColor_1 = (outColor_1 - decayrate);     " +
                    "outColor_1 = clamp (outColor_1, 0.0, 1.0);   " +
                "};   " +
                "gl_FragColor = outColor_1; " +
            "}  "
