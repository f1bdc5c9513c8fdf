/*
 * Replaces pixels whose light-texture luminance reaches threshold with the light colour or a fake
 * colour, and fades the remaining base-texture pixels by decayrate.
 */
package com.alverel.luminancer.gl.shaders

/**
 * Luminance uses weights 0.2125, 0.7154 and 0.0721, so light (0.8, 0.6, 0.2) gives about 0.614 and
 * passes a threshold of 0.5. With fakeColor alpha 0, the colour is mixed from its grey by
 * saturation, where 0 gives grey and 1 leaves it unchanged, and alpha stays 1. Otherwise
 * fakeColor.rgb is scaled by luminance and fakeColor's alpha is used. Unmatched pixels have
 * decayrate subtracted from all four channels, alpha included, before clamping.
 */
const val SHRINER_FRAGMENT_CODE =
    "precision highp float;" +
    " uniform float threshold;" +
    " uniform float decayrate;" +
    " uniform sampler2D basetex;" +
    " uniform sampler2D lighttex;" +
    " uniform float saturation;" +
    " uniform vec4 fakeColor;" +
    " varying mediump vec2 vTexCoord;" +
    " void main () {" +
    "   mediump float thresholdResult_1;" +
    "   highp vec4 outColor_2;" +
    "   outColor_2.w = 1.0;" +
    "   lowp vec4 tmpvar_3;" +
    "   tmpvar_3 = texture2D (lighttex, vTexCoord);" +
    // Luminance of the light sample compared against the threshold
    "   highp float tmpvar_4;" +
    "   tmpvar_4 = dot (tmpvar_3.xyz, vec3(0.2125, 0.7154, 0.0721));" +
    "   highp float tmpvar_5;" +
    "   tmpvar_5 = float((tmpvar_4 >= threshold));" +
    "   thresholdResult_1 = tmpvar_5;" +
    "   outColor_2.xyz = texture2D (basetex, vTexCoord).xyz;" +
    "   if ((thresholdResult_1 > 0.0)) {" +
    "     if ((fakeColor.w == 0.0)) {" +
    "       lowp vec3 tmpvar_6;" +
    "       tmpvar_6 = mix (vec3(dot (tmpvar_3.xyz, vec3(0.2125, 0.7154, 0.0721))), tmpvar_3.xyz, saturation);" +
    "       outColor_2.xyz = tmpvar_6;" +
    "     } else {" +
    "       highp vec4 tmpvar_7;" +
    "       tmpvar_7.xyz = (fakeColor.xyz * tmpvar_4);" +
    "       tmpvar_7.w = fakeColor.w;" +
    "       outColor_2 = tmpvar_7;" +
    "     };" +
    "   } else {" +
    "     outColor_2 = (outColor_2 - decayrate);" +
    "     outColor_2 = clamp (outColor_2, 0.0, 1.0);" +
    "   };" +
    "   gl_FragColor = outColor_2;" +
    " }  "
