package app.arena.script

import color.ColorTransform
import landscape.LandscapeView

/**
 * The view the arena is seen through: the landscape's projection.
 */
class ArenaCamera(val landscapeView: LandscapeView) {
    /**
     * Fills [ct] with the light the landscape shows things in at [distanceMeters] on [layer]: the
     * landscape's own colour transform, no change of colour when it has none.
     */
    fun applyLight(ct: FloatArray, distanceMeters: Float, layer: String) {
        ColorTransform.copy(landscapeView.colorTransform ?: ColorTransform.create(), ct)
    }
}
