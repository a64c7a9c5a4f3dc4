/*
 * Flies a satellite actor across the sky. The outer scene queues a callback that waits for the
 * lazily built satellite to be ready and then runs the inner Sputnik script on it, alongside an
 * AddActor command. Sputnik places the satellite at a far depth and a set height on one screen
 * edge and then flies it across with a slight random tilt.
 */
package pig

import app.arena.script.ArenaActor
import app.arena.script.ScriptArenaActor
import character.ScriptScene
import command.AddActor
import command.FlyCommand
import command.CallbackCommand as ScriptedCommand
import app.arena.script.FinishState as EndCommand
import geom.Point3D
import app.math.Angles
import spine.ValueRange as Limit
import app.util.MathUtil
import util.RandomUtil as Rng
import kotlin.math.sin
import kotlin.random.Random

class PigSputnikScene : ScriptScene("pig_sputnik") {
	/**
	 * The satellite is built on first access through getSputnik, and every use in this scene
	 * shares that one instance.
	 */
	private val sputnikLazy = lazy { SatelliteActor(this.arena) }

	fun getSputnik(): SatelliteActor {
		return sputnikLazy.value
	}

	override fun cleanup() {
		this.getSputnik().dispose()
	}

	override fun startScene() {
		val sputnik = Sputnik()
		val cb: (Any?) -> Unit = { getSputnik().whenReady { this.startSputnikScript(sputnik, it) } }
		addCommand(ScriptedCommand(cb))
		addCommand(AddActor(sputnik))

		complete()
	}

	private fun startSputnikScript(script: Sputnik, it: ArenaActor) {
		this.getSputnik().runScript(script)
	}

	inner class Sputnik : ScriptScene {
		constructor() : super("sputnik") {
		}

		override fun startScene() {
			getSputnik().resetState()
			// The random direction picks the start edge through Angles.side and the horizontal
			// flight sign through Angles.sign.
			getSputnik().setDirection(Angles.randomDirection())
			arena.skyLayer.addChild(getSputnik())

			val projector = actor.requireProjector()
			// The depth is set before the height is projected, because heightToWorldY takes the
			// current worldZ; the height is 1150 projected at depth 8000.
			getSputnik().worldZ = getHighLimit().value()
			val height = getLowLimit().value()
			actor.worldY = projector.heightToWorldY(height, actor.worldZ)
			actor.worldX = arenaActor.edgeX(Angles.side(actor.direction))

			val fly = object : FlyCommand(0.2f) {
				override fun pickName(): String {
					return SatelliteActor.loopNames.random(Random)
				}
			}
			// The x component follows the direction's sign, and y is the sine of a random angle
			// between -2 and 2 degrees; at 2 degrees it is about 0.035, a slight climb or dip.
			val speed = Point3D(
				Angles.sign(actor.direction),
				sin(MathUtil.toRadians(Rng.range(-2f, 2f)).toDouble()).toFloat(),
				0f,
			)
			fly.setDestination(speed.toVector())
			addCommand(fly)

			addCommand(EndCommand())
		}
	}

	companion object {
		private val lowLimit = Limit(1150f)
		private val highLimit = Limit(8000f)


		fun getLowLimit(): Limit {
			return lowLimit
		}

		fun getHighLimit(): Limit {
			return highLimit
		}
	}
}
