package app.arena.script

import app.sound.SoundBank
import landscape.LandscapeView
import navigation.PathNavigation
import rs.lib.mp.pixi.Container

/**
 * What an arena shares with its actors and scripts: the container the actors live in, the event
 * bus, the camera, the walkable navigation and the sounds.
 */
class ArenaContext(private val arena: ArenaScene) {
    private val eventDispatcher = ArenaEventDispatcher()
    private val navigation = PathNavigation()

    val soundBank = SoundBank()

    val root: Container
        get() = arena.getContent()

    val isLoaded: Boolean
        get() = arena.isAttached

    fun getContainer(): Container = arena.getContent()

    fun getEventDispatcher(): ArenaEventDispatcher = eventDispatcher

    private val cameraHolder = lazy { ArenaCamera(arena.getLandscape()) }

    fun getCamera(): ArenaCamera = cameraHolder.value

    fun getLandscape(): LandscapeView = arena.getLandscape()

    fun getNavigation(): PathNavigation = navigation

    /**
     * Screen pixels per landscape unit.
     */
    fun getScale(): Float = arena.getLandscape().getRenderer().getContext().getRenderContext().pixelRatio
}
