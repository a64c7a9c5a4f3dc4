package scene

import app.santa.GiftArea
import app.sound.SoundBank
import knitting.KnitProgress
import platform.Platform
import rs.lib.mp.spine.RsSpineManager

/**
 * The scene state of a landscape context that scripts consult before they start.
 */
class SceneContext {
    /**
     * Scenes are off while the debug switch that ignores actors is on.
     */
    fun isDisabled(): Boolean = Platform.ignoreActors.value == true

    // The state the winter scenes share through the scene context.
    private val knitProgress = KnitProgress()
    private val spineManager by lazy { RsSpineManager(this) }
    private val sounds = SoundBank()
    private var gifts: GiftArea? = null

    fun isEmpty(): Boolean = isDisabled()

    fun isActive(): Boolean = !isDisabled()

    fun knitProgress(): KnitProgress = knitProgress

    fun spineManager(): RsSpineManager = spineManager

    fun sounds(): SoundBank = sounds

    /**
     * The arena's gifts, once the arena has given them.
     */
    fun gifts(): GiftArea = checkNotNull(gifts)

    fun setGifts(value: GiftArea) {
        gifts = value
    }
}
