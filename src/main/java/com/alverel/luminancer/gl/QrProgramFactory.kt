/*
 * Builds OpenGL ES shader source strings and wraps each vertex/fragment pair in a program holder
 * object. Each make method first calls getBlitter for a vertex source, then picks a fragment
 * source by enum and passes both strings to a QrProgramShriner, QrProgramFx, QrProgramBlit or
 * QrProgramBlend constructor. The fragment families work as follows. Shriners test a lighttex
 * sample against a threshold or key colour and either keep it or fade basetex. Fx sources filter
 * one sTexture. Blends combine sBase with sBlend. Plain blits copy one texture. The class makes no
 * GL calls and keeps no state between calls, so the methods can run in any order and on any
 * thread.
 */
package com.alverel.luminancer.gl

/**
 * Stateless: every method builds its result only from its enum arguments and the string literals
 * below, so one instance can be shared or recreated freely.
 */
class QrProgramFactory() {


    companion object {
        private val TAG = QrProgramFactory::class.java.simpleName
        /**
         * Vertex source that transforms the texture coordinate by uTexMat and then swaps its
         * components with .yx, so texture (0.2, 0.7) is sampled at (0.7, 0.2). It uses the names
         * aPosition, aTextureCoord and uMVPMatrix, which differ from the aVertex, aMultiTexCoord
         * and uMVPMat used by every getBlitter source, so handle lookups must match whichever
         * source was compiled.
         */
        val VERTEX_SHADER_FLOP =
            "uniform mat4 uMVPMatrix;\n"                     +
                    "uniform mat4 uTexMat;\n"                           +
                    "attribute vec4 aPosition;\n"                       +
                    "attribute vec4 aTextureCoord;\n"                   +
                    "varying vec2 vTexCoord;\n"                         +
                    "void main() {\n"                                   +
                    "    gl_Position = uMVPMatrix * aPosition;\n"       +
                    "    vTexCoord = (uTexMat * aTextureCoord).yx;\n"   +
                    "}\n"
        /**
         * Same as VERTEX_SHADER_FLOP but keeps the .xy order, so the transformed coordinate
         * reaches the fragment stage unswapped; it shares that constant's attribute and uniform
         * names.
         */
        val VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"                     +
                    "uniform mat4 uTexMat;\n"                           +
                    "attribute vec4 aPosition;\n"                       +
                    "attribute vec4 aTextureCoord;\n"                   +
                    "varying vec2 vTexCoord;\n"                         +
                    "void main() {\n"                                   +
                    "    gl_Position = uMVPMatrix * aPosition;\n"       +
                    "    vTexCoord = (uTexMat * aTextureCoord).xy;\n"   +
                    "}\n"
        /**
         * Copies one texel from an ordinary sampler2D bound as sTexture, at the interpolated
         * vTexCoord, with colour and alpha unchanged.
         */
        val FRAGMENT_SHADER_2D =
            "precision mediump float;\n"                             +
                    "varying vec2 vTexCoord;\n"                         +
                    "uniform sampler2D sTexture;\n"                     +
                    "void main() {\n"                                   +
                    "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
                    "}\n"

        /**
         * Same copy as FRAGMENT_SHADER_2D, but sTexture is a samplerExternalOES. That sampler type
         * only compiles because the GL_OES_EGL_image_external extension is required on the first
         * line, and the texture bound to it must be an external-image target rather than a 2D one.
         */
        val FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n"  +
                    "precision mediump float;\n"                        +
                    "varying vec2 vTexCoord;\n"                         +
                    "uniform samplerExternalOES sTexture;\n"            +
                    "void main() {\n"                                   +
                    "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
                    "}\n"

    }

    /**
     * Pairs the vertex source for vertexProgram with the shriner fragment source chosen by
     * shrinerProgram. Every shriner source samples basetex and lighttex at vTexCoord. Most
     * branches reduce lighttex to a 0-or-1 selection flag and use it as the mix factor: a selected
     * pixel takes the lighttex colour without fading, and an unselected pixel takes basetex minus
     * decayrate, clamped to 0..1. CHROMAFEED and RGBBLENDSHRINER/YUV use if/else instead of a mix.
     */
    fun makeShrinerProgram(vertexProgram : BLITPROGRAM, shrinerProgram: SHRINERPROGRAM): QrProgramShriner?
    {
        // The vertex source is fetched before the branch, so every shriner is built with the same
        // flip/flop choice as the caller's other programs that use this vertexProgram.
        val blit = getBlitter(vertexProgram)
        var res: String? = null

        // Each branch only assigns res; the single constructor call after the when receives both
        // strings.
        when(shrinerProgram){

         SHRINERPROGRAM.DARKSHRINER ->
         {
             // Selects dark pixels: the flag is float(threshold >= luminance), where luminance is
             // a weighted RGB dot product of lighttex. For example, with threshold 0.3 a lighttex
             // luminance of 0.2 gives flag 1, and 0.4 gives flag 0. Selected pixels take lighttex
             // and are blended toward grey by saturation. They are then tinted by fakeColor.w
             // toward a radial gradient running from fakeColor at the centre toward 1 - fakeColor.
             // Unselected pixels keep basetex at saturation 1 and lose decayrate per pass, so with
             // decayrate 0.1 a channel of 0.6 becomes 0.5.
             res= "precision highp float; uniform lowp float threshold; uniform lowp float decayrate; uniform sampler2D basetex; uniform sampler2D lighttex; uniform lowp float saturation; uniform lowp vec4 fakeColor; varying mediump vec2 vTexCoord; void main () {   mediump vec4 faker_1;   lowp vec4 modColor_2;   mediump float sat_3;   lowp float thresholdResult_4;   highp float luminance_5;   lowp vec4 outColor_6;   lowp vec4 tmpvar_7;   tmpvar_7 = texture2D (lighttex, vTexCoord);   lowp float tmpvar_8;   tmpvar_8 = dot (tmpvar_7.xyz, vec3(0.2125, 0.7154, 0.0721));   luminance_5 = tmpvar_8;   highp float tmpvar_9;   tmpvar_9 = float((threshold >= luminance_5));   thresholdResult_4 = tmpvar_9;   mediump vec2 tmpvar_10;   tmpvar_10 = (vTexCoord - vec2(0.5, 0.5));   lowp float tmpvar_11;   tmpvar_11 = mix (1.0, saturation, thresholdResult_4);   sat_3 = tmpvar_11;   modColor_2.w = 1.0;   lowp vec4 tmpvar_12;   tmpvar_12 = mix (texture2D (basetex, vTexCoord), tmpvar_7, thresholdResult_4);   highp vec3 tmpvar_13;   tmpvar_13 = tmpvar_12.xyz;   highp vec3 tmpvar_14;   tmpvar_14 = mix (vec3(dot (tmpvar_13, vec3(0.2125, 0.7154, 0.0721))), tmpvar_13, sat_3);   modColor_2.xyz = tmpvar_14;   faker_1.w = 1.0;   lowp vec3 y_15;   y_15 = (1.0 - fakeColor.xyz);   faker_1.xyz = mix (fakeColor.xyz, y_15, vec3(sqrt(dot (tmpvar_10, tmpvar_10))));   modColor_2.xyz = mix (modColor_2.xyz, faker_1.xyz, (fakeColor.w * thresholdResult_4));   outColor_6 = clamp (mix ((modColor_2 - decayrate), modColor_2, thresholdResult_4), 0.0, 1.0);   gl_FragColor = outColor_6; }  "
         }


         SHRINERPROGRAM.LIGHTSHRINER -> {
                // Inverse test of DARKSHRINER: the flag is float(luminance >= threshold), so
                // bright lighttex pixels are selected. Selected pixels are desaturated by
                // saturation and then mixed toward the flat fakeColor.xyz by fakeColor.w, with no
                // radial gradient. fakeColor.w 0 leaves the lighttex colour untouched, and 1
                // replaces it with fakeColor. Unselected pixels fade basetex by decayrate.
                res="precision highp float; uniform float threshold; uniform float decayrate; uniform sampler2D basetex; uniform sampler2D lighttex; uniform float saturation; uniform vec4 fakeColor; varying mediump vec2 vTexCoord; void main () {   lowp vec4 modColor_1;   mediump float sat_2;   lowp float thresholdResult_3;   lowp vec4 outColor_4;   lowp vec4 tmpvar_5;   tmpvar_5 = texture2D (lighttex, vTexCoord);   highp float tmpvar_6;   tmpvar_6 = float((dot (tmpvar_5.xyz, vec3(0.2125, 0.7154, 0.0721)) >= threshold));   thresholdResult_3 = tmpvar_6;   lowp float tmpvar_7;   tmpvar_7 = mix (1.0, saturation, thresholdResult_3);   sat_2 = tmpvar_7;   modColor_1.w = 1.0;   lowp vec3 tmpvar_8;   tmpvar_8 = mix (texture2D (basetex, vTexCoord), tmpvar_5, thresholdResult_3).xyz;   lowp float tmpvar_9;   tmpvar_9 = dot (tmpvar_8, vec3(0.2125, 0.7154, 0.0721));   mediump vec3 tmpvar_10;   tmpvar_10 = mix (vec3(tmpvar_9), tmpvar_8, sat_2);   modColor_1.xyz = tmpvar_10;   modColor_1.xyz = mix (modColor_1.xyz, fakeColor.xyz, (fakeColor.w * thresholdResult_3));   outColor_4 = clamp (mix ((modColor_1 - decayrate), modColor_1, thresholdResult_3), 0.0, 1.0);   gl_FragColor = outColor_4; }  "
             }
             SHRINERPROGRAM.TRACKERRSHRINER -> {
                 // Bright-pixel test like LIGHTSHRINER, but the tint is a radial gradient. It is
                 // mix(fakeColor, 1 - fakeColor, distance of vTexCoord from (0.5, 0.5)). At the
                 // centre the distance is 0, so the tint is fakeColor. At a corner the distance is
                 // about 0.707, so a fakeColor channel of 1.0 becomes about 0.293 there. The
                 // gradient is applied with weight fakeColor.w on selected pixels only.
                 res="precision highp float; uniform float threshold; uniform float decayrate; uniform sampler2D basetex; uniform sampler2D lighttex; uniform float saturation; uniform vec4 fakeColor; varying mediump vec2 vTexCoord; void main () {   mediump vec4 faker_1;   lowp vec4 modColor_2;   mediump float sat_3;   lowp float thresholdResult_4;   lowp vec4 outColor_5;   lowp vec4 tmpvar_6;   tmpvar_6 = texture2D (lighttex, vTexCoord);   highp float tmpvar_7;   tmpvar_7 = float((dot (tmpvar_6.xyz, vec3(0.2125, 0.7154, 0.0721)) >= threshold));   thresholdResult_4 = tmpvar_7;   mediump vec2 tmpvar_8;   tmpvar_8 = (vTexCoord - vec2(0.5, 0.5));   lowp float tmpvar_9;   tmpvar_9 = mix (1.0, saturation, thresholdResult_4);   sat_3 = tmpvar_9;   modColor_2.w = 1.0;   lowp vec3 tmpvar_10;   tmpvar_10 = mix (texture2D (basetex, vTexCoord), tmpvar_6, thresholdResult_4).xyz;   lowp float tmpvar_11;   tmpvar_11 = dot (tmpvar_10, vec3(0.2125, 0.7154, 0.0721));   mediump vec3 tmpvar_12;   tmpvar_12 = mix (vec3(tmpvar_11), tmpvar_10, sat_3);   modColor_2.xyz = tmpvar_12;   faker_1.w = 1.0;   faker_1.xyz = mix (fakeColor.xyz, (1.0 - fakeColor.xyz), vec3(sqrt(dot (tmpvar_8, tmpvar_8))));   modColor_2.xyz = mix (modColor_2.xyz, faker_1.xyz, (fakeColor.w * thresholdResult_4));   outColor_5 = clamp (mix ((modColor_2 - decayrate), modColor_2, thresholdResult_4), 0.0, 1.0);   gl_FragColor = outColor_5; }  "
                 }

                // Like TRACKERRSHRINER, but kept pixels are multiplied by chan1 * chan0, sampled at
                // the vTexCoord that every getBlitter source writes.
                SHRINERPROGRAM.CRTSHRINER -> {
                    // The same chan1 * chan0 product also scales the radial fakeColor tint before
                    // it is mixed in, so a black texel in either channel texture zeroes both the
                    // kept colour and its tint. Unselected pixels ignore both channel textures and
                    // only fade basetex.
                    res="precision highp float; uniform float threshold; uniform float decayrate; uniform sampler2D basetex; uniform sampler2D lighttex; uniform sampler2D chan0; uniform sampler2D chan1; uniform float saturation; uniform vec4 fakeColor; varying mediump vec2 vTexCoord; void main () {   mediump vec4 faker_1;   lowp vec4 modColor_2;   mediump float sat_3;   lowp float thresholdResult_4;   lowp vec4 bchan1_5;   lowp vec4 outColor_6;   lowp vec4 tmpvar_7;   tmpvar_7 = texture2D (lighttex, vTexCoord);   highp float tmpvar_8;   tmpvar_8 = float((dot (tmpvar_7.xyz, vec3(0.2125, 0.7154, 0.0721)) >= threshold));   thresholdResult_4 = tmpvar_8;   mediump vec2 tmpvar_9;   tmpvar_9 = (vTexCoord - vec2(0.5, 0.5));   lowp float tmpvar_10;   tmpvar_10 = mix (1.0, saturation, thresholdResult_4);   sat_3 = tmpvar_10;   modColor_2.w = 1.0;   bchan1_5 = (texture2D (chan1, vTexCoord) * texture2D (chan0, vTexCoord));   lowp vec3 tmpvar_11;   tmpvar_11 = mix (texture2D (basetex, vTexCoord), (bchan1_5 * tmpvar_7), thresholdResult_4).xyz;   lowp float tmpvar_12;   tmpvar_12 = dot (tmpvar_11, vec3(0.2125, 0.7154, 0.0721));   mediump vec3 tmpvar_13;   tmpvar_13 = mix (vec3(tmpvar_12), tmpvar_11, sat_3);   modColor_2.xyz = tmpvar_13;   faker_1.w = 1.0;   faker_1.xyz = mix (fakeColor.xyz, (1.0 - fakeColor.xyz), vec3(sqrt(dot (tmpvar_9, tmpvar_9))));   modColor_2.xyz = mix (modColor_2.xyz, (faker_1.xyz * bchan1_5.xyz), (fakeColor.w * thresholdResult_4));   outColor_6 = clamp (mix ((modColor_2 - decayrate), modColor_2, thresholdResult_4), 0.0, 1.0);   gl_FragColor = outColor_6; }  "
                }

          SHRINERPROGRAM.CHROMAFEED -> {
                // Keys lighttex by colour rather than luminance. The lighttex texel and
                // keying_color0 are both converted to HSL. The distance d is the larger of the hue
                // and saturation differences, and the lightness difference joins it only when it
                // exceeds 3 * hue_thresh. For example, key (1,0,0) gives HSL (0, 1, 0.5) and texel
                // (0.9,0.1,0.1) gives (0, 0.8, 0.5), so d = 0.2. With hue_thresh 0.25 the pixel is
                // kept. If fakeColor.w is 0 the kept pixel shows lighttex; otherwise it shows
                // fakeColor.xyz scaled by the texel's lightness. Any other pixel shows basetex
                // minus decayrate, clamped.
                res="precision highp float; uniform vec4 keying_color0; uniform float hue_thresh; uniform float decayrate; uniform sampler2D basetex; uniform sampler2D lighttex; uniform vec4 fakeColor; varying mediump vec2 vTexCoord; void main () {   lowp float d_1;   lowp vec4 outColor_2;   outColor_2.w = 1.0;   outColor_2.xyz = texture2D (basetex, vTexCoord).xyz;   float tmpvar_3;   tmpvar_3 = (hue_thresh * 3.0);   lowp vec3 tmpvar_4;   tmpvar_4 = texture2D (lighttex, vTexCoord).xyz;   lowp vec3 hsl_5;   hsl_5.xy = vec2(0.0, 0.0);   lowp float tmpvar_6;   tmpvar_6 = min (min (tmpvar_4.x, tmpvar_4.y), tmpvar_4.z);   lowp float tmpvar_7;   tmpvar_7 = max (max (tmpvar_4.x, tmpvar_4.y), tmpvar_4.z);   lowp float tmpvar_8;   tmpvar_8 = (tmpvar_7 - tmpvar_6);   hsl_5.z = ((tmpvar_7 + tmpvar_6) / 2.0);   if ((tmpvar_8 == 0.0)) {     hsl_5.x = 0.0;     hsl_5.y = 0.0;   } else {     if ((hsl_5.z < 0.5)) {       hsl_5.y = (tmpvar_8 / (tmpvar_7 + tmpvar_6));     } else {       hsl_5.y = (tmpvar_8 / ((2.0 - tmpvar_7) - tmpvar_6));     };     lowp float tmpvar_9;     tmpvar_9 = (((       (tmpvar_7 - tmpvar_4.x)      / 6.0) + (tmpvar_8 / 2.0)) / tmpvar_8);     lowp float tmpvar_10;     tmpvar_10 = (((       (tmpvar_7 - tmpvar_4.y)      / 6.0) + (tmpvar_8 / 2.0)) / tmpvar_8);     lowp float tmpvar_11;     tmpvar_11 = (((       (tmpvar_7 - tmpvar_4.z)      / 6.0) + (tmpvar_8 / 2.0)) / tmpvar_8);     if ((tmpvar_4.x == tmpvar_7)) {       hsl_5.x = (tmpvar_11 - tmpvar_10);     } else {       if ((tmpvar_4.y == tmpvar_7)) {         hsl_5.x = ((0.3333333 + tmpvar_9) - tmpvar_11);       } else {         if ((tmpvar_4.z == tmpvar_7)) {           hsl_5.x = ((0.6666667 + tmpvar_10) - tmpvar_9);         };       };     };     if ((hsl_5.x < 0.0)) {       hsl_5.x = (hsl_5.x + 1.0);     } else {       if ((hsl_5.x > 1.0)) {         hsl_5.x = (hsl_5.x - 1.0);       };     };   };   vec3 hsl_12;   hsl_12.xy = vec2(0.0, 0.0);   float tmpvar_13;   tmpvar_13 = min (min (keying_color0.x, keying_color0.y), keying_color0.z);   float tmpvar_14;   tmpvar_14 = max (max (keying_color0.x, keying_color0.y), keying_color0.z);   float tmpvar_15;   tmpvar_15 = (tmpvar_14 - tmpvar_13);   hsl_12.z = ((tmpvar_14 + tmpvar_13) / 2.0);   if ((tmpvar_15 == 0.0)) {     hsl_12.x = 0.0;     hsl_12.y = 0.0;   } else {     if ((hsl_12.z < 0.5)) {       hsl_12.y = (tmpvar_15 / (tmpvar_14 + tmpvar_13));     } else {       hsl_12.y = (tmpvar_15 / ((2.0 - tmpvar_14) - tmpvar_13));     };     float tmpvar_16;     tmpvar_16 = (((       (tmpvar_14 - keying_color0.x)      / 6.0) + (tmpvar_15 / 2.0)) / tmpvar_15);     float tmpvar_17;     tmpvar_17 = (((       (tmpvar_14 - keying_color0.y)      / 6.0) + (tmpvar_15 / 2.0)) / tmpvar_15);     float tmpvar_18;     tmpvar_18 = (((       (tmpvar_14 - keying_color0.z)      / 6.0) + (tmpvar_15 / 2.0)) / tmpvar_15);     if ((keying_color0.x == tmpvar_14)) {       hsl_12.x = (tmpvar_18 - tmpvar_17);     } else {       if ((keying_color0.y == tmpvar_14)) {         hsl_12.x = ((0.3333333 + tmpvar_16) - tmpvar_18);       } else {         if ((keying_color0.z == tmpvar_14)) {           hsl_12.x = ((0.6666667 + tmpvar_17) - tmpvar_16);         };       };     };     if ((hsl_12.x < 0.0)) {       hsl_12.x = (hsl_12.x + 1.0);     } else {       if ((hsl_12.x > 1.0)) {         hsl_12.x = (hsl_12.x - 1.0);       };     };   };   lowp vec3 tmpvar_19;   tmpvar_19 = abs((hsl_12 - hsl_5));   lowp float tmpvar_20;   tmpvar_20 = max (tmpvar_19.x, tmpvar_19.y);   d_1 = tmpvar_20;   if ((tmpvar_19.z > tmpvar_3)) {     d_1 = max (tmpvar_20, tmpvar_19.z);   };   if ((d_1 <= hue_thresh)) {     if ((fakeColor.w == 0.0)) {       outColor_2.xyz = tmpvar_4;     } else {       outColor_2.xyz = (fakeColor.xyz * hsl_5.z);     };   } else {     outColor_2.xyz = (outColor_2.xyz - decayrate);     outColor_2.xyz = clamp (outColor_2.xyz, 0.0, 1.0);   };   gl_FragColor = outColor_2; }  "
        }

              SHRINERPROGRAM.RGBBLENDSHRINER -> {
                // Selects by luminance >= threshold. When fakeColor.w is 0, a selected pixel keeps
                // only one dominant lighttex channel: red if red > green, otherwise green, and
                // blue instead when blue exceeds both. For example, (0.2, 0.5, 0.9) keeps only
                // blue 0.9. That channel is added to basetex minus decayrate without clamping. A
                // non-zero fakeColor.w instead adds fakeColor * luminance to all four basetex
                // channels. Unselected pixels subtract decayrate from every channel, alpha
                // included (starting from 1), and then clamp.
                res="precision highp float; uniform lowp float threshold; uniform lowp float decayrate; uniform sampler2D basetex; uniform sampler2D lighttex; uniform lowp vec4 fakeColor; varying mediump vec2 vTexCoord; void main () {   highp float luminance_1;   lowp vec4 outColor_2;   outColor_2.w = 1.0;   lowp vec4 tmpvar_3;   tmpvar_3 = texture2D (basetex, vTexCoord);   lowp vec4 tmpvar_4;   tmpvar_4 = texture2D (lighttex, vTexCoord);   lowp float tmpvar_5;   tmpvar_5 = dot (tmpvar_4.xyz, vec3(0.2125, 0.7154, 0.0721));   luminance_1 = tmpvar_5;   highp float tmpvar_6;   tmpvar_6 = float((luminance_1 >= threshold));   outColor_2.xyz = tmpvar_3.xyz;   if ((tmpvar_6 > 0.0)) {     if ((fakeColor.w == 0.0)) {       lowp vec3 bcol_7;       bcol_7 = vec3(0.0, 0.0, 0.0);       if ((tmpvar_4.x > tmpvar_4.y)) {         bcol_7.x = tmpvar_4.x;         bcol_7.y = 0.0;       } else {         bcol_7.x = 0.0;         bcol_7.y = tmpvar_4.y;       };       if (((tmpvar_4.z > tmpvar_4.x) && (tmpvar_4.z > tmpvar_4.y))) {         bcol_7.x = 0.0;         bcol_7.y = 0.0;         bcol_7.z = tmpvar_4.z;       };       outColor_2.xyz = (bcol_7 + (tmpvar_3.xyz - decayrate));     } else {       outColor_2 = (tmpvar_3 + (fakeColor * luminance_1));     };   } else {     outColor_2 = (outColor_2 - vec4(decayrate));     outColor_2 = clamp (outColor_2, 0.0, 1.0);   };   gl_FragColor = outColor_2; }  "
            }

              SHRINERPROGRAM.YUV -> {
                // This source is character-for-character the same as RGBBLENDSHRINER's, so both
                // enum values currently produce identical output; changing one does not change the
                // other.
                res="precision highp float; uniform lowp float threshold; uniform lowp float decayrate; uniform sampler2D basetex; uniform sampler2D lighttex; uniform lowp vec4 fakeColor; varying mediump vec2 vTexCoord; void main () {   highp float luminance_1;   lowp vec4 outColor_2;   outColor_2.w = 1.0;   lowp vec4 tmpvar_3;   tmpvar_3 = texture2D (basetex, vTexCoord);   lowp vec4 tmpvar_4;   tmpvar_4 = texture2D (lighttex, vTexCoord);   lowp float tmpvar_5;   tmpvar_5 = dot (tmpvar_4.xyz, vec3(0.2125, 0.7154, 0.0721));   luminance_1 = tmpvar_5;   highp float tmpvar_6;   tmpvar_6 = float((luminance_1 >= threshold));   outColor_2.xyz = tmpvar_3.xyz;   if ((tmpvar_6 > 0.0)) {     if ((fakeColor.w == 0.0)) {       lowp vec3 bcol_7;       bcol_7 = vec3(0.0, 0.0, 0.0);       if ((tmpvar_4.x > tmpvar_4.y)) {         bcol_7.x = tmpvar_4.x;         bcol_7.y = 0.0;       } else {         bcol_7.x = 0.0;         bcol_7.y = tmpvar_4.y;       };       if (((tmpvar_4.z > tmpvar_4.x) && (tmpvar_4.z > tmpvar_4.y))) {         bcol_7.x = 0.0;         bcol_7.y = 0.0;         bcol_7.z = tmpvar_4.z;       };       outColor_2.xyz = (bcol_7 + (tmpvar_3.xyz - decayrate));     } else {       outColor_2 = (tmpvar_3 + (fakeColor * luminance_1));     };   } else {     outColor_2 = (outColor_2 - vec4(decayrate));     outColor_2 = clamp (outColor_2, 0.0, 1.0);   };   gl_FragColor = outColor_2; }  "
            }

         }

     // blit is never null here, because getBlitter returns its local String. res carries whichever
     // source the matching branch assigned.
     return QrProgramShriner(blit!!,res)
    }

    fun makeQrProgram(vertexCode: String, fragmentCode: String): QrProgram?
    {

        return null
    }

    /**
     * Pairs the getBlitter vertex source with a single-texture effect. Each effect source samples
     * sTexture at vTexCoord and uses its own extra uniforms (hueAdjust, fractionalWidthOfPixel and
     * aspectRatio, or time) that the caller must set. NONE is the one value that yields no
     * program.
     */
    fun makeFxProgram(vertexProgram : BLITPROGRAM, fxProgram: FXPROGRAM) : QrProgramFx?
    {
        // Fetched before the when, so it is also built for NONE even though that branch discards
        // it.
        var blit = getBlitter(vertexProgram)

        var res : String? = null
        when(fxProgram)
        {
            // Returns early, so callers must treat a null result as "no effect pass" rather than
            // as a failure.
            FXPROGRAM.NONE -> return null
            FXPROGRAM.YIQFX -> {
                // Nudges hue without leaving each texel's own min..max range. Each channel moves
                // down by hueAdjust when it is above the minimum and the next channel (r to g, g
                // to b, b to r) is the maximum. It moves up when it is below the maximum and the
                // next channel is the minimum. The result is clamped to [min, max], and the tests
                // use the original texel. For example, (0.8, 0.9, 0.2) with hueAdjust 0.1 becomes
                // (0.7, 0.9, 0.2): red drops because green is the maximum, and blue sits at the
                // minimum and does not move.
                res = "precision highp float; uniform sampler2D sTexture; uniform highp float hueAdjust; varying mediump vec2 vTexCoord; void main () {   lowp vec4 color_1;   lowp vec4 tmpvar_2;   tmpvar_2 = texture2D (sTexture, vTexCoord);   color_1 = tmpvar_2;   lowp float tmpvar_3;   tmpvar_3 = max (max (tmpvar_2.x, tmpvar_2.y), tmpvar_2.z);   lowp float tmpvar_4;   tmpvar_4 = min (min (tmpvar_2.x, tmpvar_2.y), tmpvar_2.z);   lowp float tmpvar_5;   tmpvar_5 = tmpvar_2.x;   lowp float tmpvar_6;   tmpvar_6 = tmpvar_2.y;   lowp float tmpvar_7;   tmpvar_7 = tmpvar_2.z;   highp float r_8;   r_8 = tmpvar_5;   if (((r_8 > tmpvar_4) && (tmpvar_2.y == tmpvar_3))) {     r_8 = (r_8 - hueAdjust);     r_8 = clamp (r_8, tmpvar_4, tmpvar_3);   };   if (((r_8 < tmpvar_3) && (tmpvar_2.y == tmpvar_4))) {     r_8 = (r_8 + hueAdjust);     r_8 = clamp (r_8, tmpvar_4, tmpvar_3);   };   color_1.x = r_8;   highp float r_9;   r_9 = tmpvar_6;   if (((r_9 > tmpvar_4) && (tmpvar_2.z == tmpvar_3))) {     r_9 = (r_9 - hueAdjust);     r_9 = clamp (r_9, tmpvar_4, tmpvar_3);   };   if (((r_9 < tmpvar_3) && (tmpvar_2.z == tmpvar_4))) {     r_9 = (r_9 + hueAdjust);     r_9 = clamp (r_9, tmpvar_4, tmpvar_3);   };   color_1.y = r_9;   highp float r_10;   r_10 = tmpvar_7;   if (((r_10 > tmpvar_4) && (tmpvar_2.x == tmpvar_3))) {     r_10 = (r_10 - hueAdjust);     r_10 = clamp (r_10, tmpvar_4, tmpvar_3);   };   if (((r_10 < tmpvar_3) && (tmpvar_2.x == tmpvar_4))) {     r_10 = (r_10 + hueAdjust);     r_10 = clamp (r_10, tmpvar_4, tmpvar_3);   };   color_1.z = r_10;   gl_FragColor = color_1; }  "
            }
            FXPROGRAM.YIQHLFX -> {
                // Identical text to the YIQFX source, so both enum values currently give the same
                // shader and the same hueAdjust uniform.
                res = "precision highp float; uniform sampler2D sTexture; uniform highp float hueAdjust; varying mediump vec2 vTexCoord; void main () {   lowp vec4 color_1;   lowp vec4 tmpvar_2;   tmpvar_2 = texture2D (sTexture, vTexCoord);   color_1 = tmpvar_2;   lowp float tmpvar_3;   tmpvar_3 = max (max (tmpvar_2.x, tmpvar_2.y), tmpvar_2.z);   lowp float tmpvar_4;   tmpvar_4 = min (min (tmpvar_2.x, tmpvar_2.y), tmpvar_2.z);   lowp float tmpvar_5;   tmpvar_5 = tmpvar_2.x;   lowp float tmpvar_6;   tmpvar_6 = tmpvar_2.y;   lowp float tmpvar_7;   tmpvar_7 = tmpvar_2.z;   highp float r_8;   r_8 = tmpvar_5;   if (((r_8 > tmpvar_4) && (tmpvar_2.y == tmpvar_3))) {     r_8 = (r_8 - hueAdjust);     r_8 = clamp (r_8, tmpvar_4, tmpvar_3);   };   if (((r_8 < tmpvar_3) && (tmpvar_2.y == tmpvar_4))) {     r_8 = (r_8 + hueAdjust);     r_8 = clamp (r_8, tmpvar_4, tmpvar_3);   };   color_1.x = r_8;   highp float r_9;   r_9 = tmpvar_6;   if (((r_9 > tmpvar_4) && (tmpvar_2.z == tmpvar_3))) {     r_9 = (r_9 - hueAdjust);     r_9 = clamp (r_9, tmpvar_4, tmpvar_3);   };   if (((r_9 < tmpvar_3) && (tmpvar_2.z == tmpvar_4))) {     r_9 = (r_9 + hueAdjust);     r_9 = clamp (r_9, tmpvar_4, tmpvar_3);   };   color_1.y = r_9;   highp float r_10;   r_10 = tmpvar_7;   if (((r_10 > tmpvar_4) && (tmpvar_2.x == tmpvar_3))) {     r_10 = (r_10 - hueAdjust);     r_10 = clamp (r_10, tmpvar_4, tmpvar_3);   };   if (((r_10 < tmpvar_3) && (tmpvar_2.x == tmpvar_4))) {     r_10 = (r_10 + hueAdjust);     r_10 = clamp (r_10, tmpvar_4, tmpvar_3);   };   color_1.z = r_10;   gl_FragColor = color_1; }  "
            }
            FXPROGRAM.CGAFX -> {
                // Snaps vTexCoord down to a cell corner with coord - mod(coord, (0.005,
                // 0.003125)), which gives 200 cells across and 320 down. It then replaces the
                // texel with the nearest of eight fixed colours by Euclidean distance over all
                // four components; every palette entry has alpha 0. Ties resolve in the order of
                // the if chain, and (1, 0.333, 1) is the fallback when no earlier distance matches
                // the minimum. The output alpha is always 0.
                res = "varying highp vec2 vTexCoord; uniform sampler2D sTexture; void main () {   mediump vec4 finalColor_1;   highp vec4 color_2;   highp vec2 tmpvar_3;   tmpvar_3 = (vTexCoord - (vec2(mod (vTexCoord, vec2(0.005, 0.003125)))));   lowp vec4 tmpvar_4;   tmpvar_4 = texture2D (sTexture, tmpvar_3);   color_2 = tmpvar_4;   highp float tmpvar_5;   tmpvar_5 = sqrt(dot (color_2, color_2));   highp float tmpvar_6;   highp vec4 tmpvar_7;   tmpvar_7 = (color_2 - vec4(1.0, 1.0, 1.0, 0.0));   tmpvar_6 = sqrt(dot (tmpvar_7, tmpvar_7));   highp vec4 tmpvar_8;   tmpvar_8 = (color_2 - vec4(1.0, 0.3333333, 1.0, 0.0));   highp float tmpvar_9;   highp vec4 tmpvar_10;   tmpvar_10 = (color_2 - vec4(0.3333333, 1.0, 1.0, 0.0));   tmpvar_9 = sqrt(dot (tmpvar_10, tmpvar_10));   highp float tmpvar_11;   highp vec4 tmpvar_12;   tmpvar_12 = (color_2 - vec4(0.3333333, 1.0, 0.3333333, 0.0));   tmpvar_11 = sqrt(dot (tmpvar_12, tmpvar_12));   highp float tmpvar_13;   highp vec4 tmpvar_14;   tmpvar_14 = (color_2 - vec4(1.0, 1.0, 0.3333333, 0.0));   tmpvar_13 = sqrt(dot (tmpvar_14, tmpvar_14));   highp float tmpvar_15;   highp vec4 tmpvar_16;   tmpvar_16 = (color_2 - vec4(0.3333333, 0.3333333, 1.0, 0.0));   tmpvar_15 = sqrt(dot (tmpvar_16, tmpvar_16));   highp float tmpvar_17;   highp vec4 tmpvar_18;   tmpvar_18 = (color_2 - vec4(1.0, 0.3333333, 0.3333333, 0.0));   tmpvar_17 = sqrt(dot (tmpvar_18, tmpvar_18));   highp float tmpvar_19;   tmpvar_19 = min (min (min (     min (min (min (min (       sqrt(dot (tmpvar_8, tmpvar_8))     , tmpvar_9), tmpvar_6), tmpvar_5), tmpvar_11)   , tmpvar_13), tmpvar_15), tmpvar_17);   if ((tmpvar_19 == tmpvar_5)) {     finalColor_1 = vec4(0.0, 0.0, 0.0, 0.0);   } else {     if ((tmpvar_19 == tmpvar_6)) {       finalColor_1 = vec4(1.0, 1.0, 1.0, 0.0);     } else {       if ((tmpvar_19 == tmpvar_9)) {         finalColor_1 = vec4(0.3333333, 1.0, 1.0, 0.0);       } else {         if ((tmpvar_19 == tmpvar_11)) {           finalColor_1 = vec4(0.3333333, 1.0, 0.3333333, 0.0);         } else {           if ((tmpvar_19 == tmpvar_13)) {             finalColor_1 = vec4(1.0, 1.0, 0.3333333, 0.0);           } else {             if ((tmpvar_19 == tmpvar_15)) {               finalColor_1 = vec4(0.3333333, 0.3333333, 1.0, 0.0);             } else {               if ((tmpvar_19 == tmpvar_17)) {                 finalColor_1 = vec4(1.0, 0.3333333, 0.3333333, 0.0);               } else {                 finalColor_1 = vec4(1.0, 0.3333333, 1.0, 0.0);               };             };           };         };       };     };   };   gl_FragColor = finalColor_1; }  "
            }
            FXPROGRAM.PIXELATEFX -> {
                // Pixelates with cells fractionalWidthOfPixel wide and fractionalWidthOfPixel *
                // aspectRatio tall; for example, a width of 0.05 snaps coordinate 0.123 to 0.10.
                // It then posterises each channel: raise to 0.6, scale by 8, floor, divide by 8,
                // and raise to 1.666667. A channel of 0.5 becomes 0.660, then 5.28, then 5, then
                // 0.625, and finally about 0.457. Alpha is written as 0.
                res = "precision highp float; varying mediump vec2 vTexCoord; uniform sampler2D sTexture; uniform highp float fractionalWidthOfPixel; uniform highp float aspectRatio; void main () {   mediump vec4 pcol_1;   highp vec2 tmpvar_2;   tmpvar_2.x = fractionalWidthOfPixel;   tmpvar_2.y = (fractionalWidthOfPixel * aspectRatio);   highp vec2 tmpvar_3;   tmpvar_3 = (vTexCoord - (vec2(mod (vTexCoord, tmpvar_2))));   lowp vec4 tmpvar_4;   tmpvar_4 = texture2D (sTexture, tmpvar_3);   pcol_1 = tmpvar_4;   highp vec3 c_5;   c_5 = pcol_1.xyz;   c_5 = (pow (c_5, vec3(0.6, 0.6, 0.6)) * 8.0);   c_5 = (floor(c_5) / 8.0);   highp vec3 tmpvar_6;   tmpvar_6 = pow (c_5, vec3(1.666667, 1.666667, 1.666667));   c_5 = tmpvar_6;   highp vec4 tmpvar_7;   tmpvar_7.w = 0.0;   tmpvar_7.xyz = tmpvar_6;   mediump vec4 tmpvar_8;   tmpvar_8 = tmpvar_7;   gl_FragColor = tmpvar_8; }  "
            }
            FXPROGRAM.STATICFX -> {
                // The noise value is fract(v.x * v.y * (1 + vTexCoord.x)), where v = t * sin(t *
                // vTexCoord) and t = 2.718282 + time * 0.001. Changing time therefore changes the
                // pattern. Texels whose luminance is at least 0.025 output noise plus the original
                // texel on all four channels. Darker texels fail the test, so the mix keeps the
                // texel and the final addition doubles it.
                res = "precision highp float; uniform sampler2D sTexture; uniform float time; varying mediump vec2 vTexCoord; void main () {   lowp vec4 tmpvar_1;   tmpvar_1 = texture2D (sTexture, vTexCoord);   highp float tmpvar_2;   tmpvar_2 = (2.718282 + (time * 0.001));   highp vec2 tmpvar_3;   tmpvar_3 = (tmpvar_2 * sin((tmpvar_2 * vTexCoord)));   highp vec4 tmpvar_4;   tmpvar_4 = mix (tmpvar_1, vec4(fract((     (tmpvar_3.x * tmpvar_3.y)    *      (1.0 + vTexCoord.x)   ))), float((     dot (tmpvar_1.xyz, vec3(0.2125, 0.7154, 0.0721))    >= 0.025)));   gl_FragColor = (tmpvar_4 + tmpvar_1); }  "
            }

        }
        // The same vertex source fetched above is paired with the chosen effect source.
        return QrProgramFx(blit!!,res)
    }


     /**
      * Builds a plain copy program: the getBlitter vertex source for blitprogram plus one of the
      * companion fragment sources. The vertex source writes vTexCoord, which both fragment
      * constants read, and both sample a uniform named sTexture.
      */
     fun makeBlitProgram(blitprogram: BLITPROGRAM, fragmentBlit: FRAGMENTBLIT) : QrProgramBlit?
     {
         var blit = getBlitter(blitprogram)

         var frag: String? = null
         when(fragmentBlit)
         {
            FRAGMENTBLIT.TEXTURE_2D -> {
                // Choose this for textures bound as ordinary GL_TEXTURE_2D.
                frag = FRAGMENT_SHADER_2D
            }
             FRAGMENTBLIT.TEXTURE_EXT -> {
                 // Choose this for textures bound to the external-image target; a 2D texture will
                 // not work with the samplerExternalOES source.
                 frag = FRAGMENT_SHADER_EXT
             }

         }

         // The vertex source comes from getBlitter, not from the companion VERTEX_SHADER
         // constants, so the attribute names to bind are aVertex and aMultiTexCoord.
         return QrProgramBlit(blit!!,frag)
     }

       // Vertex shader source for the requested texture coordinate flip/flop orientation
       fun getBlitter(vertexProgram : BLITPROGRAM) : String?
       {
           var vert = ""
           // Every branch uses the same attributes (aVertex, aMultiTexCoord) and uniforms
           // (uMVPMat, uTexMat). Positions are always uMVPMat * aVertex. The texture coordinate is
           // multiplied by uTexMat first, and only the result is flipped or swapped, so the flip
           // acts on the already transformed coordinate.
           when(vertexProgram) {
               BLITPROGRAM.BLITFLIPX -> {
// Mirrors horizontally: x becomes 1 - x. A transformed coordinate of (0.2, 0.7) is sampled at
// (0.8, 0.7).
vert = "attribute vec4 aVertex; attribute vec4 aMultiTexCoord; uniform mat4 uMVPMat; uniform mat4 uTexMat; varying vec2 vTexCoord; void main () {   gl_Position = (uMVPMat * aVertex);   vec4 tmpvar_1;   tmpvar_1 = (uTexMat * aMultiTexCoord);   vTexCoord.x = (1.0 - tmpvar_1.x);   vTexCoord.y = tmpvar_1.y; }  "
               }
               BLITPROGRAM.BLITFLIPY-> {
                   // Mirrors vertically: (0.2, 0.7) is sampled at (0.2, 0.3).
                   vert = "attribute vec4 aVertex; attribute vec4 aMultiTexCoord; uniform mat4 uMVPMat; uniform mat4 uTexMat; varying vec2 vTexCoord; void main () {   gl_Position = (uMVPMat * aVertex);   vec4 tmpvar_1;   tmpvar_1 = (uTexMat * aMultiTexCoord);   vTexCoord.x = tmpvar_1.x;   vTexCoord.y = (1.0 - tmpvar_1.y); }  "
               }
               BLITPROGRAM.BLITFLIPXY-> {
                   // Mirrors both axes in one vector subtraction: (0.2, 0.7) is sampled at (0.8,
                   // 0.3), the same as a half-turn rotation.
                   vert = "attribute vec4 aVertex; attribute vec4 aMultiTexCoord; uniform mat4 uMVPMat; uniform mat4 uTexMat; varying vec2 vTexCoord; void main () {   gl_Position = (uMVPMat * aVertex);   vTexCoord = (vec2(1.0, 1.0) - (uTexMat * aMultiTexCoord).xy); }  "
               }

               BLITPROGRAM.BLITFLOP -> {
                   // Swaps axes with .yx, matching VERTEX_SHADER_FLOP but under the getBlitter
                   // names: (0.2, 0.7) is sampled at (0.7, 0.2).
                   vert = "attribute vec4 aVertex; attribute vec4 aMultiTexCoord; uniform mat4 uMVPMat; uniform mat4 uTexMat; varying vec2 vTexCoord; void main () {   gl_Position = (uMVPMat * aVertex);   vTexCoord = (uTexMat * aMultiTexCoord).yx; }  "
               }
               BLITPROGRAM.BLITFLOPFLIPX -> {
                   // Swap, then mirror the new x: x = 1 - y and y = x, so (0.2, 0.7) is sampled at
                   // (0.3, 0.2).
                   vert = "attribute vec4 aVertex; attribute vec4 aMultiTexCoord; uniform mat4 uMVPMat; uniform mat4 uTexMat; varying vec2 vTexCoord; void main () {   gl_Position = (uMVPMat * aVertex);   vec4 tmpvar_1;   tmpvar_1 = (uTexMat * aMultiTexCoord);   vTexCoord.x = (1.0 - tmpvar_1.y);   vTexCoord.y = tmpvar_1.x; }  "
               }
               BLITPROGRAM.BLITFLOPFLIPY -> {
                   // Swap, then mirror the new y: x = y and y = 1 - x, so (0.2, 0.7) is sampled at
                   // (0.7, 0.8).
                   vert = "attribute vec4 aVertex; attribute vec4 aMultiTexCoord; uniform mat4 uMVPMat; uniform mat4 uTexMat; varying vec2 vTexCoord; void main () {   gl_Position = (uMVPMat * aVertex);   vec4 tmpvar_1;   tmpvar_1 = (uTexMat * aMultiTexCoord);   vTexCoord.x = tmpvar_1.y;   vTexCoord.y = (1.0 - tmpvar_1.x); }  "
               }
               BLITPROGRAM.BLITFLOPFLIPXY-> {
                   // Swap and mirror both: x = 1 - y and y = 1 - x, so (0.2, 0.7) is sampled at
                   // (0.3, 0.8).
                   vert = "attribute vec4 aVertex; attribute vec4 aMultiTexCoord; uniform mat4 uMVPMat; uniform mat4 uTexMat; varying vec2 vTexCoord; void main () {   gl_Position = (uMVPMat * aVertex);   vec4 tmpvar_1;   tmpvar_1 = (uTexMat * aMultiTexCoord);   vTexCoord.x = (1.0 - tmpvar_1.y);   vTexCoord.y = (1.0 - tmpvar_1.x); }  "
               }


               BLITPROGRAM.BLIT -> {
                   // Plain pass-through of the transformed coordinate's xy, with no flip or swap.
                   vert = "attribute vec4 aVertex; attribute vec4 aMultiTexCoord; uniform mat4 uMVPMat; uniform mat4 uTexMat; varying vec2 vTexCoord; void main () {   gl_Position = (uMVPMat * aVertex);   vTexCoord = (uTexMat * aMultiTexCoord).xy; }  "
               }
           }
           // The declared type is nullable, but the value returned is the local String, which the
           // make methods unwrap with !!.
           return vert

       }

    /**
     * Pairs the getBlitter vertex source with a two-texture blend. Each fragment reads sBlend, and
     * all except DARK also read sBase, both at vTexCoord. The caller binds the two textures to
     * those uniform names. Most modes write alpha 1; ALPHA passes a texel's own alpha through.
     */
    fun makeBlendProgram(vertexProgram: BLITPROGRAM, blendProgram: BLENDPROGRAM): QrProgramBlend?
    {
        // Fetched once and reused by every blend mode, so the flip/flop choice applies to both
        // sampled textures alike.
        val blit = getBlitter(vertexProgram)
        var res: String? = null

        when(blendProgram)
        {
            // Per-channel minimum of blend and base, so for each channel the darker input wins:
            // base 0.6 and blend 0.3 give 0.3.
            BLENDPROGRAM.CUT -> res="precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec3 tmpvar_1;   tmpvar_1 = min (texture2D (sBlend, vTexCoord).xyz, texture2D (sBase, vTexCoord).xyz);   mediump vec4 tmpvar_2;   tmpvar_2.w = 1.0;   tmpvar_2.xyz = tmpvar_1;   gl_FragColor = tmpvar_2; }  "
            // Each channel first goes through a burn/dodge split. A blend value below 0.5 burns:
            // max(1 - (1 - base) / (2 * blend), 0). Otherwise it dodges: min(base / (1 - 2 *
            // (blend - 0.5)), 1). Zero and one denominators are special-cased. The result is then
            // thresholded at 0.5, so every output channel is exactly 0 or 1. For example, base 0.6
            // and blend 0.3 give 1 - 0.4 / 0.6 = 0.333, which is below 0.5, so the channel becomes
            // 0.
            BLENDPROGRAM.BRUTAL ->res="precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec3 tmpvar_1;   tmpvar_1 = texture2D (sBase, vTexCoord).xyz;   lowp vec3 tmpvar_2;   tmpvar_2 = texture2D (sBlend, vTexCoord).xyz;   lowp float tmpvar_3;   if ((tmpvar_2.x < 0.5)) {     lowp float blend_4;     blend_4 = (2.0 * tmpvar_2.x);     lowp float tmpvar_5;     if ((blend_4 == 0.0)) {       tmpvar_5 = blend_4;     } else {       tmpvar_5 = max ((1.0 - (         (1.0 - tmpvar_1.x)        / blend_4)), 0.0);     };     tmpvar_3 = tmpvar_5;   } else {     lowp float blend_6;     blend_6 = (2.0 * (tmpvar_2.x - 0.5));     lowp float tmpvar_7;     if ((blend_6 == 1.0)) {       tmpvar_7 = blend_6;     } else {       tmpvar_7 = min ((tmpvar_1.x / (1.0 - blend_6)), 1.0);     };     tmpvar_3 = tmpvar_7;   };   mediump float tmpvar_8;   if ((tmpvar_3 < 0.5)) {     tmpvar_8 = 0.0;   } else {     tmpvar_8 = 1.0;   };   lowp float tmpvar_9;   if ((tmpvar_2.y < 0.5)) {     lowp float blend_10;     blend_10 = (2.0 * tmpvar_2.y);     lowp float tmpvar_11;     if ((blend_10 == 0.0)) {       tmpvar_11 = blend_10;     } else {       tmpvar_11 = max ((1.0 - (         (1.0 - tmpvar_1.y)        / blend_10)), 0.0);     };     tmpvar_9 = tmpvar_11;   } else {     lowp float blend_12;     blend_12 = (2.0 * (tmpvar_2.y - 0.5));     lowp float tmpvar_13;     if ((blend_12 == 1.0)) {       tmpvar_13 = blend_12;     } else {       tmpvar_13 = min ((tmpvar_1.y / (1.0 - blend_12)), 1.0);     };     tmpvar_9 = tmpvar_13;   };   mediump float tmpvar_14;   if ((tmpvar_9 < 0.5)) {     tmpvar_14 = 0.0;   } else {     tmpvar_14 = 1.0;   };   lowp float tmpvar_15;   if ((tmpvar_2.z < 0.5)) {     lowp float blend_16;     blend_16 = (2.0 * tmpvar_2.z);     lowp float tmpvar_17;     if ((blend_16 == 0.0)) {       tmpvar_17 = blend_16;     } else {       tmpvar_17 = max ((1.0 - (         (1.0 - tmpvar_1.z)        / blend_16)), 0.0);     };     tmpvar_15 = tmpvar_17;   } else {     lowp float blend_18;     blend_18 = (2.0 * (tmpvar_2.z - 0.5));     lowp float tmpvar_19;     if ((blend_18 == 1.0)) {       tmpvar_19 = blend_18;     } else {       tmpvar_19 = min ((tmpvar_1.z / (1.0 - blend_18)), 1.0);     };     tmpvar_15 = tmpvar_19;   };   mediump float tmpvar_20;   if ((tmpvar_15 < 0.5)) {     tmpvar_20 = 0.0;   } else {     tmpvar_20 = 1.0;   };   mediump vec3 tmpvar_21;   tmpvar_21.x = tmpvar_8;   tmpvar_21.y = tmpvar_14;   tmpvar_21.z = tmpvar_20;   mediump vec4 tmpvar_22;   tmpvar_22.w = 1.0;   tmpvar_22.xyz = tmpvar_21;   gl_FragColor = tmpvar_22; }  "
            // Each channel is min(base * base / (1 - blend), 1). A blend of exactly 1 returns 1
            // directly instead of dividing by zero. For example, base 0.5 and blend 0.5 give 0.25
            // / 0.5 = 0.5.
            BLENDPROGRAM.REFLECT ->res="precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec3 tmpvar_1;   tmpvar_1 = texture2D (sBase, vTexCoord).xyz;   lowp vec3 tmpvar_2;   tmpvar_2 = texture2D (sBlend, vTexCoord).xyz;   lowp float blend_3;   blend_3 = tmpvar_2.x;   lowp float tmpvar_4;   if ((tmpvar_2.x == 1.0)) {     tmpvar_4 = blend_3;   } else {     tmpvar_4 = min (((tmpvar_1.x * tmpvar_1.x) / (1.0 - tmpvar_2.x)), 1.0);   };   lowp float blend_5;   blend_5 = tmpvar_2.y;   lowp float tmpvar_6;   if ((tmpvar_2.y == 1.0)) {     tmpvar_6 = blend_5;   } else {     tmpvar_6 = min (((tmpvar_1.y * tmpvar_1.y) / (1.0 - tmpvar_2.y)), 1.0);   };   lowp float blend_7;   blend_7 = tmpvar_2.z;   lowp float tmpvar_8;   if ((tmpvar_2.z == 1.0)) {     tmpvar_8 = blend_7;   } else {     tmpvar_8 = min (((tmpvar_1.z * tmpvar_1.z) / (1.0 - tmpvar_2.z)), 1.0);   };   lowp vec3 tmpvar_9;   tmpvar_9.x = tmpvar_4;   tmpvar_9.y = tmpvar_6;   tmpvar_9.z = tmpvar_8;   mediump vec4 tmpvar_10;   tmpvar_10.w = 1.0;   tmpvar_10.xyz = tmpvar_9;   gl_FragColor = tmpvar_10; }  "
            // Per-channel sum capped at 1: base 0.7 and blend 0.5 give 1.0. Alpha is written as 1.
            BLENDPROGRAM.ADD ->res="precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec3 tmpvar_1;   tmpvar_1 = min ((texture2D (sBase, vTexCoord).xyz + texture2D (sBlend, vTexCoord).xyz), vec3(1.0, 1.0, 1.0));   mediump vec4 tmpvar_2;   tmpvar_2.w = 1.0;   tmpvar_2.xyz = tmpvar_1;   gl_FragColor = tmpvar_2; }  "
            // Converts both texels to HSL and rebuilds RGB from blend's hue and saturation with
            // base's lightness. Each channel uses f2 = l * (1 + s) when l < 0.5, otherwise l + s -
            // s * l, and f1 = 2l - f2, with hue offsets +1/3, 0 and -1/3. For example, a red blend
            // on a grey base of lightness 0.25 gives f2 0.5 and f1 0, so the output is (0.5, 0,
            // 0). A blend saturation of 0 gives grey at base lightness.
            BLENDPROGRAM.COLOR ->res="precision highp float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   highp vec3 blend_1;   highp vec3 base_2;   lowp vec3 tmpvar_3;   tmpvar_3 = texture2D (sBase, vTexCoord).xyz;   base_2 = tmpvar_3;   lowp vec3 tmpvar_4;   tmpvar_4 = texture2D (sBlend, vTexCoord).xyz;   blend_1 = tmpvar_4;   highp vec3 hsl_5;   highp float tmpvar_6;   tmpvar_6 = min (min (blend_1.x, blend_1.y), blend_1.z);   highp float tmpvar_7;   tmpvar_7 = max (max (blend_1.x, blend_1.y), blend_1.z);   highp float tmpvar_8;   tmpvar_8 = (tmpvar_7 - tmpvar_6);   hsl_5.z = ((tmpvar_7 + tmpvar_6) / 2.0);   if ((tmpvar_8 == 0.0)) {     hsl_5.x = 0.0;     hsl_5.y = 0.0;   } else {     if ((hsl_5.z < 0.5)) {       hsl_5.y = (tmpvar_8 / (tmpvar_7 + tmpvar_6));     } else {       hsl_5.y = (tmpvar_8 / ((2.0 - tmpvar_7) - tmpvar_6));     };     highp float tmpvar_9;     tmpvar_9 = (((       (tmpvar_7 - blend_1.x)      / 6.0) + (tmpvar_8 / 2.0)) / tmpvar_8);     highp float tmpvar_10;     tmpvar_10 = (((       (tmpvar_7 - blend_1.y)      / 6.0) + (tmpvar_8 / 2.0)) / tmpvar_8);     highp float tmpvar_11;     tmpvar_11 = (((       (tmpvar_7 - blend_1.z)      / 6.0) + (tmpvar_8 / 2.0)) / tmpvar_8);     if ((blend_1.x == tmpvar_7)) {       hsl_5.x = (tmpvar_11 - tmpvar_10);     } else {       if ((blend_1.y == tmpvar_7)) {         hsl_5.x = ((0.3333333 + tmpvar_9) - tmpvar_11);       } else {         if ((blend_1.z == tmpvar_7)) {           hsl_5.x = ((0.6666667 + tmpvar_10) - tmpvar_9);         };       };     };     if ((hsl_5.x < 0.0)) {       hsl_5.x = (hsl_5.x + 1.0);     } else {       if ((hsl_5.x > 1.0)) {         hsl_5.x = (hsl_5.x - 1.0);       };     };   };   highp vec3 hsl_12;   highp float tmpvar_13;   tmpvar_13 = min (min (base_2.x, base_2.y), base_2.z);   highp float tmpvar_14;   tmpvar_14 = max (max (base_2.x, base_2.y), base_2.z);   highp float tmpvar_15;   tmpvar_15 = (tmpvar_14 - tmpvar_13);   hsl_12.z = ((tmpvar_14 + tmpvar_13) / 2.0);   if ((tmpvar_15 == 0.0)) {     hsl_12.x = 0.0;     hsl_12.y = 0.0;   } else {     if ((hsl_12.z < 0.5)) {       hsl_12.y = (tmpvar_15 / (tmpvar_14 + tmpvar_13));     } else {       hsl_12.y = (tmpvar_15 / ((2.0 - tmpvar_14) - tmpvar_13));     };     highp float tmpvar_16;     tmpvar_16 = (((       (tmpvar_14 - base_2.x)      / 6.0) + (tmpvar_15 / 2.0)) / tmpvar_15);     highp float tmpvar_17;     tmpvar_17 = (((       (tmpvar_14 - base_2.y)      / 6.0) + (tmpvar_15 / 2.0)) / tmpvar_15);     highp float tmpvar_18;     tmpvar_18 = (((       (tmpvar_14 - base_2.z)      / 6.0) + (tmpvar_15 / 2.0)) / tmpvar_15);     if ((base_2.x == tmpvar_14)) {       hsl_12.x = (tmpvar_18 - tmpvar_17);     } else {       if ((base_2.y == tmpvar_14)) {         hsl_12.x = ((0.3333333 + tmpvar_16) - tmpvar_18);       } else {         if ((base_2.z == tmpvar_14)) {           hsl_12.x = ((0.6666667 + tmpvar_17) - tmpvar_16);         };       };     };     if ((hsl_12.x < 0.0)) {       hsl_12.x = (hsl_12.x + 1.0);     } else {       if ((hsl_12.x > 1.0)) {         hsl_12.x = (hsl_12.x - 1.0);       };     };   };   highp vec3 tmpvar_19;   tmpvar_19.xy = hsl_5.xy;   tmpvar_19.z = hsl_12.z;   highp vec3 rgb_20;   if ((hsl_5.y == 0.0)) {     rgb_20 = tmpvar_19.zzz;   } else {     highp float f2_21;     if ((hsl_12.z < 0.5)) {       f2_21 = (hsl_12.z * (1.0 + hsl_5.y));     } else {       f2_21 = ((hsl_12.z + hsl_5.y) - (hsl_5.y * hsl_12.z));     };     highp float tmpvar_22;     tmpvar_22 = ((2.0 * hsl_12.z) - f2_21);     highp float hue_23;     hue_23 = (hsl_5.x + 0.3333333);     highp float res_24;     if ((hue_23 < 0.0)) {       hue_23 += 1.0;     } else {       if ((hue_23 > 1.0)) {         hue_23 = (hue_23 - 1.0);       };     };     if (((6.0 * hue_23) < 1.0)) {       res_24 = (tmpvar_22 + ((         (f2_21 - tmpvar_22)        * 6.0) * hue_23));     } else {       if (((2.0 * hue_23) < 1.0)) {         res_24 = f2_21;       } else {         if (((3.0 * hue_23) < 2.0)) {           res_24 = (tmpvar_22 + ((             (f2_21 - tmpvar_22)            *              (0.6666667 - hue_23)           ) * 6.0));         } else {           res_24 = tmpvar_22;         };       };     };     rgb_20.x = res_24;     highp float hue_25;     hue_25 = tmpvar_19.x;     highp float res_26;     if ((hsl_5.x < 0.0)) {       hue_25 = (hsl_5.x + 1.0);     } else {       if ((hue_25 > 1.0)) {         hue_25 = (hue_25 - 1.0);       };     };     if (((6.0 * hue_25) < 1.0)) {       res_26 = (tmpvar_22 + ((         (f2_21 - tmpvar_22)        * 6.0) * hue_25));     } else {       if (((2.0 * hue_25) < 1.0)) {         res_26 = f2_21;       } else {         if (((3.0 * hue_25) < 2.0)) {           res_26 = (tmpvar_22 + ((             (f2_21 - tmpvar_22)            *              (0.6666667 - hue_25)           ) * 6.0));         } else {           res_26 = tmpvar_22;         };       };     };     rgb_20.y = res_26;     highp float hue_27;     hue_27 = (hsl_5.x - 0.3333333);     highp float res_28;     if ((hue_27 < 0.0)) {       hue_27 += 1.0;     } else {       if ((hue_27 > 1.0)) {         hue_27 = (hue_27 - 1.0);       };     };     if (((6.0 * hue_27) < 1.0)) {       res_28 = (tmpvar_22 + ((         (f2_21 - tmpvar_22)        * 6.0) * hue_27));     } else {       if (((2.0 * hue_27) < 1.0)) {         res_28 = f2_21;       } else {         if (((3.0 * hue_27) < 2.0)) {           res_28 = (tmpvar_22 + ((             (f2_21 - tmpvar_22)            *              (0.6666667 - hue_27)           ) * 6.0));         } else {           res_28 = tmpvar_22;         };       };     };     rgb_20.z = res_28;   };   highp vec4 tmpvar_29;   tmpvar_29.w = 1.0;   tmpvar_29.xyz = rgb_20;   gl_FragColor = tmpvar_29; }  "
            // Computes min - max + 1 per channel, which equals 1 - |base - blend|. For example,
            // 0.2 and 0.7 give 0.5, and equal inputs give 1.
            BLENDPROGRAM.PHOENIX ->res="precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec4 tmpvar_1;   tmpvar_1 = texture2D (sBase, vTexCoord);   lowp vec4 tmpvar_2;   tmpvar_2 = texture2D (sBlend, vTexCoord);   lowp vec3 tmpvar_3;   tmpvar_3 = ((min (tmpvar_1.xyz, tmpvar_2.xyz) - max (tmpvar_1.xyz, tmpvar_2.xyz)) + vec3(1.0, 1.0, 1.0));   mediump vec4 tmpvar_4;   tmpvar_4.w = 1.0;   tmpvar_4.xyz = tmpvar_3;   gl_FragColor = tmpvar_4; }  "
            // Outputs the blend texel's colour with alpha 1. sBase is not declared, so a base
            // texture bound for this mode has no uniform to attach to.
            BLENDPROGRAM.DARK ->res="precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; void main () {   lowp vec3 tmpvar_1;   tmpvar_1 = texture2D (sBlend, vTexCoord).xyz;   mediump vec4 tmpvar_2;   tmpvar_2.w = 1.0;   tmpvar_2.xyz = tmpvar_1;   gl_FragColor = tmpvar_2; }  "
            // Absolute per-channel difference: base 0.2 and blend 0.7 give 0.5, and identical
            // inputs give black.
            BLENDPROGRAM.DIFFERENCE ->res="precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec3 tmpvar_1;   tmpvar_1 = abs((texture2D (sBase, vTexCoord).xyz - texture2D (sBlend, vTexCoord).xyz));   mediump vec4 tmpvar_2;   tmpvar_2.w = 1.0;   tmpvar_2.xyz = tmpvar_1;   gl_FragColor = tmpvar_2; }  "
            // Chooses a whole texel rather than mixing. Any blend alpha above 0 shows the blend
            // texel, including its own alpha, and only blend alpha 0 shows base. A blend alpha of
            // 0.01 therefore hides base completely.
            BLENDPROGRAM.ALPHA ->res="precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec4 res_1;   lowp vec4 tmpvar_2;   tmpvar_2 = texture2D (sBase, vTexCoord);   lowp vec4 tmpvar_3;   tmpvar_3 = texture2D (sBlend, vTexCoord);   res_1 = vec4(1.0, 1.0, 1.0, 1.0);   if ((tmpvar_3.w > 0.0)) {     res_1 = tmpvar_3;   } else {     res_1 = tmpvar_2;   };   gl_FragColor = res_1; }  "
            // Keeps base's hue and lightness and takes saturation from blend, using the same HSL
            // round trip as COLOR. A grey blend (saturation 0) turns the pixel into grey at base
            // lightness.
            BLENDPROGRAM.SAT ->res="precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec4 tmpvar_1;   tmpvar_1 = texture2D (sBase, vTexCoord);   lowp vec4 tmpvar_2;   tmpvar_2 = texture2D (sBlend, vTexCoord);   lowp vec3 hsl_3;   lowp float tmpvar_4;   tmpvar_4 = min (min (tmpvar_1.x, tmpvar_1.y), tmpvar_1.z);   lowp float tmpvar_5;   tmpvar_5 = max (max (tmpvar_1.x, tmpvar_1.y), tmpvar_1.z);   lowp float tmpvar_6;   tmpvar_6 = (tmpvar_5 - tmpvar_4);   hsl_3.z = ((tmpvar_5 + tmpvar_4) / 2.0);   if ((tmpvar_6 == 0.0)) {     hsl_3.x = 0.0;     hsl_3.y = 0.0;   } else {     if ((hsl_3.z < 0.5)) {       hsl_3.y = (tmpvar_6 / (tmpvar_5 + tmpvar_4));     } else {       hsl_3.y = (tmpvar_6 / ((2.0 - tmpvar_5) - tmpvar_4));     };     lowp float tmpvar_7;     tmpvar_7 = (((       (tmpvar_5 - tmpvar_1.x)      / 6.0) + (tmpvar_6 / 2.0)) / tmpvar_6);     lowp float tmpvar_8;     tmpvar_8 = (((       (tmpvar_5 - tmpvar_1.y)      / 6.0) + (tmpvar_6 / 2.0)) / tmpvar_6);     lowp float tmpvar_9;     tmpvar_9 = (((       (tmpvar_5 - tmpvar_1.z)      / 6.0) + (tmpvar_6 / 2.0)) / tmpvar_6);     if ((tmpvar_1.x == tmpvar_5)) {       hsl_3.x = (tmpvar_9 - tmpvar_8);     } else {       if ((tmpvar_1.y == tmpvar_5)) {         hsl_3.x = ((0.3333333 + tmpvar_7) - tmpvar_9);       } else {         if ((tmpvar_1.z == tmpvar_5)) {           hsl_3.x = ((0.6666667 + tmpvar_8) - tmpvar_7);         };       };     };     if ((hsl_3.x < 0.0)) {       hsl_3.x = (hsl_3.x + 1.0);     } else {       if ((hsl_3.x > 1.0)) {         hsl_3.x = (hsl_3.x - 1.0);       };     };   };   lowp vec3 hsl_10;   lowp float tmpvar_11;   tmpvar_11 = min (min (tmpvar_2.x, tmpvar_2.y), tmpvar_2.z);   lowp float tmpvar_12;   tmpvar_12 = max (max (tmpvar_2.x, tmpvar_2.y), tmpvar_2.z);   lowp float tmpvar_13;   tmpvar_13 = (tmpvar_12 - tmpvar_11);   hsl_10.z = ((tmpvar_12 + tmpvar_11) / 2.0);   if ((tmpvar_13 == 0.0)) {     hsl_10.x = 0.0;     hsl_10.y = 0.0;   } else {     if ((hsl_10.z < 0.5)) {       hsl_10.y = (tmpvar_13 / (tmpvar_12 + tmpvar_11));     } else {       hsl_10.y = (tmpvar_13 / ((2.0 - tmpvar_12) - tmpvar_11));     };     lowp float tmpvar_14;     tmpvar_14 = (((       (tmpvar_12 - tmpvar_2.x)      / 6.0) + (tmpvar_13 / 2.0)) / tmpvar_13);     lowp float tmpvar_15;     tmpvar_15 = (((       (tmpvar_12 - tmpvar_2.y)      / 6.0) + (tmpvar_13 / 2.0)) / tmpvar_13);     lowp float tmpvar_16;     tmpvar_16 = (((       (tmpvar_12 - tmpvar_2.z)      / 6.0) + (tmpvar_13 / 2.0)) / tmpvar_13);     if ((tmpvar_2.x == tmpvar_12)) {       hsl_10.x = (tmpvar_16 - tmpvar_15);     } else {       if ((tmpvar_2.y == tmpvar_12)) {         hsl_10.x = ((0.3333333 + tmpvar_14) - tmpvar_16);       } else {         if ((tmpvar_2.z == tmpvar_12)) {           hsl_10.x = ((0.6666667 + tmpvar_15) - tmpvar_14);         };       };     };     if ((hsl_10.x < 0.0)) {       hsl_10.x = (hsl_10.x + 1.0);     } else {       if ((hsl_10.x > 1.0)) {         hsl_10.x = (hsl_10.x - 1.0);       };     };   };   lowp vec3 tmpvar_17;   tmpvar_17.x = hsl_3.x;   tmpvar_17.y = hsl_10.y;   tmpvar_17.z = hsl_3.z;   lowp vec3 rgb_18;   if ((hsl_10.y == 0.0)) {     rgb_18 = tmpvar_17.zzz;   } else {     lowp float f2_19;     if ((hsl_3.z < 0.5)) {       f2_19 = (hsl_3.z * (1.0 + hsl_10.y));     } else {       f2_19 = ((hsl_3.z + hsl_10.y) - (hsl_10.y * hsl_3.z));     };     lowp float tmpvar_20;     tmpvar_20 = ((2.0 * hsl_3.z) - f2_19);     lowp float hue_21;     hue_21 = (hsl_3.x + 0.3333333);     lowp float res_22;     if ((hue_21 < 0.0)) {       hue_21 += 1.0;     } else {       if ((hue_21 > 1.0)) {         hue_21 = (hue_21 - 1.0);       };     };     if (((6.0 * hue_21) < 1.0)) {       res_22 = (tmpvar_20 + ((         (f2_19 - tmpvar_20)        * 6.0) * hue_21));     } else {       if (((2.0 * hue_21) < 1.0)) {         res_22 = f2_19;       } else {         if (((3.0 * hue_21) < 2.0)) {           res_22 = (tmpvar_20 + ((             (f2_19 - tmpvar_20)            *              (0.6666667 - hue_21)           ) * 6.0));         } else {           res_22 = tmpvar_20;         };       };     };     rgb_18.x = res_22;     lowp float hue_23;     hue_23 = tmpvar_17.x;     lowp float res_24;     if ((hsl_3.x < 0.0)) {       hue_23 = (hsl_3.x + 1.0);     } else {       if ((hue_23 > 1.0)) {         hue_23 = (hue_23 - 1.0);       };     };     if (((6.0 * hue_23) < 1.0)) {       res_24 = (tmpvar_20 + ((         (f2_19 - tmpvar_20)        * 6.0) * hue_23));     } else {       if (((2.0 * hue_23) < 1.0)) {         res_24 = f2_19;       } else {         if (((3.0 * hue_23) < 2.0)) {           res_24 = (tmpvar_20 + ((             (f2_19 - tmpvar_20)            *              (0.6666667 - hue_23)           ) * 6.0));         } else {           res_24 = tmpvar_20;         };       };     };     rgb_18.y = res_24;     lowp float hue_25;     hue_25 = (hsl_3.x - 0.3333333);     lowp float res_26;     if ((hue_25 < 0.0)) {       hue_25 += 1.0;     } else {       if ((hue_25 > 1.0)) {         hue_25 = (hue_25 - 1.0);       };     };     if (((6.0 * hue_25) < 1.0)) {       res_26 = (tmpvar_20 + ((         (f2_19 - tmpvar_20)        * 6.0) * hue_25));     } else {       if (((2.0 * hue_25) < 1.0)) {         res_26 = f2_19;       } else {         if (((3.0 * hue_25) < 2.0)) {           res_26 = (tmpvar_20 + ((             (f2_19 - tmpvar_20)            *              (0.6666667 - hue_25)           ) * 6.0));         } else {           res_26 = tmpvar_20;         };       };     };     rgb_18.z = res_26;   };   mediump vec4 tmpvar_27;   tmpvar_27.w = 1.0;   tmpvar_27.xyz = rgb_18;   gl_FragColor = tmpvar_27; }  "
            // Computes 1 - |1 - base - blend| per channel. For example, base 0.2 and blend 0.3
            // give 1 - |0.8 - 0.3| = 0.5, while base 0.9 and blend 0.9 give 1 - |0.1 - 0.9| = 0.2.
            BLENDPROGRAM.NEGATE ->res="precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec3 tmpvar_1;   tmpvar_1 = (vec3(1.0, 1.0, 1.0) - abs((     (vec3(1.0, 1.0, 1.0) - texture2D (sBase, vTexCoord).xyz)    - texture2D (sBlend, vTexCoord).xyz)));   mediump vec4 tmpvar_2;   tmpvar_2.w = 1.0;   tmpvar_2.xyz = tmpvar_1;   gl_FragColor = tmpvar_2; }  "
            // Per-channel sum capped at 1 with alpha 1, the same arithmetic as ADD but computed
            // through intermediate mediump vectors.
            BLENDPROGRAM.AddMod ->res="precision mediump float; uniform sampler2D sBase; uniform sampler2D sBlend; varying mediump vec2 vTexCoord; void main () {   lowp vec3 oo_1;   mediump vec4 tmpvar_1_2;   mediump vec4 blend_3;   mediump vec4 base_4;   lowp vec4 tmpvar_5;   tmpvar_5 = texture2D (sBase, vTexCoord);   base_4 = tmpvar_5;   lowp vec4 tmpvar_6;   tmpvar_6 = texture2D (sBlend, vTexCoord);   blend_3 = tmpvar_6;   tmpvar_1_2.w = 1.0;   tmpvar_1_2.xyz = (base_4.xyz + blend_3.xyz);   mediump vec3 tmpvar_7;   tmpvar_7 = min (tmpvar_1_2.xyz, vec3(1.0, 1.0, 1.0));   oo_1 = tmpvar_7;   lowp vec4 tmpvar_8;   tmpvar_8.w = 1.0;   tmpvar_8.xyz = oo_1;   gl_FragColor = tmpvar_8; }  "
            // Takes hue from blend and saturation and lightness from base, then rebuilds RGB as in
            // COLOR. A grey base (saturation 0) stays grey whatever the blend hue.
            BLENDPROGRAM.HUE ->res="precision mediump float; varying vec2 vTexCoord; uniform sampler2D sBlend; uniform sampler2D sBase; void main () {   lowp vec4 tmpvar_1;   tmpvar_1 = texture2D (sBase, vTexCoord);   lowp vec4 tmpvar_2;   tmpvar_2 = texture2D (sBlend, vTexCoord);   lowp vec3 hsl_3;   lowp float tmpvar_4;   tmpvar_4 = min (min (tmpvar_1.x, tmpvar_1.y), tmpvar_1.z);   lowp float tmpvar_5;   tmpvar_5 = max (max (tmpvar_1.x, tmpvar_1.y), tmpvar_1.z);   lowp float tmpvar_6;   tmpvar_6 = (tmpvar_5 - tmpvar_4);   hsl_3.z = ((tmpvar_5 + tmpvar_4) / 2.0);   if ((tmpvar_6 == 0.0)) {     hsl_3.x = 0.0;     hsl_3.y = 0.0;   } else {     if ((hsl_3.z < 0.5)) {       hsl_3.y = (tmpvar_6 / (tmpvar_5 + tmpvar_4));     } else {       hsl_3.y = (tmpvar_6 / ((2.0 - tmpvar_5) - tmpvar_4));     };     lowp float tmpvar_7;     tmpvar_7 = (((       (tmpvar_5 - tmpvar_1.x)      / 6.0) + (tmpvar_6 / 2.0)) / tmpvar_6);     lowp float tmpvar_8;     tmpvar_8 = (((       (tmpvar_5 - tmpvar_1.y)      / 6.0) + (tmpvar_6 / 2.0)) / tmpvar_6);     lowp float tmpvar_9;     tmpvar_9 = (((       (tmpvar_5 - tmpvar_1.z)      / 6.0) + (tmpvar_6 / 2.0)) / tmpvar_6);     if ((tmpvar_1.x == tmpvar_5)) {       hsl_3.x = (tmpvar_9 - tmpvar_8);     } else {       if ((tmpvar_1.y == tmpvar_5)) {         hsl_3.x = ((0.3333333 + tmpvar_7) - tmpvar_9);       } else {         if ((tmpvar_1.z == tmpvar_5)) {           hsl_3.x = ((0.6666667 + tmpvar_8) - tmpvar_7);         };       };     };     if ((hsl_3.x < 0.0)) {       hsl_3.x = (hsl_3.x + 1.0);     } else {       if ((hsl_3.x > 1.0)) {         hsl_3.x = (hsl_3.x - 1.0);       };     };   };   lowp vec3 hsl_10;   lowp float tmpvar_11;   tmpvar_11 = min (min (tmpvar_2.x, tmpvar_2.y), tmpvar_2.z);   lowp float tmpvar_12;   tmpvar_12 = max (max (tmpvar_2.x, tmpvar_2.y), tmpvar_2.z);   lowp float tmpvar_13;   tmpvar_13 = (tmpvar_12 - tmpvar_11);   hsl_10.z = ((tmpvar_12 + tmpvar_11) / 2.0);   if ((tmpvar_13 == 0.0)) {     hsl_10.x = 0.0;     hsl_10.y = 0.0;   } else {     if ((hsl_10.z < 0.5)) {       hsl_10.y = (tmpvar_13 / (tmpvar_12 + tmpvar_11));     } else {       hsl_10.y = (tmpvar_13 / ((2.0 - tmpvar_12) - tmpvar_11));     };     lowp float tmpvar_14;     tmpvar_14 = (((       (tmpvar_12 - tmpvar_2.x)      / 6.0) + (tmpvar_13 / 2.0)) / tmpvar_13);     lowp float tmpvar_15;     tmpvar_15 = (((       (tmpvar_12 - tmpvar_2.y)      / 6.0) + (tmpvar_13 / 2.0)) / tmpvar_13);     lowp float tmpvar_16;     tmpvar_16 = (((       (tmpvar_12 - tmpvar_2.z)      / 6.0) + (tmpvar_13 / 2.0)) / tmpvar_13);     if ((tmpvar_2.x == tmpvar_12)) {       hsl_10.x = (tmpvar_16 - tmpvar_15);     } else {       if ((tmpvar_2.y == tmpvar_12)) {         hsl_10.x = ((0.3333333 + tmpvar_14) - tmpvar_16);       } else {         if ((tmpvar_2.z == tmpvar_12)) {           hsl_10.x = ((0.6666667 + tmpvar_15) - tmpvar_14);         };       };     };     if ((hsl_10.x < 0.0)) {       hsl_10.x = (hsl_10.x + 1.0);     } else {       if ((hsl_10.x > 1.0)) {         hsl_10.x = (hsl_10.x - 1.0);       };     };   };   lowp vec3 tmpvar_17;   tmpvar_17.x = hsl_10.x;   tmpvar_17.yz = hsl_3.yz;   lowp vec3 rgb_18;   if ((hsl_3.y == 0.0)) {     rgb_18 = tmpvar_17.zzz;   } else {     lowp float f2_19;     if ((hsl_3.z < 0.5)) {       f2_19 = (hsl_3.z * (1.0 + hsl_3.y));     } else {       f2_19 = ((hsl_3.z + hsl_3.y) - (hsl_3.y * hsl_3.z));     };     lowp float tmpvar_20;     tmpvar_20 = ((2.0 * hsl_3.z) - f2_19);     lowp float hue_21;     hue_21 = (hsl_10.x + 0.3333333);     lowp float res_22;     if ((hue_21 < 0.0)) {       hue_21 += 1.0;     } else {       if ((hue_21 > 1.0)) {         hue_21 = (hue_21 - 1.0);       };     };     if (((6.0 * hue_21) < 1.0)) {       res_22 = (tmpvar_20 + ((         (f2_19 - tmpvar_20)        * 6.0) * hue_21));     } else {       if (((2.0 * hue_21) < 1.0)) {         res_22 = f2_19;       } else {         if (((3.0 * hue_21) < 2.0)) {           res_22 = (tmpvar_20 + ((             (f2_19 - tmpvar_20)            *              (0.6666667 - hue_21)           ) * 6.0));         } else {           res_22 = tmpvar_20;         };       };     };     rgb_18.x = res_22;     lowp float hue_23;     hue_23 = tmpvar_17.x;     lowp float res_24;     if ((hsl_10.x < 0.0)) {       hue_23 = (hsl_10.x + 1.0);     } else {       if ((hue_23 > 1.0)) {         hue_23 = (hue_23 - 1.0);       };     };     if (((6.0 * hue_23) < 1.0)) {       res_24 = (tmpvar_20 + ((         (f2_19 - tmpvar_20)        * 6.0) * hue_23));     } else {       if (((2.0 * hue_23) < 1.0)) {         res_24 = f2_19;       } else {         if (((3.0 * hue_23) < 2.0)) {           res_24 = (tmpvar_20 + ((             (f2_19 - tmpvar_20)            *              (0.6666667 - hue_23)           ) * 6.0));         } else {           res_24 = tmpvar_20;         };       };     };     rgb_18.y = res_24;     lowp float hue_25;     hue_25 = (hsl_10.x - 0.3333333);     lowp float res_26;     if ((hue_25 < 0.0)) {       hue_25 += 1.0;     } else {       if ((hue_25 > 1.0)) {         hue_25 = (hue_25 - 1.0);       };     };     if (((6.0 * hue_25) < 1.0)) {       res_26 = (tmpvar_20 + ((         (f2_19 - tmpvar_20)        * 6.0) * hue_25));     } else {       if (((2.0 * hue_25) < 1.0)) {         res_26 = f2_19;       } else {         if (((3.0 * hue_25) < 2.0)) {           res_26 = (tmpvar_20 + ((             (f2_19 - tmpvar_20)            *              (0.6666667 - hue_25)           ) * 6.0));         } else {           res_26 = tmpvar_20;         };       };     };     rgb_18.z = res_26;   };   mediump vec4 tmpvar_27;   tmpvar_27.w = 1.0;   tmpvar_27.xyz = rgb_18;   gl_FragColor = tmpvar_27; }  "

        }
        // blit cannot be null here. res is the source assigned by the matching blend branch, and
        // both go to the blend program holder unchanged.
        return  QrProgramBlend(blit!!,res)
    }

}
