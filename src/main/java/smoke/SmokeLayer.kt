/*
 * The smoke scenery layer, built as a placeholder layer with fixed values.
 */
package smoke

import app.scenario.PlaceholderLayer

class SmokeLayer : PlaceholderLayer("smoke", 0xBDBDBD, 1219f, 540f, 220f, 30f, 80f)
