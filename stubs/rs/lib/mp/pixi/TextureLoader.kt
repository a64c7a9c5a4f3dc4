// Stand-in for the GL renderer's texture loading: the texture atlases are missing art, so loading
// the folder [path] finishes on the next turn of the thread's queue and every name asked of the
// assets is a placeholder Texture.
package rs.lib.mp.pixi

import landscape.Renderer
import platform.ThreadAssert
import rs.core.event.ValueSignal
import rs.core.task.Task

class TextureLoader(val renderer: Renderer, val path: String, val resolution: Int) {
    /**
     * Dispatched with the finished load task.
     */
    val onFinishSignal = ValueSignal<Task>()

    private val assets = Assets()

    private val task = object : Task() {
        override fun doStart() {
            checkNotNull(ThreadAssert.currentController()).post { done() }
        }
    }

    fun start() {
        task.onFinishSignal.add { _ -> onFinishSignal.dispatch(task) }
        task.start()
    }

    fun getAssets(): Assets = assets

    inner class Assets {
        private val textures = HashMap<String, Texture>()

        fun get(name: String): Texture = textures.getOrPut(name) { Texture("$path/$name") }
    }
}
