/*
 * Declares the fence as a PlaceholderLayer, named "fence", with its colour and fixed parameters.
 */
package fence

import app.scenario.PlaceholderLayer

class FenceLayer : PlaceholderLayer("fence", 0xA1887F, 800f, 0f, 540f, 1000f, 25f)
