package spine.actor

import rs.core.task.Task
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.Rope
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry

/**
 * An actor drawn by a Spine skeleton. The skeleton loads from [folder]/[skeletons] once the actor
 * is added to a parent (or its load task starts); then the default animation loops on track 0.
 */
open class SpineActor(spineObject: SpineObject = SpineObject()) : Actor(spineObject) {

    enum class InertiaMode {
        DEFAULT,
        NO_INERTIA
    }

    private var folder: String? = null
    private var atlas: String? = null
    private var skeletons: Array<String> = emptyArray()
    private var skin: String? = null
    private var defaultAnimation: String? = null
    private var inertiaMode = InertiaMode.DEFAULT
    private val loadCallbacks = ArrayList<() -> Unit>()

    /**
     * The debug trace drawn under this actor's path, while one is shown.
     */
    var pivotSpot: Rope? = null

    @get:JvmName("spineObjectValue")
    val spineObject: SpineObject
        get() = content as SpineObject

    @get:JvmName("spineValue")
    val spine: SpineObject
        get() = content as SpineObject

    fun getSpineObject(): SpineObject = content as SpineObject

    fun getSpine(): SpineObject = content as SpineObject

    fun setFolder(value: String) {
        folder = value
    }

    fun setAtlas(value: String) {
        atlas = value
    }

    fun setSkeletons(value: Array<String>) {
        skeletons = value
    }

    // Synonyms of setFolder/setAtlas/setSkeletons, for the dog's props (MeatItem, UfoBoneItem)
    fun setAssetFolder(value: String) = setFolder(value)

    fun setAtlasFolder(value: String) = setAtlas(value)

    fun setSkeletonFiles(value: Array<String>) = setSkeletons(value)

    // Synonyms for the sausage prop (SosiskaActor)
    fun setSkeletonPath(value: String) = setFolder(value)

    fun setTexturePath(value: String) = setAtlas(value)

    /**
     * The clip set the prop loops once loaded.
     */
    fun setAnimationSet(value: String) = setDefaultAnimation(value)

    fun setSkin(value: String) {
        skin = value
    }

    fun getSkin(): String? = skin

    fun setDefaultAnimation(value: String?) {
        defaultAnimation = value
    }

    fun getDefaultAnimation(): String? = defaultAnimation

    /*
     * The same settings under the names the pig's actors use.
     */
    var prefix: String?
        get() = folder
        set(value) {
            folder = value
        }

    var suffix: String?
        get() = atlas
        set(value) {
            atlas = value
        }

    var slotNames: Array<String>
        get() = skeletons
        set(value) {
            skeletons = value
        }

    var staticAnimation: String?
        get() = defaultAnimation
        set(value) {
            defaultAnimation = value
        }

    fun setInertiaMode(value: InertiaMode) {
        inertiaMode = value
    }

    fun isLoaded(): Boolean = getSpineObject().isLoaded()

    /**
     * Starts loading the skeleton; a second call does nothing.
     */
    fun load() {
        val spine = getSpineObject()
        if (spine.isLoaded() || spine.isLoading() || isDisposed) return
        val path = folder ?: name ?: ""
        spine.load(Array(skeletons.size) { "$path/${skeletons[it]}" })
        spine.onReady { onSkeletonLoaded() }
    }

    private fun onSkeletonLoaded() {
        if (isDisposed) return
        defaultAnimation?.let { getSpineObject().getState().setAnimation(0, it, true) }
        doSkeletonLoaded()
        loadCallbacks.toList().forEach { it() }
        loadCallbacks.clear()
    }

    protected open fun doSkeletonLoaded() {
    }

    /**
     * Runs [callback] once the skeleton is loaded, at once when it already is.
     */
    fun onLoad(callback: () -> Unit) {
        if (isLoaded()) {
            callback()
            return
        }
        loadCallbacks.add(callback)
        load()
    }

    /**
     * A task that finishes when the skeleton is loaded.
     */
    fun loadTask(): Task = object : Task() {
        override fun doStart() {
            onLoad { done() }
        }
    }

    fun playAnimation(track: Int, name: String, loop: Boolean, blend: Boolean = false): SpineTrackEntry {
        val entry = getSpineObject().getState().setAnimation(track, name, loop)
        if (!blend) entry.mixDuration = 0f
        return entry
    }

    fun setAnimation(track: Int, name: String, loop: Boolean, blend: Boolean = false): SpineTrackEntry =
        playAnimation(track, name, loop, blend)

    /**
     * Loops [name] on track 0.
     */
    fun setAnimation(name: String): SpineTrackEntry = playAnimation(0, name, true, true)

    /**
     * Plays [name] once on track 0, [timeScale] times as fast.
     */
    fun playAnimation(name: String, timeScale: Float = 1f): SpineTrackEntry {
        val entry = playAnimation(0, name, false, true)
        entry.setTimeScale(timeScale)
        return entry
    }

    fun playTrackAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry = playAnimation(track, name, loop, true)

    fun stopTrack(track: Int) {
        getSpineObject().getState().clearTrack(track)
    }

    fun getTrackEntry(track: Int): SpineTrackEntry? = getSpineObject().getState().getCurrent(track)

    override fun doAdded() {
        super.doAdded()
        load()
    }

    override fun doDispose() {
        loadCallbacks.clear()
        if (!content.isDisposed) content.dispose()
        super.doDispose()
    }
}
