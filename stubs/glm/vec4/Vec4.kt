/* Working replacement for kotlin-graphics glm's Vec4 (not served by any registry): four floats. */
package glm.vec4

class Vec4(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f, var w: Float = 0f)
