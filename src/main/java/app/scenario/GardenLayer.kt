/*
 * A garden placeholder band at depth 1500, 300 by 30 at (640, 455).
 */
package app.scenario

class GardenLayer : PlaceholderLayer("garden", 0x8D6E63, 1500f, 640f, 455f, 300f, 30f)
