package rs.lib.mp.pixi

/**
 * A display object drawn as a plain shape in its colour and alpha.
 */
open class Graphics : DisplayObject()
