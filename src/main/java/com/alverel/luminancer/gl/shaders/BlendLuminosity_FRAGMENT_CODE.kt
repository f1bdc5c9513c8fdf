/*
 * GLSL fragment shader source whose main applies an overlay-style formula to each RGB channel,
 * choosing the branch by the sBase value, and writes alpha 1.0.
 */
package com.alverel.luminancer.gl.shaders

/**
 * Below 0.5 the result is 2·base·blend, so base 0.25 and blend 0.6 give 0.3. From 0.5 up it is 1 −
 * 2(1 − base)(1 − blend), so base 0.75 and blend 0.6 give 0.8. At base 0.5 both branches give the
 * blend value.
 */
const val BLENDLUMINOSITY_FRAGMENT_CODE = "precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec4 tmpvar_1;   tmpvar_1 = texture2D (sBase, vTexCoord);   lowp vec4 tmpvar_2;   tmpvar_2 = texture2D (sBlend, vTexCoord);   lowp float tmpvar_3;   if ((tmpvar_1.x < 0.5)) {     tmpvar_3 = ((2.0 * tmpvar_1.x) * tmpvar_2.x);   } else {     tmpvar_3 = (1.0 - ((2.0 *        (1.0 - tmpvar_1.x)     ) * (1.0 - tmpvar_2.x)));   };   lowp float tmpvar_4;   if ((tmpvar_1.y < 0.5)) {     tmpvar_4 = ((2.0 * tmpvar_1.y) * tmpvar_2.y);   } else {     tmpvar_4 = (1.0 - ((2.0 *        (1.0 - tmpvar_1.y)     ) * (1.0 - tmpvar_2.y)));   };   lowp float tmpvar_5;   if ((tmpvar_1.z < 0.5)) {     tmpvar_5 = ((2.0 * tmpvar_1.z) * tmpvar_2.z);   } else {     tmpvar_5 = (1.0 - ((2.0 *        (1.0 - tmpvar_1.z)     ) * (1.0 - tmpvar_2.z)));   };   lowp vec3 tmpvar_6;   tmpvar_6.x = tmpvar_3;   tmpvar_6.y = tmpvar_4;   tmpvar_6.z = tmpvar_5;   mediump vec4 tmpvar_7;   tmpvar_7.w = 1.0;   tmpvar_7.xyz = tmpvar_6;   gl_FragColor = tmpvar_7; }  "
