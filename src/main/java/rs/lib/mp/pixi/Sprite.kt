package rs.lib.mp.pixi

/**
 * Shows [texture] over its hit rectangle.
 */
class Sprite(val texture: Texture) : DisplayObject()
