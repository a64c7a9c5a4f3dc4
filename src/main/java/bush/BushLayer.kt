/*
 * A bushes layer defined wholly by the arguments it passes to PlaceholderLayer.
 */
package bush

import app.scenario.PlaceholderLayer

class BushLayer : PlaceholderLayer("bushes", 0x558B2F, 500f, 700f, 555f, 220f, 45f)
