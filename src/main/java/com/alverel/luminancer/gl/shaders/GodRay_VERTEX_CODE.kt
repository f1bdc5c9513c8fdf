/*
 * Passes texture coordinates and the light position ScreenPosIn straight through to the god-ray
 * fragment stage.
 */
package com.alverel.luminancer.gl.shaders

const val GODRAY_VERTEX_CODE =
    "attribute highp vec4 aVertex;" +
    " attribute highp vec2 aMultiTexCoord;" +
    " uniform mediump mat4 uMVPMat;" +
    " uniform vec3 ScreenPosIn;" +
    " varying mediump vec2 vTexCoord;" +
    " varying vec3 ScreenPos;" +
    " void main () {" +
    "   gl_Position = (uMVPMat * aVertex);" +
    "   vTexCoord = aMultiTexCoord;" +
    "   ScreenPos = ScreenPosIn;" +
    " }  "
