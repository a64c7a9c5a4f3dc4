/*
 * Runs a grandpa's winter ice-fishing routine as a scene. loadAssets either walks him straight to
 * his spot or queues a walk-in followed by the start, drill_hole and start_2 animations. After
 * that, each updateState call queues the next state by random rolls: idle, falling asleep, a fail
 * (trash or cola) or a success with a fish. Once elapsed time passes the catalog's maximum
 * duration, updateState queues the finish sequence instead. While "fishing_sleep" is set, a cat's
 * interaction request is answered and sets interactionStarted. The sounds preloaded in loadAssets
 * are shared by the inner animation states and released in disposeSounds.
 */
package app.fishing.winter

import command.ActorState
import command.PlayCommand as NamedAnimationState
import app.arena.script.FinishState
import app.arena.script.ScriptArenaActor
import app.arena.script.ArenaEventDispatcher as ScriptEvents
import rs.lib.mp.spine.SpineObject
import color.ColorFactory
import color.ColorTransform
import geom.ColorStop as Color4
import geom.Point2D
import character.FaceDirection
import app.util.MathUtil
import walk.IdleState
import walk.RunState
import app.sound.Sound
import rs.lib.mp.pixi.setName
import rs.lib.mp.pixi.setVisible
import kotlin.random.Random
import village.cat.CatActor as Cat

class WinterFishingScene : SceneBase("grandpa_winter_fishing"), ScriptEvents.Listener<Any> {
    private lateinit var soundFloat: Sound
    private lateinit var soundFishBucket: Sound
    private lateinit var soundDrinkingCola: Sound
    private lateinit var soundCan: Sound

    private var currentFish: String = ""
    private var interactionStarted = false

    override fun getTransitionDuration(cur: String, next: String): Float {
        // These four targets get a zero-length transition, so they cut in without blending; every
        // other pair uses the base duration.
        if (setOf("fishing/winter/start", "fishing/winter/success", "fishing/winter/fail", "fishing/winter/fail_cola").contains(next)) {
            return 0f
        }
        return super.getTransitionDuration(cur, next)
    }

    override fun isWinter(): Boolean {
        // Counts as winter only when a scene context exists and its name is exactly "winter".
        return (!sceneContext.isEmpty() && contextName == "winter")
    }

    override fun isBaseAnimationSkipped(baseAnim: String): Boolean {
        return false
    }

    override fun updateState() {
        // Past the catalog's maximum duration, the "fishing" state is set and the finish sequence
        // is queued instead of another roll.
        if (elapsedSeconds > FishCatalog.CATALOG.maxDuration()) {
            scriptArena.setState("fishing")
            queueFinishAnimations()
        } else {
            // While asleep, he keeps sleeping on an 80% roll, or on every call once a cat has
            // interacted. Otherwise finishSleep runs and the same call falls through to the normal
            // rolls.
            if (scriptArena.hasState("fishing_sleep")) {
                if (interactionStarted || Random.nextFloat() < 0.8f) {
                    queue(SleepAnimation())
                    return
                }
                finishSleep()
            }
            // Resulting odds per awake call: idle 0.5, sleep 0.5×0.3 = 0.15, fail 0.35×0.3 = 0.105
            // (of that, cola is 0.0315 and trash 0.0735), success 0.35×0.7 = 0.245.
            if (Random.nextFloat() < 0.5f) {
                queue(WinterAnimation("fishing/winter/idle"))
                return
            }
            if (Random.nextFloat() < 0.3f) {
                startSleepAnimation()
                return
            }
            if (Random.nextFloat() < 0.3f) {
                if (Random.nextFloat() < 0.3f) {
                    queue(FailAnimation("fishing/winter/fail_cola"))
                } else {
                    queue(FailAnimation("fishing/winter/fail"))
                }
            } else {
                queue(WinterAnimation("fishing/winter/success"))
            }
        }
    }

    fun onInteractionRequest(event: ScriptEvents.Event) {
        if (event.type == "interaction_request"){
            // checkNotNull throws if a request arrives without an actor.
            val actor = checkNotNull(event.actor)
            // Only a sleeping grandpa answers; a request while he fishes awake is ignored.
            if (actor is Cat && scriptArena.hasState("fishing_sleep")) {
                interactionStarted = true
                // The response carries this scene as its source and the value 1.
                scriptArena.dispatch(ScriptEvents.Event("interaction_response", this, 1))
            }
        }
    }

    override fun createBucket() {
        super.createBucket()
        val bucketSpine = SpineObject(spineContext)
        bucketSpine.setVisible(false)
        bucketSpine.setName("bucket")
        bucketSpine.setSkin("grandpa")
        bucketSpine.setAnimationSkin("grandpa")
        bucketSpine.loadSkeletons(arrayOf("bucket.skel"))
        bucketSpine.setAnimation("animation")
        bucketSpine.scale = 1f
        // The bucket spine is added to the arena root when ready, unless arenaContext.isLoaded is
        // already true at that moment.
        bucketSpine.onReady { v -> v.let {
            if (arenaContext.isLoaded) return@let
            arenaContext.root.addChild(bucketSpine)
        } }
    }

    override fun resetAttachments(v: ActorState) {
        // Clears the garbage, fish and glare attachments set by FailAnimation and WinterAnimation
        // before the base reset runs.
        spine.setAttachment("garbage", "")
        spine.setAttachment("fish", "")
        spine.setAttachment("fx_0003_glare_3", "")
        super.resetAttachments(v)
    }

    override fun disposeSounds() {
        spine.hideSlot("bucket")
        // The sound fields are lateinit, so reaching this before loadAssets has assigned them
        // throws UninitializedPropertyAccessException.
        soundFloat.release()
        soundDrinkingCola.release()
        soundFishBucket.release()
        soundCan.release()
    }

    override fun onEvent(event: Any) {
        // Any payload that is not a ScriptEvents.Event throws ClassCastException here.
        // onInteractionRequest checks the event type again.
        this.onInteractionRequest(event as ScriptEvents.Event)
    }

    override fun registerListeners() {
        scriptArena.addListener("interaction_request", this)
    }

    override fun unregisterListeners() {
        scriptArena.removeListener(this)
    }

    override fun loadAssets() {
        soundFloat = arenaContext.soundBank.load("village/float.ogg").apply { preload() }
        soundFishBucket = arenaContext.soundBank.load("village/fish_bucket.ogg").apply { preload() }
        soundDrinkingCola = arenaContext.soundBank.load("village/drinking_cola.ogg").apply { preload() }
        soundCan = arenaContext.soundBank.load("village/can.ogg").apply { preload() }

        scriptArena.dispatch(ScriptArenaActor.TypedScriptCall("fishing"))

        // With direction flag 1 he walks straight to 40 and faces direction 1. Otherwise the
        // bucket is attached at offset (0, -40) and the walk-in sequence is queued.
        if (hasDirectionFlag(1)) {
            walkTo(40)
            setDirection2(1)
        } else {
            spine.attach(2, 2, "bucket", null, 0f, 1f, Point2D(0f, -40f))
            setState()
            queue(RunState(40))
            queue(FaceDirection(1))
            queue(WinterAnimation("fishing/winter/start"))
            queue(WinterAnimation("fishing/winter/drill_hole"))
            queue(WinterAnimation("fishing/winter/start_2"))
        }
    }

    private fun queueFinishAnimations() {
        // Finish order: the finish animation (whose update reattaches the bucket), a run to 2,
        // idle, the fishing command, then FinishState.
        queue(WinterAnimation("fishing/winter/finish"))
        queue(RunState(2))
        queue(IdleState())
        queue(createFishingCommand())
        queue(FinishState())
    }

    private fun finishSleep() {
        // The state is cleared before the end animation plays, so the next updateState and any
        // interaction request no longer see him asleep.
        scriptArena.clearState("fishing_sleep")
        playAnimation("fishing/winter/sleep/finish")
    }

    private fun startSleepAnimation() {
        // The state is set first, so updateState's sleep branch and onInteractionRequest see it
        // from the next event on.
        scriptArena.setState("fishing_sleep")
        scriptArena.dispatch(ScriptArenaActor.TypedScriptCall("fishing_sleep"))
        playAnimation("fishing/winter/sleep/start")
    }

    inner class FailAnimation(private val animationName: String) : NamedAnimationState(animationName) {
        /**
         * Both the trash and the cola variants share this animation id.
         */
        override val animationId = "fishingFail"
        override fun onStart() {
            super.onStart()
            val nextGarbage: String
            // The cola fail always shows the cola garbage. Any other fail draws a random item from
            // the catalog's trash list.
            if (animationName == "fishing/winter/fail_cola") {
                nextGarbage = "cola"
            } else {
                nextGarbage = FishCatalog.CATALOG.trash().random()
            }


            spine.setAttachment("garbage", nextGarbage)
            // Events on track index 5 map to sounds; the eeh and drinking sounds are loaded from
            // the bank when the event fires. Track index 2 plays the can sound only when the
            // garbage is "banka" or "cola".
            currentTrackEntry()?.setListener { _, idx, _, event ->
                if (idx == 5) {
                    when (event) {
                        "water_catch" -> {
                            timeline.playSound(soundFloat, volume = 2f)
                        }
                        "throw" -> {
                            timeline.playSound(arenaContext.soundBank.load("village/eeh.ogg"), volume = 1f)
                        }
                        "drinking_cola" -> {
                            timeline.playSound(arenaContext.soundBank.load("village/drinking_cola.ogg"), volume = 2f)
                        }
                    }
                }
                if (idx == 2 && (nextGarbage == "banka" || nextGarbage == "cola")) {
                    timeline.playSound(soundCan, volume = 1f)
                }
            }
        }
    }

    inner class WinterAnimation(private val animationName: String) : ActorState() {
        override val actionName = "action($animationName)"

        override fun onStart() {
            // Plays on track 0 without looping. checkNotNull throws if setAnimation returns null.
            val sae = checkNotNull(skeleton.setAnimation(0, animationName, false))
            if (animationName == "fishing/winter/start") {
                spine.hideSlot("bucket")
            } else if (animationName == "fishing/winter/success") {
                // The fish is stored in currentFish so that onUpdate can detect the gold fish on
                // later frames.
                currentFish = FishCatalog.CATALOG.successFish().random()
                val snd = arenaContext.soundBank.load("village/fish_twitch_loop.ogg").apply { preload() }
                sae.setListener { _, trackIndex, _, evtName ->
                    if (trackIndex == 5) {
                        when (evtName) {
                            "water_catch" -> {
                                timeline.playSound(soundFloat, volume = 2f)
                            }
                            "bucket" -> {
                                timeline.playSound(soundFishBucket, volume = 4f)
                            }
                            "snd" -> {
                                timeline.playSound(snd, volume = 2f)
                            }
                        }
                    }
                }
                spine.setAttachment("fish", currentFish)
                // Only the last fish in the catalog's success list gets the glare attachment.
                if (currentFish == FishCatalog.CATALOG.successFish().last()) {
                    spine.setAttachment("fx_0003_glare_3", "fx_0003_glare_1")
                }
            }
        }

        override fun onUpdate(dt: Float) {
            // Gold fish glow. dur is 185/30 ≈ 6.17 s of track time, and intensity pulses over
            // elapsedSeconds. Until dur, the fish slot is tinted with alpha = intensity, and the
            // glare slot is tinted with that result further combined with alpha 0.75.
            if (animationName == "fishing/winter/success" && currentFish == "gold_fish") {
                val dur = 185/30f
                val trackEntry = checkNotNull(animator.trackEntry(0))
                val intensity = ColorFactory.pulse(elapsedSeconds, 60f, 0.5f)
                val global = ColorTransform.copy(spine.requestColorTransform())
                landscapeView.camera.applyLight(global, distanceSource.getDistanceMeters(), "light")
                val ct1 = ColorTransform.combine(global, Color4(1f, 1f, 1f, intensity))
                val pos = trackEntry.trackTime
                if (pos < dur) {
                    val ct2 = ColorTransform.combine(ct1, Color4(1f, 1f, 1f, 0.75f))
                    spine.setSlotColorTransform("fish", ct1, true)
                    spine.setSlotColorTransform("fx_0003_glare_3", ct2, true)
                }
                // c is interpolated between 64/30 ≈ 2.13 and 213/30 = 7.1 using the track
                // position.
                val c = MathUtil.lerp(64/30f, 213/30f, pos)
                val ct = spine.requestColorTransform()
                // A warm tint is added into the ground-lit transform with weight a =
                // intensity×c×0.5. Channel 0 gains a, channel 1 gains 0.9a and channel 2 gains
                // 0.3a.
                val fx = Color4(1f, 0.9f, 0.3f, intensity * c * 0.5f)
                landscapeView.camera.applyLight(ct, distanceSource.getDistanceMeters(), "ground")
                ct[0] += fx.values[0] * fx.values[3]
                ct[1] += fx.values[1] * fx.values[3]
                ct[2] += fx.values[2] * fx.values[3]
                spine.applyColorTransform()
            }
            // Runs reattachBucket through runAfter(0, dt). It acts only for the finish animation,
            // attaching the bucket at the same offset loadAssets uses.
            this.runAfter(0, dt) {
                reattachBucket(this@WinterFishingScene)
            }
        }

        private fun reattachBucket(scene: WinterFishingScene) {
            if (animationName == "fishing/winter/finish") {
                scene.spine.attach(2, 2, "bucket", null, 0f, 1f, Point2D(0f, -40f))
            }
        }
    }

    inner class SleepAnimation : NamedAnimationState("fishing/winter/sleep/default") {
        override val animationId = "fishing/winter/sleep/default"

        override fun onStart() {
            // The snore sound starts before the base state starts the sleep loop.
            timeline.playSoundFile("snore.ogg")
            super.onStart()
        }
    }
}
