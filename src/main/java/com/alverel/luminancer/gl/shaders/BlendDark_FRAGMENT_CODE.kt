/*
 * GLSL fragment shader source whose main copies the sBlend RGB unchanged and forces alpha to 1.0.
 */
package com.alverel.luminancer.gl.shaders

/**
 * No sBase sampler is declared here, unlike the other blend shaders.
 */
const val BLENDDARK_FRAGMENT_CODE = "precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; void main () {   lowp vec3 tmpvar_1;   tmpvar_1 = texture2D (sBlend, vTexCoord).xyz;   mediump vec4 tmpvar_2;   tmpvar_2.w = 1.0;   tmpvar_2.xyz = tmpvar_1;   gl_FragColor = tmpvar_2; }  "
