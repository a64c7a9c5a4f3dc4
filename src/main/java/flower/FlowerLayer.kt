/*
 * Declares the flowers as a PlaceholderLayer, named "flowers", with its colour and fixed
 * parameters.
 */
package flower

import app.scenario.PlaceholderLayer

class FlowerLayer : PlaceholderLayer("flowers", 0xE91E63, 600f, 60f, 560f, 200f, 25f)
