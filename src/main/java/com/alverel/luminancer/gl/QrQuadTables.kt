package com.alverel.luminancer.gl

val kQuadCountD2_uvnrm = 2 // quad count for unit normal (1:1) texture

/**
 * Each quad keeps its own four corners, so shared positions repeat with per-quad u, v. Here u =
 * (x+1)/2 and v = (y+1)/2: x=-1 gives u=0, x=0 gives 0.5, x=1 gives 1.
 */
val qrQuadVertD2_uvnrm = arrayOf( // four quads/16 vertices: each quad with 2 triangles with 3 vectors
    //         x,    y,   z,   w,   u,   v
    QrVec(-1.0f,-1.0f,0.0f,1.0f,0.0f,0.0f), // top left quad
    QrVec(0.0f,-1.0f,0.0f, 1.0f,0.5f,0.0f),
    QrVec(-1.0f,0.0f,0.0f, 1.0f,0.0f,0.5f),
    QrVec(0.0f,0.0f, 0.0f,1.0f,0.5f,0.5f),
    QrVec(0.0f,-1.0f,0.0f, 1.0f,0.5f,0.0f), // top right quad
    QrVec(1.0f,-1.0f,0.0f,  1.0f,1.0f,0.0f),
    QrVec(0.0f,0.0f,0.0f,   1.0f,0.5f,0.5f),
    QrVec(1.0f,0.0f,0.0f,   1.0f,1.0f,0.5f),
    QrVec(-1.0f,0.0f,0.0f,  1.0f,0.0f,0.5f), // bottom left quad
    QrVec(0.0f,0.0f,0.0f,   1.0f,0.5f,0.5f),
    QrVec(-1.0f,1.0f,0.0f,  1.0f,0.0f,1.0f),
    QrVec(0.0f,1.0f,0.0f,   1.0f,0.5f,1.0f),
    QrVec(0.0f,0.0f,0.0f,   1.0f,0.5f,0.5f), // bottom right quad
    QrVec(1.0f,0.0f,0.0f,   1.0f,1.0f,0.5f),
    QrVec(0.0f,1.0f,0.0f,   1.0f,0.5f,1.0f),
    QrVec(1.0f,1.0f,0.0f,   1.0f,1.0f,1.0f),
)
/**
 * Quad q uses vertices 4q..4q+3 as triangles (0,1,2) and (2,1,3); both wind counterclockwise in x,
 * y. Every index must stay below 16.
 */
val qrQuadTriD2_uvnrm = shortArrayOf(
    // triangle pattern for quads/vertex points: each quad with 2 triangles with 3 triangle points each
    0, 1, 2, 2, 1, 3,
    4, 5, 6, 6, 5, 7,
    8, 9, 10, 10, 9,11,
    12, 13, 14, 14, 13, 15,
)
val kQuadCountD2_usym0 = 2 // quad count for -1:1 symmetric texture

/**
 * u = 0.5 + 0.5|x|, mirrored about x=0: x=-1 and x=1 both give u=1, and x=0 gives 0.5. v matches
 * the unit normal table.
 */
val qrQuadVertD2_usym0 = arrayOf( // four quads/16 vertices: each quad with 2 triangles with 3 vectors
    //          x,    y,   z,   w,    u,   v
    QrVec(-1.0f,-1.0f,0.0f,1.0f,1.0f,0.0f), // top left quad
    QrVec(0.0f, -1.0f,0.0f, 1.0f,0.5f,0.0f),
    QrVec(-1.0f,0.0f, 0.0f, 1.0f,1.0f,0.5f),
    QrVec(0.0f, 0.0f, 0.0f,  1.0f,0.5f,0.5f),
    QrVec(0.0f, -1.0f,0.0f, 1.0f,0.5f,0.0f), // top right quad
    QrVec(1.0f, -1.0f,0.0f, 1.0f,1.0f,0.0f),
    QrVec(0.0f, 0.0f, 0.0f, 1.0f,0.5f,0.5f),
    QrVec(1.0f, 0.0f, 0.0f, 1.0f,1.0f,0.5f),
    QrVec(-1.0f,0.0f, 0.0f, 1.0f,1.0f,0.5f), // bottom left quad
    QrVec(0.0f, 0.0f, 0.0f,  1.0f,0.5f,0.5f),
    QrVec(-1.0f,1.0f, 0.0f, 1.0f,1.0f,1.0f),
    QrVec(0.0f, 1.0f, 0.0f,   1.0f,0.5f,1.0f),
    QrVec(0.0f, 0.0f, 0.0f,   1.0f,0.5f,0.5f), // bottom right quad
    QrVec(1.0f, 0.0f, 0.0f,  1.0f,1.0f,0.5f),
    QrVec(0.0f, 1.0f, 0.0f,  1.0f,0.5f,1.0f),
    QrVec(1.0f, 1.0f, 0.0f,   1.0f,1.0f,1.0f),
)
val qrQuadTriD2_usym0 = shortArrayOf(
    // triangle pattern for quads/vertex points: each quad with 2 triangles with 3 triangle points each
    0, 1, 2, 2, 1, 3,
    4, 5, 6, 6, 5, 7,
    8, 9, 10, 10, 9,11,
    12, 13, 14, 14, 13, 15,
)
val kQuadCountD2_usym1 = 2 // quad count for 1:-1 symmetric texture

/**
 * u = 0.5 - 0.5|x|: x=-1 and x=1 give u=0, and x=0 gives 0.5. v matches the unit normal table.
 */
val qrQuadVertD2_usym1 = arrayOf( // four quads/16 vertices: each quad with 2 triangles with 3 vectors
    //         x,    y,   z,   w,   u,   v
    QrVec(-1.0f,-1.0f,0.0f,1.0f,0.0f,0.0f), // top left quad
    QrVec(0.0f,-1.0f,0.0f, 1.0f,0.5f,0.0f),
    QrVec(-1.0f,0.0f,0.0f, 1.0f,0.0f,0.5f),
    QrVec(0.0f,0.0f, 0.0f,1.0f,0.5f,0.5f),
    QrVec(0.0f,-1.0f,0.0f, 1.0f,0.5f,0.0f), // top right quad
    QrVec(1.0f,-1.0f,0.0f,  1.0f,0.0f,0.0f),
    QrVec(0.0f,0.0f,0.0f,   1.0f,0.5f,0.5f),
    QrVec(1.0f,0.0f,0.0f,   1.0f,0.0f,0.5f),
    QrVec(-1.0f,0.0f,0.0f,  1.0f,0.0f,0.5f), // bottom left quad
    QrVec(0.0f,0.0f,0.0f,   1.0f,0.5f,0.5f),
    QrVec(-1.0f,1.0f,0.0f,  1.0f,0.0f,1.0f),
    QrVec(0.0f,1.0f,0.0f,   1.0f,0.5f,1.0f),
    QrVec(0.0f,0.0f,0.0f,   1.0f,0.5f,0.5f), // bottom right quad
    QrVec(1.0f,0.0f,0.0f,   1.0f,0.0f,0.5f),
    QrVec(0.0f,1.0f,0.0f,   1.0f,0.5f,1.0f),
    QrVec(1.0f,1.0f,0.0f,   1.0f,0.0f,1.0f),
)
val qrQuadTriD2_usym1 = shortArrayOf(
    // triangle pattern for quads/vertex points: each quad with 2 triangles with 3 triangle points each
    0, 1, 2, 2, 1, 3,
    4, 5, 6, 6, 5, 7,
    8, 9, 10, 10, 9,11,
    12, 13, 14, 14, 13, 15,
)

// quad objects with four quads/16 vertices:
// each quad with 2 triangles with 3 vectors
val qrQuadD2_uvnrm = QrQuad(kQuadCountD2_uvnrm, // for unit normal texture
    16,
    qrQuadVertD2_uvnrm,
    qrQuadTriD2_uvnrm)
/**
 * The second argument, 16, equals the length of each vertex array.
 */
val qrQuadD2_usym0 = QrQuad(kQuadCountD2_usym0, // for -1:1 symmetric texture
    16,
    qrQuadVertD2_usym0,
    qrQuadTriD2_usym0)
val qrQuadD2_usym1 = QrQuad(kQuadCountD2_usym1, // for  1:-1 symmetric texture
    16,
    qrQuadVertD2_usym1,
    qrQuadTriD2_usym1)
