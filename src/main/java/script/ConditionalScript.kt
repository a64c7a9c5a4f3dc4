package script

import app.fishing.winter.SceneBase

/**
 * A grandpa scene that can run only when [isReady] says so.
 */
abstract class ConditionalScript(id: String) : SceneBase(id) {
    abstract fun isReady(): Boolean
}
