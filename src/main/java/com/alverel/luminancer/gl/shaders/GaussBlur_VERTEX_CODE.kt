/*
 * Builds the nine sample positions of a 3x3 neighbourhood around each vertex's texture coordinate,
 * along with a fixed set of nine weights. Both go to the fragment stage in blurCoordinates and
 * kernel.
 */
package com.alverel.luminancer.gl.shaders

/**
 * The step vector takes texelHeightOffset as its x and texelWidthOffset as its y, both scaled by
 * blurSize, so offsets of 0.001 with blurSize 2 give a step of 0.002 each way. Entries 0 to 2 sit
 * at -step.y, entries 3 to 5 on the centre row and entries 6 to 8 at +step.y, each row ordered
 * -step.x, 0, +step.x. The weights are 9 at the centre and -1 elsewhere, summing to 1. A flat
 * region of 0.5 therefore stays 0.5, while a centre of 0.6 among 0.5s becomes 1.4.
 */
const val GAUSSBLUR_VERTEX_CODE =
    "attribute vec4 aVertex;" +
    " attribute vec4 aMultiTexCoord;" +
    " uniform mediump mat4 uMVPMat;" +
    " uniform highp float texelWidthOffset;" +
    " uniform highp float texelHeightOffset;" +
    " uniform highp float blurSize;" +
    " varying highp vec2 textureCoordinate;" +
    " varying highp vec2 blurCoordinates[9];" +
    " varying highp float kernel[9];" +
    " void main () {" +
    "   gl_Position = (uMVPMat * aVertex);" +
    "   textureCoordinate = aMultiTexCoord.xy;" +
    "   highp vec2 tmpvar_1;" +
    "   tmpvar_1.x = texelHeightOffset;" +
    "   tmpvar_1.y = texelWidthOffset;" +
    "   highp vec2 tmpvar_2;" +
    "   tmpvar_2 = (tmpvar_1 * blurSize);" +
        // Calculate the positions of the 3x3 neighbourhood
    "   blurCoordinates[0] = (aMultiTexCoord.xy - tmpvar_2);" +
    "   highp vec2 tmpvar_3;" +
    "   tmpvar_3.x = 0.0;" +
    "   tmpvar_3.y = -(tmpvar_2.y);" +
    "   blurCoordinates[1] = (aMultiTexCoord.xy + tmpvar_3);" +
    "   highp vec2 tmpvar_4;" +
    "   tmpvar_4.x = tmpvar_2.x;" +
    "   tmpvar_4.y = -(tmpvar_2.y);" +
    "   blurCoordinates[2] = (aMultiTexCoord.xy + tmpvar_4);" +
    "   highp vec2 tmpvar_5;" +
    "   tmpvar_5.y = 0.0;" +
    "   tmpvar_5.x = -(tmpvar_2.x);" +
    "   blurCoordinates[3] = (aMultiTexCoord.xy + tmpvar_5);" +
    "   blurCoordinates[4] = aMultiTexCoord.xy;" +
    "   highp vec2 tmpvar_6;" +
    "   tmpvar_6.y = 0.0;" +
    "   tmpvar_6.x = tmpvar_2.x;" +
    "   blurCoordinates[5] = (aMultiTexCoord.xy + tmpvar_6);" +
    "   blurCoordinates[6] = (aMultiTexCoord.xy + vec2(-(tmpvar_2.x), tmpvar_2.y));" +
    "   highp vec2 tmpvar_7;" +
    "   tmpvar_7.x = 0.0;" +
    "   tmpvar_7.y = tmpvar_2.y;" +
    "   blurCoordinates[7] = (aMultiTexCoord.xy + tmpvar_7);" +
    "   blurCoordinates[8] = (aMultiTexCoord.xy + tmpvar_2);" +
        // Values for emboss feature
    "   kernel[0] = -1.0;" +
    "   kernel[1] = -1.0;" +
    "   kernel[2] = -1.0;" +
    "   kernel[3] = -1.0;" +
    "   kernel[4] = 9.0;" +
    "   kernel[5] = -1.0;" +
    "   kernel[6] = -1.0;" +
    "   kernel[7] = -1.0;" +
    "   kernel[8] = -1.0;" +
    " }  "
