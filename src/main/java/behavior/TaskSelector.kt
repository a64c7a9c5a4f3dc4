package behavior

import app.village.dog.Script
import scene.Target
import kotlin.math.abs
import kotlin.math.sign

/**
 * Breaks a long walk on the dog's place into legs: the next stop on the way, or null when the
 * target is near enough to walk to at once.
 */
class TaskSelector(private val script: Script) {
    fun select(target: Target): Target? {
        val dog = script.myActor
        val placeId = target.getPlaceId() ?: return null
        if (placeId != dog.getPlaceId()) return null
        val x = target.getX()
        if (x.isNaN()) return null
        val dx = x - dog.getWorldX()
        if (abs(dx) <= LEG) return null
        return Target(dog.getWorldX() + sign(dx) * LEG, placeId)
    }

    companion object {
        private const val LEG = 200f
    }
}
