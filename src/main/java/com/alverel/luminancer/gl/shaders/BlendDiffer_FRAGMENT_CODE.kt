/*
 * GLSL fragment shader source whose main outputs the per-channel absolute difference between sBase
 * and sBlend, with alpha 1.0.
 */
package com.alverel.luminancer.gl.shaders

/**
 * The abs makes the order irrelevant: 0.2 and 0.7 give 0.5 either way, and equal inputs give
 * black.
 */
const val BLENDDIFFER_FRAGMENT_CODE =  "precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec3 tmpvar_1;   tmpvar_1 = abs((texture2D (sBase, vTexCoord).xyz - texture2D (sBlend, vTexCoord).xyz));   mediump vec4 tmpvar_2;   tmpvar_2.w = 1.0;   tmpvar_2.xyz = tmpvar_1;   gl_FragColor = tmpvar_2; }  "
