/*
 * Sums nine texture samples, each scaled by its weight, at the positions and weights the vertex
 * stage writes into blurCoordinates and kernel.
 */
package com.alverel.luminancer.gl.shaders

/**
 * Alpha is filtered with the same weights as the colour channels.
 */
const val GAUSSBLUR_FRAGMENT_CODE =
    "uniform sampler2D inputImageTexture;" +
    " varying highp vec2 blurCoordinates[9];" +
    " varying highp float kernel[9];" +
    " void main () {" +
    "   lowp vec4 sum_2;" +
    "   sum_2 = vec4(0.0, 0.0, 0.0, 0.0);" +
    "   for (lowp int i_1 = 0; i_1 < 9; i_1++) {" +
    "     highp vec2 P_3;" +
    "     P_3 = blurCoordinates[i_1];" +
    "     sum_2 = (sum_2 + (texture2D (inputImageTexture, P_3) * kernel[i_1]));" +
    "   };" +
    "   gl_FragColor = sum_2;" +
    " }  "
