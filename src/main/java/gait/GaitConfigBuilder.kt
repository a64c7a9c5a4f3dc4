/*
 * Holds mutable gait settings behind setters; only the clip name and speed have getters, and
 * hasPoses reports whether either pose table, diagonal or mirror, has an entry for a walk mode.
 */
package gait

import actor.SpineValue
import script.AnimDirections

/**
 * One gait of a gait set: its walk clip and speed, the clip's frames and steps, and the foot
 * offsets per walk mode and side.
 */
class GaitConfigBuilder(val name: String) {
    /**
     * Defaults to the walk clip under the gait's name, e.g. "trot/walk" for a gait named "trot",
     * until setAnimation replaces it.
     */
    private var animation = "$name/walk"
    private var speed = 1f
    private var frameCount = 0
    private var stepsPerCycle = 0
    private var leftOffset: SpineValue? = null
    private var rightOffset: SpineValue? = null
    private var diagonalPoses: Map<AnimDirections.Mode, Map<AnimDirections.Side, SpineValue>> = emptyMap()
    private var mirrorPoses: Map<AnimDirections.Mode, Map<AnimDirections.Side, SpineValue>> = emptyMap()

    fun setAnimation(value: String) {
        animation = value
    }

    fun getAnimation(): String = animation

    fun setSpeed(value: Float) {
        speed = value
    }

    fun getSpeed(): Float = speed

    fun setFrameCount(value: Int) {
        frameCount = value
    }

    fun setStepsPerCycle(value: Int) {
        stepsPerCycle = value
    }

    fun setLeftOffset(value: SpineValue) {
        leftOffset = value
    }

    fun setRightOffset(value: SpineValue) {
        rightOffset = value
    }

    fun setDiagonalPoses(value: Map<AnimDirections.Mode, Map<AnimDirections.Side, SpineValue>>) {
        diagonalPoses = value
    }

    fun setMirrorPoses(value: Map<AnimDirections.Mode, Map<AnimDirections.Side, SpineValue>>) {
        mirrorPoses = value
    }

    /**
     * True when either map holds the mode, even if the side map stored for it is empty.
     */
    fun hasPoses(mode: AnimDirections.Mode): Boolean = diagonalPoses.containsKey(mode) || mirrorPoses.containsKey(mode)
}
