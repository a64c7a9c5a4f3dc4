package app.arena.script

import asset.Asset

/**
 * The arena's loaded assets by path. [release] lets them go; after [dispose] nothing loads.
 */
class AssetManager {
    private val assets = HashMap<String, Asset>()
    private var paused = false
    private var disposed = false

    fun load(path: String): Asset {
        check(!disposed) { "AssetManager is disposed" }
        return assets.getOrPut(path) { Asset(path) }
    }

    fun isPaused(): Boolean = paused

    fun setPaused(value: Boolean) {
        paused = value
    }

    fun release() {
        assets.clear()
    }

    fun dispose() {
        release()
        disposed = true
    }
}
