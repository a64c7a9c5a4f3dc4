package rs.lib.mp.pixi

object MatrixUtils {

    /**
     * A 3x3 identity in DisplayObject's layout [a, b, tx, c, d, ty, 0, 0, 1].
     */
    fun createIdentity(): FloatArray = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)
}
