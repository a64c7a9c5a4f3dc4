/*
 * Owns an arena's lifecycle. init must run once before anything else, because the getters of
 * landscape, content, context and ambient sounds throw IllegalStateException until it has. init
 * builds the container, an ArenaContext bound to this scene, and AmbientSounds over that context's
 * sound bank, so both share one bank. attach and detach do nothing when repeated; dispose detaches
 * first, then runs doDispose.
 */
package app.arena.script

import landscape.LandscapeView
import resource.ResourceLoader
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Stage
import rs.lib.mp.spine.RsSpineManager
import stage.StageHelper
import yo.lib.mp.model.landscape.LandscapeInfoDelta

/**
 * A scene of actors inside a landscape. [init] makes the content container and runs doInit;
 * [attach] puts the content into the landscape and runs doAfterAttach; [detach] and [dispose]
 * undo them. Hooks for subclasses are the do* and on* functions.
 */
open class ArenaScene {
    var name: String? = null

    var isDisposed = false
        private set

    /**
     * ArenaContext.isLoaded reports this flag.
     */
    var isAttached = false
        private set

    private var landscape: LandscapeView? = null
    private var content: Container? = null
    private var paused = false
    private var enabled = false
    private var spineManager: RsSpineManager? = null
    private var arenaContext: ArenaContext? = null
    private var ambientSounds: AmbientSounds? = null

    fun init(landscape: LandscapeView) {
        // Only the first init is allowed; a second one throws IllegalStateException before any
        // field changes.
        check(this.landscape == null) { "ArenaScene already initialized" }
        this.landscape = landscape
        content = createContainer()
        arenaContext = ArenaContext(this)
        // Created after arenaContext is set, because getArenaContext() throws while it is null.
        ambientSounds = AmbientSounds(getArenaContext().soundBank)
        doInit()
    }

    fun attach() {
        if (isAttached) return
        getLandscape().getContainer().addChild(getContent())
        isAttached = true
        // The flag is set before doAfterAttach, so the hook already sees isAttached true.
        doAfterAttach()
    }

    fun detach() {
        if (!isAttached) return
        // doDetach runs while the content is still in the landscape and isAttached is still true.
        doDetach()
        getContent().removeFromParent()
        isAttached = false
    }

    fun setVisible(visible: Boolean) {
        // Paused is the inverse of visible; nothing guards repeats, so calling again with the same
        // value runs the hooks again.
        paused = !visible
        onVisibilityChange(visible)
        if (visible) doAppear() else doDisappear()
    }

    fun dispose() {
        // On a scene never attached, detach does nothing and only doDispose runs.
        detach()
        doDispose()
        // Set last, so doDispose still sees isDisposed false.
        isDisposed = true
    }

    fun getLandscape(): LandscapeView = landscape ?: throw IllegalStateException("arena is not initialized")

    fun getContent(): Container = content ?: throw IllegalStateException("arena is not initialized")

    fun getArenaContext(): ArenaContext = arenaContext ?: throw IllegalStateException("arena is not initialized")

    fun getAmbientSounds(): AmbientSounds = ambientSounds ?: throw IllegalStateException("arena is not initialized")

    fun getStage(): Stage = getLandscape().requireStage()

    fun isPaused(): Boolean = paused

    fun isEnabled(): Boolean = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun setSpineManager(value: RsSpineManager) {
        spineManager = value
    }

    fun add(part: DisplayObject) {
        getContent().addChild(part)
    }

    fun landscapeInfoChanged(delta: LandscapeInfoDelta) {
        onLandscapeInfoDelta(delta)
    }

    protected open fun createContainer(): Container = Container()

    protected open fun doInit() {
    }

    protected open fun doAfterAttach() {
    }

    protected open fun doDetach() {
    }

    protected open fun doAppear() {
    }

    protected open fun doDisappear() {
    }

    protected open fun onVisibilityChange(isVisible: Boolean) {
    }

    protected open fun onLandscapeInfoDelta(delta: LandscapeInfoDelta) {
    }

    protected open fun doDispose() {
        // Stops the ambient loops, then releases the shared bank; the Spine manager is disposed
        // only if one was set. This needs init, since these getters throw before it.
        getAmbientSounds().stopAll()
        getArenaContext().soundBank.release()
        spineManager?.dispose()
    }

    /**
     * Whether the arena has an action for [item] and started it.
     */
    open fun hasItem(item: String?): Boolean = false

    private val managers = Managers()
    private val environment = Environment()
    /**
     * Built on first use, so the landscape must be set by then.
     */
    private val islandModelHolder = lazy { IslandModel(getLandscape()) }
    private val defaultStageHelper by lazy { StageHelper() }
    /**
     * The default loader takes getStageHelper(), so a subclass that overrides that gets its own
     * helper into this loader.
     */
    private val defaultResourceLoader by lazy { ResourceLoader(getStageHelper()) }

    open fun getStageHelper(): StageHelper = defaultStageHelper

    open fun getResourceLoader(): ResourceLoader = defaultResourceLoader

    /**
     * The scene the arena is shown in: its landscape.
     */
    fun getHostScene(): LandscapeView = getLandscape()

    fun getIslandModel(): IslandModel = islandModelHolder.value

    fun getManagers(): Managers = managers

    fun getAssetManager(): AssetManager = managers.assetManager

    fun getEnvironment(): Environment = environment
}
