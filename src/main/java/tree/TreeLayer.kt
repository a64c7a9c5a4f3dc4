/*
 * The trees scenery layer, built as a placeholder layer with fixed values.
 */
package tree

import app.scenario.PlaceholderLayer

class TreeLayer : PlaceholderLayer("trees", 0x2E7D32, 2500f, 20f, 200f, 300f, 232f)
