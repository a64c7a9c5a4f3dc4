/*
 * The shadows scenery layer, built as a placeholder layer with fixed values.
 */
package shadow

import app.scenario.PlaceholderLayer

class ShadowLayer : PlaceholderLayer("shadows", 0x33691E, 1221f, 360f, 495f, 240f, 12f)
