/* Working replacement for kotlin-graphics glm's Vec3 (not served by any registry): three floats. */
package glm.vec3

class Vec3(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f)
