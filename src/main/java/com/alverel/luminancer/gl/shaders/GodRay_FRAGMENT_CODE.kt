/*
 * Adds light shafts by stepping from each pixel towards the screen-space light position in
 * ScreenPos.xy and summing decaying samples of gTextureMask.
 */
package com.alverel.luminancer.gl.shaders

/**
 * The step is (vTexCoord - ScreenPos.xy) * gDensity / 16, so with gDensity 1 the last of the 16
 * samples sits 15/16 of the way to the light. The first loop sample is at vTexCoord itself, so the
 * pixel counts once with weight 1 and again with gWeight. Sample i is weighted gWeight * gDecay^i,
 * for example 0.5, 0.45 and 0.405 for gWeight 0.5 and gDecay 0.9. The sum is scaled by gExposure,
 * and output alpha is always 0.
 */
const val GODRAY_FRAGMENT_CODE =
    "uniform lowp float gDecay;" +
    " uniform lowp float gDensity;" +
    " uniform lowp float gExposure;" +
    " uniform sampler2D gTextureMask;" +
    " uniform lowp float gWeight;" +
    " varying mediump vec3 ScreenPos;" +
    " varying mediump vec2 vTexCoord;" +
    " void main () {" +
    "   mediump vec3 Sample_1;" +
    "   mediump int i_2;" +
    "   mediump float IlluminationDecay_3;" +
    "   mediump vec3 Color_4;" +
    "   mediump vec2 DeltaTexCoord_5;" +
    "   mediump vec2 TexCoord_6;" +
    "   IlluminationDecay_3 = 1.0;" +
    "   i_2 = 0;" +
    "   TexCoord_6 = vTexCoord;" +
    "   DeltaTexCoord_5 = (vTexCoord - ScreenPos.xy);" +
    "   DeltaTexCoord_5 = (DeltaTexCoord_5 * (0.0625 * gDensity));" +
    "   lowp vec3 tmpvar_7;" +
    "   tmpvar_7 = texture2D (gTextureMask, vTexCoord).xyz;" +
    "   Color_4 = tmpvar_7;" +
    // 16 samples stepping towards the light position, each weighted by the decaying illumination
    "   for (; i_2 < 16; i_2++, TexCoord_6 = (TexCoord_6 - DeltaTexCoord_5)) {" +
    "     lowp vec3 tmpvar_8;" +
    "     tmpvar_8 = texture2D (gTextureMask, TexCoord_6).xyz;" +
    "     Sample_1 = tmpvar_8;" +
    "     Sample_1 = (Sample_1 * (IlluminationDecay_3 * gWeight));" +
    "     Color_4 = (Color_4 + Sample_1);" +
    "     IlluminationDecay_3 = (IlluminationDecay_3 * gDecay);" +
    "   };" +
    "   mediump vec4 tmpvar_9;" +
    "   tmpvar_9.w = 0.0;" +
    "   tmpvar_9.xyz = (Color_4 * gExposure);" +
    "   gl_FragColor = tmpvar_9;" +
    " }  "
