/*
 * GLSL fragment shader source whose main writes min − max + 1 for each RGB channel of sBase and
 * sBlend, with alpha 1.0.
 */
package com.alverel.luminancer.gl.shaders

/**
 * The result equals 1 − |base − blend|, so equal inputs give white, and 0.2 and 0.7 give 0.5.
 */
const val BLENDPHEONIX_FRAGMENT_CODE = "precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec4 tmpvar_1;   tmpvar_1 = texture2D (sBase, vTexCoord);   lowp vec4 tmpvar_2;   tmpvar_2 = texture2D (sBlend, vTexCoord);   lowp vec3 tmpvar_3;   tmpvar_3 = ((min (tmpvar_1.xyz, tmpvar_2.xyz) - max (tmpvar_1.xyz, tmpvar_2.xyz)) + vec3(1.0, 1.0, 1.0));   mediump vec4 tmpvar_4;   tmpvar_4.w = 1.0;   tmpvar_4.xyz = tmpvar_3;   gl_FragColor = tmpvar_4; }  "
