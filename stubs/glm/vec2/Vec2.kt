/* Working replacement for kotlin-graphics glm's Vec2 (not served by any registry): two floats. */
package glm.vec2

class Vec2(var x: Float = 0f, var y: Float = 0f)
