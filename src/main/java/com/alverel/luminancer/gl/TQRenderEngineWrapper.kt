/*
 * Keeps the visual settings of a live luminance effect and forwards each change to a
 * LuminancerRenderer that may be attached later. Property setters convert the incoming value,
 * store it, update the HUD description strings and call the renderer through safe calls, so while
 * renderer is null only the stored state changes. Once a renderer is set, updateRenderSet re-runs
 * the setters to push the whole state in one pass. Vortex (scale and rotation) and velocity
 * (drift) meet in setRenderVortex, which adapts the drift to the camera source and screen
 * orientation before sending it. The companion enums and name tables turn each mode into its index
 * and display name.
 */
package com.alverel.luminancer.gl

import android.support.v4.math.MathUtils
import android.util.Log

import com.alverel.luminancer.LuminancerApp
import com.alverel.luminancer.gl.BLENDPROGRAM.ADD
import com.alverel.luminancer.gl.BLENDPROGRAM.ALPHA
import com.alverel.luminancer.gl.BLENDPROGRAM.BRUTAL
import com.alverel.luminancer.gl.BLENDPROGRAM.COLOR
import com.alverel.luminancer.gl.BLENDPROGRAM.CUT
import com.alverel.luminancer.gl.BLENDPROGRAM.DARK
import com.alverel.luminancer.gl.BLENDPROGRAM.NEGATE
import com.alverel.luminancer.gl.BLENDPROGRAM.PHOENIX
import com.alverel.luminancer.gl.FXPROGRAM.NONE
import com.alverel.luminancer.gl.FXPROGRAM.YIQFX
import com.alverel.luminancer.gl.SHRINERPROGRAM.DARKSHRINER
import com.alverel.luminancer.gl.SHRINERPROGRAM.LIGHTSHRINER
import com.alverel.luminancer.gl.TQRenderEngineWrapper.Companion.ColorState.*

import glm.vec3.Vec3

import kotlin.math.abs

/**
 * appState supplies the orientation string read in setRenderVortex.
 */
class TQRenderEngineWrapper(val appState: LuminancerApp.AppState) {
    /**
     * Null until assigned, and every renderer call below uses ?., so setters called before then
     * only update fields; updateRenderSet must be called afterwards to sync.
     */
    var renderer: LuminancerRenderer? = null

    var rotation: Float = 0f
        set(value) {
            field = value
            // Degrees become radians divided by five and stored as vortex z; e.g. 90 gives about
            // 1.5708 / 5 ≈ 0.3142. A new Vec3 is assigned so that the vortex setter runs and
            // pushes it.
            val rotationRADIANS = Math.toRadians(value.toDouble()).toFloat() / 5f
            vortex = Vec3(vortex.x, vortex.y, rotationRADIANS)
        }


    var threshold = .7f
        set(value) {
            // Callers pass a percentage: 70 is stored and sent as 0.7. The initial .7f is already
            // a fraction, since initial values skip the setter.
            field = value / 100f
            /*Threshold*/
            renderer?.setThreshold(field)
        }


    var decayrate = .06f
        set(value) {
            // Also a percentage: 6 becomes 0.06.
            field = value / 100f
            /*Decay rate*/
            renderer?.setDecayRate(field)
        }

    var saturation = 10f
        set(value) {
            // Passed through unscaled, unlike threshold and decay rate; each colour preset below
            // overwrites the renderer's saturation.
            field = value
            /*Color saturation*/
            renderer?.setSaturation(value)
        }


    /**
     * Filled by the mode setters from the name tables; PostFXDesc is not part of fxFootprint.
     */
    var ShrineDesc: String = ""
    var BlendDesc: String = ""
    var PostFXDesc: String = ""
    var ColorDesc: String = ""
    /** The HUD's effect summary: the active channel, colour and blend. */
    val fxFootprint: String
        get() = "$ShrineDesc $ColorDesc $BlendDesc"
    /**
     * Each preset sends saturation, colour animation and post effect together, so picking any
     * colour other than Halo also sends NONE as the effect. ColorDesc comes from the index-based
     * table, e.g. Mono(2) reads "ghost".
     */
    var color = Bright
        set(value) {
            ColorDesc = getColorName(value)
            field = value
            when (value) {
                Bright -> {
                    renderer?.setSaturation(10f)
                    renderer?.setColorAnim(LuminancerRenderer.COLORANIM.Natural)
                    renderer?.setFx(NONE)
                }
                Cycle -> {
                    renderer?.setSaturation(10f)
                    renderer?.setColorAnim(LuminancerRenderer.COLORANIM.Strobe)
                    renderer?.setFx(NONE)
                }
                // Mono is the only preset that drops saturation to zero.
                Mono -> {
                    renderer?.setSaturation(.0f)
                    renderer?.setColorAnim(LuminancerRenderer.COLORANIM.Natural)
                    renderer?.setFx(NONE)
                }
                Strobe -> {
                    renderer?.setSaturation(10f)
                    renderer?.setColorAnim(LuminancerRenderer.COLORANIM.Strobe)
                    renderer?.setFx(NONE)
                }
                Pulse -> {
                    renderer?.setSaturation(10f)
                    renderer?.setColorAnim(LuminancerRenderer.COLORANIM.Pulse)
                    renderer?.setFx(NONE)
                }
                Grad -> {
                    renderer?.setSaturation(10f)
                    renderer?.setColorAnim(LuminancerRenderer.COLORANIM.Gradient)
                    renderer?.setFx(NONE)
                }
                Rad -> assert(false)
                // Halo is the only colour preset that turns on YIQFX.
                Halo -> {
                    renderer?.setSaturation(10f)
                    renderer?.setColorAnim(LuminancerRenderer.COLORANIM.Natural)
                    renderer?.setFx(YIQFX)
                }
            }
        }

    /**
     * Mix and Add both send ADD, and Add's name, FXblendnames[3], is also "mix". Brutal and Sol go
     * to BRUTAL and PHOENIX.
     */
    var Blend = BlendState.Mix
        set(value) {
            BlendDesc = getBlendName(value)
            field = value
            when (value) {
                BlendState.Mix -> renderer?.setBlend(ADD)
                BlendState.Neg -> renderer?.setBlend(NEGATE)
                BlendState.Alpha -> renderer?.setBlend(ALPHA)
                BlendState.Add -> renderer?.setBlend(ADD)
                BlendState.Color -> renderer?.setBlend(COLOR)
                BlendState.Cut -> renderer?.setBlend(CUT)
                BlendState.Dark -> renderer?.setBlend(DARK)
                BlendState.Brutal -> renderer?.setBlend(BRUTAL)
                BlendState.Sol -> renderer?.setBlend(PHOENIX)
            }
        }

    /**
     * Light and dark map to LIGHTSHRINER and DARKSHRINER; ShrineDesc is set before the renderer
     * call.
     */
    var Shrine = ShrineMode.Luminance
        set(value) {
            ShrineDesc = getShrineName(value)
            field = value
            when (value) {
                ShrineMode.Luminance -> renderer?.setShrine(LIGHTSHRINER)
                ShrineMode.Dark -> renderer?.setShrine(DARKSHRINER)
            }
        }

    var PostFX = FXState.None
        set(value) {
            PostFXDesc = getPostName(value)
            field = value
            when (value) {
                FXState.None -> renderer?.setFx(NONE)
                // Sends the Halo colour preset and then assigns color = Halo, so ColorDesc also
                // becomes "halo" and the renderer receives the same three calls again.
                FXState.Halo -> {
                    renderer?.setFx(YIQFX)
                    renderer?.setSaturation(10f)
                    renderer?.setColorAnim(LuminancerRenderer.COLORANIM.Natural)
                    color = Halo
                }
                FXState.Psy -> assert(false)
                else -> {}
            }
        }


    /**
     * Stored only; nothing here pushes it to the renderer.
     */
    var capState = CapState.Live

    data class vector3(
        public var x: Float,
        public var y: Float,
        public var z: Float
    )


    /**
     * Holds x/y scale and z rotation. Only a whole assignment runs this setter and pushes it, not
     * a change to one component.
     */
    public var vortex = Vec3(1f, 1f, 0f) // Initial rotation
        set(value) {
            field = value
            setRenderVortex()
        }

    /**
     * Mutated in place by setVelocity, which therefore pushes it itself.
     */
    var velocity = Vec3(0f, 0f, 0f)// Initial velocity
    public var scale: Float = 1f
        set(value) {
            field = if (value >= 0f) (1f + ((value / 3f * 0.5f - 0.25f))) else 1f
            field = value
            Log.d(TAG, "onScale: ${field}")
            // The stored scale becomes both vortex x and y, keeping the rotation in z; e.g. scale
            // 2 gives (2, 2, z).
            vortex = Vec3(field, field, vortex.z)
            setRenderVortex()

        }

    /**
     * Runs after renderer is initialised to null, so these assignments only fill ColorDesc,
     * BlendDesc and ShrineDesc.
     */
    init {
        color = Bright
        Blend = BlendState.Mix
        Shrine = ShrineMode.Luminance
    }


    /**
     * x_value and y_value are divided by a slowdown factor derived from mag; with mag at or below
     * zero the drift is zeroed. z is set to 1 on both paths.
     */
    fun setVelocity(x_value: Float, y_value: Float, mag: Float) {
        if (mag > 0f) {
            val Maxdistance = 1100
            // At mag 550, slow is 30, so an x of 300 becomes 10. Near mag 1100 the clamp holds
            // slow at 1, so the drift stays finite; past 2200 it holds slow at 60.
            var slow = abs(1 - (mag / Maxdistance)) * 60f
            slow = MathUtils.clamp(slow, 1f, 60f)
            velocity.x = x_value / slow
            velocity.y = y_value / slow
            velocity.z = 1f
        } else {
            velocity.x = 0f
            velocity.y = 0f
            velocity.z = 1f
        }
        // Needed because velocity was changed in place, which triggers no setter.
        setRenderVortex()
    }

    fun setRenderVortex() {
        // Copies, so the orientation flips below never alter the stored velocity or vortex.
        val velocityO =
            Vec3(velocity.x, velocity.y, velocity.z)
        val vortexO = Vec3(vortex.x, vortex.y, vortex.z)
        renderer?.setVortex(vortexO)
        val layout = appState.orientation
        // With no renderer, activeCam is null and the else branch runs, but setTranslate is then a
        // no-op too.
        when (renderer?.activeCam) {
            LuminancerRenderer.VIDEOSOURCE.INTERNAL -> velocityO.y = -velocityO.y
            // Video frames take the drift unchanged; Any() only gives the branch a value.
            LuminancerRenderer.VIDEOSOURCE.VIDEO -> Any()
            else -> if (layout == "Landscape") {
                // Swap axes and invert both for landscape layout
                val temp = velocityO.y
                // The net effect turns (x, y) into (-y, -x); e.g. (2, 3) is sent as (-3, -2).
                velocityO.y = velocityO.x
                velocityO.x = temp
                velocityO.x = -velocityO.x
                velocityO.y = -velocityO.y
            } else {
                velocityO.y = -velocityO.y
            }
        }
        renderer?.setTranslate(velocityO)
    }

    /**
     * Self-assignments re-run the mode setters to resend their renderer calls. Decay rate and
     * threshold are sent directly because their setters divide by 100 again: threshold = threshold
     * would turn 0.7 into 0.007. PostFX is not resent here.
     */
    fun updateRenderSet() {
        setRenderVortex()
        Shrine = Shrine
        // The color setter resets the renderer saturation to 10 or 0. The stored saturation is
        // sent before it, so the preset (Mono's 0 above all) wins.
        renderer?.setSaturation(saturation)
        color = color
        Blend = Blend
        renderer?.setDecayRate(decayrate)
        renderer?.setThreshold(threshold)
    }

    companion object {

        enum class CapState(val idx: Int) {
            Live(0),
            Video(1)
        }

        /**
         * idx matches declaration order and indexes ShrineModeNames; fromInt returns null for an
         * unknown number.
         */
        enum class ShrineMode(val idx: Int) {
            Luminance(0),
            Dark(1);

            companion object {
                private val map = ShrineMode.values().associateBy(ShrineMode::idx)
                @JvmStatic
                fun fromInt(type: Int) = map[type]
            }
        }

        /**
         * idx indexes FXblendnames, whose order follows this enum from 0 to 8.
         */
        enum class BlendState(val idx: Int) {
            Mix(0), Neg(1), Alpha(2), Add(3), Color(4), Cut(5), Dark(6), Brutal(7), Sol(8);

            companion object {
                private val map = BlendState.values().associateBy(BlendState::idx)
                @JvmStatic
                fun fromInt(type: Int) = map[type]
            }
        }

        /**
         * idx indexes FXcolornames; fromInt returns null outside 0 to 7.
         */
        enum class ColorState(val idx: Int) {
            Bright(0),
            Cycle(1),
            Mono(2),
            Strobe(3),
            Pulse(4),
            Grad(5),
            Rad(6),
            Halo(7);

            companion object {
                private val map = ColorState.values().associateBy(ColorState::idx)
                @JvmStatic
                fun fromInt(type: Int) = map[type]
            }
        }

        /**
         * idx indexes FXPostNames; unlike the other enums there is no fromInt.
         */
        enum class FXState(val idx: Int) {
            None(0), Halo(1), Bit(2), Static(3), Pix(4), God(5), CGA(6), Psy(7);

        }

        /**
         * Tags which option group each FXNameKey belongs to.
         */
        enum class optionIDS  {
            /*0*/Anim,
            /*1*/Blend,
            /*2*/Color,
            /*3*/Post,
            /*4*/Source,
            /*5*/Shrine,
            /*6*/Luma,
            /*7*/Vortex,
            /*8*/Cap,
            /*9*/Cap2
        }

        /**
         * The name getters read only desc; rKey and tag are kept as given.
         */
        data class FXNameKey(val type: optionIDS, val rKey: Int, val tag: Int, val desc: String)

        private val TAG = TQRenderEngineWrapper::class.java.simpleName

        /**
         * Lookups go by idx, so each table's order must match its enum, e.g. Neg(1) gives
         * "invert".
         */
        fun getBlendName(blendName: BlendState): String {
            return FXblendnames[blendName.idx].desc
        }
        fun getColorName(colorName: ColorState): String {
            return FXcolornames[colorName.idx].desc
        }

        fun getShrineName(shrineMode: ShrineMode): String {
            return ShrineModeNames[shrineMode.idx].desc
        }
        fun getPostName(fxState: FXState): String {
            return FXPostNames[fxState.idx].desc
        }

        /**
         * Twelve entries, but BlendState indices stop at 8, so getBlendName reaches only the first
         * nine.
         */
        private val FXblendnames = arrayOf(
            FXNameKey(optionIDS.Blend,0, 0,"mix"),
            FXNameKey(optionIDS.Blend,4, 3, "invert"),
            FXNameKey(optionIDS.Blend,11, 6, "alpha"),
            FXNameKey(optionIDS.Blend,1, 1, "mix"),
            FXNameKey(optionIDS.Blend,5, 4, "color"),
            FXNameKey(optionIDS.Blend,3, 8, "cut"),
            FXNameKey(optionIDS.Blend,2, 2, "dark"),
            FXNameKey(optionIDS.Blend,9, 5, "glow"),
            FXNameKey(optionIDS.Blend,6, 9, "sol"),
            FXNameKey(optionIDS.Blend,8, 7, "differ"),
            FXNameKey(optionIDS.Blend,8, 10, "reflect"),
            FXNameKey(optionIDS.Blend,10, 11, "saturator")
        )

        private val FXcolornames = arrayOf(
            FXNameKey(optionIDS.Color,0, 0, "bright"),
            FXNameKey(optionIDS.Color,0, 4, "cycle"),
            FXNameKey(optionIDS.Color,0, 1, "ghost"),
            FXNameKey(optionIDS.Color,0, 2, "strobe"),
            FXNameKey(optionIDS.Color,0, 3, "pulse"),
            FXNameKey(optionIDS.Color,0, 3, "grad"),
            FXNameKey(optionIDS.Color,0, 3, "rad"),
            FXNameKey(optionIDS.Color,0, 5, "halo")
        )

        /**
         * Index 0 is the empty name used for None.
         */
        private val FXPostNames = arrayOf(
            FXNameKey(optionIDS.Post,0, 0, ""),
            FXNameKey(optionIDS.Post,3, 2, "halo"),
            FXNameKey(optionIDS.Post,2, 4, "3bit"),
            FXNameKey(optionIDS.Post,7, 3, "static"),
            FXNameKey(optionIDS.Post,1, 1, "pix"),
            FXNameKey(optionIDS.Post,5, 3, "God"),
            FXNameKey(optionIDS.Post,6, 3, "CGA"),
            FXNameKey(optionIDS.Post,4, 3, "psy")
        )
        private val SrcVid = arrayOf(
            FXNameKey(optionIDS.Source, 0, 0, "Main"),
            FXNameKey(optionIDS.Source, 1, 1, "Face"),
            FXNameKey(optionIDS.Source, 2, 2, "Mov")
        )
        /**
         * getShrineName can reach only entries 0 and 1, as ShrineMode has two values.
         */
        private val ShrineModeNames = arrayOf(
            FXNameKey(optionIDS.Shrine, 0, 0, "light"),
            FXNameKey(optionIDS.Shrine, 1, 1, "dark"),
            FXNameKey(optionIDS.Shrine, 2, 2, "\u2646"),
            FXNameKey(optionIDS.Shrine, 2, 2, "rgb")
        )
    }
}
