/*
 * Stages the pig's rocket launch. The pig glows while it plays the cosmonaut animations, the house
 * plays its own launch animation with sound cues, and a wind loop starts partway through the
 * launch and then fades. A sputnik scene can follow. The launch track is captured from a
 * PlayCommand callback, and updateWind polls it each tick to decide when the wind sound starts.
 * Cleanup turns off the glow and stops the wind.
 */
package pig

import character.ScriptScene
import command.PlayCommand
import app.arena.script.FinishState as EndCommand
import geom.Point3D
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import rs.lib.mp.gl.actor.ActorScript
import app.sound.Sound as SoundHandle
import util.StringHash as NameSequence
import time.TimeUtils

class PigRocketLaunchScene: ScriptScene("pig_rocket_launch") {
	/**
	 * startTime marks when the wind started and drives the fade; it stays 0 until then.
	 */
	private var startTime: Long = 0
	private var windSound: SoundHandle? = null
	/**
	 * launchTrack is set only once the launch PlayCommand reports its track entry, and until then
	 * the wind cannot start.
	 */
	private var launchTrack: SpineTrackEntry? = null

	val pig: PigActor
		get() = arena.pig

	private fun bindLaunchTrack(track: SpineTrackEntry) {
		this.launchTrack = track
		track.setListener { state, type, entry, name ->
			this.playCraneFallSound(state, type, entry, name)
		}
	}

	private fun playCraneFallSound(state: SpineAnimationState, type: Int, entry: SpineTrackEntry, name: String) {
		// The listener reacts only to callbacks of type 5; only the crane_fall name maps to a
		// sound.
		if (type == 5) {
			val sound = when (name) {
				"crane_fall" -> "village/snowball_hit_hard"
				else -> null
			}

			if (sound != null) {
				this.timeline.play(sound, volume = 1f)
			}
		}
	}

	private fun updateWindVolume() {
		// The wind sound is paused whenever the scene is not running and resumed when it is; a
		// missing sound is ignored.
		this.windSound?.let { it.setPaused(!isRunning) }
	}

	override fun onVisibilityChanged(value: Boolean) {
		// The pause state is synced only when the scene becomes visible; hiding it leaves the
		// sound as it was.
		if (isVisible) updateWindVolume()
	}

	override fun cleanup() {
		this.pig.glowing = false
		// Stopping the sound and then clearing the field lets a later start create a fresh wind
		// loop.
		this.windSound?.stop()
		this.windSound = null
	}

	override fun startScene() {
		this.pig.startTime = TimeUtils.now()
		if (!this.pig.isActive) this.pig.resetState()

		this.pig.setDirection(2)
		// glowing makes PigActor.updateGlowAttachments add its fire and light slots until cleanup
		// clears the flag.
		this.pig.glowing = true
		this.pig.setWorldPosition(Point3D(-75f, (18 + 11).toFloat(), (179 + 1042).toFloat()))

		val names = cosmonautActionNames
		// Entries 0 and 1 of the generated names play here, and startCosmonautAction queues entry
		// 2 after them.
		addPlayAnimation(names[0])
		addPlayAnimation(names[1])

		startCosmonautAction()

		// The sputnik appears only when the sun is more than 6 degrees below the horizon and the sky is not overcast.
		if (this.pig.sunElevation < -6.0 && !getLandscapeView().getWeather().isOvercast()) {
			val sputnik = PigSputnikScene()
			addScript(sputnik)
		}

		addCommand(EndCommand())
	}

	private fun startCosmonautAction() {
		// The callback that starts the house animation is queued just before the pig's launch
		// animation, so both begin together.
		val cb: (ActorScript) -> Unit = { this.playCosmonautAction3(it) }
		addCallback(cb)

		val command = PlayCommand(cosmonautActionNames[2])
		command.onTrackEntry { this.bindLaunchTrack(it) }
		addCommand(command)
	}

	private fun playCosmonautAction3(it: ActorScript) {
		// The house plays this animation on its own spine actor; its listener adds the countdown
		// beep and the chimney door sound.
		val track = arena.house.spineActor.playAnimation("scene/cosmonaut/action_3")
		track.setListener { state, type, entry, name ->
			this.playCountdownSound(state, type, entry, name)
		}
	}

	private fun playCountdownSound(state: SpineAnimationState, type: Int, entry: SpineTrackEntry, name: String) {
		if (type == 5) {
			if (name == "countdown") {
				this.timeline.play("village/countdown-beep", volume = 1.0f)
			}
			else if (name == "chimney") {
				this.timeline.play("village/door_open_2.ogg", volume = 1.0f)
			}
		}
	}

	override fun updateWind(deltaMs: Long) {
		val launch = this.launchTrack
		// The wind starts only once, the first tick that the launch track is past frame 200 while
		// no wind sound exists.
		if (launch != null && this.windSound == null && launch.currentFrame > 200) {
			this.startTime = TimeUtils.now()
			val loop = this.timeline.createSound("core/wind_loop.ogg")
			loop.play()
			this.windSound = loop
			updateWindVolume()
		}

		// the wind fades out over 3.5 seconds after it starts
		val elapsed = TimeUtils.now() - this.startTime
		val remaining = 3500L - elapsed
		// Worked example: 1750 ms after the start, remaining is 1750 and the factor is 0.5, so the
		// volume is 2.0; from 3500 ms on it stays at 0, though the loop keeps playing until
		// cleanup.
		val windVolume = kotlin.math.min(1f, kotlin.math.max(0f, remaining / 3500f))
		this.windSound?.setVolume(windVolume * 4f)
	}

	companion object {
		private val cosmonautActionNames = NameSequence.generate("scene/cosmonaut/action_", 3, 1)
	}
}
