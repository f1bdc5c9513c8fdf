/*
 * Holds GLSL ES fragment shader source that converts each lighttex sample to hue, saturation and
 * lightness, then tests only the lightness, (max + min) / 2. The test is a band from threshold up
 * to but not including 0.75. Pixels in the band take either the resaturated lighttex sample or
 * fakeColor scaled by lightness, and all others keep basetex darkened by decayrate. Alpha stays
 * 1.0 in every branch.
 */
package com.alverel.luminancer.gl.shaders

/**
 * Lightness differs from the weighted brightness the sibling shaders use, so the same threshold
 * selects other pixels. Light (0.9,0.5,0.1) has max 0.9 and min 0.1, giving lightness 0.5, so it
 * passes threshold 0.4. Pure white has lightness 1.0 and falls outside the band. A grey sample
 * takes the equal-channel branch, and its lightness equals its value. With fakeColor (1,0,0,1),
 * the first example becomes (0.5,0,0). The default branch resaturates with the weighted sum, not
 * the HSL values. Failing pixels lose decayrate from rgb only and are clamped to 0..1.
 */
const val SHRINER_RAW_FRAGMENT_CODE =
    "uniform highp float threshold; " +
            "uniform highp float decayrate; " +
            "uniform sampler2D basetex; " +
            "uniform sampler2D lighttex; " +
            "uniform highp float saturation; " +
            "uniform highp vec4 fakeColor; " +
            "varying mediump vec2 vTexCoord; " +
            "void main () {   " +
                "lowp vec4 outColor_1;   " +
                "outColor_1.w = 1.0;   " +
                "lowp vec4 tmpvar_2;   " +
                "tmpvar_2 = texture2D (lighttex, vTexCoord);   " +
                "outColor_1.xyz = texture2D (basetex, vTexCoord).xyz;   " +
                "lowp vec3 hsl_3;   " +
                "lowp float tmpvar_4;   " +
                "tmpvar_4 = min (min (tmpvar_2.x, tmpvar_2.y), tmpvar_2.z);   " +
                "lowp float tmpvar_5;   " +
                "tmpvar_5 = max (max (tmpvar_2.x, tmpvar_2.y), tmpvar_2.z);   " +
                "lowp float tmpvar_6;   " +
                "tmpvar_6 = (tmpvar_5 - tmpvar_4);   " +
                "hsl_3.z = ((tmpvar_5 + tmpvar_4) / 2.0);   " +
                "if ((tmpvar_6 == 0.0)) {     " +
                    "hsl_3.x = 0.0;     " +
                    "hsl_3.y = 0.0;   " +
                "} else {     " +
                    "if ((hsl_3.z < 0.5)) {       " +
                        "hsl_3.y = (tmpvar_6 / (tmpvar_5 + tmpvar_4));     " +
                    "} else {       " +
                        "hsl_3.y = (tmpvar_6 / ((2.0 - tmpvar_5) - tmpvar_4));     " +
                    "};     " +
                    "lowp float tmpvar_7;     " +
                    "tmpvar_7 = (((       (tmpvar_5 - tmpvar_2.x)      / 6.0) + (tmpvar_6 / 2.0)) / tmpvar_6);     " +
                    "lowp float tmpvar_8;     " +
                    "tmpvar_8 = (((       (tmpvar_5 - tmpvar_2.y)      / 6.0) + (tmpvar_6 / 2.0)) / tmpvar_6);     " +
                    "lowp float tmpvar_9;     " +
                    "tmpvar_9 = (((       (tmpvar_5 - tmpvar_2.z)      / 6.0) + (tmpvar_6 / 2.0)) / tmpvar_6);     " +
                    "if ((tmpvar_2.x == tmpvar_5)) {       " +
                        "hsl_3.x = (tmpvar_9 - tmpvar_8);     " +
                    "} else {       " +
                        "if ((tmpvar_2.y == tmpvar_5)) {         " +
                            "hsl_3.x = ((0.3333333 + tmpvar_7) - tmpvar_9);       " +
                        "} else {         " +
                            "if ((tmpvar_2.z == tmpvar_5)) {           " +
                                "hsl_3.x = ((0.6666667 + tmpvar_8) - tmpvar_7);         " +
                            "};       " +
                        "};     " +
                    "};     " +
                    "if ((hsl_3.x < 0.0)) {       " +
                        "hsl_3.x = (hsl_3.x + 1.0);     " +
                    "} else {       " +
                        "if ((hsl_3.x > 1.0)) {         " +
                            "hsl_3.x = (hsl_3.x - 1.0);       " +
                        "};     " +
                    "};   " +
                "};   " +
                "if (((hsl_3.z >= threshold) && (hsl_3.z < 0.75))) {     " +
                    "if ((fakeColor.w == 0.0)) {       " +
                        "outColor_1.xyz = mix (vec3(dot (tmpvar_2.xyz, vec3(0.2125, 0.7154, 0.0721))), tmpvar_2.xyz, saturation);     " +
                    "} else {       " +
                        "outColor_1.xyz = (fakeColor.xyz * hsl_3.z);     " +
                    "};   " +
                "} else {     " +
                    "outColor_1.xyz = (outColor_1.xyz - decayrate);     " +
                    "outColor_1.xyz = clamp (outColor_1.xyz, 0.0, 1.0);   " +
                "};   " +
                "gl_FragColor = outColor_1; " +
            "}  "
