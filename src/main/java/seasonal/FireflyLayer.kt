/*
 * The fireflies scenery layer, built as a placeholder layer with fixed values.
 */
package seasonal

import app.scenario.PlaceholderLayer

class FireflyLayer : PlaceholderLayer("fireflies", 0xCCFF90, 300f, 150f, 400f, 120f, 60f)
