package landscape

import rs.lib.mp.spine.RsSpineManager
import rs.lib.mp.spine.SpineObject

/**
 * Loads skeleton [name] from [folder] with its [animationSet].
 */
fun RsSpineManager.loadSpine(folder: String, name: String, animationSet: String, scale: Float): SpineObject =
    loadSpine("$folder/$name", animationSet, scale)
