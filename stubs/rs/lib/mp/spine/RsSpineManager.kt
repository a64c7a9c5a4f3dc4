// Stand-in for the Spine runtime's manager: skeletons and atlases are missing art, so loading a
// spine gives a placeholder SpineObject whose animations exist under every name and last a fixed
// time.
package rs.lib.mp.spine

import context.SpineContext

class RsSpineManager(val host: Any?) {
    val spineContext = SpineContext("spine")

    private val loaded = ArrayList<SpineObject>()

    fun loadSpine(path: String, animationSet: String, scale: Float): SpineObject {
        val result = SpineObject(spineContext)
        result.name = path
        result.scale = scale
        result.load(arrayOf("$path/$animationSet.skel"))
        loaded.add(result)
        return result
    }

    fun dispose() {
        loaded.filter { !it.isDisposed }.forEach { it.dispose() }
        loaded.clear()
    }
}
