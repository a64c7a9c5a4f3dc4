package walkanim

/**
 * The walk clips of one walk name: by default "name/direction", as in "walk/0".
 */
open class WalkAnimationSet(val name: String) {

    open fun getWalkAnimation(direction: Int): String? = "$name/$direction"
}
