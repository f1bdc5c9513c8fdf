/*
 * GLSL fragment shader source whose main writes 1 − |1 − base − blend| for each RGB channel, with
 * alpha 1.0.
 */
package com.alverel.luminancer.gl.shaders

/**
 * The result reaches 1.0 when base + blend = 1. For example, 0.3 and 0.2 give 0.5, and 0.7 and 0.6
 * give 0.7.
 */
const val BLENDNEG_FRAGMENT_CODE = "precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec3 tmpvar_1;   tmpvar_1 = (vec3(1.0, 1.0, 1.0) - abs((     (vec3(1.0, 1.0, 1.0) - texture2D (sBase, vTexCoord).xyz)    - texture2D (sBlend, vTexCoord).xyz)));   mediump vec4 tmpvar_2;   tmpvar_2.w = 1.0;   tmpvar_2.xyz = tmpvar_1;   gl_FragColor = tmpvar_2; }  "
