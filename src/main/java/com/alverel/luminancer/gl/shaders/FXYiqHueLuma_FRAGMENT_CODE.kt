/*
 * Maps each texel's luminance onto a red-green-blue false-colour ramp.
 */
package com.alverel.luminancer.gl.shaders

/**
 * Luminance uses weights 0.3, 0.59 and 0.11. Below 0.5 the texel blends from red to green,
 * otherwise from green to blue, with the blend factor rescaled to cover each half. For luminance
 * 0.25 the index is 0 and the factor 0.5, giving (0.5, 0.5, 0, 1). For 0.75 the index is 1 and the
 * factor 0.5, giving (0, 0.5, 0.5, 1). Output alpha is always 1 and the input alpha is ignored.
 */
const val FXYIQHUELUMA_FRAGMENT_CODE =
    "varying mediump vec2 vTexCoord;" +
    " uniform sampler2D sTexture;" +
    " void main () {" +
    "   mediump vec4 thermal_1;" +
    "   highp float lum_2;" +
    "   mediump vec4 colors_3[3];" +
    "   mediump vec4 pixcol_4;" +
    "   lowp vec4 tmpvar_5;" +
    "   tmpvar_5 = texture2D (sTexture, vTexCoord);" +
    "   pixcol_4 = tmpvar_5;" +
    "   colors_3[0] = vec4(1.0, 0.0, 0.0, 1.0);" +
    "   colors_3[1] = vec4(0.0, 1.0, 0.0, 1.0);" +
    "   colors_3[2] = vec4(0.0, 0.0, 1.0, 1.0);" +
    "   mediump float tmpvar_6;" +
    "   tmpvar_6 = dot (vec3(0.3, 0.59, 0.11), pixcol_4.xyz);" +
    "   lum_2 = tmpvar_6;" +
    // Pick the color pair for the luminance half and blend between them
    "   highp int tmpvar_7;" +
    "   if ((lum_2 < 0.5)) {" +
    "     tmpvar_7 = 0;" +
    "   } else {" +
    "     tmpvar_7 = 1;" +
    "   };" +
    "   highp vec4 tmpvar_8;" +
    "   mediump vec4 x_9;" +
    "   x_9 = colors_3[tmpvar_7];" +
    "   mediump vec4 y_10;" +
    "   y_10 = colors_3[(tmpvar_7 + 1)];" +
    "   tmpvar_8 = mix (x_9, y_10, ((lum_2 -      (float(tmpvar_7) * 0.5)   ) / 0.5));" +
    "   thermal_1 = tmpvar_8;" +
    "   gl_FragColor = thermal_1;" +
    " }  "
